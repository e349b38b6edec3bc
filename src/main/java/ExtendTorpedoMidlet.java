/*
 * Puts an advertising screen ahead of the game: startApp shows advSlip whenever it reports being
 * the start screen and otherwise runs Mid's own startup, while startOriginApp later switches the
 * display to the game screen kept in originCanvas, capturing it first if none was recorded.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

import veldator.AnimalCircus.Mid;

public class ExtendTorpedoMidlet extends Mid {

	AdvertTorpedoLi advSlip = AdvertTorpedoLi.Instance(this);
	
	Displayable originCanvas = Display.getDisplay(this).getCurrent();
	public void destroyApp(boolean unconditional) {
		try {
			super.destroyApp(unconditional);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}

	public void pauseApp() {
		super.pauseApp();
	}

	public void startApp() {
		Displayable startCanvas = Display.getDisplay(this).getCurrent();
		
		// When the screen current at construction was the ad itself, the ad check is skipped and
		// Mid's startup runs directly.
		if(originCanvas == advSlip) {
			super.startApp();
			return;
		}
		if(startCanvas != null && originCanvas == null)
			originCanvas = startCanvas;
		if(advSlip.isStartScreen()) {
			Display.getDisplay(this).setCurrent(advSlip);
			return;
		} else {
			super.startApp();
		}
	}

	public void startOriginApp() {
		if(this.originCanvas == null) {
			super.startApp();
			originCanvas = Display.getDisplay(this).getCurrent();
			// The display shows the game's screen once it gets to it; waiting for that here would
			// block it when this call comes on the display's own thread.
			if(originCanvas == advSlip) {
				originCanvas = null;
				return;
			}
		}
		
		Display.getDisplay(this).setCurrent(originCanvas);
		
		// If setting the remembered screen did not leave it shown, Mid's startup runs again.
		if(!originCanvas.isShown()) {
			super.startApp();
		}
	}
	public void destroyOriginApp() {
		this.destroyApp(true);
	}

}
