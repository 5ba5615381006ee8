/*
 * Describes a titled item whose text form is its title passed through the inherited formatLabel.
 */
package unnamed;

import multime.MultiME;

/**
 * Slot descriptor.
 */
public final class Slot extends BaseItem {

	public String title;
	public ConferenceSession icon;
	public String subtitle;
	public ConferenceSession badge;
	public long timestamp;

	static {
		MultiME.classLoaded("fa");
	}

	public Slot(String id, String title) {
		super(id);
		this.title = title;
		itemType = 65;
		itemMode = 8;
	}

	public final String toString() {
		return formatLabel(title);
	}

	/**
	 * Reports the inherited count less one, floored at zero: 3 gives 2, and 0 or less gives 0.
	 */
	public final int getSpareCount() {
		if (spareCount > 0) {
			return spareCount - 1;
		}
		return 0;
	}

	/**
	 * Same rule as getSpareCount, applied to freeCount.
	 */
	public final int getFreeCount() {
		if (freeCount > 0) {
			return freeCount - 1;
		}
		return 0;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("fa");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
