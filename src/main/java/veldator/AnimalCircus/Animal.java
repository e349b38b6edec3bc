package veldator.AnimalCircus;

import javax.microedition.lcdui.Graphics;
import z.veldator.j2me.graphics.AnimatedSprite;
import z.veldator.j2me.graphics.Rect;

/**
 * An animal that swings on a line hanging from the top of the screen
 * until it is launched.
 */
public final class Animal extends Sprite {
	/**
	 * Default for baseGap, which picks the animation measured for placement and collision and sets
	 * frameId in state 12 (baseGap + stepGap + 1, 19 with the defaults).
	 */
	public static short baseGap = 14;
	
	public static short stepGap = 4;
	
	public int offsetY;
	public int offsetX;
	/** Horizontal speed of a stack's base, set from the keys and passed up the stack. */
	public int velocityX;
	
	/** Caps the vertical speed at Config.yLimit */
	public boolean clampToWidth;
	public boolean mirrored;
	
	/** Horizontal speed, vertical speed and accelerations used by startThrow */
	public static final short[] throwTable = { 3, 2, 0, 3 };
	
	/** Length of the swing line */
	public static byte aimScale;
	
	/** Smallest swing angle covered by the swing frames */
	public static short aimOffset;
	
	/** The current swing angle in degrees */
	public static short aimAngle;
	
	/** The angle covered by each frame of the swing animation */
	private short spacing;
	
	private int weight;
	
	/** Whether the animal faces left */
	private boolean facingLeft;
	
	private short lineX;
	private short lineY;
	
	public Animal() {
		this.clampToWidth = false;
	}
	
	public final int getX() {
		return this.x + this.offsetX;
	}
	
	/**
	 * Transitions the animal into a new animation "state" - really just setting
	 * attributes about how they should move, appear, and behave.
	 * @param state 	The index of the state in the animator
	 */
	@SuppressWarnings("incomplete-switch")
	private void setState(int state, int speedX, int speedY, int accelX, int accelY) {
		// The state number is kept in state, which update, draw and canAct switch on.
		this.speedX = (short) speedX;
		this.speedY = (short) speedY;
		this.accelX = (short) accelX;
		this.accelY = (short) accelY;
		
		switch (state) {
		case 0:
			this.frameId = 0;
			this.looping = true;
			this.state = 0;
			this.mirrored = false;
			break;
		case 1:
			this.frameId = 1;
			this.looping = false;
			// One-shot states restart their animation and stay non-looping so update can see them
			// finish.
			this.animation.restart(this.frameId);
			this.state = 1;
			break;
		case 2:
			// Facing picks the mirrored frame set, here 5 for left and 6 for right.
			if (this.facingLeft) {
				this.frameId = 5;
			} else {
				this.frameId = 6;
			}
			
			this.looping = false;
			this.animation.restart(this.frameId);
			this.state = 2;
			break;
		case 3:
			if (this.facingLeft) {
				this.frameId = 7;
			} else {
				this.frameId = 8;
			}
			
			this.looping = false;
			this.animation.restart(this.frameId);
			this.state = 3;
			break;
		case 4:
			this.frameId = 2;
			this.looping = true;
			this.state = 4;
			break;
		case 5:
			this.frameId = 9;
			this.looping = true;
			this.state = 5;
			break;
		case 6:
			this.frameId = 1;
			this.looping = true;
			this.state = 6;
			break;
		case 7:
			this.frameId = 1;
			this.looping = true;
			this.state = 7;
			break;
		case 8:
			// Remembers the interrupted state so update returns to it once this one-shot animation
			// ends.
			this.resumeState = this.state;
			this.frameId = 1;
			this.looping = false;
			this.animation.restart(this.frameId);
			this.state = 8;
			break;
		case 9:
			// Keeps the current frame and looping setting and only changes state.
			this.state = 9;
			break;
		case 10:
			this.frameId = 1;
			this.looping = true;
			this.state = 10;
			break;
		case 11:
			if (this.facingLeft) {
				this.frameId = 3;
			} else {
				this.frameId = 4;
			}
			
			this.looping = false;
			this.animation.restart(this.frameId);
			this.state = 11;
			break;
		case 12:
			this.frameId = (short) (baseGap + stepGap + 1);
			this.looping = false;
			this.state = 12;
			break;
		}
	}	
	
