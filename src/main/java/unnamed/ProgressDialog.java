package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Progress indication window.
 */
public final class ProgressDialog extends BaseDialog implements Runnable {
	private Gauge gauge;
	private Command cancelCommand = new Command(Messages.cancelLabel, Command.STOP, 2);

	static {
		MultiME.classLoaded("fe");
	}

	public ProgressDialog(String title, String message, FakeDisplay display) {
		super(title, message, null, display, null);

		// The alert stays until a command is chosen.
		alert.setTimeout(Alert.FOREVER);
		// The gauge is non-interactive, has a maximum of 5 and starts at 1, so it fills after four
		// one-second ticks.
		gauge = new Gauge(null, false, 5, 1);
		try {
			alert.setIndicator(gauge);
		} catch (IllegalArgumentException e) {
			// MicroEmulator 2.0.4 takes no gauge as an indicator; the gauge still times the dialog.
		}
		alert.addCommand(cancelCommand);

		// Running from here, so a Cancel chosen before the ticker's first step still aborts.
		running = true;
		(new Thread(this)).start();
	}

	public final void commandAction(Command command, Displayable displayable) {
		boolean handled = MultiME.previewCommandAction(this, command, displayable);
		if (!handled) {
			// Cancel and a full gauge both abort a login still running.
			if (command == doneCommand || command == cancelCommand) {
				if (running) {
					running = false;
					// The session is aborted only while the ticker is still marked as running, and
					// running is cleared first so this happens at most once.
					AppContext.getInstance().service.abort();
				}
			}

			running = false;
			display.setCurrent(returnScreen);
		}
	}
	public boolean running;

	public final void run() {
		while (running) {
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
				// An interrupt ends the loop early and goes through the same closing path.
				break;
			}
			int val = gauge.getValue() + 1;
			gauge.setValue(val);
			if (val >= 5) {
				break;
			}
		}
		// When the gauge fills, the dialog closes itself as if doneCommand had been chosen.
		commandAction(doneCommand, alert);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("fe");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
