package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import multime.FakeDisplay;
import multime.MultiME;

public final class SoundPlayer implements Runnable, PlayerListener {
	static {
		MultiME.classLoaded("nm");
	}

	private int vibrateDuration;
	private boolean flash;
	private boolean isTone;
	private String displayResourceName;
	private String playFileName;
	private FakeDisplay display;
	/** The player used to play media; kept so that it can be closed when it is no longer needed. */
	private static Player player;
	private int mediaLevel;

	public SoundPlayer(FakeDisplay display, String playFileName, String displayResourceName, int mediaLevel, int vibrateDuration, boolean flash) {
		this.display = display;
		this.displayResourceName = displayResourceName;
		this.playFileName = playFileName;
		this.vibrateDuration = vibrateDuration;
		this.flash = flash;
		if (this.playFileName != null) {
			this.isTone = this.playFileName.equals("tone");
		}
		this.mediaLevel = mediaLevel;
	}

	/* plays the resource, flashes the backlight and vibrates as configured; "tone" plays tones in a separate thread */
	public final void play() {
		// Only one player is kept across all instances, so the previous sound is closed before a
		// new one starts.
		this.releasePlayer();
		if (this.displayResourceName != null) {
			try {
				final InputStream resourceAsStream = MultiME.getResourceAsStream(this.getClass(), this.displayResourceName, "nm");
				SoundPlayer.player = Manager.createPlayer(resourceAsStream, this.playFileName);
				SoundPlayer.player.addPlayerListener(this);
				SoundPlayer.player.realize();
				SoundPlayer.player.prefetch();
				try {
					// Volume is best-effort; a player without a VolumeControl still plays.
					final VolumeControl volumeControl = (VolumeControl) SoundPlayer.player.getControl("VolumeControl");
					volumeControl.setLevel(this.mediaLevel);
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
				SoundPlayer.player.start();
			}
			catch (Exception ex) {
			}
		}
		if (this.flash) {
			this.display.flashBacklight(1000);
		}
		if (this.vibrateDuration > 0) {
			this.display.vibrate(this.vibrateDuration);
		}
		if (this.isTone) {
			// Tones go on a separate thread because each one sleeps 150 ms and would otherwise
			// block the caller.
			new Thread(this).start();
		}
	}

	public final void run() {
		try {
			if (this.isTone) {
				int index = 0;
				// pairs of note letter and octave digit: note = (letter - 'A') + 12 * octave
				while (index < "A6E6J6".length()) {
					// Reads two characters per tone. E.g. "A6" gives 0 + 12*6 = 72 and "E6" gives
					// 4 + 72 = 76.
					Manager.playTone(("A6E6J6".charAt(index++) - 'A') + 12 * ("A6E6J6".charAt(index++) - '0'), 150, this.mediaLevel);
					Thread.sleep(150L);
				}
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/* stops and closes the current player */
	private void releasePlayer() {
		synchronized (SoundPlayer.class) {
			if (SoundPlayer.player != null) {
				SoundPlayer.player.removePlayerListener(this);
				SoundPlayer.player.close();
			}
			SoundPlayer.player = null;
		}
	}

	public final void playerUpdate(final Player player, final String event, final Object eventData) {
		// The player is closed once it finishes, so the static reference does not keep the
		// finished media; a newer sound that has taken its place plays on.
		synchronized (SoundPlayer.class) {
			if (event.equals(PlayerListener.END_OF_MEDIA) && player == SoundPlayer.player) {
				this.releasePlayer();
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("nm");
	}

	public static void staticSuperCleaningRoutine() {
		SoundPlayer.player = null;
	}
}
