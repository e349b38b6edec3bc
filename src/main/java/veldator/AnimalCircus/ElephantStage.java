/*
 * Sets up and draws a level that uses elephant, reindeer and koala animals on a table. startLevel
 * runs the base setup, loads three animal sprite sets and stamps the table onto the map. It also
 * sets the shared aim parameters for Animal. Each new animal gets a random sprite set. On each
 * tick, only the first flying animal is asked to act. Painting layers the map, items, table,
 * visible actors and HUD.
 */
package veldator.AnimalCircus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.AnimatedSprite;
import veldator.j2me.util.ResourceCache;

public final class ElephantStage extends LevelScene {

    public final void startLevel(int level, Game game) {
        super.startLevel(level, game);
        // fireReady starts true and one empty stack is added, so the first animal can act straight
        // away.
        fireReady = true;
        stacks.addElement(new Vector<Animal>());
        frames = new AnimatedSprite[3];
        frames[0] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Elephant.ajo"), 0, 0);
        frames[1] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Reindeer.ajo"), 0, 0);
        frames[2] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Kaola.ajo"), 0, 0);
        overlay = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Table.ajo"), 0, 0);
        LevelScene.mode = 0;
        drawSprite(overlay, 0, (BalanceScene.mapColumns * BalanceScene.tileWidth) / 2, BalanceScene.mapRows * BalanceScene.tileHeight);
        // Sized one less than the number of sprite sets, which gives 2.
        candidates = new byte[frames.length - 1];
        Animal.aimScale = 100;
        Animal.aimOffset = 40;
        Animal.aimAngle = 40;
    }

    protected final void onSpawn(Animal actor) {
        actor.initWith(pickRandomSprite(frames), LevelScene.camera, LevelScene.gameTime);
    }

    protected final void onTick() {
        if (!flyingList.isEmpty()) {
            // Only the head of the flying list is asked to act on each tick.
            Animal actor = (Animal) flyingList.elementAt(0);
            actor.canAct();
        }
    }

    public final void paint(Graphics g) {
        drawMap(g, LevelScene.camera);
        for (int index = 0; index < items.length; index++) {
            items[index].draw(g, LevelScene.gameTime, LevelScene.camera);
        }
        g.setClip(0, 0, 240, 320);
        // The table is drawn again over the items, shifted by the camera, so it stays fixed in map
        // space.
        overlay.draw(g, 0, LevelScene.gameTime, (BalanceScene.mapColumns * BalanceScene.tileWidth) / 2 - LevelScene.camera.x, BalanceScene.mapRows * BalanceScene.tileHeight - LevelScene.camera.y, true);
        drawVisible(g);
        hud.render(g, LevelScene.gameTime, state);
    }
}
