package z.veldator.j2me.graphics;

/**
 * A box: position, size and a kind (0 a surface to land on, 1 the part that lands).
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;
    public int kind;

    // Horizontal correction found by the last collides call.
    private static int shift;

    public final void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Copies box, moved by (x, y). */
    public final void setAt(int x, int y, Rect box) {
        set(x + box.x, y + box.y, box.width, box.height);
        this.kind = box.kind;
    }

    public final int kind() {
        return kind;
    }

    public static boolean intersects(Rect a, Rect b) {
        return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
    }

    /**
     * True when this box, moving by (vx, vy) while other moves by (ovx, ovy), comes down onto
     * other's top edge. Gravity is added to vy before a move, so a top just past bottom + vy is
     * found on the next tick, when it lies at most vy (the move just made) above the bottom. A
     * box at rest touches what it overlaps. lastShift() then holds the horizontal move to the
     * point of contact.
     */
    public final boolean collides(Rect other, int vx, int vy, int ovx, int ovy) {
        int dx = vx - ovx;
        int dy = vy - ovy;
        int bottom = y + height;
        shift = 0;
        if (dx == 0 && dy == 0) {
            return intersects(this, other);
        }
        if (dy <= 0 || bottom - dy > other.y || bottom + dy < other.y) {
            return false;
        }
        shift = dx * (other.y - bottom) / dy;
        int left = x + shift;
        return left < other.x + other.width && other.x < left + width;
    }

    public static int lastShift() {
        return shift;
    }

    /** The width that a and b share. */
    public static int overlap(Rect a, Rect b) {
        int w = Math.min(a.x + a.width, b.x + b.width) - Math.max(a.x, b.x);
        return w > 0 ? w : 0;
    }
}
