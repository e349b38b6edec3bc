package veldator.AnimalCircus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.AnimatedSprite;
import veldator.j2me.util.ResourceCache;

/**
 * Act three (mode 2), the side throw: the animal waits beside the view at the stack's height,
 * key 5 or 2 throws it in, and the player moves the stack with 4/6 or left/right to catch it.
 */
public final class ActThreeScene extends Config {

    public final void startLevel(int level, Game game) {
        super.startLevel(level, game);
        fireReady = true;
        stacks.addElement(new Vector());
        frames = new AnimatedSprite[3];
        frames[0] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Elephant.ajo"), 0, 0);
        frames[1] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Reindeer.ajo"), 0, 0);
        frames[2] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Kaola.ajo"), 0, 0);
        overlay = new AnimatedSprite(ResourceCache.getInstance().loadBytes("wheelBarrow.ajo"), 0, 0);
        LevelScene.mode = 2;
        drawSprite(overlay, 0, (mapColumns * tileWidth) / 2, mapRows * tileHeight);
        candidates = new byte[frames.length - 1];
        Animal.baseGap = 14;
        Animal.stepGap = 4;
    }

    protected final void onSpawn(Animal actor) {
        // The throw starts from either side, at the height of the top of the stack.
        Config.fromLeft = LevelScene.randomRange(0, 1) == 0;
        Vector stack = (Vector) stacks.elementAt(0);
        Config.yLimit = (stack.isEmpty() ? viewBox.y : bottomOf(stack)) - LevelScene.camera.y;
        actor.initWith(pickRandomSprite(frames), LevelScene.camera, LevelScene.gameTime);
    }

    protected final void onTick() {
        if (!flyingList.isEmpty()) {
            ((Animal) flyingList.elementAt(0)).canAct();
        }
    }

    public final void paint(Graphics g) {
        drawMap(g, LevelScene.camera);
        for (int index = 0; index < items.length; index++) {
            items[index].draw(g, LevelScene.gameTime, LevelScene.camera);
        }
        g.setClip(0, 0, 240, 320);
        overlay.draw(g, 0, LevelScene.gameTime, (mapColumns * tileWidth) / 2 - LevelScene.camera.x, mapRows * tileHeight - LevelScene.camera.y, true);
        drawVisible(g);
        hud.render(g, LevelScene.gameTime, state);
    }
}
