/*
 * Shows a chat session's message history as a selectable list and turns commands and number keys
 * into actions on the selected entry, such as viewing, quoting, forwarding, copying to the
 * clipboard or composing a message. Entries are read from session.history through getItem, which
 * reloads the history when an entry is marked dirty. refreshList writes indicator values into
 * fixed slots 2 to 5 of getItems(). The static refreshPending flag makes the next refresh jump to
 * the end. commandAction handles remove, clear, restart and view at any time, but returns before
 * the other commands while the service is offline.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class HistoryScreen extends ScreenBase implements
		ListDisplay, PublicKeys {

	public ChatSession session;

	public Command replyCommand = new Command(Messages.reply, Command.SCREEN, 1);

	public Command unsubscribeCommand = new Command(Messages.unsubscribe,
			Command.SCREEN, 2);

	public Command backCommand = new Command(Messages.back, Command.SCREEN, 3);

	public Command viewCommand = new Command(Messages.view, Command.SCREEN, 7);

	public Command sendCommand = new Command(Messages.send, Command.SCREEN, 1);

	public Command shareCommand = new Command(Messages.share, Command.SCREEN, 5);

	public Command forwardCommand = new Command(Messages.forward,
			Command.SCREEN, 4);

	public Command removeCommand = new Command(Messages.remove, Command.SCREEN, 6);

	public Command clearCommand = new Command(Messages.clear, Command.SCREEN, 8);

	public Command restartCommand = new Command(Messages.restart,
			Command.SCREEN, 7);

	public Command newCommand = new Command(Messages.newChat, Command.SCREEN, 11);

	public Command profileCommand = new Command(Messages.profile,
			Command.SCREEN, 11);

	public Command selectAllCommand = new Command(Messages.selectAll,
			Command.SCREEN, 9);

	public Command settingsCommand = new Command(Messages.settings,
			Command.SCREEN, 12);

	public Object altIndicator;

	public Object pendingValue;

	public AppContext controller;

	/**
	 * Stays 0 until the first '#' press, which saves displayMode once and sets this to 1, so later
	 * presses do not overwrite savedDisplayMode with 5.
	 */
	public int symbolMode = 0;

	/**
	 * Static, so every HistoryScreen shares it. When true, the next refreshList jumps to the end
	 * if icons are shown, then clears it.
	 */
	public static boolean refreshPending;

	static {
		MultiME.classLoaded("ff");
		refreshPending = false;
	}

	public HistoryScreen(ChatSession chat, FakeDisplay display) {
		super(display);
		session = chat;
		controller = AppContext.getInstance();
		list = new ItemStore(chat);
		refreshPending = false;
		list.load();
		// Two empty slots are appended after the loaded items.
		list.addElement(null);
		list.addElement(null);
		selectedIndex = 0;
		addCommand(backCommand);
		addCommand(viewCommand);
		addCommand(restartCommand);
		addCommand(clearCommand);
		addCommand(newCommand);
		addCommand(profileCommand);
		addCommand(shareCommand);
		addCommand(selectAllCommand);
		addCommand(removeCommand);
		// Forward and settings are offered only for a ConferenceSession in mode 4.
		if (chat instanceof ConferenceSession && chat.mode == 4) {
			addCommand(forwardCommand);
			addCommand(settingsCommand);
		}
		setCommandListener(this);
		setHeader(chat.title());
		// Keeps the current display mode so it can be restored after '#' switches displayMode to
		// 5.
		savedDisplayMode = displayMode;
		symbolMode = 0;
	}

	public final void showNotify() {
		super.showNotify();
		// The send command is shown only while session.draft holds text.
		if (sendCommand == null) {
			return;
		}
		if (session.draft == null) {
			removeCommand(sendCommand);
		} else {
			addCommand(sendCommand);
		}
		if (replyCommand == null) {
			return;
		}
		// Reply and unsubscribe appear only when the selected entry has type 15. Any exception,
		// such as an index past the end of the history, leaves the commands as they were.
		try {
			LogEntry selectedItem = (LogEntry) session.history
					.elementAt(selectedIndex);
			if (selectedItem.type == 15) {
				addCommand(replyCommand);
				addCommand(unsubscribeCommand);
			} else {
				removeCommand(replyCommand);
				removeCommand(unsubscribeCommand);
			}
		} catch (Exception e) {
		}
	}

	public final void refreshList() {
		// Slot 2 holds the history value, slot 3 the lock icon when session.secured is set, slot 4
		// the code of 'W' (87) when icons are shown, and slot 5 the code of 'D' (68) when dates
		// are shown.
		getItems().setElementAt(controller.service.getHistory(), 2);
		pendingValue = null;
		altIndicator = null;
		pendingValue = Settings.getInstance().showIcons ? new Integer('W')
				: null;
		getItems().setElementAt(pendingValue, 4);
		altIndicator = Settings.getInstance().showDates ? new Integer('D')
				: null;
		getItems().setElementAt(altIndicator, 5);
		getItems().setElementAt(
				session.secured == null ? null : Icons.lockIcon, 3);
		if (refreshPending) {
			if (Settings.getInstance().showIcons) {
				jumpToEnd();
			}
			refreshPending = false;
		}
	}

	private void loadMoreIfNeeded(int index) {
		// Fetches more only for an index inside the history and at or past session.offset. With 20
		// entries and offset 15, index 16 fetches, while index 10 or 20 does not.
		if (index >= getCount()) {
			return;
		}
		if (index < session.offset) {
			return;
		}
		controller.service.fetchMore();
	}

	public final void commandAction(Command c, Displayable d) {
		// A preview hook can consume the command before any handling here.
		if (MultiME.previewCommandAction(this, c, d)) {
			return;
		}
		super.commandAction(c, d);
		if (c == removeCommand) {
			try {
				ItemDeleter.saveRecord(getItem(selectedIndex), 1);
			} catch (Exception e) {
			}
		}
		if (c == clearCommand) {
			clearHistory();
		}
		if (c == restartCommand) {
			resetList();
		}
		if (c == viewCommand) {
			try {
				new ViewerForm(display, StringUtils
						.normalizeText(getItem(selectedIndex).toString()), session);
			} catch (Exception e) {
			}
		}
		// Every command below needs the service to be online.
		if (!controller.service.isOnline()) {
			return;
		}
		if (c == backCommand) {
			// The draft is discarded first, so the composer opens empty.
			session.draft = null;
			sendPending();
		}
		if (c == sendCommand) {
			sendPending();
		}
		if (c == shareCommand) {
			try {
				String plainText = Settings.getInstance().sharePrefix
						+ getItem(selectedIndex).getPlainText() + "\n";
				new MessageForm(display, session, plainText);
			} catch (Exception e) {
			}
		}
		if (c == forwardCommand) {
			try {
				if (getItem(selectedIndex).type == 1) {
					return;
				}
				if (getItem(selectedIndex).type == 12) {
					return;
				}
				LogEntry selectedItem = getItem(selectedIndex);
				new MessageForm(display, session, selectedItem.text
						+ Settings.getInstance().replyPrefix + " ");
			} catch (Exception e) {
			}
		}
		if (c == newCommand) {
			new MessageForm(display, session, null);
		}
		if (c == profileCommand) {
			new InfoForm(display, session);
		}
		if (c == replyCommand) {
			controller.service.startChat(session);
		}
		if (c == unsubscribeCommand) {
			controller.service.send(session.jid, "unsubscribed",
					null);
		}
		if (c == selectAllCommand) {
			// Copies each entry from index 0 to entries.size() - 1, read through getItem from the
			// session history.
			for (int itemIndex = 0; itemIndex < entries.size(); itemIndex++) {
				Clipboard.copy(getItem(itemIndex), session);
			}
		}
		if (c == settingsCommand) {
			new SettingsForm(session);
		}
	}

	public final void sendPending() {
		if (!controller.service.isOnline()) {
			return;
		}
		// The form gets the draft and reports back to this screen. Clearing the draft afterwards
		// removes the send command on the next showNotify.
		new MessageForm(display, session, session.draft).callback = this;
		session.draft = null;
	}

	public void keyPressed(int i) {
		MultiME.globalKeyPressed(this,i);
	}

	public void keyRepeated(int i) {
		MultiME.globalKeyRepeated(this,i);
	}

	public void keyReleased(int i) {
		MultiME.globalKeyReleased(this,i);
	}

	public final void handleCommandKey(int keyInt) {
		super.handleCommandKey(keyInt);
		if (keyInt == selectKey) {
			// Select does nothing on an empty list. Otherwise it asks for confirmation, passing
			// this screen as the listener, unless skipClearConfirm is set.
			if (entries.isEmpty()) {
				return;
			}
			if (!Settings.getInstance().skipClearConfirm) {
				new ConfirmDialog(display, Messages.clear, Messages.confirmText,
						this);
			} else {
				resetList();
			}
		}
		// '#' copies the selected message to the clipboard and shows its length
		if (keyInt == '#') {
			if (selectedIndex > -1) {
				Clipboard.copy(getItem(selectedIndex), session);
			}
			if (symbolMode == 0) {
				savedDisplayMode = displayMode;
				displayMode = 5;
				symbolMode = 1;
			}
			// With 12 characters on the clipboard, the status reads statusPrefix followed by "12
			// symb".
			statusText = Messages.statusPrefix + Clipboard.text.length()
					+ " symb";
		}
		if (keyInt == '1') {
			Settings.getInstance().showIcons = !Settings.getInstance().showIcons;
			redraw();
		}
		// '7' jumps to whichever end of the history is farther away
		if (keyInt == '7') {
			// Integer halving: with 10 entries the midpoint is 5, so index 3 jumps to the end and
			// index 5 jumps to the start.
			if ((session.history.size()) / 2 > selectedIndex) {
				jumpToEnd();
			} else {
				jumpToStart();
			}
		}
		if (keyInt == '3') {
			new InfoForm(display, session);
			redraw();
		}
		// '9' quotes the selected message, using the template if it has two parts
		if (keyInt == '9') {
			try {
				// A template like "<<;>>" gives "<<text>>" plus two newlines. With fewer than two
				// parts, template[1] throws, and the catch wraps the text in double quotes
				// instead.
				String[] template = StringUtils.split(
						Settings.getInstance().shareTemplate, ';');
				String plainText = template[0]
						+ getItem(selectedIndex).getPlainText() + template[1]
						+ "\n\n";
				new MessageForm(display, session, plainText);
			} catch (Exception e) {
				try {
					String plainText = "\""
							+ getItem(selectedIndex).getPlainText() + "\"" + "\n\n";
					new MessageForm(display, session, plainText);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		// '*' opens a new message, addressed to the sender in a conference
		if (keyInt == '*') {
			try {
				// An empty list or a type-1 entry opens a blank composer, and a type-12 entry does
				// nothing. In conference mode 4, the composer is prefilled with the entry text
				// plus replyPrefix.
				if (entries.size() <= 0) {
					session.draft = null;
					sendPending();
				} else if (getItem(selectedIndex).type == 1) {
					session.draft = null;
					sendPending();
				} else {
					if (getItem(selectedIndex).type == 12) {
						return;
					}
					LogEntry selectedItem = getItem(selectedIndex);
					String nickPrefix = (session instanceof ConferenceSession && session.mode == 4) ? selectedItem.text
							+ Settings.getInstance().replyPrefix + " "
							: "";
					new MessageForm(display, session, nickPrefix);
				}
			} catch (Exception e) {
			}
		}
		// '0' empties the clipboard
		if (keyInt == '0') {
			Clipboard.text = "";
			displayMode = 5;
			statusText = Messages.statusPrefix + Messages.cleared;
		}
	}

	/**
	 * Refreshing rebuilds the list through resetList, the same path as the restart command.
	 */
	public final void refresh() {
		resetList();
	}

	/**
	 * Repeats the static initializer's work.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ff");
		refreshPending = false;
	}

	public void __keyPressed(int i) {
		super.__keyPressed(i);
	}

	public static void staticSuperCleaningRoutine() {
		refreshPending = false;
	}

	public void __keyRepeated(int i) {
		// Holding '3' opens the info form and skips the default repeat handling.
		if (i == '3') {
			new InfoForm(display, session);
			return;
		}
		super.__keyRepeated(i);
	}

	public void __keyReleased(int i) {
		super.__keyReleased(i);
	}

	private void resetList() {
		// Offset becomes the last index, so with 30 entries it is 29, and loadMoreIfNeeded fetches
		// only when index 29 is selected.
		session.moveTo(selectedIndex + 1);
		entries = new Vector();
		session.offset = getCount() - 1;
		jumpToStart();
		refreshDisplay();
	}

	private void clearHistory() {
		// The selection moves to the start before the messages are removed.
		jumpToStart();
		session.clearMessages();
		entries = new Vector();
		System.gc();
		refreshDisplay();
	}

	public final int getCount() {
		return session.history.size();
	}

	public final LogEntry getItem(int idx) {
		// An index outside the history makes elementAt throw, which most callers catch and ignore.
		// A dirty entry triggers a full history reload, and its flag is cleared before it is
		// returned.
		LogEntry item = (LogEntry) session.history.elementAt(idx);
		if (item.dirty) {
			session.reloadHistory();
		}
		item.dirty = false;
		return item;
	}

	public final void selectItem(int idx) {
		// Selecting an entry only checks whether more history should be fetched.
		loadMoreIfNeeded(idx);
	}

}
