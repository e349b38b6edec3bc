package veldator.AnimalCircus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import veldator.j2me.util.MultiTapInput;
import veldator.j2me.util.ResourceCache;
import z.veldator.j2me.graphics.FontRenderer;
import z.veldator.j2me.graphics.Rect;

/** The rules under the jobs that need no screen: boxes, HUD scoring, scores, text, input, resources. */
public class RulesTest {
    @BeforeClass
    public static void passTheLogoCheck() throws Exception {
        Field started = Game.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setInt(null, 1);
    }

    static Rect box(int x, int y, int w, int h) {
        Rect r = new Rect();
        r.set(x, y, w, h);
        return r;
    }

    @Test
    public void collidesCatchesALandingFromAboveOnly() {
        Rect surface = box(100, 200, 60, 4);
        assertTrue(box(110, 190, 20, 4).collides(surface, 6, 10, 0, 0));
        assertEquals(3, Rect.lastShift());
        assertFalse(box(110, 190, 20, 4).collides(surface, 0, 5, 0, 0));
        assertFalse(box(70, 198, 20, 4).collides(surface, 20, 0, 0, 0));
        assertFalse(box(110, 210, 20, 4).collides(surface, 0, -20, 0, 0));
        assertFalse(box(20, 190, 20, 4).collides(surface, 0, 10, 0, 0));
        assertEquals(10, Rect.overlap(box(90, 0, 20, 4), surface));
        assertEquals(0, Rect.overlap(box(0, 0, 20, 4), surface));
    }

    CircusStage hud(int level) {
        CircusStage hud = new CircusStage();
        hud.enter(level, new Score());
        return hud;
    }

    @Test
    public void levelConfigsSetTimersMeterGoalAndMarks() {
        CircusStage goal = hud(0);
        assertTrue(goal.hasGoal && goal.timed && !goal.countdown && goal.hasMeter);
        assertEquals(8, CircusStage.scoreboard.meter);
        assertEquals(120000L, CircusStage.scoreboard.timeLeft);
        assertEquals(6000, CircusStage.scoreboard.highMark);
        assertEquals(3900, CircusStage.scoreboard.midMark);
        assertEquals(1800, CircusStage.scoreboard.lowMark);
        assertTrue(goal.reachedGoal(5));
        assertFalse(goal.reachedGoal(4));

        CircusStage timer = hud(1);
        assertTrue(timer.timed && !timer.countdown && timer.hasMeter && !timer.hasGoal);
        assertFalse(timer.reachedGoal(50));

        CircusStage countdown = hud(3);
        assertTrue(countdown.timed && countdown.countdown && !countdown.hasMeter && !countdown.hasGoal);
        assertFalse(countdown.isCounterEmpty());
    }

    @Test
    public void heightLevelsAreWonAtTheEndLine() {
        CircusStage timer = hud(1);
        CircusStage.setScoreLimit(440);
        timer.setGoalScore(460);
        assertFalse(timer.isScoreReached());
        timer.setGoalScore(440);
        assertTrue(timer.isScoreReached());
        assertFalse(hud(0).isScoreReached());
    }

    @Test
    public void timeIsUpOnlyWhenNoPendingTimeIsLeft() {
        CircusStage countdown = hud(3);
        CircusStage.scoreboard.timeLeft = 0;
        countdown.pendingTime = 1000;
        countdown.update(80);
        assertFalse(countdown.isTimeUp());
        CircusStage.scoreboard.timeLeft = 0;
        countdown.pendingTime = 0;
        countdown.update(160);
        assertTrue(countdown.isTimeUp());
    }

    @Test
    public void pointsTallyAndCapAt99999() {
        CircusStage hud = hud(1);
        hud.points = 99990;
        hud.pendingPoints = 500;
        hud.update(80);
        assertEquals(99999, hud.points);
        hud.commitPoints();
        assertEquals(0, hud.pendingPoints);
    }

