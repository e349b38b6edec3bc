/*
 * Base for positioned, animated level objects: frame size, frame list and frame rectangle queries
 * pass frameId, the given time and looping to animation, which must be non-null, and collidesWith
 * tests the current frame's box against a slider's rectangle.
 */
package veldator.AnimalCircus;

import java.util.Vector;

import z.veldator.j2me.graphics.AnimatedSprite;
import z.veldator.j2me.graphics.Rect;

public class Sprite {
	protected AnimatedSprite animation;
	protected int x;
	protected int y;
	protected int speedX;
	protected int speedY;
	protected int accelX;
	protected int accelY;
	protected int lastFrame;
	protected short frameId;
	protected byte state;
	protected byte resumeState;
	protected boolean looping;
	public final void setX(int n) {
		this.x = n;
	}

	public int getX() {
		return x;
	}

	public final void setY(int n) {
		this.y = n;
	}

	public final int getY() {
		return y;
	}

	public void reset() {
		setX(0);
		this.setY(0);
		this.speedX = 0;
		this.speedY = 0;
		this.accelX = 0;
		this.accelY = 0;
		this.lastFrame = 0;
		this.frameId = 0;
		this.state = 0;
		this.resumeState = 0;
		this.looping = true;
		this.animation = null;
	}

	public final int frameWidth(long time) {
		return this.animation.getFrameWidth(this.frameId, time, this.looping);
	}

	public final int frameHeight(long time) {
		return this.animation.getFrameHeight(this.frameId, time, this.looping);
	}

	/**
	 * x is the frame's horizontal centre and y its bottom edge: at x 100, y 200 with a 40x30 frame
	 * the box is (80, 170, 40, 30). Both boxes are shared statics in LevelScene, overwritten by
	 * each call.
	 */
	public boolean collidesWith(Slider slider, long time) {
		LevelScene.hitBox.set(this.getX() - this.frameWidth(time) / 2,
				this.getY() - this.frameHeight(time), this.frameWidth(time), this
						.frameHeight(time));
		LevelScene.targetBox.set(slider.x, slider.y, slider.width, slider.height);
		if (Rect.intersects(LevelScene.hitBox, LevelScene.targetBox)) {
			return true;
		}
		return false;
	}
	
	public final Vector getFrameList( long deltaTime ) {
		return this.animation.getFrameList( this.frameId, deltaTime, this.looping );
	}
	
	public final Rect getFrame( long deltaTime, int pos ) {
		return this.animation.getFrameRect( this.frameId, deltaTime, this.looping, pos );
	}
}
