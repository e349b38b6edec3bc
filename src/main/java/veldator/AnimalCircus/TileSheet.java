/*
 * Loads a tile map from a binary resource and draws a window of it into an off-screen buffer that
 * wraps at its edges. load must run first. It reads the map size and tile size, two layers of tile
 * numbers and two layers of transform bytes, and it loads one tile image into the nested Layer.
 * drawTiles then asks Layer to cut each numbered tile from that image.
 */
package veldator.AnimalCircus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veldator.j2me.util.ResourceCache;

public final class TileSheet
{
    public byte width = 0;
    public byte height = 0;
    public byte tileWidth = 0;
    public byte tileHeight = 0;
    private byte[][] mainFrames = new byte[2][];
    private byte[][] maskFrames = new byte[2][];
    private Layer[] tileImages = new Layer[2];

    public final void load(final String resourcePath)
    {
        try
        {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(ResourceCache.getInstance().loadBytes(resourcePath));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            this.width = dataInputStream.readByte();
            this.height = dataInputStream.readByte();
            this.tileWidth = dataInputStream.readByte();
            this.tileHeight = dataInputStream.readByte();

            // The high nibble is the number used as the tile image's file name.
            final byte header = dataInputStream.readByte();
            final String imageName = Integer.toString(header >>> 4 & 0xF);
            final String variantName = Integer.toString(header & 0xF);
            for (int i = 0; i < 2; ++i)
            {
                this.mainFrames[i] = new byte[this.width * this.height];
                for (int j = 0; j < this.height * this.width; ++j) {
                    this.mainFrames[i][j] = dataInputStream.readByte();
                }
            }
            for (byte b = 0; b < 2; ++b)
            {
                this.maskFrames[b] = new byte[this.width * this.height];
                for (int k = 0; k < this.height * this.width; ++k) {
                    this.maskFrames[b][k] = dataInputStream.readByte();
                }
            }
            dataInputStream.close();
            (this.tileImages[0] = new Layer()).load(imageName + ".png", this.tileWidth, this.tileHeight);
        }
        catch (Exception ex)
        {
            // A failed read is printed and swallowed, which leaves whatever fields were already
            // set.
            ex.printStackTrace();
        }
    }

    /**
     * The buffer size is added before the modulo so that small negative tile coordinates still
     * give non-negative positions. With tileWidth 16 and bufferWidth 256, tileX -1 and column 0
     * give (-16 + 256) % 256 = 240. Cells whose index falls outside the map array are skipped.
     */
    public final void drawTiles(final Graphics graphics, final int tileX, final int tileY, final int columns, final int rows) {
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < columns; ++j) {
                final int drawX = (j * this.tileWidth + tileX * this.tileWidth + LevelScene.bufferWidth) % LevelScene.bufferWidth;
                final int drawY = (i * this.tileHeight + tileY * this.tileHeight + LevelScene.bufferHeight) % LevelScene.bufferHeight;
                if ((tileY + i) * this.width + tileX + j < this.width * this.height && (tileY + i) * this.width + tileX + j >= 0) {
                    // The top bit of the tile number is masked off, and the matching transform
                    // byte is passed to drawRegion.
                    this.tileImages[0].draw(graphics, drawX, drawY, this.tileWidth, this.tileHeight, (byte)(this.mainFrames[0][(tileY + i) * this.width + tileX + j] & 0x7F), this.maskFrames[0][(tileY + i) * this.width + tileX + j]);
                }
            }
        }
    }

    private static final class Layer
    {
        private int columns = 0;
        private Image image = null;

        public final void load(final String sPath, final int tileWidth, final int tileHeight) {
            this.image = ResourceCache.loadImage(sPath);
            // The number of tiles per image row.
            this.columns = this.image.getWidth() / tileWidth;
        }

        public final void draw(final Graphics graphics, final int x, final int y, final int w, final int h, final byte tile, final byte transform) {
            // Tile 0 draws nothing, because tile n is image cell n - 1. With 8 columns, tile 10 is
            // cell 9, at column 1, row 1.
            if (tile <= 0) {
                return;
            }
            // Clipping to the destination cell keeps the region inside that cell.
            graphics.setClip(x, y, w, h);
            graphics.drawRegion(this.image, (tile - 1) % this.columns * w, (tile - 1) / this.columns * h, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