    @Test
    public void commitWorksOutResultsMedalsAndKeepsTheBest() {
        Score score = new Score();
        score.highMark = 6000;
        score.midMark = 3900;
        score.lowMark = 1800;
        int[][] plays = {{4, 0, 6, 100}, {0, 0, 8, 0}, {0, 0, 4, 0}, {0, 1, 0, 0}};
        int[] medals = {1, 2, 3, 0};
        for (int i = 0; i < plays.length; i++) {
            score.reset();
            score.hitCount = plays[i][0];
            score.bonusCount = plays[i][1];
            score.meter = plays[i][2];
            score.timeLeft = plays[i][3] * 1000L;
            score.commit();
            assertEquals(500 * plays[i][0] + 200 * plays[i][1] + 500 * plays[i][2] + 20 * plays[i][3], score.points);
            assertEquals(medals[i] != 0, score.hasMedal);
            assertEquals(1, score.medal);
        }
        assertEquals(7000, score.best);

        Score fresh = new Score();
        fresh.highMark = 6000;
        fresh.midMark = 3900;
        fresh.lowMark = 1800;
        fresh.hitCount = 8;
        fresh.commit();
        assertEquals(2, fresh.medal);
    }

    @Test
    public void textWrapsAtTheBoxWidthAndAtLineBreaks() {
        FontRenderer font = FontRenderer.create(ResourceCache.getInstance().readBytes("BitMap.bin"));
        char[] text = "ABC DEF GHI\nJK".toCharArray();
        short[][] lines = font.wrapLines(text, 7 * 7);
        assertEquals(3, lines.length);
        assertEquals("ABC DEF", new String(text, lines[0][0], lines[0][1] - lines[0][0]));
        assertEquals("GHI", new String(text, lines[1][0], lines[1][1] - lines[1][0]));
        assertEquals("JK", new String(text, lines[2][0], lines[2][1] - lines[2][0]));
        assertEquals(2, font.wrapLines("ABCDEFGH".toCharArray(), 7 * 4).length);
    }

    @Test
    public void keyQueueKeepsOrderWrapsAndDropsKeysWithoutCharacters() {
        MultiTapInput input = new MultiTapInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO6^PQRS7^TUV8^WXYZ9^*^#");
        input.pressKey('5');
        input.releaseKey('5');
        input.pressKey(-99);
        input.pressKey(-5);
        assertEquals('5', input.readChar());
        assertEquals(0, input.mode);
        assertEquals('5', input.readChar());
        assertEquals(1, input.mode);
        assertEquals('\u0002', input.readChar());
        assertFalse(input.hasOutput);
        assertEquals('\b', input.readChar());

        for (int i = 0; i < 61; i++) {
            input.pressKey('0' + i % 10);
        }
        assertTrue(input.hasOutput);
        assertEquals('0', input.readChar());
        assertFalse(input.hasOutput);
        input.pressKey('7');
        input.commit();
        assertFalse(input.hasOutput);
    }

    @Test
    public void splitAndReadLinesHandleSeparatorsBreaksAndCarriageReturns() throws Exception {
        assertArrayEquals(new String[]{"a", null, "b", null}, Game.split("a^^b^", '^'));
        Method readLines = Game.class.getDeclaredMethod("readLines", String.class);
        readLines.setAccessible(true);
        assertArrayEquals(new String[]{"one\ntwo", "three"}, (String[]) readLines.invoke(null, "lines.dat"));
        assertFalse(Game.resourceLoading);
    }

    @Test
    public void cachedLoadsFindOnlyListedNames() {
        ResourceCache cache = ResourceCache.getInstance();
        assertNotNull(cache.loadBytes("UI.ajo"));
        assertNull(cache.loadBytes("lang.dat"));
        Game.resourceLoading = true;
        assertNotNull(cache.loadBytes("lang.dat"));
        Game.resourceLoading = false;
    }
}
