package veldator.AnimalCircus;

/**
 * Tunables of the side throw (mode 2) and the spring (mode 4) that Animal, LevelScene and the
 * scenes read and set.
 */
public class Config extends LevelScene {
    /** Screen y at which a thrown animal waits; also the cap on a bouncing animal's fall speed. */
    public static int yLimit = 12;
    /** Throws come from the left side of the view when true. */
    public static boolean fromLeft = true;
    /** Horizontal speed range of a bounce. */
    public static int spread = 6;
    /**
     * A bounce off the top spring lifts by minLift at its left edge, maxLift at its centre and
     * 2 * maxLift - minLift at its right edge (16, 18, 20: a rise of 120 to 190 pixels), so that
     * from a stack top 192 pixels down the koala stays on the screen. A koala below the screen
     * goes back up at maxLift, 17 + 16 + ... + 1 = 153 pixels: past a stack top that the camera
     * keeps 128 pixels above the bottom.
     */
    public static int minLift = 16;
    public static int maxLift = 18;
    public static int minDelay = 1500;
    public static int maxDelay = 3000;
    public static int boundX;
    public static int boundY;
    public static int scaledBoundX;
    public static int scaledBoundY;
    public static int moveStep;

    public long lastSpawnTime;
    public long spawnDelay;

    /** Upward speed of a side throw. */
    public static int launchSpeed() {
        return 5;
    }
}
