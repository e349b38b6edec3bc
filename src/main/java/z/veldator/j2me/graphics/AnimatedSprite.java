package z.veldator.j2me.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animations read from an .ajo file. The file holds one image, the frames (a region of the
 * image and a list of boxes each) and the animations (frame ids with durations in ms):
 * short image length, image bytes; byte frame count, per frame short sx, sy, w, h, byte box
 * count, per box byte kind, short x, y, w, h; byte animation count, per animation byte step
 * count, per step byte frame id, short duration. A frame is drawn with its bottom centre at
 * the point given, and its boxes are relative to that point.
 */
public final class AnimatedSprite {
    // Decoded images, shared by the sprites read from the same bytes.
    private static final Hashtable images = new Hashtable();

    private final byte[] data;
    private final int imageLength;
    private final int originX;
    private final int originY;
    private short[][] regions;
    private Vector[] boxes;
    private byte[][] animFrames;
    private short[][] durations;
    private long[] starts;

    public AnimatedSprite(byte[] bytes, int originX, int originY) {
        this.data = bytes;
        this.originX = originX;
        this.originY = originY;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            imageLength = in.readShort() & 0xffff;
            in.skipBytes(imageLength);
            int frameCount = in.readByte();
            regions = new short[frameCount][4];
            boxes = new Vector[frameCount];
            for (int i = 0; i < frameCount; i++) {
                for (int j = 0; j < 4; j++) {
                    regions[i][j] = in.readShort();
                }
                boxes[i] = new Vector();
                for (int k = in.readByte(); k > 0; k--) {
                    Rect box = new Rect();
                    box.kind = in.readByte();
                    box.set(in.readShort(), in.readShort(), in.readShort(), in.readShort());
                    boxes[i].addElement(box);
                }
            }
            int animCount = in.readByte();
            animFrames = new byte[animCount][];
            durations = new short[animCount][];
            starts = new long[animCount];
            for (int i = 0; i < animCount; i++) {
                int steps = in.readByte();
                animFrames[i] = new byte[steps];
                durations[i] = new short[steps];
                for (int j = 0; j < steps; j++) {
                    animFrames[i][j] = in.readByte();
                    durations[i][j] = in.readShort();
                }
                starts[i] = -1L;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("bad animation data");
        }
    }

    /**
     * Draws animation anim as it stands at time t. Returns the frame drawn, or -1 once a
     * non-looping animation has ended (its last frame stays drawn).
     */
    public final int draw(Graphics g, int anim, long t, int x, int y, boolean loop) {
        int step = stepAt(anim, t, loop);
        drawFrame(g, animFrames[anim][step < 0 ? animFrames[anim].length - 1 : step], x, y, 0);
        return step < 0 ? -1 : animFrames[anim][step];
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        Image image = (Image) images.get(data);
        if (image == null) {
            image = Image.createImage(data, 2, imageLength);
            images.put(data, image);
        }
        short[] r = regions[frame];
        g.drawRegion(image, r[0], r[1], r[2], r[3], transform, x + originX, y + originY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /** The next draw of anim starts it from its first frame. */
    public final void restart(int anim) {
        starts[anim] = -1L;
    }

    // Step of anim at time t, or -1 when a non-looping animation has ended.
    private int stepAt(int anim, long t, boolean loop) {
        if (starts[anim] < 0 || t < starts[anim]) {
            starts[anim] = t;
        }
        long elapsed = t - starts[anim];
        long total = 0;
        for (int i = 0; i < durations[anim].length; i++) {
            total += durations[anim][i];
        }
        if (total > 0 && elapsed >= total) {
            if (!loop) {
                return -1;
            }
            elapsed %= total;
        }
        int step = 0;
        while (step < durations[anim].length - 1 && elapsed >= durations[anim][step]) {
            elapsed -= durations[anim][step++];
        }
        return step;
    }

    private int frameNow(int anim, long t, boolean loop) {
        int step = stepAt(anim, t, loop);
        return animFrames[anim][step < 0 ? animFrames[anim].length - 1 : step];
    }

    public final int frameCount(int anim) {
        return animFrames[anim].length;
    }

    /** Frame id of step index of animation anim. */
    public final int frameAt(int anim, int index) {
        return animFrames[anim][index];
    }

    public final int frameWidth(int anim, int index) {
        return regions[animFrames[anim][index]][2];
    }

    public final int frameHeight(int anim, int index) {
        return regions[animFrames[anim][index]][3];
    }

    public final int frameHeight(int frame) {
        return regions[frame][3];
    }

    /** Widest frame of animation anim. */
    public final int width(int anim) {
        int w = 0;
        for (int i = 0; i < animFrames[anim].length; i++) {
            w = Math.max(w, frameWidth(anim, i));
        }
        return w;
    }

    /** Tallest frame of animation anim. */
    public final int height(int anim) {
        int h = 0;
        for (int i = 0; i < animFrames[anim].length; i++) {
            h = Math.max(h, frameHeight(anim, i));
        }
        return h;
    }

    public final int getFrameWidth(int anim, long t, boolean loop) {
        return regions[frameNow(anim, t, loop)][2];
    }

    public final int getFrameHeight(int anim, long t, boolean loop) {
        return regions[frameNow(anim, t, loop)][3];
    }

    /** The boxes of the frame that animation anim shows at time t. */
    public final Vector getFrameList(int anim, long t, boolean loop) {
        return boxes[frameNow(anim, t, loop)];
    }

    public final Rect getFrameRect(int anim, long t, boolean loop, int index) {
        return (Rect) boxes[frameNow(anim, t, loop)].elementAt(index);
    }

    public final Rect frameRect(int frame, int index) {
        return (Rect) boxes[frame].elementAt(index);
    }

    /** Drops the decoded images; they are decoded again when next drawn. */
    public static void releaseAll() {
        images.clear();
    }
}
