/*
 * Moves a view rectangle toward a target position by 7 pixels per call to step, keeping it inside
 * fixed bounds. setTargetY clamps a new vertical target and records where the move starts, and
 * step is then called repeatedly until it returns true, meaning neither axis is still moving.
 */
package veldator.AnimalCircus;

/**
 * A view rectangle that moves toward a target position in steps of
 * 7 pixels, kept within fixed bounds.
 *
 */
public final class Slider {
	public short x;
	public short y;
	public short width;
	public short height;
	
	private short minX;
	private short maxX;
	private short minY;
	private short maxY;
	/**
	 * The position when the current move began; step compares the target with these, not with the
	 * current position, to pick a direction.
	 */
	private short prevY;
	private short prevX;
	private short targetX;
	private short targetY;
	
	private boolean movingY;
	private boolean movingX;

	/**
	 * Creates a new view with its position, size and movement bounds.
	 */
	public Slider(int x, int y, int width, int height, int minX, int minY, int maxX, int maxY) {
		super();
		
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
		this.minX = (short) minX;
		this.minY = (short) minY;
		this.maxX = (short) maxX;
		this.maxY = (short) maxY;
		
		//=== Store the starting and target points ===
		this.prevX = this.x;
		this.prevY = this.y;
		this.targetX = this.x;
		this.targetY = this.y;
	}
	
	public final void setTargetY(int targetY_) {
		this.prevY = this.y;
		// Clamps so the bottom edge fits, e.g. maxY 640 and height 320 turn any target above 320
		// into 320; negative targets become 0.
		if (targetY_ > this.maxY - height) {
			targetY_ = this.maxY - this.height;
		} else if (targetY_ < 0) {
			targetY_ = 0;
		}
		
		this.targetY = (short) targetY_;
		this.movingY = (this.prevY != this.targetY);
	}
	
	public final boolean step() {
		if (this.targetX > this.prevX) {
			if (this.maxX > this.x + this.width) {
				this.x += 7;
				// Snaps an overshoot to the target, e.g. x 100 and target 110 give 107, then 114,
				// which becomes 110.
				if (this.x > this.targetX) {
					this.movingX = false;
					this.x = this.targetX;
					// Setting prev to the target makes both direction tests fail, so later calls
					// leave x unchanged.
					this.prevX = this.targetX;
				}
			} else {
				this.movingX = false;
			}
		} else if (this.targetX < this.prevX) {
			if (this.minX < this.x) {
				this.x -= 7;
				if (this.x < this.targetX) {
					this.movingX = false;
					this.x = this.targetX;
					this.prevX = this.targetX;
				}
			} else {
				this.movingX = false;
			}
		}

		if (this.targetY > this.prevY) {
			if (this.maxY > this.y + this.height) {
				this.y += 7;
				if (this.maxY - this.height < this.y) {
					this.y = (short) (this.maxY - this.height);
				}

				if (this.y > this.targetY) {
					this.movingY = false;
					this.y = this.targetY;
					this.prevY = this.targetY;
				}
			} else {
				this.movingY = false;
			}
		} else if (this.targetY < this.prevY) {
			if (this.minY < this.y) {
				this.y -= 7;
				if (this.minY > this.y) {
					this.y = this.minY;
				}

				if (this.y < this.targetY) {
					this.movingY = false;
					this.y = this.targetY;
					this.prevY = this.targetY;
				}
			} else {
				this.movingY = false;
			}
		}

		// Reaching a bound also clears the moving flag, so true means arrived or blocked.
		return !this.movingX && !this.movingY;
	}
}
