/*
 * Shows a splash screen until the exit key is held down. The screen has an image at the top, the
 * items row at the bottom and the current time above it. The constructor starts a thread that
 * loads the image and makes the canvas current, and starts a RefreshTask that repaints every 20
 * seconds to update the clock. Closing clears element 6 of the items, returns to the screen that
 * was current before, drops the image and stops the timer. When backlightFlash is set, the
 * backlight flashes on the first paint and again on close.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.MidletResources;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/*
 * Splash canvas
 */

public final class SplashCanvas extends Canvas implements Runnable, PublicKeys {
	private int screenWidth;
	private int screenHeight;
    private FakeDisplay display;
    private Displayable previousDisplayable;
    private Image splashImage;
    private RichTextBlock items;
    private char exitKey;
    private int exitKeyState;
    private RefreshTask refreshTask;
    
	public boolean backlightFlash;
	public boolean firstPaint;

    static {
        MultiME.classLoaded("ju");
    }
    
	public SplashCanvas(FakeDisplay display, RichTextBlock items, char exitKey, boolean flashBacklight) {
	    super();
	    this.items = items;
	    this.display = display;
	    this.exitKey = exitKey;
	    // Any nonzero start value blocks closing until a key press resets it to 0 in __keyPressed.
	    this.exitKeyState = exitKey;
	    this.backlightFlash = flashBacklight;
	    // Captured before the loader thread makes this canvas current, so closeSplash can return
	    // to it.
	    this.previousDisplayable = display.getCurrent();
	    items.setElementAt(new Integer(23), 6);
	    repaint();
	    this.firstPaint = true;
	    // load the splash image and show the canvas in the background
	    
	    new Thread(this).start();
	    refreshTask = new RefreshTask(this);
	    setFullScreenMode(Settings.getInstance().fullScreen);
	}

    /*
     * Repaints the splash canvas every 20 seconds until stopped.
     */
    private static final class RefreshTask extends TimerTask {
        private Timer timer;
        private final SplashCanvas canvas;

        static {
            MultiME.classLoaded("nt");
        }

        RefreshTask(SplashCanvas canvas) {
            this.canvas = canvas;
            timer = new Timer();
            // The first repaint comes 10 ms after construction, then one every 20000 ms.
            timer.schedule(this, 10L, 20000L);
        }

        public final void run() {
            canvas.repaint();
        }

        /**
         * Cancelling the Timer as well as the task ends its background thread.
         */
        public final void stopTimer() {
            this.cancel();
            timer.cancel();
        }

        public static void staticClinitSuperClone() {
            MultiME.classLoaded("nt");
        }

        public static void staticSuperCleaningRoutine() {
        }
    }
	
	public final void run() {
	    try {
            splashImage = MidletResources.splash;
            // A preloaded MidletResources.splash is used if present; load errors are swallowed,
            // leaving splashImage null, and the canvas is still shown without the image.
            if (splashImage == null) {
                splashImage = MultiME.createImage("/images/splash.png", "ju");
            }
        }
        catch (Exception e)  {
        }
	    display.setCurrent(this);
	}
	
	public final void paint(Graphics g) {
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
        Font font = FontFactory.getFont();
        g.setColor(ColorConstants.background);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (splashImage != null) {
            g.drawImage(splashImage, screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
        }
        // The translations add up: with height 320 and a font height of 15, lineHeight is 16, the
        // items row is drawn with its origin at y 304, and the clock origin moves to y 288, with
        // its box covering 272 to 288.
        int lineHeight = font.getHeight() + 1;
        int y = screenHeight - lineHeight;
        g.setColor(ColorConstants.foreground);
        g.translate(0, y);
        items.paint(g, 0, false);
        String now = TimeUtil.formatTime(TimeUtil.now());
        int width = font.stringWidth(now);
        g.translate(screenWidth/2, -lineHeight);
        g.setColor(ColorConstants.background);
        // The box is 5 pixels wider than the text on each side and filled with the background
        // colour, so the clock stays readable over the image.
        g.fillRect(-width/2 - 5,  -lineHeight, width + 10, lineHeight);
        g.setColor(ColorConstants.foreground);
        g.setFont(font);
        g.drawString(now, 0, 0, Graphics.BOTTOM|Graphics.HCENTER);
        if (backlightFlash) {
            if (firstPaint) display.flashBacklight(1);
        }
        // Cleared after any paint, so the flash happens at most once per canvas.
        firstPaint = false;
    }
	
    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }
    
    public void __keyPressed(int keyCode) {
        exitKeyState = 0;
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }
    
    public void __keyReleased(int keyCode) {
    }
    
    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int keyCode) {
        // Closing needs a repeat event of the exit key after some press, so holding the exit key
        // closes the splash but a single tap does not.
        if (exitKeyState == 0) {
            if (keyCode == exitKey) {
                closeSplash();
            }
        }
    }
    
    private void closeSplash() {
        items.setElementAt(null, 6);
        if (backlightFlash) {
            display.flashBacklight(Integer.MAX_VALUE);
        }
        if (display != null) {
            display.setCurrent(previousDisplayable);
        }
        splashImage = null;
        refreshTask.stopTimer();
        // Runs after the image reference is dropped, so the image memory can be reclaimed.
        System.gc();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ju");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