	public final void changeState(int state) {
		// While the game is halted, state requests are dropped.
		if (!Game.isHalted()) {
			this.setState(state, 0, 0, 0, 0);
		}
	}
	
	/**
	 * Checks for a launch while the animal is swinging.
	 * @return 	Whether or not the animal was launched.
	 */
	public final boolean canAct() {
		boolean flag = false;
		switch (this.state) {
		case 0:
			flag = this.planMove();
		}
		
		return flag;
	}
	
	public final void update(Slider slider, long t) {
		switch (this.state) {
		case 0:
			this.updateFacing(slider, t);
			break;
		case 1:
			// draw stores drawAnimation's result in lastFrame, and a one-shot state moves on once
			// that is -1.
			if (-1 == this.lastFrame) {
				this.changeState(5);
			}
			break;
		case 2:
			if (-1 == this.lastFrame) {
				this.changeState(5);
			}
			break;
		case 3:
			if (-1 == this.lastFrame) {
				this.changeState(5);
			}
			break;
		case 4:
			// A flying animal that leaves the widened view area switches to state 9.
			if (!this.collidesWith(slider, t)) {
				this.changeState(9);
			}
			break;
		case 8:
			if (-1 == this.lastFrame) {
				this.changeState(this.resumeState);
			}			
			break;
		case 11:
			if (-1 == this.lastFrame) {
				this.startThrow();
			}
			break;
		case 12:
			if (-1 == this.lastFrame) {
				this.changeState(5);
			}
			break;
		}

		// Velocity is updated before position, so acceleration applies on the same update.
		this.speedX += this.accelX;
		this.speedY += this.accelY;
		if (LevelScene.mode == 4) {
			// In mode 4 the vertical speed never exceeds 6.
			if (this.speedY > 6) {
				this.speedY = 6;
			}
		}
		if (this.clampToWidth && this.speedY > Config.yLimit) {
			this.speedY = Config.yLimit;
		}

		this.setX(this.x + this.speedX);
		this.setY(this.getY() + this.speedY);
	}
	
	public final void startThrow() {
		int speedX;
		if (this.facingLeft) {
			speedX = -throwTable[0];
		} else {
			speedX = throwTable[0];
		}

		// Launch always enters state 4, and its horizontal speed is negated when facing left.
		this.setState(4, speedX, throwTable[1], throwTable[2], throwTable[3]);
	}
	
	public final int getWeight() {
		return this.weight;
	}
	
	public final void setWeight(int weight_) {
		if (!Game.isHalted()) {
			this.weight = weight_;
		}
	}
	
	public final void draw(Graphics g, long t, Slider slider) {
		// Resets the clip to the full 240x320 screen before drawing.
		g.setClip(0, 0, 240, 320);
		if (0 == this.state) {
			this.drawAim(g, t, slider);
		} else {
			this.lastFrame = this.animation.draw(g, this.frameId, t, this.getX() - slider.x, this.y - slider.y, this.looping);
		}
	}
	
	public final void setMirrored(boolean mirror) {
		this.facingLeft = mirror;
	}
	
	public final void initRandom(AnimatedSprite[] sprites, Slider slider, long t) {
		super.reset();
		this.weight = 2;
		this.animation = sprites[LevelScene.randomRange(0, sprites.length - 1)];
		this.placeAt(slider, t);
	}
	
	public final void initWith(AnimatedSprite anim, Slider slider, long t) {
		super.reset();
		this.animation = anim;
		this.placeAt(slider, t);
	}
	
