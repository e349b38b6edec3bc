/*
 * Runs a balance-scale level in which animals that land on one of two pans add their weight to
 * that side, and the difference tilts the pans. startLevel loads the sprites and adds two empty
 * stacks. Each tick, updatePhysics turns the pan weights into tilt and steps the pans toward it.
 * checkLanding moves flyers onto pans or into fallenList, and checkState sets state 4 once the
 * scale has stayed heavily tilted for long enough. paint draws the pans, a tilt gauge and the
 * markers from the same shared fields.
 */
package veldator.AnimalCircus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.AnimatedSprite;
import z.veldator.j2me.graphics.Rect;
import veldator.j2me.util.ResourceCache;

public final class BalanceScene extends LevelScene {
	AnimatedSprite balanceSprite;
	public int leftStackOffset;
	public int rightStackOffset;
	public int tilt;
	public int leftWeight;
	public int rightWeight;
	public int targetTilt;
	AnimatedSprite gravitySprite;
	AnimatedSprite bongSprite;
	Animal caughtPerformer;
	AnimatedSprite fireSprite;
	public long fallTimer;
	AnimatedSprite indicatorSprite;
	public int indicatorY = 280;

	/**
	 * Weights, tilt and fallTimer are cleared before super.startLevel, and the pan offsets and
	 * sprites are set after it. Both pans start 20 pixels below groundY, so their offset
	 * difference is 0. Elsewhere, stack index 0 is treated as the left pan at x 69 and index 1 as
	 * the right pan at x 171.
	 */
	public final void startLevel(int level, Game game) {
		tilt = 0;
		leftWeight = 0;
		rightWeight = 0;
		targetTilt = 0;
		fallTimer = -1L;
		super.startLevel(level, game);
		leftStackOffset = 20;
		rightStackOffset = 20;
		fireReady = true;
		stacks.addElement(new Vector());
		stacks.addElement(new Vector());
		frames = new AnimatedSprite[3];
		frames[0] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Elephant.ajo"), 0, 0);
		frames[1] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Reindeer.ajo"), 0, 0);
		frames[2] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Kaola.ajo"), 0, 0);
		balanceSprite = new AnimatedSprite(ResourceCache.getInstance().loadBytes("balance.ajo"), 0, 0);
		gravitySprite = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Gravity.ajo"), 0, 0);
		fireSprite = new AnimatedSprite(ResourceCache.getInstance().loadBytes("fire.ajo"), 0, 0);
		bongSprite = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Bong.ajo"), 0, 0);
		indicatorSprite = new AnimatedSprite(ResourceCache.getInstance().loadBytes("CB.ajo"), 0, 0);
		candidates = new byte[frames.length - 1];
		Animal.baseGap = 14;
		Animal.stepGap = 3;
		LevelScene.mode = 1;
		Animal.aimScale = 85;
		Animal.aimOffset = 20;
		Animal.aimAngle = 20;
	}

	/**
	 * The weight comes from the last pick: 3 for pick 0, 2 for pick 1, and 1 otherwise. It is
	 * stored in the animal, and updatePhysics adds it to the pan's weight.
	 */
	protected final void onSpawn(Animal animal) {
		animal.initWith(pickRandomSprite(frames), LevelScene.camera, LevelScene.gameTime);
		int weight;
		switch (LevelScene.lastPick) {
			case 0: weight = 3; break;
			case 1: weight = 2; break;
			case 2: weight = 1; break;
			default: weight = 1; break;
		}
		animal.setWeight(weight);
	}

	protected final void onTick() {
		if (!flyingList.isEmpty()) ((Animal)flyingList.elementAt(0)).canAct();
	}

	/**
	 * Drawing follows painter's order, so the fire, the pan marker and the bong sprite sit over
	 * the stacked animals. When the tilt is 4 or more, drawFallenOverlay paints the visible
	 * animals a second time, on top of all of these.
	 */
	public final void paint(Graphics graphics) {
		drawMap(graphics, LevelScene.camera);
		for (int i = 0; i < items.length; i++)
			items[i].draw(graphics, LevelScene.gameTime, LevelScene.camera);
		drawPlatforms(graphics);
		drawTiltIndicator(graphics);
		drawVisible(graphics);
		drawFire(graphics);
		drawNextPreview(graphics);
		drawCaught(graphics);
		drawFallenOverlay(graphics);
		hud.render(graphics, LevelScene.gameTime, state);
	}

