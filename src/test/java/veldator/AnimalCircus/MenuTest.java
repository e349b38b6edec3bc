/*
 * Drives the running game from its main menu with emulated key presses and checks Game.screenState
 * and Game.menuState after each step. All tests share one game, started once in start(). Each test
 * must end back on screen 1, menu 0, because the next test begins there. Name order fixes the run
 * order, so j13, which shuts the game down, runs last.
 */
package veldator.AnimalCircus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** J4-J6 and J9-J13, driven through Game's own key handling behind the logo. Exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * MAIN is a menuState value. The others are item positions on the main menu passed to
     * Emulator.choose, which is why PLAY and MAIN are both 0.
     */
    static final int MAIN = 0, PLAY = 0, MORE_GAMES = 1, SOUND = 2, HELP = 3, ABOUT = 4;

    @BeforeClass
    public static void start() throws Exception {
        // Starts the emulator only once for the whole class, so state changed by one test, such as
        // Mid.shown or Game.unlocked, carries into the next.
        Emulator.startAtMainMenu();
    }

    /**
     * Fails at once if Emulator.waitForMenu returns false, then checks both the screen and the
     * menu on it.
     */
    static void assertMenu(int screen, int menu) throws Exception {
        assertTrue(Emulator.waitForMenu());
        assertEquals(screen, Game.screenState);
        assertEquals(menu, Game.menuState);
    }

    /**
     * Waits for a text panel and returns the one the canvas holds as its dialog.
     */
    static TextPanel panel() throws Exception {
        assertTrue(Emulator.waitForPanel());
        return Mid.canvas.dialog;
    }

    @Test
    public void j04MainMenuItemsOpenAndBackReturns() throws Exception {
        Emulator.choose(SOUND);
        // Waits, up to the 2000 given to waitFor, for Game.subState to return to 0 before the
        // sound menu (menu 4) is checked.
        assertTrue(Emulator.waitFor(() -> Game.subState == 0, 2000));
        assertMenu(1, 4);
        Emulator.press(Emulator.BACK);
        assertMenu(1, MAIN);
        Emulator.choose(HELP);
        assertMenu(1, 5);
        Emulator.press(Emulator.BACK);
        assertMenu(1, MAIN);
    }

    @Test
    public void j05PlayNewPlayerGoesToLevelSelectReturningPlayerChooses() throws Exception {
        // With no saved progress, Play goes straight to level select, which is screen 4, menu 8.
        Emulator.choose(PLAY);
        assertMenu(4, 8);
        Emulator.press(Emulator.BACK);
        assertMenu(1, MAIN);

        // Saved progress (lastLevel 3, unlocked 3, a best score of 1200) makes Play open menu 1
        // instead. Its item 1 shows warning text 16, and Back leaves the progress untouched.
        Mid.canvas.lastLevel = 3;
        Game.unlocked = 3;
        Game.scores[0].best = 1200;
        Emulator.choose(PLAY);
        assertMenu(1, 1);
        Emulator.choose(1);
        TextPanel warning = panel();
        assertEquals(Game.texts[16], new String(warning.text));
        Emulator.press(Emulator.BACK);
        assertMenu(1, 1);
        assertEquals(3, Game.unlocked);

        // Item 0 opens level select at levelIndex 2 when lastLevel is 3.
        Emulator.choose(0);
        assertMenu(4, 8);
        assertEquals(2, Game.levelIndex);
        Emulator.press(Emulator.BACK);
        assertMenu(1, MAIN);

        // Confirming the warning with SELECT resets unlocked to 1 and lastLevel to -1 before level
        // select opens.
        Emulator.choose(PLAY);
        Emulator.choose(1);
        panel();
        Emulator.press(Emulator.SELECT);
        assertMenu(4, 8);
        assertEquals(1, Game.unlocked);
        assertEquals(-1, Mid.canvas.lastLevel);
        Emulator.press(Emulator.BACK);
        assertMenu(1, MAIN);
    }

    @Test
    public void j06LevelSelectListsAllLevelsAndRefusesLocked() throws Exception {
        // With 2 levels unlocked, the list still holds all 25. Two DOWN presses reach index 2,
        // past the unlocked ones. The 500 sleep gives SELECT time to act before the test checks
        // that the screen is still 4.
        Game.unlocked = 2;
        Emulator.choose(PLAY);
        assertMenu(4, 8);
        assertEquals(25, Game.menuItems[8].length);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(2, Game.levelIndex);
        Emulator.press(Emulator.SELECT);
        Thread.sleep(500);
        assertEquals(4, Game.screenState);
        Emulator.press(Emulator.BACK);
        assertMenu(1, MAIN);
    }

    @Test
    public void j09SoundOnAndOff() throws Exception {
        // Sound item 0 sets Mid.shown and item 1 clears it. Both items return to the main menu.
        Emulator.choose(SOUND);
        Emulator.choose(0);
        assertMenu(1, MAIN);
        assertTrue(Mid.shown);
        Emulator.choose(SOUND);
        Emulator.choose(1);
        assertMenu(1, MAIN);
        assertFalse(Mid.shown);
    }

    @Test
    public void j10HelpTopicsOpenScrollAndClose() throws Exception {
        // Help topic 0 shows text 25 in a scrollable panel, and key '8' moves its scrollOffset
        // above 0. Topic 1 shows text 26. Back leaves the panel for the help menu, and a second
        // Back returns to the main menu.
        Emulator.choose(HELP);
        Emulator.choose(0);
        TextPanel help = panel();
        assertEquals(Game.texts[25], new String(help.text));
        assertTrue(help.scrollable);
        Emulator.press('8');
        assertTrue(help.scrollOffset > 0);
        Emulator.press(Emulator.BACK);
        assertMenu(1, 5);
        Emulator.choose(1);
        assertEquals(Game.texts[26], new String(panel().text));
        Emulator.press(Emulator.BACK);
        assertMenu(1, 5);
        Emulator.press(Emulator.BACK);
        assertMenu(1, MAIN);
    }

    @Test
    public void j11AboutShowsTheVersion() throws Exception {
        Emulator.choose(ABOUT);
        // indexOf must be above 0, so the version string has to appear after the panel's first
        // character.
        assertTrue(new String(panel().text).indexOf("V.1.0.0") > 0);
        Emulator.press(Emulator.BACK);
        assertMenu(1, MAIN);
    }

    @Test
    public void j12MoreGamesPanelOrPlatformLink() throws Exception {
        // While Mid.adsFlag is false, More Games shows text 36 in a panel.
        Emulator.choose(MORE_GAMES);
        assertEquals(Game.texts[36], new String(panel().text));
        Emulator.press(Emulator.BACK);
        assertMenu(1, MAIN);

        // Collects the text of every message the emulator reports. With adsFlag set, More Games
        // opens a link instead of a panel, so the test waits for a message naming that address,
        // then checks that no dialog is open.
        final Vector messages = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                messages.addElement(text);
            }
        });
        Mid.adsFlag = true;
        Emulator.choose(MORE_GAMES);
        assertTrue(Emulator.waitFor(() -> messages.toString().indexOf("http://wap.games.example") > 0, 5000));
        assertMenu(1, MAIN);
        assertNull(Mid.canvas.dialog);
        // Clears the flag again so later use of More Games shows the panel.
        Mid.adsFlag = false;
    }

    @Test
    public void j13ExitAsksThenEnds() throws Exception {
        // Back on the main menu asks with text 37, and SELECT on that question returns to the
        // menu.
        Emulator.press(Emulator.BACK);
        assertEquals(Game.texts[37], new String(panel().text));
        Emulator.press(Emulator.SELECT);
        assertMenu(1, MAIN);

        // Back twice leads to a dialog in mode 5, and a third Back ends the game. The test keeps a
        // Game reference because Mid.canvas becomes null, and it checks that the old game's dialog
        // was cleared.
        Emulator.press(Emulator.BACK);
        panel();
        Emulator.press(Emulator.BACK);
        assertTrue(Emulator.waitFor(() -> Mid.canvas.dialog != null && Mid.canvas.dialog.mode == 5, 5000));
        Game game = Mid.canvas;
        Emulator.press(Emulator.BACK);
        assertTrue(Emulator.waitFor(() -> Mid.canvas == null && !Game.running, 5000));
        assertNull(game.dialog);
    }
}
