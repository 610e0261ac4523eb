/*
 * Base type for one test's results: an id naming the test kind, a UUID that links it to recorded
 * output, and a map of named numeric values filled through set. The id is passed to the
 * constructor or left at DEFAULT, and Results uses it to choose how each entry is written to JSON.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class TestResults{

	// id
	protected int testId;
	
	// default id
	public static int DEFAULT;

	// ids 
	public static int SEND_MESSAGE = 1;
	public static int SEND_FILE = 2;
	public static int CALL = 3;
	public static int IMAP_SYNC = 4;
	public static int REGISTER = 5;
	public static int VIDEOCALL = 6;

	// uuid association for output recording
	protected UUID uuid;

	// results container
	protected HashMap<String, Double> testResultsHash;

	/**
	 * Constructor with no args
	 * generate a random uuid
	 */
	public TestResults() {
		this.testId = DEFAULT;
		this.testResultsHash = new HashMap<String, Double>();
		this.uuid = UUID.randomUUID();
	}

	/**
	 * Constructor
	 */
	public TestResults(int testId, UUID uuid) {
		this.testResultsHash = new HashMap<String, Double>();
		this.testId = testId;
		this.uuid= uuid;
	}

	public HashMap<String, Double> getTestResultsHashMap() {
		return testResultsHash;
	}

	public void set(String key, double value) {
		testResultsHash.put(key, value);
		
	}

	public int getTestResultsId() {
		return testId;
	}

	public UUID getTestResultsUUID() {
		return uuid;
	}

	public void resetTestResults() {
		
		// Only values change, not keys, so updating during iteration is allowed; every recorded
		// key stays, with value 0.0.
		for(Map.Entry<String, Double> it : testResultsHash.entrySet()) {
			testResultsHash.put(it.getKey(), 0.0);
		}
		Log.log("TestResults: resetTestResults: testResults uuid: " + uuid.toString()
					+  " : results entry reset to 0");
	}
}