	/**
	 * Finishes initializing the animal: starts swinging and positions it
	 * relative to the view.
	 * @param slider 	The view the animal is placed in
	 * @param t 		The current time
	 */
	private void placeAt(Slider slider, long t) {
		// Must run first because state 0 sets the frameId whose frame count is read next.
		this.changeState(0);
		//Angle covered by each swing frame, spread evenly over the swing range
		int count = this.animation.frameCount(this.frameId);
		// With a single frame, spacing exceeds the swing range, so the frame index is always 0.
		if (1 == count) {
			this.spacing = (short) (180 - 2 * Animal.aimOffset + 1);
		} else {
			// For example, with aimOffset 10 and 5 frames, (180 - 20) / 4 = 40 degrees per frame.
			this.spacing = (short) ((180 - 2 * Animal.aimOffset) / (count - 1));
		}

		this.placeOnTrack(slider);
	}
	
	/**
	 * Launches the animal when a fire key is pressed.
	 * @return 	Whether or not the animal was launched
	 */
	private boolean planMove() {
		if (!LevelScene.keyFiveFire && !LevelScene.keyTwoUp) {
			return false;
		}

		int speedX;
		int speedY;
		int accelX;
		int accelY;
		if (LevelScene.mode == 2) {
			// The animal never launches from higher than Config.yLimit below the camera top.
			if (this.y < LevelScene.camera.y + Config.yLimit) {
				this.y = LevelScene.camera.y + Config.yLimit;
			}

			int launch = -MathUtil.toFixed(Config.launchSpeed());
			// The fixed-point scale cancels in the division, so with launch speed 5 the horizontal
			// speed falls between 150/-10 = -15 and 210/-10 = -21; it is positive when fromLeft.
			speedX = LevelScene.randomRange(MathUtil.toFixed(150) / (2 * launch), MathUtil.toFixed(210) / (2 * launch));
			if (Config.fromLeft) {
				speedX *= -1;
			}

			speedY = MathUtil.fromFixed(launch);
			accelX = 0;
			accelY = 1;
		} else if (LevelScene.mode == 4) {
			speedX = 0;
			speedY = 0;
			accelX = 0;
			accelY = 1;
		} else {
			// Swing angle 160 time units ago; launch velocity is the movement along the swing
			// circle since then.
			int angle = (short) (40 + MathUtil.fromFixed((65536 + MathUtil.sin((int) ((LevelScene.gameTime - 160L) / Animal.getSpeedDivisor()))) * 50));
			angle -= 90;

			int dx = MathUtil.fromFixed(Animal.aimScale * (MathUtil.sin(Animal.aimAngle - 90) - MathUtil.sin(angle)));

			// Horizontal speed is reduced to two thirds, and gravity is 4 per update.
			speedX = dx * 2 / 3;
			speedY = MathUtil.fromFixed(Animal.aimScale * (MathUtil.cos(Animal.aimAngle - 90) - MathUtil.cos(angle)));
			accelX = 0;
			accelY = 4;
		}
		
		this.setState(10, speedX, speedY, accelX, accelY);
		
		return true;
	}
	
	/**
	 * Advances the swing angle and, while swinging, repositions the animal.
	 * @param slider 	The view the animal is placed in
	 * @param t 		The current time
	 */
	private void updateFacing(Slider slider, long t) {
		if (!Game.isHalted()) {
			// With sin scaled so that 65536 is 1, the angle swings between 40 and 140 degrees.
			Animal.aimAngle = (short) (40 + MathUtil.fromFixed((65536 + MathUtil.sin((int) (LevelScene.gameTime / Animal.getSpeedDivisor()))) * 50));

			// In modes 2 and 4 the animal is not repositioned while waiting.
			if (LevelScene.mode != 2 && LevelScene.mode != 4) {
				this.placeOnTrack(slider);
			}
		}
	}
	
	private static int getSpeedDivisor() {
		// A larger divisor slows the swing, and modes other than 0, 1 and 3 use 1.
		if (LevelScene.mode == 0) {
			return 10;
		} else if (LevelScene.mode == 3) {
			return 10;
		} else if (LevelScene.mode == 1) {
			return 9;
		}
		return 1;
	}
	
