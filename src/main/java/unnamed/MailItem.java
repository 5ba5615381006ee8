/*
 * Holds one list row for an address: its display name, parsed address, type, owner account and a
 * Vector of LogEntry objects, from which it derives the row's label, icon index, colour and sort
 * order. Entries arrive through addEntry, which keeps the cached count of severe entries,
 * lastMarkedIndex and flag current. They leave through removeEntries or clearEntries, which drop
 * that cache so countMarked recounts on its next call. iconIndex and countText both go through
 * countMarked, so asking for an icon can also reset flag. The static prefixes and typeColors, read
 * by toString and levelValue, are set at class load, set again by staticClinitSuperClone and
 * nulled by staticSuperCleaningRoutine.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import multime.MultiME;

public class MailItem extends SortableItem {
	static {
		MultiME.classLoaded("nl");
		receivedPrefix = "<= ";
		sentPrefix = "=> ";
		failedPrefix = "(x) ";
		cancelledPrefix = "(c) ";
		// Six colours, with index 5 repeating TYPE0_COLOR; levelValue indexes this array directly
		// by type.
		typeColors = new int[]{ColorConstants.TYPE0_COLOR, ColorConstants.TYPE1_COLOR, ColorConstants.TYPE2_COLOR, ColorConstants.TYPE3_COLOR, ColorConstants.TYPE4_COLOR, ColorConstants.TYPE0_COLOR};
	}

	public boolean added;
	public boolean received;
	public boolean sent;
	public boolean failed;
	public boolean cancelled;

	public String email;
	public static String receivedPrefix;
	public static String sentPrefix;
	public static String failedPrefix;
	public static String cancelledPrefix;
	/**
	 * -1 means no position; removeEntries moves it back by the number removed or resets it to -1.
	 */
	public int cursor = -1;
	public static int[] typeColors;
	public String address2;
	public String address;
	public String name;
	public Address parsedAddress;
	public int type;
	/**
	 * Read as a level: 4 selects address text in toString and keeps addEntry from replacing a sole
	 * detail entry, above 4 selects the bare name, and cloneWithAddress sets 2.
	 */
	public byte state;
	public Account owner;
	/**
	 * Rank of the address's service in SortableDestination; added to icon bases below 8 and used
	 * as the last tie-breaker in compareWith, higher ranks first.
	 */
	public int ownerRank;
	public boolean expanded;
	/** Icon type used when type is 5. */
	public int depth = 7;
	public boolean checked;
	public String sortString;
	public int sortId;
	public String label;
	public String recipientName;
	public int priority;
	public Integer badge;
	public Vector entries;
	/** Caches the countMarked() result; -1 until it is counted again. */
	private int markedCount = -1;
	/**
	 * Reset to 10 by a recount in countMarked and raised by addEntry to any severe entry's larger
	 * type; iconIndex checks it for 15.
	 */
	public int flag;
	public int lastMarkedIndex;
	public EntryJob entryJob;

	/**
	 * Leaves name, address and parsedAddress null; cloneWithAddress and the other constructor fill
	 * them in.
	 */
	public MailItem() {
		super(SortableDestination.getInstance());
		this.entries = new Vector();
		this.sortString = "";
	}

	/**
	 * Counts the entries before the first severe one, e.g. [plain, plain, severe, plain] gives 2,
	 * and an item with no severe entry gives its size.
	 */
	public final int countUnflagged() {
		int flags = 0;
		Enumeration en = this.entries.elements();
		while (en.hasMoreElements()) {
			LogEntry entry = (LogEntry) en.nextElement();
			if (entry.severe) {
				return flags;
			}
			flags++;
		}
		return flags;
	}

	public MailItem(String addressOrName, String address, int type, String recipientName) {
		this();
		this.name = addressOrName;
		this.parsedAddress = new Address(address);
		this.type = type;
		this.address = address;
		this.recipientName = recipientName;
		// A null name falls back to the address as the lower-cased sort key.
		this.setSortString(addressOrName == null ? address : addressOrName);
		this.ownerRank = SortableDestination.getInstance().rankOf(this.parsedAddress.getService());
		// Addresses whose text starts with "mail_" take the rank of the "mail" service instead of
		// their own.
		if (this.parsedAddress.getText().startsWith("mail_")) {
			this.ownerRank = SortableDestination.getInstance().rankOf("mail");
		}
	}

	/**
	 * Copies the display fields but not entries, flags, priority or sortId. The address string
	 * stays this item's while parsedAddress is the new one, and ownerRank is recomputed without
	 * the "mail_" rule.
	 */
	public final MailItem cloneWithAddress(Address address, int type) {
		MailItem item = new MailItem();
		item.owner = this.owner;
		item.parsedAddress = address;
		item.name = this.name;
		item.sortString = this.sortString;
		item.recipientName = this.recipientName;
		item.depth = this.depth;
		item.state = 2;
		item.type = type;
		item.ownerRank = SortableDestination.getInstance().rankOf(address.getService());
		item.address = this.address;
		return item;
	}

	public final int iconIndex() {
		// Checked first: any severe entry gives 33 when flag is 15, else 32, ahead of the badge
		// and the type.
		if (this.countMarked() > 0) {
			switch (this.flag) {
				case 15:
					return 33;
				default:
					return 32;
			}
		}
		if (this.badge != null) {
			return 34;
		}
		// The icon base is the type, or the depth field when type is 5.
		int iconBase = this.type;
		if (this.type == 5) {
			iconBase = this.depth;
		}
		// E.g. type 2 with ownerRank 3 gives icon 5, while type 9 gives 9 unchanged.
		if (iconBase < 8) {
			iconBase += this.ownerRank;
		}
		return iconBase;
	}

	/** Counts the checked entries and caches the result; sets flag to 15 when a checked entry has it. */
	public final int countMarked() {
		// An owner in state 5 reports zero without reading or filling the cache.
		if (this.ownerState() == 5) {
			return 0;
		}
		if (this.markedCount > -1) {
			return this.markedCount;
		}
		int num = 0;
		// Reset before every recount, so flag ends at 15 only while a severe entry of type 15
		// remains; a cached result returns above without touching flag.
		this.flag = 10;
		Enumeration en = this.entries.elements();
		while (en.hasMoreElements()) {
			LogEntry entry = (LogEntry) en.nextElement();
			if (entry.severe) {
				num++;
				if (entry.type == 15) {
					this.flag = entry.type;
				}
			}
		}
		this.markedCount = num;
		return num;
	}

	/**
	 * A single entry counts as content unless its type is 2.
	 */
	public final boolean hasContent() {
		if (this.entries.size() > 1) {
			return true;
		}
		if (this.entries.size() == 0) {
			return false;
		}
		return ((LogEntry) this.entries.elementAt(0)).type != 2;
	}

	/** Forgets the cached count. */
	public final void invalidateCount() {
		this.markedCount = -1;
	}

	public final void setBadged(boolean badged) {
		this.badge = badged ? new Integer(34) : null;
	}

	/**
	 * Casts the argument to MailItem, so any other SortableItem subtype raises ClassCastException.
	 */
	public final int compareWith(SortableItem obj) {
		MailItem item = (MailItem) obj;
		int dif = this.sortId - item.sortId;
		if (dif != 0) {
			return dif;
		}
		dif = this.type - item.type;
		if (dif != 0) {
			return dif;
		}
		dif = this.sortString.compareTo(item.sortString);
		if (dif != 0) {
			return dif;
		}
		// Operands are reversed here and below, so higher priority and higher ownerRank sort
		// first.
		dif = item.priority - this.priority;
		if (dif != 0) {
			return dif;
		}
		return item.ownerRank - this.ownerRank;
	}

	public void addEntry(LogEntry logEntry) {
		boolean replaceSole = false;
		// A detail entry replaces a lone detail entry, unless state is 4, without updating counts
		// or setting MailStore.dirty.
		if (logEntry.isDetailType() && this.entries.size() == 1) {
			LogEntry obj = (LogEntry) this.entries.firstElement();
			if (obj.isDetailType() && this.state != 4) {
				replaceSole = true;
			}
		}
		if (replaceSole) {
			this.entries.setElementAt(logEntry, 0);
			return;
		}
		this.entries.addElement(logEntry);
		if (logEntry.severe) {
			this.lastMarkedIndex = this.entries.size() - 1;
			if (logEntry.type > this.flag) {
				this.flag = logEntry.type;
			}
			// Only a valid cache is incremented; a -1 cache stays -1 so the next countMarked
			// recounts.
			if (this.markedCount >= 0) {
				++this.markedCount;
			}
		}
		MailStore.dirty = true;
	}

	public final int levelValue() {
		// Types past the six-entry typeColors array have no level colour.
		if (this.type >= typeColors.length) {
			return 0;
		}
		return typeColors[this.type];
	}

	public final int sortGroup() {
		// Groups: 2 for added rows, 1 for types below 5, 0 for the rest.
		if (this.added) {
			return 2;
		}
		if (this.type < 5) {
			return 1;
		}
		return 0;
	}

	/**
	 * Precedence is added, then received, sent, failed, cancelled, and "+ " appears only below
	 * state 4. E.g. state 0, received, name "Ann" gives "<= Ann" plus the address suffix.
	 */
	public String toString() {
		if (this.state > 4) {
			if (this.received) {
				return receivedPrefix + this.name;
			}
			if (this.sent) {
				return sentPrefix + this.name;
			}
			if (this.failed) {
				return failedPrefix + this.name;
			}
			if (this.cancelled) {
				return cancelledPrefix + this.name;
			}
			return this.name;
		}
		if (this.state == 4) {
			if (this.received) {
				return receivedPrefix + this.addressText();
			}
			if (this.sent) {
				return sentPrefix + this.addressText();
			}
			if (this.failed) {
				return failedPrefix + this.addressText();
			}
			if (this.cancelled) {
				return cancelledPrefix + this.addressText();
			}
			return this.addressText();
		}
		// Without a name, the address text replaces name plus suffix.
		if (this.name == null) {
			if (this.added) {
				return "+ " + this.addressText();
			}
			if (this.received) {
				return receivedPrefix + this.addressText();
			}
			if (this.sent) {
				return sentPrefix + this.addressText();
			}
			if (this.failed) {
				return failedPrefix + this.addressText();
			}
			if (this.cancelled) {
				return cancelledPrefix + this.addressText();
			}
			return this.addressText();
		}
		if (this.added) {
			return "+ " + this.name + this.parsedAddress.suffix;
		}
		if (this.received) {
			return receivedPrefix + this.name + this.parsedAddress.suffix;
		}
		if (this.sent) {
			return sentPrefix + this.name + this.parsedAddress.suffix;
		}
		if (this.failed) {
			return failedPrefix + this.name + this.parsedAddress.suffix;
		}
		if (this.cancelled) {
			return cancelledPrefix + this.name + this.parsedAddress.suffix;
		}
		return this.name + this.parsedAddress.suffix;
	}

	public final String displayName() {
		if (this.name == null) {
			return this.address;
		}
		return this.name;
	}

	public final String addressText() {
		return this.parsedAddress.getText();
	}

	public final String fullLabel() {
		if (this.name == null) {
			return this.address;
		}
		// Gives the form name <address>, or the bare address when there is no name.
		return this.name + " <" + this.address + ">";
	}

	/** Remove all entries from this item. */
	public final void clearEntries() {
		this.entries = new Vector();
		this.entryJob = null;
		this.invalidateCount();
	}

	public final void removeEntries(int n) {
		// Any exception is swallowed. If n exceeds the entry count, removal stops at the exception
		// and the cursor is left unchanged.
		try {
			// Removing every entry replaces the vector and resets the cursor; otherwise the first
			// n are removed and the cursor moves back n.
			if (n == this.entries.size() && this.entries.size() > 0) {
				this.entries = new Vector();
				this.cursor = -1;
			} else {
				int index = 0;
				for (int j = 0; j < n; ++j) {
					// index ends at n, so for n=3 the cursor moves back 3.
					++index;
					this.entries.removeElementAt(0);
				}
				this.cursor -= index;
			}
		}
		catch (Exception ignored) {
		}
		// The entry job is released and dropped for any n, including 0.
		try {
			if (this.entryJob != null) {
				this.entryJob.release();
				this.entryJob = null;
			}
		}
		catch (Exception ignored) {
		}
		this.invalidateCount();
	}

	public final void setSortString(String text) {
		// Lower-casing makes the sortString step in compareWith ignore case.
		this.sortString = ((text != null) ? text.toLowerCase() : "");
	}

	/**
	 * Prefers the severe-entry count. With none it gives the address when a name is shown, else
	 * null.
	 */
	public String countText() {
		int countMarked = this.countMarked();
		if (countMarked != 0) {
			return String.valueOf(countMarked);
		}
		if (this.name != null) {
			return this.address;
		}
		return null;
	}

	public final int ownerState() {
		if (this.owner == null) {
			return 0;
		}
		return this.owner.state;
	}

	public final boolean isOwnedBy(Account owner) {
		return this.owner == owner;
	}

	public final void setType(int type) {
		this.setBadged(false);
		this.type = type;
		// Types 5 and above are always collapsed.
		if (type >= 5) {
			this.expanded = false;
		}
	}

	/**
	 * Only sets highlighted on entries whose category equals name; it never clears it.
	 */
	public final void markByName(String name) {
		if (name == null) {
			return;
		}
		Enumeration en = this.entries.elements();
		while (en.hasMoreElements()) {
			LogEntry entry = (LogEntry) en.nextElement();
			if (entry.category != null && entry.category.equals(name)) {
				entry.highlighted = true;
			}
		}
	}

	/**
	 * Repeats the static initializer so the prefixes and colours can be restored after
	 * staticSuperCleaningRoutine.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("nl");
		MailItem.receivedPrefix = "<= ";
		MailItem.sentPrefix = "=> ";
		MailItem.failedPrefix = "(x) ";
		MailItem.cancelledPrefix = "(c) ";
		MailItem.typeColors = new int[]{ColorConstants.TYPE0_COLOR, ColorConstants.TYPE1_COLOR, ColorConstants.TYPE2_COLOR, ColorConstants.TYPE3_COLOR, ColorConstants.TYPE4_COLOR, ColorConstants.TYPE0_COLOR};
	}

	public static void staticSuperCleaningRoutine() {
		MailItem.receivedPrefix = null;
		MailItem.sentPrefix = null;
		MailItem.failedPrefix = null;
		MailItem.cancelledPrefix = null;
		MailItem.typeColors = null;
	}
}