	/**
	 * Works in three passes. First, an empty pan can take a flyer that canLand accepts. Next, a
	 * non-empty pan whose top animal touches the fire box has that animal thrown off, and the
	 * camera advances. Last, each flyer is checked against the fire box and against having dropped
	 * out of view.
	 */
	protected final void checkLanding() {
		for (int index = 0; index < stacks.size(); index++) {
			Vector stack;
			Animal item;
			if ((stack = (Vector)stacks.elementAt(index)).isEmpty()) {
				for (int inner = 0; inner < flyingList.size(); inner++)
					if ((item = (Animal)flyingList.elementAt(inner)).state != 4)
						if (canLand(index)) {
							// Once the animal is in the pan's Vector, updatePhysics counts its
							// weight toward that side on the next tick.
							item.changeState(5);
							stack.addElement(item);
							flyingList.removeElementAt(inner);
						}
			} else if ((item = (Animal)stack.elementAt(stack.size() - 1)).state != 4)
				if (hitsStack(item)) {
					item.startThrow();
					fallenList.addElement(item);
					stack.removeElementAt(stack.size() - 1);
					advanceCamera();
				}
		}
		// The largest bottomOf over all stacks. A flyer whose y is past this value, or whose state
		// is 9, is counted as fallen once it no longer collides with the camera.
		int top = bottomOf((Vector)stacks.elementAt(0));
		for (int index = 0; index < stacks.size(); index++) {
			int other = bottomOf((Vector)stacks.elementAt(index));
			if (top < other) top = other;
		}
		for (int index = 0; index < flyingList.size(); index++) {
			Animal item;
			if ((item = (Animal)flyingList.elementAt(index)).state != 4)
				if (hitsStack(item)) {
					item.startThrow();
					fallenList.addElement(item);
					flyingList.removeElementAt(index);
					continue;
				}
			// The off-camera test comes first, so an animal still inside the camera view is kept
			// even when it is below top.
			if (!item.collidesWith(LevelScene.camera, LevelScene.gameTime)
					&& (item.getY() > top || item.state == 9)) {
				item.changeState(9);
				fallenList.addElement(item);
				flyingList.removeElementAt(index);
			}
		}
	}

	/**
	 * Weights are rebuilt from scratch on every tick, so an animal that checkLanding removes stops
	 * counting at once. Example: weight 3 on the left and 1 on the right give tilt = 1 - 3 = -2,
	 * which adjustStacks turns into a target difference of -20.
	 */
	protected final void updatePhysics() {
		for (int index = 0; index < flyingList.size(); index++)
			((Animal)flyingList.elementAt(index)).update(LevelScene.camera, LevelScene.gameTime);
		rightWeight = 0;
		leftWeight = 0;
		for (int index = 0; index < stacks.size(); index++) {
			Vector stack = (Vector)stacks.elementAt(index);
			updateStack(stack);
			for (int inner = 0; inner < stack.size(); inner++) {
				Animal item = (Animal)stack.elementAt(inner);
				if (index == 0) leftWeight += item.getWeight();
				else if (index == 1) rightWeight += item.getWeight();
				item.update(LevelScene.camera, LevelScene.gameTime);
			}
		}
		tilt = rightWeight - leftWeight;
		adjustStacks(tilt);
		for (int index = 0; index < fallenList.size(); index++)
			((Animal)fallenList.elementAt(index)).update(LevelScene.camera, LevelScene.gameTime);
	}

	/**
	 * A falling animal that touches the fire box is placed through dropOntoStack and then thrown.
	 * Only when it does not touch the box does the base class's handling run.
	 */
	public final void resolveCollision(Animal falling, Animal other, Vector contacts, int pass) {
		if (hitsStack(falling)) {
			dropOntoStack(falling, contacts);
			falling.startThrow();
		} else {
			super.resolveCollision(falling, other, contacts, pass);
		}
	}

	/**
	 * Tests each rectangle of the animal's frame against the fire sprite's first rectangle. That
	 * rectangle is placed at screen point (120, 256) shifted by the camera, the same spot where
	 * drawFire draws it. On a hit, the animal is kept in caughtPerformer for drawCaught.
	 */
	private boolean hitsStack(Animal animal) {
		Vector frameList = animal.getFrameList(LevelScene.gameTime);
		Vector fireFrames = fireSprite.getFrameList(0, LevelScene.gameTime, true);
		for (int index = 0; index < frameList.size(); index++) {
			LevelScene.hitBox.setAt(animal.getX(), animal.y, (Rect)frameList.elementAt(index));
			LevelScene.targetBox.setAt((short)(LevelScene.camera.x + 120),
					(short)(LevelScene.camera.y + 256), (Rect)fireFrames.elementAt(0));
			if (LevelScene.hitBox.collides(LevelScene.targetBox, animal.speedX, animal.speedY, 0, 0)) {
				caughtPerformer = animal;
				return true;
			}
		}
		return false;
	}

