package veldator.AnimalCircus;

/**
 * 16.16 fixed point helpers: sin and cos of whole degrees give 65536 for 1.
 */
public final class MathUtil {
    public static int toFixed(int value) {
        return value << 16;
    }

    public static int fromFixed(int value) {
        return value >> 16;
    }

    public static int sin(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * 65536.0);
    }

    public static int cos(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 65536.0);
    }

    /** The stack's sway in degrees at phase t (degrees): up to 3 either way. */
    public static int wave(int t) {
        return fromFixed(3 * sin(t));
    }

    /** The horizontal offset, in pixels, of a sway of the given degrees on a 57 px arm. */
    public static int swing(int sway) {
        return fromFixed(57 * sin(sway));
    }

    /** A length in pixels to 16.16 fixed point. */
    public static long scale(long value) {
        return value << 16;
    }
}
