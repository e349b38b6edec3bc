/*
 * Drives the real game through level 1 with keys and reflection, and checks the win tally, the
 * loss retry, the pause menu and reloading saved progress. The tests share one emulator started
 * once, and each leaves the game at the main menu for the next one. Name order runs them win,
 * loss, pause, progress, and the progress check needs the win's saved results.
 */
package veldator.AnimalCircus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J7 through the real Game (win with its results, loss with retry and menu), J8 pause menu, J14 progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.startAtMainMenu();
    }

    /**
     * Reads the private scene field of the running Game, so that the tests can follow the level's
     * state and tell a restarted level apart.
     */
    static LevelScene scene() throws Exception {
        Field scene = Game.class.getDeclaredField("scene");
        scene.setAccessible(true);
        return (LevelScene) scene.get(Mid.canvas);
    }

    /** Opens level 1 from the main menu (CONTINUE for a returning player) and closes its tutorial panel. */
    static void openFirstLevel() throws Exception {
        Emulator.choose(0);
        Emulator.waitForMenu();
        // On this menu the first level is reached only after one more selection.
        if (Game.menuState == 1) {
            Emulator.choose(0);
        }
        Emulator.choose(0);
        assertTrue(Emulator.waitForPanel());
        // The panel's title must be the level's tutorial text, so that the fifth key closes that
        // panel and not some other screen.
        assertEquals(Game.texts[23], new String(Mid.canvas.dialog.title));
        Emulator.press('5');
        assertTrue(Emulator.waitFor(() -> Game.screenState == 2 && scene().state == 1, 10000));
    }

    @Test
    public void j07aWinTalliesResultsKeepsBestAndUnlocks() throws Exception {
        openFirstLevel();
        Mid.cheatsEnabled = true;
        // Cheats are on only while this key sequence is typed, so that later key presses act
        // normally.
        for (char c : "97103".toCharArray()) {
            Emulator.press(c);
        }
        Mid.cheatsEnabled = false;
        assertTrue(Emulator.waitFor(() -> Game.stage == 2, 5000));
        Score score = Game.scores[0];
        assertEquals(2, Game.unlocked);
        // The total must match Score.commit: the sum of the four parts it works out.
        assertEquals(score.targetA + score.targetB + score.targetC + score.targetD, score.points);
        assertEquals(score.points, score.best);
        assertTrue(score.points > 0);

        Emulator.press('5');
        assertTrue(Emulator.waitFor(() -> Game.stage == 4 && Game.gaugeState == 1, 10000));
        Emulator.press('5');
        assertEquals(5, Game.stage);
        Emulator.press('5');
        assertTrue(Emulator.waitForMenu());
        assertEquals(4, Game.screenState);
        // The level after the one just won is highlighted in the level select.
        assertEquals(1, Game.levelIndex);
        Emulator.press(Emulator.BACK);
        assertTrue(Emulator.waitForMenu());
    }

    @Test
    public void j07bLossOffersRetryAndMenu() throws Exception {
        openFirstLevel();
        // An empty meter is what ends the play as a loss, and it is cleared again after the retry
        // so that the new play ends too.
        CircusStage.scoreboard.meter = 0;
        assertTrue(Emulator.waitFor(() -> Game.stage == 3 && scene().state == 4, 5000));
        Emulator.press('5');
        assertTrue(Emulator.waitForPanel());
        Emulator.press('5');
        assertTrue(Emulator.waitFor(() -> Game.stage == 0 && scene().state == 1, 10000));
        CircusStage.scoreboard.meter = 0;
        assertTrue(Emulator.waitFor(() -> Game.stage == 3, 5000));
        Emulator.press(Emulator.BACK);
        assertTrue(Emulator.waitForMenu());
        assertEquals(1, Game.screenState);
        assertEquals(0, Game.menuState);
    }

    @Test
    public void j08PauseMenuResumesRestartsSetsSoundHelpsAndQuits() throws Exception {
        openFirstLevel();
        Emulator.press(Emulator.BACK);
        assertTrue(Emulator.waitForMenu());
        assertEquals(1, Game.stage);
        assertEquals(7, Game.menuState);
        Emulator.choose(0);
        assertTrue(Emulator.waitFor(() -> Game.stage == 0, 5000));

        // Hiding the canvas again while play is running sends the game back to its pause menu.
        while (Game.stage == 0) {
            Mid.canvas.hideNotify();
            Thread.sleep(100);
        }
        Mid.canvas.showNotify();
        assertEquals(7, Game.menuState);
        LevelScene before = scene();
        Emulator.choose(1);
        // A restart builds a new scene object, so a different reference shows the level was
        // rebuilt.
        assertTrue(Emulator.waitFor(() -> Game.stage == 0 && scene() != before, 10000));

        Emulator.press(Emulator.BACK);
        Emulator.choose(2);
        Emulator.choose(0);
        assertTrue(Emulator.waitForMenu());
        assertEquals(7, Game.menuState);
        // Mid.shown must be true after the sound setting has been chosen.
        assertTrue(Mid.shown);
        Emulator.choose(3);
        Emulator.choose(1);
        assertTrue(Emulator.waitForPanel());
        Emulator.press(Emulator.BACK);
        Emulator.press(Emulator.BACK);
        assertTrue(Emulator.waitForMenu());
        assertEquals(7, Game.menuState);

        Emulator.choose(4);
        assertTrue(Emulator.waitForMenu());
        assertEquals(1, Game.screenState);
        assertEquals(0, Game.menuState);
    }

    @Test
    public void j14ProgressComesBackFromTheRecordStores() throws Exception {
        int best = Game.scores[0].best;
        int medal = Game.scores[0].medal;
        // In-memory progress is cleared first, so that the values must come back from the record
        // stores written at the win.
        Game.unlocked = 1;
        Game.scores[0].best = 0;
        Game.scores[0].medal = 0;
        Method load = Game.class.getDeclaredMethod("load");
        load.setAccessible(true);
        load.invoke(Mid.canvas);
        assertEquals(2, Game.unlocked);
        assertEquals(best, Game.scores[0].best);
        assertEquals(medal, Game.scores[0].medal);

        Mid.zedId = "player";
        Mid.index = 3;
        Mid.saveState();
        Mid.zedId = "";
        Mid.index = -1;
        // Writing and then reading with the fields changed in between proves that both values went
        // through storage.
        Mid.loadState();
        assertEquals("player", Mid.zedId);
        assertEquals(3, Mid.index);
    }
}
