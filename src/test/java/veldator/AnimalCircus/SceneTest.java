package veldator.AnimalCircus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J7a-e: each kind of level played tick by tick through its scene, as Game's loop runs it,
 * while the game waits on its main menu; then the rules the levels rest on.
 */
public class SceneTest {
    static Graphics g;
    LevelScene scene;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.startAtMainMenu();
        g = Image.createImage(240, 320).getGraphics();
    }

    @After
    public void unload() {
        LevelScene.resetKeyFlags();
        scene.unload();
    }

    LevelScene open(LevelScene s, int level) {
        LevelScene.random.setSeed(level);
        LevelScene.setTutorial(0);
        s.startLevel(level, Mid.canvas);
        scene = s;
        return s;
    }

    void tick() {
        scene.update();
        scene.paint(g);
    }

    Animal waiting() {
        for (int i = 0; i < scene.flyingList.size(); i++) {
            Animal a = (Animal) scene.flyingList.elementAt(i);
            if (a.layer == 0) {
                return a;
            }
        }
        return null;
    }

    /** Presses 5 for one tick when the swing is at its left end, where the animal drops straight. */
    void dropAtLeftEnd() {
        if (waiting() != null && Animal.aimAngle <= 41) {
            LevelScene.onKey('5');
        } else {
            LevelScene.resetKeyFlags();
        }
    }

    @Test
    public void j07aSwingAndDropBuildsToTheLineAndWins() {
        open(new ElephantStage(), 1);
        for (int i = 0; i < 3000 && scene.state < 3; i++) {
            dropAtLeftEnd();
            tick();
        }
        assertEquals(3, scene.state);
        assertTrue(CircusStage.goalScore <= CircusStage.scoreLimit);
    }

    @Test
    public void j07bBalanceTippedForEightSecondsLoses() throws Exception {
        BalanceScene balance = (BalanceScene) open(new BalanceScene(), 3);
        long tipped = 0;
        for (int i = 0; i < 3000 && scene.state < 3; i++) {
            if (tipped == 0) {
                dropAtLeftEnd();
            } else {
                LevelScene.resetKeyFlags();
            }
            tick();
            if (tipped == 0 && balance.tilt <= -4) {
                tipped = System.currentTimeMillis();
            }
            if (tipped != 0) {
                Thread.sleep(10);
            }
        }
        assertEquals(4, scene.state);
        assertTrue(System.currentTimeMillis() - tipped >= 8000);
        assertTrue(((Vector) scene.stacks.elementAt(1)).isEmpty());
    }

    @Test
    public void j07cSideThrowCaughtOnTheStackReachesTheGoal() {
        open(new ActThreeScene(), 0);
        Vector stack = (Vector) scene.stacks.elementAt(0);
        for (int i = 0; i < 3000 && scene.state < 3; i++) {
            LevelScene.resetKeyFlags();
            Animal flyer = scene.flyingList.isEmpty() ? null : (Animal) scene.flyingList.elementAt(0);
            if (flyer != null && flyer.layer == 0) {
                LevelScene.onKey('5');
            } else if (flyer != null && !stack.isEmpty()) {
                // Where the flyer comes down to the top of the stack, and where the stack stops.
                int x = flyer.x, y = flyer.y, vy = flyer.flags;
                while ((y < scene.bottomOf(stack) || vy <= 0) && y < 2000) {
                    vy++;
                    x += flyer.rotation;
                    y += vy;
                }
                Animal top = (Animal) stack.elementAt(stack.size() - 1);
                int v = ((Animal) stack.elementAt(0)).velocityX;
                int stop = top.getX() + v * Math.abs(v) / 4;
                if (stop < x - 4) {
                    LevelScene.onKey('6');
                } else if (stop > x + 4) {
                    LevelScene.onKey('4');
                }
            }
            tick();
        }
        assertEquals(3, scene.state);
        assertEquals(5, scene.hud.goalCount);
    }

    @Test
    public void j07dBowlsMissingTheDeerEmptyTheMeterAndLose() {
        open(new BowlLevel(), 2);
        int meter = CircusStage.scoreboard.meter;
        int drops = 0;
        for (int i = 0; i < 3000 && scene.state < 3; i++) {
            dropAtLeftEnd();
            if (LevelScene.keyFiveFire && waiting() != null) {
                drops++;
            }
            tick();
        }
        assertEquals(4, scene.state);
        assertEquals(0, CircusStage.scoreboard.meter);
        assertEquals(meter, drops);
    }

    @Test
    public void j07eSpringKoalaFallingEmptiesTheMeterAndLoses() {
        open(new SpringStage(), 5);
        for (int i = 0; i < 3000 && scene.state < 3; i++) {
            tick();
        }
        assertEquals(4, scene.state);
        assertEquals(0, CircusStage.scoreboard.meter);
        assertTrue(scene.hud.goalCount > 0);
    }
}
