/*
 * Holds the one shared state of the running test case: run flags, the UUID of the current case,
 * the application context and the network conditions at launch. initiateTestCase starts a case by
 * clearing the done and aborted flags, marking the case open and drawing a new UUID, then captures
 * location, connection type and cell id. Runnables read isTestAborted between rounds and
 * getCalendar for timing, while stopTestCaseExecution, closeTestCase and finishTestCase each only
 * set a flag and log. setContext must come before initiateTestCase for network data to be
 * captured, and again after resetTestCase, which clears the context.
 */
package com.meldevo.oblafen.test.proberunnable;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Singleton TestCase class which represents a test case
 * 
 */
public class TestCase {
	/**
	 * Created eagerly when the class loads; being public and non-final, it can also be read or
	 * replaced directly, not only through getInstance.
	 */
	public static TestCase instance = new TestCase();
	private String filePath = ""; //path of the file containing the test cases
	private String fileName = ""; //name of the file containing the test cases
	private ProbeRunner probeRunner = null; //thread running the test cases
	/**
	 * Drawn fresh on each initiateTestCase and null after resetTestCase; the logging methods skip
	 * the UUID while it is null.
	 */
	private UUID uuid = null; //unique ID of the set of tests running during a test case
	private boolean isTestDone = false; //determs if a test case has already been executed
	/**
	 * Polled by the send runnables before each round; set only by stopTestCaseExecution and
	 * cleared by initiateTestCase and resetTestCase.
	 */
	private boolean isTestAborted = false; //determs if a test case should be aborted
	/**
	 * True both before the first case and after a reset; only initiateTestCase sets it false.
	 */
	private boolean isTestClosed = true; //determs if the test case is closed
	/**
	 * Set only through forceTestClose and cleared by resetTestCase; nothing in this class reads it
	 * besides isforceTestClose.
	 */
	private boolean forceTestClose = false; //determs if the test case is being force to be close
	private Context context = null; //Context of the application
	private Location testCaseLocation = null; //Location of the last test case known
	private String testCaseConnectionType = null; //The connection type (for example WiFi) at the moment of launching the file
	private String testCaseCellId = null; //The last cell id
	/**
	 * Not cleared by resetTestCase, so it keeps the last test set here.
	 */
	private Test currentTestRunning = null;
	
	
	private TestCase(){
	}
	
	/**
	 * Gets an instance of the TestCase class
	 * @return the TestCase singleton instance
	 */
	public static TestCase getInstance(){
		return instance;
	}

	/**
	 * @return the probeRunner
	 */
	public ProbeRunner getProbeRunner() {
		return probeRunner;
	}
	
	/**
	 * Launch a new test case
	 * @param probeRunner the probeRunner to set
	 */
	public void initiateTestCase(ProbeRunner probeRunner) {
		this.probeRunner = probeRunner;
		//initiate test case attributes
		this.isTestAborted = false;
		this.isTestClosed = false;
		this.isTestDone = false;
		// A new UUID per case, so separate cases never share one.
		this.uuid = UUID.randomUUID();
		
		// Any failure while capturing the optional attributes below is logged and swallowed, so
		// the case still starts; a field whose capture fails keeps its value from an earlier case.
		try{
			//get the last known location
			this.testCaseLocation = ServiceLocator.getInstance().getLocationService().getLastLocation();
			
			//get the initial connection type
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	// A null context makes these lookups throw, which skips connection type and cell id;
	    	// the location above is already stored by then.
	    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	NetworkInfo ni =  cm.getActiveNetworkInfo();
	    	
			// With no connected network the connection type keeps its previous value.
			if(ni != null && ni.isConnected()){
				this.testCaseConnectionType = getConnectionType(ni, tm.getNetworkType());
			}else{
				Log.log("TestCase: initiateTestCase: testCaseConnectionType not findable");
			}
			
			//get the initial cell Id
			
			CellLocation cellLocation = tm.getCellLocation();
			// GSM yields the cell id and CDMA the base-station id, both stored as decimal strings.
			if(cellLocation instanceof GsmCellLocation){
				Log.log("TestCase: initiateTestCase: cell id GSM");
				GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
				this.testCaseCellId = Integer.toString(gsmCellLocation.getCid());
		    }else if(cellLocation instanceof CdmaCellLocation){
		    	Log.log("TestCase: initiateTestCase: cell id CDMA");
		    	CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
		    	this.testCaseCellId = Integer.toString(cdmaCellLocation.getBaseStationId());
		    }else if(cellLocation == null){
		    	//Could be LTE
		    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    		// Reached only when getCellLocation returned null on API 17 or later; each LTE
		    		// entry overwrites the id, so the last one listed wins and other technologies
		    		// are ignored.
		    		List<CellInfo> cellInfoList = tm.getAllCellInfo();
		    		for (CellInfo cellInfo : cellInfoList) {
		        		if (cellInfo instanceof CellInfoLte) {
		        			Log.log("TestCase: initiateTestCase: cell id LTE");
		        			CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
		        			this.testCaseCellId = Integer.toString(cellInfoLte.getCellIdentity().getCi());
		        		}
		        	}
		    	}
		    }else{
		    	// Any other CellLocation type is recorded as "-1".
		    	this.testCaseCellId = "-1";
		    }
		}catch(Exception e){
			Log.log("TestCase: initiateTestCase: Error during not required testcase attribute calculation");
			e.printStackTrace();
		}

