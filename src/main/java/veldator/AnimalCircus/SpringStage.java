/*
 * Runs a spring level in which animals are released on their own at random delays. startLevel
 * places the spring overlay at the bottom centre of the map and sets the spacing, bounds and
 * move-step statics. onWaiting spawns the first animal with the koala sprite and later ones with
 * the spring sprite. After each delay, it releases one idle animal and spawns another, keeping the
 * flying list at two or more. A static counter draws a border over the scene for as many frames as
 * it holds.
 */
package veldator.AnimalCircus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.AnimatedSprite;
import veldator.j2me.util.ResourceCache;

public final class SpringStage extends Config {

    // construct mothed
    public final void startLevel(int level, Game game) {
        super.startLevel(level, game);
        bonusFrames = 0;
        LevelScene.mode = 4;
        lastX = (BalanceScene.mapColumns * BalanceScene.tileWidth) / 2;
        overlayY = BalanceScene.mapRows * BalanceScene.tileHeight;
        lastSpawnTime = LevelScene.gameTime;
        // The first release waits one second from the start of the level.
        spawnDelay = 1000L;
        Animal.baseGap = 14;
        Animal.stepGap = 4;
        fireReady = false;
        stacks.addElement(new Vector<Animal>());
        overlay = new AnimatedSprite(ResourceCache.getInstance().loadBytes("JIE.ajo"), 0, 0);
        drawSprite(overlay, 0, lastX, overlayY);
        Config.boundX = 200;
        Config.boundY = 280;
        // The scaled bounds come from twice each screen bound.
        Config.scaledBoundX = (int) MathUtil.scale(2 * Config.boundX);
        Config.scaledBoundY = (int) MathUtil.scale(2 * Config.boundY);
        Config.moveStep = 4;
    }

    // services
    protected final void onWaiting() {
        if (!flyingList.isEmpty()) {
            // Once the delay has passed, only the first animal in state 0 is released, and the
            // search stops after it.
            if (LevelScene.gameTime > (lastSpawnTime + spawnDelay)) {
                for (int index = 0; index < flyingList.size(); index++) {
                    Animal actor = (Animal) flyingList.elementAt(index);
                    if (actor.state == 0) {
                        // Fakes a press of key five so the animal acts, then restores the player's
                        // real key state.
                        boolean saved = LevelScene.keyFiveFire;
                        LevelScene.keyFiveFire = true;
                        actor.canAct();
                        LevelScene.keyFiveFire = saved;
                        spawnNext();
                        lastSpawnTime = LevelScene.gameTime;
                        // Each later release waits a random time between the configured minimum
                        // and maximum.
                        spawnDelay = LevelScene.randomRange(Config.minDelay, Config.maxDelay);
                        break;
                    }
                }
            }
            // With two or more animals in flight, no further spawn is needed this tick.
            if (flyingList.size() >= 2) {
                return;
            }
        } else {
            frames = new AnimatedSprite[1];
            frames[0] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("Kaola.ajo"), 0, 0);
            // The very first animal is spawned with the koala sprite. The frames are then switched
            // to the spring sprite, which all later spawns use.
            spawnNext();
            frames[0] = new AnimatedSprite(ResourceCache.getInstance().loadBytes("spring.ajo"), 0, 0);
        }
        // An empty list gets a second animal here, and a list with one animal gets a second one.
        spawnNext();
    }

    protected final void onSpawn(Animal actor) {
        actor.initRandom(frames, LevelScene.camera, LevelScene.gameTime);
        // Only the first animal spawned into an empty list is clamped to the width.
        if (flyingList.isEmpty()) {
            actor.clampToWidth = true;
        }
    }

    public final void render(Graphics g) {
        super.render(g);
        overlay.draw(g, 0, LevelScene.gameTime, (BalanceScene.mapColumns * BalanceScene.tileWidth) / 2 - LevelScene.camera.x, overlayY - LevelScene.camera.y, true);
        drawEffect(g);
    }

    public final void paint(Graphics g) {
        render(g);
        hud.render(g, LevelScene.gameTime, state);
    }

    private void drawEffect(Graphics g) {
        // Each render while the counter is positive draws the border and uses up one frame.
        if (bonusFrames-- > 0) {
            drawBorder(g);
        }
    }

    // fields
    public static int bonusFrames = 0;
}