	private void drawAim(Graphics g, long t, Slider slider) {
		if (LevelScene.mode != 2 && LevelScene.mode != 4) {
			//Draw nearest picture index available by dividing angle by spacing
			int frameIndex = (Animal.aimAngle - Animal.aimOffset) / this.spacing;
			int frame = this.animation.frameAt(this.frameId, frameIndex);
			g.setClip(0, 0, 240, 320);
			g.setColor(1378053);
			// The line runs from the top center of the screen to the swing point and is drawn
			// twice, one pixel apart, to make it two pixels thick.
			g.drawLine(120, 0, this.lineX - slider.x, this.lineY - slider.y);
			g.drawLine(120, 1, this.lineX - slider.x, this.lineY - slider.y + 1);
			this.animation.drawFrame(g, frame, this.x - slider.x, this.y - slider.y, 0);

			if (LevelScene.tutorialMode == 1) {
				// The tutorial hint is drawn above the sprite, raised by the frame height.
				LevelScene.tutorialSprite.draw(g, 3, t, this.x - slider.x, (this.y - slider.y) - this.animation.frameHeight(frame), true);
			}
		}
	}
	
	/**
	 * Positions the animal relative to the view
	 * @param slider 	The view the animal is placed in
	 */
	private void placeOnTrack(Slider slider) {
		if (LevelScene.mode == 2) {
			int width = this.animation.frameWidth(Animal.baseGap, 0);
			// Starts one animation width outside the view, on the left, or past the right edge
			// unless fromLeft.
			this.x = slider.x - width;
			if (!Config.fromLeft) {
				this.x += 240 + (width << 1);
			}

			this.y = slider.y + Config.yLimit;
		} else if (LevelScene.mode == 4) {
			int height = this.animation.frameHeight(Animal.baseGap, 0);
			// Starts 60 to 240 pixels right of the view's left edge and one animation height above
			// its top.
			this.x = slider.x + LevelScene.randomRange(60, 240);
			this.y = slider.y - height;
		} else {
			//Point on the swing circle around the top center of the screen
			int dx = MathUtil.fromFixed(MathUtil.cos(Animal.aimAngle) * Animal.aimScale);
			// Point on a circle of radius aimScale centered on the top middle of the view.
			this.x = (short) (slider.x + 120 - dx);

			this.y = (short) (slider.y + MathUtil.fromFixed(MathUtil.sin(Animal.aimAngle) * Animal.aimScale));
			// The swing line is anchored before the frame-rect offset is applied.
			this.lineX = (short) this.x;
			this.lineY = (short) this.y;

			int frameIndex = (Animal.aimAngle - Animal.aimOffset) / spacing;
			int frame = this.animation.frameAt(frameId, frameIndex);

			Rect rect = this.animation.frameRect(frame, 2);
			this.x -= rect.x;
			this.y -= rect.y;
		}
	}
	
	public final boolean collidesWith(Slider slider, long t) {
		boolean flag = false;
		if (this.state != 0 && this.state != 10 || this.getY() - slider.y >= 0) {
			int width = this.animation.frameWidth(Animal.baseGap, 0);
			// Hit box is anchored at the sprite's bottom center.
			LevelScene.hitBox.set(this.getX() - this.frameWidth(t) / 2, this.getY() - this.frameHeight(t), this.frameWidth(t), this.frameHeight(t));
			// The view is widened by one animation width on each side, which covers mode 2 animals
			// placed just outside it.
			LevelScene.targetBox.set(slider.x - width, slider.y, slider.width + (width << 1), slider.height);
			if (Rect.intersects(LevelScene.hitBox, LevelScene.targetBox)) {
				flag = true;
			}
		} else {
			// A swinging or flying animal above the view always counts as inside it
			flag = true;
		}

		return flag;
	}
}
