/*
 * Builds a level's fixed entries from a binary resource and draws them: loadLevel reads a count
 * and then tagged records, readEntry decodes each kept record, and applyTypeEffect gives type-55
 * entries the shared end-line animation and sets the score limit from their y. Entries left
 * without an animation are never drawn.
 */
package veldator.AnimalCircus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.AnimatedSprite;
import veldator.j2me.util.ResourceCache;

public final class LevelEntry extends Sprite {
	protected byte type;
	public static AnimatedSprite endlineImage;

	/**
	 * Unlike Sprite.reset, speed and acceleration are left as they are, and type becomes -1, which
	 * applyTypeEffect ignores.
	 */
	public final void reset() {
		this.x = 0;
		this.setY(0);
		this.lastFrame = 0;
		this.frameId = 0;
		this.state = 0;
		this.resumeState = 0;
		this.looping = true;
		this.animation = null;
		this.type = -1;
	}

	public final void draw(Graphics graphics, long deltaTime,
			Slider slider) {
		if (this.animation == null) {
			return;
		}
		// Drawn only while overlapping the slider, at coordinates relative to it; lastFrame keeps
		// what the animation's draw returns.
		if (this.collidesWith(slider, deltaTime)) {
			graphics.setClip(0, 0, 240, 320);
			this.lastFrame = this.animation.draw(
					graphics, this.frameId,
					deltaTime, this.x - slider.x,
					this.getY() - slider.y, this.looping);
		}
	}
	
	private static void applyTypeEffect( LevelEntry entry ) {
		switch (entry.type) {
			case 55: {
				if( endlineImage == null ) {
					endlineImage = new AnimatedSprite( ResourceCache.getInstance().loadBytes( "endline.ajo" ), 0, 0 );
				}
				entry.animation = endlineImage;
				entry.frameId = 0;
				CircusStage.setScoreLimit( entry.y );
				break;
			}
		}
	}
	
	private static LevelEntry readEntry( DataInputStream dataInputStream, int n ) {
		try {
			LevelEntry levelEntry = new LevelEntry();
			levelEntry.reset();
			levelEntry.type = dataInputStream.readByte();
			levelEntry.x = (short)dataInputStream.readInt();
			levelEntry.setY( (short)dataInputStream.readInt() );
			dataInputStream.readByte();
			dataInputStream.readByte();
			// After type, x and y come two ignored bytes and a count of byte-plus-int pairs, also
			// skipped; a count of 2 skips 10 bytes.
			int n2 = dataInputStream.readByte();
			for( int i = 0; i < n2; ++i ) {
				dataInputStream.readByte();
				dataInputStream.readInt();
			}
			applyTypeEffect( levelEntry );
			levelEntry.looping = true;
			return levelEntry;
		}
		catch( Exception exception ) {
			exception.printStackTrace();
			return null;
		}
	}
	public static final LevelEntry[] loadLevel(String string) {
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					ResourceCache.getInstance().loadBytes(string));
			DataInputStream dataInputStream = new DataInputStream(
					byteArrayInputStream);
			int n = dataInputStream.readByte();
			int n2 = 0;
			LevelEntry[] arrlevelEntry = null;
			// A count byte of zero, or above 127 and so negative, gives a null result.
			if (n > 0) {
				arrlevelEntry = new LevelEntry[n];
			}
			while (n > 0) {
				// These tags consume only their tag byte and leave the slot null, but the index
				// still advances so positions follow record order.
				switch (dataInputStream.readByte()) {
				case 31:
				case 32:
				case 33:
				case 36:
				case 38:
				case 39:
				case 40:
				case 53:
				case 54: {
					break;
				}
				default: {
					arrlevelEntry[n2] = readEntry(dataInputStream, n2);
				}
				}
				++n2;
				--n;
			}
			dataInputStream.close();
			return arrlevelEntry;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	public static void clearCache() {
		endlineImage = null;
	}
}
