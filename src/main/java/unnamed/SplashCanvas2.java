/*
 * Shows a progress bar with a message along the bottom edge, over an optional centred image, as a
 * shared canvas. Callers take it from getInstance and call open with the display and the screen to
 * return to. They then push text and percentages through showMessage or setProgress, each of which
 * repaints. hide, run by the Hide Splash command or called directly, restores the previous screen
 * and drops the shared instance, so the next getInstance builds a fresh canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class SplashCanvas2 extends Canvas implements CommandListener, PublicKeys {
	private String message;
	private int progress;
	private int canvasWidth;
	private int canvasHeight;
	public Image commentImage;
	public int lastKey;
	/**
	 * Cleared by hide and staticSuperCleaningRoutine, after which getInstance creates a new
	 * canvas.
	 */
	private static SplashCanvas2 instance;
	private FakeDisplay display;
	/** Stores the previous displayable to which execution will return once we finish interacting with this splash. */
	private Displayable previous;
	private Command commandHide;

	static {
		MultiME.classLoaded("no");
	}

	public static SplashCanvas2 getInstance() {
		if (SplashCanvas2.instance == null) {
			SplashCanvas2.instance = new SplashCanvas2();
		}
		return SplashCanvas2.instance;
	}

	private SplashCanvas2() {
		// -1 keeps paint from drawing anything until the first setProgress.
		this.progress = -1;
		this.lastKey = 0;
		this.commandHide = new Command("Hide Splash", Command.BACK, 99);
	}

	public final void paint(final Graphics graphics) {
		if (this.progress == -1) {
			return;
		}
		this.canvasWidth = this.getWidth();
		this.canvasHeight = this.getHeight();
		final Font font = FontFactory.getFont();
		// Integer pixels of fill, e.g. progress 40 on a 240-wide canvas gives 96.
		final int barFill = this.progress * this.canvasWidth / 100;
		final int centerX = this.canvasWidth / 2;
		final int barHeight = font.getHeight() + 1;
		// The bar is one text line plus 1 pixel tall and sits 2 pixels above the bottom edge.
		final int barY = this.canvasHeight - barHeight - 2;
		graphics.setColor(ColorConstants.BACKGROUND);
		graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		if (this.commentImage != null) {
			graphics.drawImage(this.commentImage, this.canvasWidth / 2, this.canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		graphics.setColor(ColorConstants.BAR_BORDER);
		graphics.drawRect(0, barY, this.canvasWidth - 1, barHeight - 1);
		graphics.setColor(ColorConstants.BAR_BACKGROUND);
		graphics.fillRect(1, barY + 1, this.canvasWidth - 2, barHeight - 2);
		graphics.setFont(font);
		graphics.setColor(ColorConstants.BAR_FOREGROUND);
		graphics.drawString(this.message, centerX, barY + 1, Graphics.TOP | Graphics.HCENTER);
		// Clipped to the filled part, the bar is filled in the foreground colour and the message
		// redrawn in the background colour, so the text inverts where the bar has reached. The
		// clip is not restored.
		graphics.setClip(1, barY + 1, barFill, barHeight - 2);
		graphics.fillRect(1, barY + 1, this.canvasWidth - 2, barHeight - 2);
		graphics.setColor(ColorConstants.BAR_BACKGROUND);
		graphics.drawString(this.message, centerX, barY + 1, Graphics.TOP | Graphics.HCENTER);
	}

	/* sets the progress in percent and repaints */
	public final void setProgress(final int progress) {
		this.progress = progress;
		this.repaint();
	}

	public final void showFailure() {
		// Shows "Failed" with the progress set back to zero.
		this.showMessage("Failed", 0);
	}

	public final void showMessage(final String message, final int progress) {
		this.message = message;
		MultiME.out.println(this.message);
		this.setProgress(progress);
	}

	public void keyPressed(final int keyCode) {
		// Hands the key to MultiME; __keyPressed only records the code in lastKey.
		MultiME.globalKeyPressed(this, keyCode);
	}

	public final void open(final FakeDisplay display, final Displayable previous) {
		this.display = display;
		this.previous = previous;
		this.setCommandListener(this);
		this.addCommand(this.commandHide);
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		// The hide command is handled here only when previewCommandAction returns false.
		if (!MultiME.previewCommandAction(this, command, displayable)) {
			if (command == this.commandHide) {
				this.hide();
			}
		}
	}

	/* returns to the previous displayable and drops the splash instance */
	public final void hide() {
		if (this.previous != null) {
			this.display.setCurrent(this.previous);
		}
		// Cleared after switching screens so a second hide leaves the display as it is.
		this.previous = null;
		this.repaint();
		this.commentImage = null;
		SplashCanvas2.instance = null;
		System.gc();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("no");
	}

	public void __keyPressed(final int keyCode) {
		this.lastKey = keyCode;
	}

	public void keyRepeated(final int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(final int keyCode) {
	}

	public void keyReleased(final int keyCode) {
		MultiME.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(final int keyCode) {
	}

	public static void staticSuperCleaningRoutine() {
		SplashCanvas2.instance = null;
	}
}
