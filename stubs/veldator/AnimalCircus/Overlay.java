/*
 * Stand-in for the game portal service's overlay. The portal is not part of this build, so
 * setup leaves Game.overlay null and the game draws its own screens.
 */
package veldator.AnimalCircus;

import javax.microedition.lcdui.Graphics;

public final class Overlay {
    public static void setup(Game game) {
        game.overlay = null;
    }

    public void paint(Graphics g) {
    }
}
