package com.meldevo.oblafen.test.proberesult;

import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Per-test registry of files, keyed by test UUID then by message id.
 */
public class FileLists {

	private HashMap<UUID, HashMap<String, File>> fileList;
	public static final FileLists instance = new FileLists() ;
	
	private FileLists() {
		fileList = new HashMap<UUID, HashMap<String, File>>();
	}

	/**
	 * Singleton method
	 */
	public static FileLists getInstance() {
		return instance;
	}
		
	/**
	 * Add a new empty File map associated with the uuid
	 */
	public void addList(UUID uuid) {
		
		// Replaces any existing map for this uuid, discarding its files.
		fileList.put(uuid, new HashMap<String, File>());
		Log.log("FileLists: addList: new File list associated with key: " + uuid.toString());
	}
	
	/**
	 * Add a File in the list
	 */
	public void addToList(UUID uuid, String path) {

		// addList must have been called for this uuid first, otherwise this map is null and put
		// throws.
		HashMap<String, File> a = fileList.get(uuid);

		// Timestamp comes from the TestCase calendar, not the current clock.
		Date calendar = TestCase.getInstance().getCalendar().getTime();
		Timestamp ts = new Timestamp(calendar.getTime());
		File newFile = new File(path, ts);

		// A file with the same message id replaces the earlier entry.
		a.put(newFile.getMsgId(), newFile);

		fileList.put(uuid, a);

		Log.log("FileLists: addToList: key: " + uuid.toString() + " fileListSize: " + a.size());
	}
	
	/**
	 * remove a File of the list
	 */
	public void removeOfList(UUID uuid, String msgId) {

		HashMap<String, File> a = fileList.get(uuid);

		a.remove(msgId);

		fileList.put(uuid, a);

		Log.log("FileLists: removeOfList: key: " + uuid.toString() + " fileListSize: " + a.size());
	}
	
	/**
	 * Clears all list
	 */
	public void clearList() {
		
		// A new map is assigned, so maps returned earlier by getList keep their old contents.
		fileList = new HashMap<UUID, HashMap<String, File>>();
		Log.log("FileLists: clearList");
	}

	/**
	 * Returns the list of File containing received/sent File
	 */
	public HashMap<UUID, HashMap<String, File>> getList(){
		return fileList;
	}

}
