package z.veldator.j2me.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font read from BitMap.bin: byte line height, byte line gap, byte palette count, an
 * int colour per palette, short glyph count, then per glyph a char and a byte width. A glyph
 * is drawn as a box of its width in the current palette's colour; a space leaves its width blank.
 */
public final class FontRenderer {
    public int lineHeight;
    public int lineGap;
    private int[] palettes;
    private int colour;
    private final byte[] widths = new byte[256];

    public static FontRenderer create(byte[] bytes) {
        FontRenderer font = new FontRenderer();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            font.lineHeight = in.readByte();
            font.lineGap = in.readByte();
            font.palettes = new int[in.readByte()];
            for (int i = 0; i < font.palettes.length; i++) {
                font.palettes[i] = in.readInt();
            }
            for (int i = in.readShort(); i > 0; i--) {
                char c = in.readChar();
                font.widths[c & 0xff] = in.readByte();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("bad font data");
        }
        font.setPalette(0);
        return font;
    }

    public final void setPalette(int n) {
        colour = palettes[n];
    }

    private int charWidth(char c) {
        int w = widths[c & 0xff];
        return w > 0 ? w : widths['?'];
    }

    private int lineWidth(char[] text, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++) {
            w += charWidth(text[i]);
        }
        return w;
    }

    /** Splits text into lines no wider than width, at '\n' and between words: {start, end} each. */
    public final short[][] wrapLines(char[] text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length) {
            int end = start;
            int lastSpace = -1;
            int w = 0;
            while (end < text.length && text[end] != '\n') {
                if (text[end] == ' ') {
                    lastSpace = end;
                }
                w += charWidth(text[end]);
                if (w > width && end > start) {
                    break;
                }
                end++;
            }
            int next = end + 1;
            if (end < text.length && text[end] != '\n' && lastSpace > start) {
                end = lastSpace;
            } else if (end < text.length && text[end] != '\n') {
                next = end;
            }
            lines.addElement(new short[]{(short) start, (short) end});
            start = next;
        }
        short[][] result = new short[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    /** Draws count lines from first, one under the other from y, aligned in width by anchor. */
    public final void drawLines(Graphics g, char[] text, short[][] lines, int x, int y, int width, int anchor, int first, int count) {
        g.setColor(colour);
        for (int i = first; i < first + count && i < lines.length; i++) {
            int lx = x;
            int w = lineWidth(text, lines[i][0], lines[i][1]);
            if ((anchor & Graphics.HCENTER) != 0) {
                lx += (width - w) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lx += width - w;
            }
            for (int c = lines[i][0]; c < lines[i][1]; c++) {
                if (text[c] != ' ') {
                    g.fillRect(lx, y + 1, charWidth(text[c]) - 1, lineHeight - 2);
                }
                lx += charWidth(text[c]);
            }
            y += lineHeight + lineGap;
        }
    }

    /** Draws text wrapped to the box and placed in it by anchor. */
    public final void drawTextInBox(Graphics g, String s, int x, int y, int w, int h, int anchor) {
        char[] text = s.toCharArray();
        short[][] lines = wrapLines(text, w);
        int height = lines.length * (lineHeight + lineGap) - lineGap;
        if ((anchor & Graphics.VCENTER) != 0) {
            y += (h - height) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += h - height;
        }
        drawLines(g, text, lines, x, y, w, anchor, 0, lines.length);
    }

    /** Draws one line of text at (x, y), the point placed by anchor. */
    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        char[] text = s.toCharArray();
        int w = lineWidth(text, 0, text.length);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= lineHeight;
        }
        drawLines(g, text, new short[][]{{0, (short) text.length}}, x, y, w, Graphics.LEFT, 0, 1);
    }
}