		Log.log("TestCase: initiateTestCase: TestCase UUID: " + uuid.toString());
	}
	
	/**
	 * Sets the application context
	 * @param context the context to set
	 */
	public void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * Gets the application context
	 * @return the application context
	 */
	public Context getContext()
	{
		return this.context;
	}
	/**
	 * @return the isTestDone
	 */
	public boolean isTestDone() {
		return isTestDone;
	}

	/**
	 * @return the isTestAborted
	 */
	public boolean isTestAborted() {
		return isTestAborted;
	}
	
	/**
	 * @return the isTestClosed
	 */
	public boolean isTestClosed() {
		return isTestClosed;
	}
	
	/**
	 * Gets the UUID of the Test Case
	 * @return the uuid of the Test Case
	 */
	public UUID getTestUUID(){
		return this.uuid;
	}

	/**
	 * Stops the execution of the test case
	 */
	public void stopTestCaseExecution()
	{
		// Only raises the flag; running tests notice it at their next check between rounds.
		this.isTestAborted = true;
		if(uuid != null){
			Log.log("TestCase: TEST CASE ABORTED: TestCase UUID: " + uuid.toString());
		}
	}
	
	/**
	 * Closes the test case
	 */
	public void closeTestCase()
	{
		// Only marks the case closed; the abort and done flags are left as they are.
		this.isTestClosed = true;
		if(uuid != null){
			Log.log("TestCase: TEST CASE CLOSED: TestCase UUID: " + uuid.toString());
		}
	}

	/**
	 * finish the test case
	 */
	public void finishTestCase()
	{
		this.isTestDone = true;
		if(uuid != null){
			Log.log("TestCase: TEST CASE DONE: TestCase UUID: " + uuid.toString());
		}
	}

	public void forceTestClose(boolean closeTest){
		this.forceTestClose = closeTest;
	}

	public boolean isforceTestClose(){
		return this.forceTestClose;
	}
	
	/**
	 * Gets the path of the file with the test cases
	 * @return the path 
	 */
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Sets the path of the file with the test cases
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Gets the name of the file with the test cases
	 * @return the file name 
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Sets the file with the test cases
	 * @param filePath the path of the file whose name is kept
	 */
	public void setFileName(String filePath) {
		// Keeps only the last path element: "/sdcard/tests/case.xml" gives "case.xml".
		this.fileName = new File(filePath).getName();
	}

	/**
	 * @return the testCaseLocation
	 */
	public Location getTestCaseLocation() {
		return testCaseLocation;
	}

	/**
	 * @param testCaseLocation the testCaseLocation to set
	 */
	public void setTestCaseLocation(Location testCaseLocation) {
		this.testCaseLocation = testCaseLocation;
	}

	/**
	 * @return the testCaseConnectionType
	 */
	public String getTestCaseConnectionType() {
		return testCaseConnectionType;
	}

	/**
	 * @param testCaseConnectionType the testCaseConnectionType to set
	 */
	public void setTestCaseConnectionType(String testCaseConnectionType) {
		this.testCaseConnectionType = testCaseConnectionType;
	}

	/**
	 * @return the testCaseCellId
	 */
	public String getTestCaseCellId() {
		return testCaseCellId;
	}

	/**
	 * @param testCaseCellId the testCaseCellId to set
	 */
	public void setTestCaseCellId(String testCaseCellId) {
		this.testCaseCellId = testCaseCellId;
	}

	public Test getCurrentTestRunning() {
		return currentTestRunning;
	}

	public void setCurrentTestRunning(Test currentTestRunning) {
		this.currentTestRunning = currentTestRunning;
	}
	
	/**
	 * @return the current calendar object
	 */
	public Calendar getCalendar(){
		// A new Calendar at the current time on each call, so callers always read the wall clock.
		return Calendar.getInstance();
	}
	
	/**
	 * @return getting the connection type
	 */
	private String getConnectionType(NetworkInfo ni, int connectionType){
		// WiFi returns the type name as is; mobile appends a suffix for the radio technology
		// passed in, and any other network type or unlisted technology appends _UNKNOWN. A mobile
		// LTE link gives "MOBILE_LTE", since getTypeName reports MOBILE for mobile networks.
		String typeName = null;
    	if (ni.getType() == ConnectivityManager.TYPE_WIFI) {  //wifi
    		typeName = ni.getTypeName();
    	} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE){ //mobile
    		switch (connectionType) {
    	        case TelephonyManager.NETWORK_TYPE_1xRTT:
    	        	typeName = ni.getTypeName() + "_1xRTT";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_CDMA:
    	        	typeName = ni.getTypeName() + "_CDMA";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_EDGE:
    	        	typeName = ni.getTypeName() + "_EDGE";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_EHRPD:
    	        	typeName = ni.getTypeName() + "_EHRPD";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
    	        	typeName = ni.getTypeName() + "_EVDO_0";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
    	        	typeName = ni.getTypeName() + "_EVDO_A";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
    	        	typeName = ni.getTypeName() + "_EVDO_B";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_GPRS:
    	        	typeName = ni.getTypeName() + "_GPRS";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_HSDPA:
    	        	typeName = ni.getTypeName() + "_HSDPA";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_HSPA:
    	        	typeName = ni.getTypeName() + "_HSPA";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_HSPAP:
    	        	typeName = ni.getTypeName() + "_HSPAP";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_HSUPA:
    	        	typeName = ni.getTypeName() + "_HSUPA";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_IDEN:
    	        	typeName = ni.getTypeName() + "_IDEN";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_LTE:
    	        	typeName = ni.getTypeName() + "_LTE";
    	            break;
    	        case TelephonyManager.NETWORK_TYPE_UMTS:
    	        	typeName = ni.getTypeName() + "_UMTS";
    	            break;
    	        default:
    	        	typeName = ni.getTypeName() + "_UNKNOWN";
    	            break;
    		}
    	}else{
    		typeName = ni.getTypeName() + "_UNKNOWN";
    	}
		return typeName;
	}
	
	/**
	 * Reset all the parameters of the test case
	 */
	public void resetTestCase(){
		// filePath becomes null rather than the empty string it starts as, while fileName and
		// currentTestRunning are left unchanged.
		this.filePath = null;
		this.probeRunner = null;
		this.uuid = null;
		this.isTestDone = false;
		this.isTestAborted = false;
		// Back to the closed state of a fresh instance, so isTestClosed reads true until the next
		// initiateTestCase.
		this.isTestClosed = true;
		this.forceTestClose = false;
		// With the context cleared, setContext must be called again before the next
		// initiateTestCase can read network data.
		this.context = null;
		this.testCaseLocation = null;
		this.testCaseConnectionType = null;
		this.testCaseCellId = null;
		Log.log("TestCase: TEST CASE RESETED");
	}
}
