/*
 * Plays each kind of level frame by frame through its LevelScene: update and then paint on an
 * offscreen 240x320 Graphics, while the game sits on its main menu. Keys are injected with
 * LevelScene.onKey and cleared with resetKeyFlags. The random generator is seeded with the level
 * number and the tutorial is turned off, so each run repeats the same way. Whole-level runs stop
 * when scene.state reaches 3 (asserted for won runs) or 4 (asserted for lost ones), or after 3000
 * ticks. Later tests build animals by hand and call updateCollisions, updatePhysics or
 * recycleFallen once, to check a single rule.
 */
package veldator.AnimalCircus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
    /**
     * One offscreen Graphics shared by all tests.
     */
    static Graphics g;
    LevelScene scene;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.startAtMainMenu();
        g = Image.createImage(240, 320).getGraphics();
    }

    @After
    public void unload() {
        // Clears the key flags so a key held at the end of one test does not act in the next.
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

    /**
     * One frame, in the same order as the game loop: update, then paint.
     */
    void tick() {
        scene.update();
        scene.paint(g);
    }

    /**
     * Returns the first flying animal still in state 0, the one not yet released, or null if there
     * is none.
     */
    Animal waiting() {
        for (int i = 0; i < scene.flyingList.size(); i++) {
            Animal a = (Animal) scene.flyingList.elementAt(i);
            if (a.state == 0) {
                return a;
            }
        }
        return null;
    }

    /** Presses 5 for one tick when the swing is at its left end, where the animal drops straight. */
    void dropAtLeftEnd() {
        // Otherwise the flags are reset, so '5' is held for exactly one tick.
        if (waiting() != null && Animal.aimAngle <= 41) {
            LevelScene.onKey('5');
        } else {
            LevelScene.resetKeyFlags();
        }
    }

    @Test
    public void j07aSwingAndDropBuildsToTheLineAndWins() {
        open(new ElephantStage(), 1);
        // The 3000-tick cap makes a stuck level fail rather than hang.
        for (int i = 0; i < 3000 && scene.state < 3; i++) {
            dropAtLeftEnd();
            tick();
        }
        assertEquals(3, scene.state);
        // A height level counts as reached once goalScore has come down to scoreLimit or below.
        assertTrue(CircusStage.goalScore <= CircusStage.scoreLimit);
    }

    @Test
    public void j07bBalanceTippedForEightSecondsLoses() throws Exception {
        // Drops animals until the balance tilts to -4 or further, then stops pressing and notes
        // the time. After that, each tick sleeps 10, so that real time passes. The loss should
        // come no earlier than 8000 after the tip, with pan 1 emptied.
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
        // Presses 5 whenever the flyer is waiting. Otherwise, the test steers the stack under the
        // point where the flyer will land.
        open(new ActThreeScene(), 0);
        Vector stack = (Vector) scene.stacks.elementAt(0);
        for (int i = 0; i < 3000 && scene.state < 3; i++) {
            LevelScene.resetKeyFlags();
            Animal flyer = scene.flyingList.isEmpty() ? null : (Animal) scene.flyingList.elementAt(0);
            if (flyer != null && flyer.state == 0) {
                LevelScene.onKey('5');
            } else if (flyer != null && !stack.isEmpty()) {
                // Where the flyer comes down to the top of the stack, and where the stack stops.
                int x = flyer.x, y = flyer.y, vy = flyer.speedY;
                // Steps the flyer's path forward with gravity 1 per step, until it is falling and
                // at or below the stack's bottom. The limit of y at 2000 ends the loop if the
                // flyer never gets there.
                while ((y < scene.bottomOf(stack) || vy <= 0) && y < 2000) {
                    vy++;
                    x += flyer.speedX;
                    y += vy;
                }
                Animal top = (Animal) stack.elementAt(stack.size() - 1);
                // The stack's speed is read from its base animal.
                int v = ((Animal) stack.elementAt(0)).velocityX;
                // Where the top is expected to stop. With integer division, v=5 gives 25/4=6
                // pixels further on, and v=-5 gives -6.
                int stop = top.getX() + v * Math.abs(v) / 4;
                // Steers only when the expected stop misses the landing x by more than 4 pixels.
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
        // Each tick where the 5 flag is set while an animal waits counts as one drop. Every drop
        // misses and costs one meter point, so the drops must equal the starting meter.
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
        // No keys are pressed. The koala still scores some goals before its falls empty the meter.
        open(new SpringStage(), 5);
        for (int i = 0; i < 3000 && scene.state < 3; i++) {
            tick();
        }
        assertEquals(4, scene.state);
        assertEquals(0, CircusStage.scoreboard.meter);
        assertTrue(scene.hud.goalCount > 0);
    }

    /**
     * Ticks until the scene's frames exist, because a new Animal needs frames[0]. It then sets the
     * given state and position.
     */
    Animal animal(int x, int y, int state) {
        while (scene.frames == null) {
            tick();
        }
        Animal a = new Animal();
        a.initWith(scene.frames[0], LevelScene.camera, LevelScene.gameTime);
        a.changeState(state);
        a.x = x;
        a.y = y;
        return a;
    }

    @Test
    public void hitGradesDecideHowTheStackTakesTheAnimal() {
        open(new ElephantStage(), 1);
        // The flyer starts 42 above the stack's base (538 against 580), falling at 5, and lands 0,
        // 8, 17 or 25 pixels off centre. At 0 it takes layer state 1 and adds 3 hits. At 8 it
        // takes state 2 and adds 3 bonuses. At 17 it takes state 3 and adds 1 bonus. At 25 it ends
        // in state 11 in fallenList, and the stack keeps its single animal.
        int[] offsets = {0, 8, 17, 25};
        int[] layers = {1, 2, 3, 11};
        int[] hits = {3, 0, 0, 0};
        int[] bonuses = {0, 3, 1, 0};
        for (int i = 0; i < offsets.length; i++) {
            Vector stack = new Vector();
            // Each case gets a fresh stack so earlier landings do not change the next one.
            scene.stacks.setElementAt(stack, 0);
            stack.addElement(animal(120, 580, 5));
            Animal flyer = animal(120 + offsets[i], 538, 10);
            flyer.speedY = 5;
            scene.flyingList.removeAllElements();
            scene.flyingList.addElement(flyer);
            int hitCount = CircusStage.scoreboard.hitCount;
            int bonusCount = CircusStage.scoreboard.bonusCount;
            scene.updateCollisions();
            assertEquals(layers[i], flyer.state);
            assertEquals(i < 3 ? 2 : 1, stack.size());
            assertEquals(i == 3, scene.fallenList.contains(flyer));
            assertEquals(hits[i], CircusStage.scoreboard.hitCount - hitCount);
            assertEquals(bonuses[i], CircusStage.scoreboard.bonusCount - bonusCount);
        }
    }

    @Test
    public void aFallThatGravityCarriesPastTheTableTopLandsOnIt() {
        open(new ElephantStage(), 1);
        // Starts 33 above the table top, falling at 30 with acceleration 4. One physics step
        // carries it past the top, yet within two passes it must join the stack with y snapped to
        // viewBox.y.
        Animal a = animal(120, scene.viewBox.y - 33, 10);
        a.speedY = 30;
        a.accelY = 4;
        scene.flyingList.removeAllElements();
        scene.flyingList.addElement(a);
        Vector stack = (Vector) scene.stacks.elementAt(0);
        for (int i = 0; i < 2 && stack.isEmpty(); i++) {
            scene.updateCollisions();
            scene.updatePhysics();
        }
        assertTrue(stack.contains(a));
        assertEquals(scene.viewBox.y, a.y);
    }

    @Test
    public void aStackTopRestingInTheFireBurnsAndLeavesTheStack() {
        open(new BalanceScene(), 3);
        Vector pan = (Vector) scene.stacks.elementAt(0);
        // A resting stack top at camera offset (100, 250) is expected to burn in a single
        // collision pass.
        Animal top = animal(LevelScene.camera.x + 100, LevelScene.camera.y + 250, 5);
        pan.addElement(top);
        scene.updateCollisions();
        assertFalse(pan.contains(top));
        assertTrue(scene.fallenList.contains(top));
    }

    @Test
    public void balanceTiltsByThePanWeights() {
        BalanceScene balance = (BalanceScene) open(new BalanceScene(), 3);
        // Each case gives the weights in the left pan, then the right pan. The tilt is the right
        // pan's total weight minus the left pan's: 3-3=0, 3-0=3 and 0-2=-2.
        int[][][] pans = {{{3}, {2, 1}}, {{}, {3}}, {{1, 1}, {}}};
        int[] tilts = {0, 3, -2};
        for (int i = 0; i < pans.length; i++) {
            for (int side = 0; side < 2; side++) {
                Vector pan = (Vector) scene.stacks.elementAt(side);
                pan.removeAllElements();
                for (int k = 0; k < pans[i][side].length; k++) {
                    Animal a = animal(side == 0 ? 69 : 171, 600 - 40 * k, 5);
                    a.setWeight(pans[i][side][k]);
                    pan.addElement(a);
                }
            }
            balance.updatePhysics();
            assertEquals(tilts[i], balance.tilt);
        }
    }

    @Test
    public void aFallenAnimalCostsAMeterPointExceptOnTheSpring() {
        // Level 1 uses ElephantStage and level 5 uses SpringStage. In both cases the fallen animal
        // returns to the pool.
        int[] levels = {1, 5};
        LevelScene[] scenes = {new ElephantStage(), new SpringStage()};
        for (int i = 0; i < 2; i++) {
            open(scenes[i], levels[i]);
            int meter = CircusStage.scoreboard.meter;
            Animal fallen = animal(120, 700, 9);
            scene.fallenList.addElement(fallen);
            scene.recycleFallen();
            assertEquals(i == 0 ? meter - 1 : meter, CircusStage.scoreboard.meter);
            assertTrue(scene.pool.contains(fallen));
            if (i == 0) {
                // The @After method unloads only the last scene, so the first one is unloaded
                // here.
                scene.unload();
            }
        }
    }

    @Test
    public void aKoalaFallingBesideAFollowedStackCostsOnePointAndComesBackAboveIt() {
        // Five animals are stacked 36 apart above the table top. The camera moves until step
        // reports it done, then a koala, which clampToWidth keeps within the width, falls at x 200
        // near the bottom of the view. Over 30 passes it should cost one meter point and at some
        // point rise above the stack's bottom.
        open(new SpringStage(), 11);
        Vector stack = (Vector) scene.stacks.elementAt(0);
        for (int k = 0; k < 5; k++) {
            stack.addElement(animal(120, scene.viewBox.y - 36 * k, 5));
        }
        scene.advanceCamera();
        while (!LevelScene.camera.step()) {
        }
        Animal koala = (Animal) scene.flyingList.elementAt(0);
        assertTrue(koala.clampToWidth);
        koala.changeState(10);
        koala.x = 200;
        koala.y = LevelScene.camera.y + 318;
        koala.speedY = 6;
        koala.accelY = 1;
        scene.flyingList.removeAllElements();
        scene.flyingList.addElement(koala);
        int meter = CircusStage.scoreboard.meter;
        int highest = koala.y;
        for (int i = 0; i < 30; i++) {
            scene.updateCollisions();
            scene.updatePhysics();
            highest = Math.min(highest, koala.y);
        }
        assertEquals(meter - 1, CircusStage.scoreboard.meter);
        assertTrue(highest < scene.bottomOf(stack));
    }

    /**
     * Every level's goal, stacked of its tallest animal on its base, or its end line, ends at
     * least 192 pixels below the map top, where the camera can still follow it.
     */
    @Test
    public void everyLevelsGoalFitsOnItsMap() throws Exception {
        // Reaches the private createScene method and scene field. For each of the 25 levels it
        // builds that level's scene, then clears Game's field so only this test holds the scene.
        // For example, a table top at 600 with a goal of 5 and a tallest frame of 80 gives
        // 600-400=200, which passes.
        Method create = Game.class.getDeclaredMethod("createScene", byte[].class);
        create.setAccessible(true);
        Field current = Game.class.getDeclaredField("scene");
        current.setAccessible(true);
        for (int level = 0; level < 25; level++) {
            create.invoke(Mid.canvas, (Object) Game.levelAnimals[level]);
            open((LevelScene) current.get(Mid.canvas), level);
            current.set(Mid.canvas, null);
            while (scene.frames == null) {
                tick();
            }
            int tallest = 0;
            for (int i = 0; i < scene.frames.length; i++) {
                tallest = Math.max(tallest, scene.frames[i].height(Animal.baseGap));
            }
            int top = scene.hud.hasGoal ? scene.viewBox.y - scene.hud.goalTotal * tallest : CircusStage.scoreLimit;
            assertTrue("level " + (level + 1) + " ends at " + top, top >= 192);
        }
    }

    @Test
    public void sideThrowsFlyInFromTheirSideAtFifteenToTwentyOnePixels() {
        // With key 5 held, each return to state 0 throws at once. The side alternates over 40
        // throws, so the random speed is checked many times on each side. The speed is signed
        // toward the centre, so a throw from the right has a negative speedX.
        open(new ActThreeScene(), 0);
        Animal a = animal(0, 0, 0);
        LevelScene.onKey('5');
        for (int i = 0; i < 40; i++) {
            Config.fromLeft = i % 2 == 0;
            a.changeState(0);
            assertTrue(a.canAct());
            int speed = Config.fromLeft ? a.speedX : -a.speedX;
            assertTrue(speed >= 15 && speed <= 21);
            assertEquals(-5, a.speedY);
            assertEquals(10, a.state);
        }
    }

    @Test
    public void oneShotAnimationsEndWithMinusOneLoopsDoNot() {
        // The one-shot bonus animation (restart(1)) returns -1 once its time has passed: 300 after
        // the first draw at 1000 in this case. Its clock starts at the first draw after restart,
        // so drawing first at 5000 returns 0. The looping animation (restart(0)) never returns -1,
        // even at 90000.
        open(new ElephantStage(), 1);
        z.veldator.j2me.graphics.AnimatedSprite bonus = scene.hud.bonusSprite;
        bonus.restart(1);
        assertEquals(0, bonus.draw(g, 1, 1000, 0, 0, false));
        assertEquals(0, bonus.draw(g, 1, 1299, 0, 0, false));
        assertEquals(-1, bonus.draw(g, 1, 1300, 0, 0, false));
        bonus.restart(1);
        assertEquals(0, bonus.draw(g, 1, 5000, 0, 0, false));
        bonus.restart(0);
        assertEquals(0, bonus.draw(g, 0, 1000, 0, 0, true));
        assertEquals(0, bonus.draw(g, 0, 90000, 0, 0, true));
    }
}
