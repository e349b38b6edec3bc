/*
 * Sets up and draws the bowl level: startLevel loads the bowl, deer and table sprites and sets the
 * aim values, and paint layers map, items, table, deer, visible sprites and HUD. A successful
 * collision switches the deer to its hit animation, which paintDeer returns to idle when it ends.
 */
package veldator.AnimalCircus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.AnimatedSprite;
import veldator.j2me.util.ResourceCache;

public final class BowlLevel extends LevelScene {
	public int deerAnim;
	AnimatedSprite deer;
	AnimatedSprite table;

	public final void startLevel(int n, Game game) {
		super.startLevel(n, game);
		this.deerAnim = 0;
		fireReady = true;
		stacks.addElement(new Vector());
		this.frames = new AnimatedSprite[1];
		this.frames[0] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("bowl.ajo"), 0, 0);
		this.deer = new AnimatedSprite(ResourceCache.getInstance().loadBytes("deer.ajo"), 0, 0);
		this.table = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Table.ajo"), 0, 0);
		this.drawSprite(this.deer, 0, LevelScene.tileWidth * LevelScene.mapColumns / 2, LevelScene.mapRows * LevelScene.tileHeight - 60);
		// frames holds one sprite, so this array is empty.
		this.candidates = new byte[this.frames.length - 1];
		LevelScene.mode = 3;
		Animal.aimScale = 100;
		Animal.aimOffset = 40;
		Animal.aimAngle = 40;
	}

	public final void paint(Graphics graphics) {
		this.drawMap(graphics, LevelScene.camera);
		for (int i = 0; i < items.length; ++i) {
			items[i].draw(graphics, LevelScene.gameTime,
					LevelScene.camera);
		}
		// The table is centred on the map's width and drawn at its bottom edge, shifted by the
		// camera; with a 480-pixel-wide map and camera.x 120 it lands at x 120.
		graphics.setClip(0, 0, 240, 320);
		this.table.draw(graphics, 0, LevelScene.gameTime, LevelScene.tileWidth
				* LevelScene.mapColumns / 2
				- LevelScene.camera.x, LevelScene.mapRows * LevelScene.tileHeight
				- LevelScene.camera.y, true);
		this.paintDeer(graphics);
		this.drawVisible(graphics);
		hud.render(graphics, LevelScene.gameTime, state);
	}

	/**
	 * Draws the deer 60 pixels above the table; only animation 0 loops, so the hit animation plays
	 * once before draw reports -1.
	 */
	private void paintDeer(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		// the deer returns to its idle animation once the hit animation ends
		if (this.deer.draw(graphics, this.deerAnim, LevelScene.gameTime, LevelScene.tileWidth
				* LevelScene.mapColumns / 2
				- LevelScene.camera.x, LevelScene.mapRows * LevelScene.tileHeight
				- LevelScene.camera.y - 60, this.deerAnim == 0) == -1) {
			this.deerAnim = 0;
			this.deer.restart(1);
		}
	}

	protected final void onSpawn(Animal animal) {
		animal.initWith(this
				.pickRandomSprite(this.frames), LevelScene.camera,
				LevelScene.gameTime);
	}

	protected final boolean checkCollision(Animal animal, Animal other,
			Vector stack) {
		boolean hit = super.checkCollision(animal, other, stack);
		if (hit) {
			this.deerAnim = 1;
		}
		return hit;
	}

	protected final void onTick() {
		// Only the first animal in flyingList gets canAct each tick.
		if (!flyingList.isEmpty()) {
			((Animal)flyingList.elementAt(0)).canAct();
		}
	}

	public final void unload() {
		// The deer and table references are dropped here; super.unload handles the rest of the
		// level.
		this.table = null;
		this.deer = null;
		super.unload();
	}
}
