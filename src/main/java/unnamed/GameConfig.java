/*
 * Keeps the player's highest level, a saved step count and a comma-separated list of integers in
 * one record of an RMS record store. The first getInstance call creates the single instance. Its
 * constructor opens the store, reads record 1 if any record exists, and otherwise adds a record
 * holding the defaults. Every setter and reset changes the fields and then calls save(false),
 * which writes the fields in the same order the constructor reads them and overwrites record 1.
 * Storage errors are gathered as text and passed to Engine.log instead of being thrown.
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

/**
 * 游戏配置，保存在记录存储中
 */
public final class GameConfig {

	/**
	 * Static and never closed here, so the constructor's null check makes any later construction
	 * reuse the open store.
	 */
	private static RecordStore rs = null;
	private String rsName = "MQPPGAMECONFIG"; // 记录存储名称

	private static GameConfig instance;
	
	private int maxLevel = 0;
	private int savedStep = 0;
	/**
	 * Nine comma-separated zeros by default; getValues turns this into an int array, and
	 * MenuScreen reads it as a 3x3 grid.
	 */
	private String configData = "0,0,0,0,0,0,0,0,0";

	/**
	 * 打开记录存储并读取配置，没有记录时写入默认值
	 */
	private GameConfig() {
		String errors = "";
		try {
			if (rs == null) {
				// The true argument creates the store when it does not exist yet.
				rs = RecordStore.openRecordStore(rsName, true);
			}
			int numRecords = rs.getNumRecords();
			if (numRecords > 0) {
				try {
					// In a new store the first added record gets ID 1, which is the record
					// save(true) creates, so ID 1 always holds the config.
					byte[] data = rs.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					// The read order (int, int, UTF) must match the write order in save, or the
					// fields come back shifted.
					maxLevel = dis.readInt();
					savedStep = dis.readInt();
					configData = dis.readUTF();
					dis.close();
					bais.close();
				} catch (RecordStoreNotOpenException e) {
					errors = errors + e.getMessage() + "\n";
				} catch (InvalidRecordIDException e) {
					errors = errors + e.getMessage() + "\n";
				} catch (RecordStoreException e) {
					errors = errors + e.getMessage() + "\n";
				} catch (IOException e) {
					errors = errors + e.getMessage() + "\n";
				}
			} else {
				// An empty store means first run, so the current default field values are written
				// as a new record.
				save(true);
			}
		} catch (RecordStoreFullException e) {
			errors = errors + e.getMessage() + "\n";
		} catch (RecordStoreNotFoundException e) {
			errors = errors + e.getMessage() + "\n";
		} catch (RecordStoreException e) {
			errors = errors + e.getMessage() + "\n";
		} finally {
			if (!errors.trim().equals("")) {
				Engine.log("GAMECONFIG.java RMS : " + errors);
			}
		}
	}

	/**
	 * 获取实例
	 */
	public static GameConfig getInstance() {
		if (instance == null) {
			instance = new GameConfig();
		}
		return instance;
	}

	/**
	 * 保存到存储，isAdd 为 true 时新增记录，否则覆盖第 1 条记录
	 */
	private void save(boolean isAdd) {
		String errors = "";

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(maxLevel);
			dos.writeInt(savedStep);
			dos.writeUTF(configData);
			// Layout is 4 bytes, 4 bytes, then a 2-byte length and the string; the default list of
			// 17 characters gives 4+4+2+17 = 27 bytes.
			byte[] data = baos.toByteArray();
			if (isAdd) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			dos.close();
			baos.close();
		} catch (IOException e) {
			errors = errors + e.getMessage() + "\n";
		} catch (RecordStoreNotOpenException e) {
			errors = errors + e.getMessage() + "\n";
		} catch (RecordStoreFullException e) {
			errors = errors + e.getMessage() + "\n";
		} catch (RecordStoreException e) {
			errors = errors + e.getMessage() + "\n";
		} finally {
			// The field dump is logged whether or not the write succeeded.
			Engine.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
			Engine.log(String.valueOf(maxLevel));
			Engine.log(String.valueOf(savedStep));
			Engine.log(configData);
			Engine.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
			if (!errors.trim().equals("")) {
				Engine.log("GAMECONFIG.java save : ".concat(errors));
			}

		}
	}

	/**
	 * 重置
	 */
	public final void reset() {
		try {
			maxLevel = 0;
			savedStep = 0;
			configData = "0,0,0,0,0,0,0,0,0";
			save(false);
		} catch (Exception e) {
			Engine.log(e.getMessage());
		}
	}


	/**
	 * 读取值
	 */
	public final int[] getValues() {
		// Each piece is parsed with Integer.parseInt; the default string gives nine zeros.
		String[] valuesStr = TextDrawer.split(configData, ",");
		int[] values = new int[valuesStr.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.parseInt(valuesStr[i]);
		}
		return values;
	}

	/**
	 * 写入值
	 */
	public final void setValues(int[] data) {
		String valuesStr = "";
		for (int i = 0; i < data.length; i++) {
			// A comma follows every value and the last one is cut off below; for {1,0,2} the loop
			// builds "1,0,2," and the stored text is "1,0,2".
			valuesStr += data[i] + ",";
		}
		configData = valuesStr.substring(0, valuesStr.length() - 1);
		save(false);
	}

	/**
	 * 获取最大级别
	 */
	public final int getMaxLevel() {
		return maxLevel;
	}

	/**
	 * 设置最大级别
	 */
	public final void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
		save(false);
	}
}