	/**
	 * A tilt of 4 or more either way starts fallTimer. If the tilt stays that far out for 8000 ms,
	 * the state becomes 4 and the HUD commits the points. Any return to within 3 resets the timer,
	 * so the 8 seconds must be continuous.
	 */
	public final void checkState() {
		if (state == 3 || state == 4) return;
		super.checkState();
		if (tilt >= 4 || tilt <= -4) {
			if (fallTimer != -1) {
				if (Game.now() - fallTimer >= 8000L) {
					state = 4;
					fallTimer = -1;
					hud.commitPoints();
					return;
				}
			} else {
				fallTimer = Game.now();
			}
		} else {
			fallTimer = -1;
		}
	}

	private void drawFire(Graphics graphics) {
		if (!Game.isFireHidden()) {
			graphics.setClip(0, 0, 240, 320);
			fireSprite.draw(graphics, 0, LevelScene.gameTime, 120, 256, true);
		}
	}

	private void drawFallenOverlay(Graphics graphics) {
		if (tilt <= -4 || tilt >= 4)
			drawVisible(graphics);
	}

	/**
	 * Moves each pan by at most one pixel per call, toward a right-minus-left offset difference of
	 * ten times the tilt, and carries the pan's animals along. Example: tilt -3 gives a target of
	 * -30. Starting from offsets 20 and 20, the left pan sinks and the right pan rises until they
	 * reach 35 and 5.
	 */
	private void adjustStacks(int tiltDelta) {
		if (((Vector)stacks.elementAt(0)).isEmpty() && ((Vector)stacks.elementAt(1)).isEmpty()) return;
		targetTilt = 10 * tiltDelta;
		if (targetTilt != rightStackOffset - leftStackOffset) {
			for (int i = 0; i < stacks.size(); i++) {
				Vector v = (Vector)stacks.elementAt(i);
				if (i == 0) {
					// The right pan's comparison sees the difference as already changed by the
					// left pan's step. If one step closes the gap, only the left pan moves.
					if (targetTilt < rightStackOffset - leftStackOffset) {
						leftStackOffset++;
					} else if (targetTilt > rightStackOffset - leftStackOffset) {
						leftStackOffset--;
					}
				} else if (i == 1) {
					if (targetTilt < rightStackOffset - leftStackOffset) {
						rightStackOffset--;
					} else if (targetTilt > rightStackOffset - leftStackOffset) {
						rightStackOffset++;
					}
				}
				if (!v.isEmpty()) {
					for (int j = 0; j < v.size(); j++) {
						Animal a = (Animal) v.elementAt(j);
						if (i == 0) {
							if (targetTilt < rightStackOffset - leftStackOffset) {
								// A larger offset draws the pan lower, and y grows downward, so
								// the animals on it move down with it.
								a.y++;
							} else if (targetTilt > rightStackOffset - leftStackOffset) {
								a.y--;
							}
						} else if (i == 1) {
							if (targetTilt < rightStackOffset - leftStackOffset) {
								a.y--;
							} else if (targetTilt > rightStackOffset - leftStackOffset) {
								a.y++;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The two pans sit at fixed screen x positions with their offsets added. Frame 2 at x 120 is
	 * drawn with no offset, so it does not move with the tilt.
	 */
	private void drawPlatforms(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		balanceSprite.draw(graphics, 0, LevelScene.gameTime, 69, groundY - LevelScene.camera.y + leftStackOffset, true);

		graphics.setClip(0, 0, 240, 320);
		balanceSprite.draw(graphics, 0, LevelScene.gameTime, 171, groundY - LevelScene.camera.y + rightStackOffset, true);

		graphics.setClip(0, 0, 240, 320);
		balanceSprite.draw(graphics, 2, LevelScene.gameTime, 120, groundY - LevelScene.camera.y, true);
	}

	/**
	 * Always tests the first flyer. The pan box comes from balanceSprite frame stackIndex, at x 69
	 * or 171 plus camera.x and at groundY plus that pan's offset, matching where the pan is drawn.
	 * A landing needs both a bottom contact and a collision at the flyer's speed, and the flyer's
	 * y is then snapped to the box's y.
	 */
	private boolean canLand(int stackIndex) {
		Animal flyer = (Animal) flyingList.elementAt(0);
		Vector flyerFrames = flyer.getFrameList(LevelScene.gameTime);
		Vector platformFrames = balanceSprite.getFrameList(stackIndex, LevelScene.gameTime, true);

		for (int i = 0; i < flyerFrames.size(); i++) {
			Rect flyerRect = (Rect) flyerFrames.elementAt(i);
			LevelScene.hitBox.setAt(flyer.getX(), flyer.y, flyerRect);

			Rect platRect = (Rect) platformFrames.elementAt(0);
			int yOffset = (stackIndex == 0) ? leftStackOffset : rightStackOffset;
			LevelScene.targetBox.setAt(
				(short)((stackIndex == 0 ? 69 : 171) + LevelScene.camera.x),
				(short)(groundY + yOffset),
				platRect
			);

			if (LevelScene.isBottomContact(LevelScene.hitBox, LevelScene.targetBox)) {
				if (LevelScene.hitBox.collides(LevelScene.targetBox, flyer.speedX, flyer.speedY, 0, 0)) {
					flyer.y = LevelScene.targetBox.y;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tilts from -3 to 3 pick gauge frames 0 to 6, and frame 8 is shown while fallTimer runs. A
	 * tilt of 4 or more before the timer has started falls through with frame 0.
	 */
	private void drawTiltIndicator(Graphics graphics) {
		int tiltFrame = 0;
		if (fallTimer != -1) 
		{
			tiltFrame = 8;
		} else if (tilt == -3) {
			tiltFrame = 0;
		} else if (tilt == -2) {
			tiltFrame = 1;
		} else if (tilt == -1) {
			tiltFrame = 2;
		} else if (tilt == 0) {
			tiltFrame = 3;
		} else if (tilt == 1) {
			tiltFrame = 4;
		} else if (tilt == 2) {
			tiltFrame = 5;
		} else if (tilt == 3) {
			tiltFrame = 6;
		} else {
			graphics.setClip(0, 0, 240, 320);
			gravitySprite.draw(graphics, tiltFrame, LevelScene.gameTime, 27, 37, true);

			return;
		}

		graphics.setClip(0, 0, 240, 320);
		gravitySprite.draw(graphics, tiltFrame, LevelScene.gameTime, 27, 37, true);
	}

	
	/**
	 * The caught animal's world position is turned into screen space by subtracting the camera.
	 * The animal is dropped once it leaves the camera view, which stops the bong sprite.
	 */
	private void drawCaught(Graphics graphics) {
		if (caughtPerformer != null) {
			graphics.setClip(0, 0, 240, 320);
			bongSprite.draw(graphics, 0, LevelScene.gameTime, 
					caughtPerformer.getX() - LevelScene.camera.x, 
					caughtPerformer.getY() - LevelScene.camera.y, true);
			if (!caughtPerformer.collidesWith(LevelScene.camera, LevelScene.gameTime)) {
				caughtPerformer = null;
			}
		}
	}

	private void drawNextPreview(Graphics graphics) {
		Vector stack;
		Animal anchor;
		if (!Game.isPreviewHidden()) {
			int outerIndex = findOverflowStack();
			if (outerIndex != -1) {

				stack = (Vector) stacks.elementAt(outerIndex);
				graphics.setClip(0, 0, 240, 320);
				if (stack.isEmpty()) {
					indicatorSprite.draw(graphics, 0, LevelScene.gameTime, ((outerIndex == 0) ? 69 : 171), indicatorY, true);
					return;
				}

				anchor = (Animal) stack.elementAt(stack.size() - 1);
				indicatorSprite.draw(graphics, 0, LevelScene.gameTime, anchor.getX(), indicatorY, true);
			}
		}
		
	}

	/**
	 * Returns the lowest-indexed pan whose top edge is past screen y 310, or -1 if there is none.
	 * For an empty pan, groundY - camera.y = 300, offset 20 and frame height 8 give 312, so that
	 * pan is returned. For a filled pan, the top animal's y minus its frame height is used
	 * instead.
	 */
	private int findOverflowStack() {
		for (int index = 0; index < stacks.size(); index++) {
			Vector stack;
			if ((stack = (Vector) stacks.elementAt(index)).isEmpty()) {
				if ((groundY - LevelScene.camera.y) + ((index == 0) ? leftStackOffset : rightStackOffset) -
				                    balanceSprite.getFrameHeight(0, LevelScene.gameTime, true) > 310)
				    	return index;
			} else {
				Animal top = (Animal) stack.elementAt(stack.size() - 1);
				if (top.getY() - top.frameHeight(LevelScene.gameTime) - LevelScene.camera.y > 310)
					return index;
			}
		}
		return -1;
	}

	public final void unload() {
		fireSprite = null;
		balanceSprite = null;
		gravitySprite = null;
		bongSprite = null;
		indicatorSprite = null;
		super.unload();
	}
}
