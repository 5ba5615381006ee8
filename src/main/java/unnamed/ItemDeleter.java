/*
 * Stores serialized LogEntry records in the "archive" store for type 1, or the "progs" store
 * otherwise. An instance opens the store and snapshots its record ids, and loadRecord and
 * deleteRecord then address records by position in that snapshot. saveRecord is static and opens
 * its own store, so records it adds do not appear in an existing instance's snapshot.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * Workset storage controller.
 */
public final class ItemDeleter {

	public RecordStore store;
	/**
	 * Positions in this list are the indexes callers pass, and deleteRecord removes the same
	 * position to keep it in step with the store.
	 */
	public Vector recordIds;

	static {
		MultiME.classLoaded("fb");
	}

	/**
	 * Opening with create set to true makes the store if it does not exist yet.
	 */
	public ItemDeleter(int mode) {
		String storeId = (mode == 1 ? "archive" : "progs");
		try {
			store = MultiME.openRecordStore(storeId, true, "fb");
			final int count = store.getNumRecords();
			// This is a snapshot of record ids in enumeration order. The indexes used by
			// the other methods refer to positions in this list, not to record ids.
			recordIds = new Vector(count);

			RecordEnumeration re = store.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				recordIds.addElement(new Integer(re.nextRecordId()));
			}
			re.destroy();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final int getRecordCount() {
		return recordIds.size();
	}

	private int recordIdAt(int index) {
		return ((Integer) recordIds.elementAt(index)).intValue();
	}

	/**
	 * Returns null if the index is out of range, the record cannot be read or LogEntry parsing
	 * fails; a loaded entry is marked stored.
	 */
	public final LogEntry loadRecord(int index) {
		try {
			final byte[] data = store.getRecord(recordIdAt(index));
			final ByteArrayInputStream bis = new ByteArrayInputStream(data);
			final DataInputStream dis = new DataInputStream(bis);

			final LogEntry item = new LogEntry(dis);
			item.stored = true;
			dis.close();
			return item;

		} catch (Exception ex) {
		}
		return null;
	}

	public final void deleteRecord(int index) {
		try {
			// The store is changed first, so if deletion throws, the snapshot keeps the id and
			// later positions do not shift.
			store.deleteRecord(recordIdAt(index));
			recordIds.removeElementAt(index);

		} catch (Exception ex) {
		}
	}

	public final int getFreeKb() {
		try {
			// Integer division truncates, so 5000 free bytes gives 4; failure gives 0.
			return store.getSizeAvailable() / 1024;
		} catch (Exception ex) {
		}
		return 0;
	}

	public final void close() {
		try {
			store.closeRecordStore();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		store = null;
	}

	public static void saveRecord(LogEntry item, int recordType) {
		try {
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(bos);
			item.writeTo(dos);
			dos.close();
			final byte[] data = bos.toByteArray();

			String storeId = (recordType == 1 ? "archive" : "progs");
			final RecordStore store = MultiME.openRecordStore(storeId, true,
					"fb");
			try {
				store.addRecord(data, 0, data.length);
			} finally {
				// Closing in finally releases the store even when adding the record fails.
				store.closeRecordStore();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void clearAll() {
		try {
			// Deletes the ids at the first count snapshot positions, where count is the store's
			// current total; an error ends the loop, and the snapshot is emptied either way.
			int count = store.getNumRecords();
			for (int deleted = 0; deleted < count; deleted++) {
				store.deleteRecord(recordIdAt(deleted));
			}
		} catch (Exception ex) {
		}
		try {
			recordIds.removeAllElements();
		} catch (Exception ex) {
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("fb");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
