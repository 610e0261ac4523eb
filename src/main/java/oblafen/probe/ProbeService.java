package oblafen.probe;

import oblafen.BuddyService;

/**
 * Test automation: runs the probe test cases of an XML file and reports their results; given
 * out by getService("probe").
 */
public interface ProbeService extends BuddyService {

	String[] getJsonTestResults();

	String[] parseXMLtest(String filePath);

	String getXMLFilePath();

	String getXMLFileName();

	boolean isTestDone();

	boolean isTestAborted();

	boolean isTestRunning();

	/**
	 * The name the progress screen asks under; a test is active from its start until it is
	 * closed, unless aborted: while it runs and once it is done.
	 */
	default boolean isTestActive() {
		return (isTestRunning() || isTestDone()) && !isTestClosed() && !isTestAborted();
	}

	boolean isTestClosed();

	void stopTestCaseExecution();

	void closeTestCase();

	void enableTestMode();

	void disableTestMode();

	boolean isTestModeEnable();

	String getName();


	int getState();
}
