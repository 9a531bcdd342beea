/*
 * Keeps two integers persisted in an RMS record store as record 1, written as 8 bytes by
 * DataOutputStream. The singleton constructor opens or creates the store, reads both values when
 * it holds records, and otherwise appends the current zeros as the first record. Each setter
 * changes its field and then overwrites record 1 through save. Failures are gathered into a
 * message string and logged rather than thrown, so the fields keep their defaults when reading
 * fails.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

// 存档数据(两个整数,保存在记录存储的第1条记录中)
public final class SaveStore {
	private String recordStoreName = "GAMESMSDB_MQPP";
	/**
	 * Static, so the store is opened once and shared.
	 */
	private static RecordStore recordStore = null;
	private static SaveStore instance;
	private int primary = 0;
	private int secondary = 0;

	private SaveStore() {
		String error = "";
		try {
			try {
				if (recordStore == null) {
					recordStore = RecordStore.openRecordStore(recordStoreName,
							true);
				}
				int count = recordStore.getNumRecords();
				System.out.println("[NUM]" + count);
				// Reads record ID 1, which is the ID RMS assigns to the first record added to a
				// new store.
				if (count > 0) {
					try {
						ByteArrayInputStream bais = new ByteArrayInputStream(
								recordStore.getRecord(1));
						DataInputStream dis = new DataInputStream(bais);
						primary = dis.readInt();
						secondary = dis.readInt();
						dis.close();
						bais.close();
					} catch (RecordStoreNotOpenException e) {
						error += e.getMessage() + "\n";
					} catch (InvalidRecordIDException e) {
						error += e.getMessage() + "\n";
					} catch (RecordStoreException e) {
						error += e.getMessage() + "\n";
					} catch (IOException e) {
						error += e.getMessage() + "\n";
					}
				} else {
					// Appending on an empty store creates record 1, which every later setRecord(1,
					// ...) overwrites.
					save(true);
					System.out.println("[rs.getNumRecords()]");
					System.out.println(recordStore.getNumRecords());
				}
				// Returning inside the try still runs the finally block, so any collected errors
				// are logged.
				return;
			} catch (RecordStoreFullException e) {
				error += e.getMessage() + "\n";
			} catch (RecordStoreNotFoundException e) {
				error += e.getMessage() + "\n";
			} catch (RecordStoreException e) {
				error += e.getMessage() + "\n";
			}
		} finally {
			if (!error.trim().equals("")) {
				Engine.log(error);
			}
		}
	}

	public static SaveStore getInstance() {
		if (instance == null) {
			instance = new SaveStore();
		}
		return instance;
	}

	/**
	 * flag true appends a new record and false overwrites record 1; primary 3 and secondary 0 give
	 * the bytes 00 00 00 03 00 00 00 00.
	 */
	private void save(boolean flag) {
		String error = "";
		try {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(primary);
				dos.writeInt(secondary);
				byte[] recorddate = baos.toByteArray();
				if (flag) {
					recordStore.addRecord(recorddate, 0, recorddate.length);
				} else {
					recordStore
							.setRecord(1, recorddate, 0, recorddate.length);
				}
				dos.close();
				baos.close();
			} catch (IOException e) {
				error += e.getMessage() + "\n";
			} catch (RecordStoreNotOpenException e) {
				error += e.getMessage() + "\n";
			} catch (RecordStoreFullException e) {
				error += e.getMessage() + "\n";
			} catch (RecordStoreException e) {
				error += e.getMessage() + "\n";
			}

		} finally {
			if (!error.trim().equals("")) {
				Engine.log(error);
			}
		}
	}

	public final int getPrimary() {
		return primary;
	}

	/**
	 * The new value is written to the store at once.
	 */
	public final void setPrimary(int param) {
		this.primary = param;
		save(false);
	}

	public final int getSecondary() {
		return secondary;
	}

	public final void setSecondary(int param) {
		this.secondary = 2;
		save(false);
	}

}
