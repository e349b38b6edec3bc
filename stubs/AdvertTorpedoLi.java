/*
 * Stand-in for the advertising service's screen. No advert service is part of this build, so
 * this screen serves nothing: it is never the start screen and never calls the MIDlet back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AdvertTorpedoLi extends Canvas {
    private static AdvertTorpedoLi instance;

    public static AdvertTorpedoLi Instance(MIDlet midlet) {
        if (instance == null) {
            instance = new AdvertTorpedoLi();
        }
        return instance;
    }

    public boolean isStartScreen() {
        return false;
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
