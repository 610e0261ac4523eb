/*
 * Collects the TestResults of a test run in one shared instance and turns them into the JSON
 * posted to the backend. Runners add results with addNewTestResults, and setTestName names the
 * case. getJsonTestResults walks the list and turns each known result id into a named entry. It
 * then adds the test id, the probe number from the own URI, the product, and the location,
 * connection type and cell id from TestCase when present. postData sends the compact form to the
 * URL read once when the instance is built.
 */
package com.meldevo.oblafen.test.proberesult;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.portal.controllers.CapUrlProvider;
import com.meldevo.utils.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import oblafen.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Results {
	private final String mPushURL;
	/**
	 * Created when the class is first loaded, so the ServiceLocator client must be available
	 * before Results is first used.
	 */
	public static Results instance = new Results() ;
	private String testName = "";

	/**
	 * This List will store all test results;
	 */
	private final ArrayList<TestResults> allTestResults = new ArrayList<TestResults>();


	/**
	 * Returns a unique instance of this class
	 */
	public static Results getInstance() {
		return instance;
	}

	/**
	 * Constructor
	 */
	private Results() {
		// The URL is read once; later changes to the base URL are not seen by postData.
		mPushURL = CapUrlProvider.getCapBaseUrl(ServiceLocator.getOblafenClient().getContext(), ServiceLocator.getOblafenClient());
	}

	/**
	 * Resets all results 
	 */
	public void resetResults() {
		allTestResults.clear();
		Log.log("Results: resetResults: Clear all testResults from Results singleton");
	}

	/**
	 * Returns the list of all test results
	 */
	public ArrayList<TestResults> getAllTestResults(){	
		return allTestResults;
	}

	/**
	 * Add a new TestResult with @testResults arg
	 * @param testResults the TestResult to add
	 */
	public void addNewTestResults(TestResults testResults) {
		allTestResults.add(testResults);
	}

	/**
	 * 
	 * @param uuid the uuid associated to a testResults
	 * @return the TestResults associated with the @uuid
	 */
	public TestResults getTestResultsByUUID(UUID uuid) {
		TestResults result = null;

		for(TestResults it : allTestResults) {
			// Compares with ==, so only the same UUID object matches, not an equal UUID built
			// separately; no match returns null.
			if(it.getTestResultsUUID() == uuid) {
				result = it;
				break;
			}
		}
		return result;
	}

	/**
	 * Set name of the built test case --> used in getJsonTestResults()
	 */
	public void setTestName(String name) {
		testName = name;
	}

	/**
	 * get name of the built test case 
	 */
	public String getTestName() {
		return testName;
	}

	/**
	 * Returns the json string used by the backend
	 * Index 0 is the compact form, the one sent to the backend.
	 * Index 1 is human readable.
	 */
	public String[] getJsonTestResults() {

		String[] jsonStringArray = new String[2];
		JSONObject json = new JSONObject();	    			

		// "#" rounds to a whole number, so 3.7 becomes "4"; "0.000" keeps three decimals, so
		// 1.23456 becomes "1.235".
		DecimalFormat df0 = new DecimalFormat( "#" );
		DecimalFormat df3 = new DecimalFormat( "0.000" );

		try {
			final Uri uri = new Uri(ServiceLocator.getInstance().getOwnUri());
			final String probeNumber = uri.getUser();
			
			json.put("testId", TestCase.getInstance().getTestUUID().toString());
			json.put("probeNumber", probeNumber);
			json.put("probeVersion", "1.0");
			if(BeamApp.getOblafenConfig() != null) {
				json.put("product", BeamApp.getOblafenConfig().productName);	
			} else {
				json.put("product", "beammeto_probe");
			}
			json.put("testCase", testName);
			JSONArray jArrayTestResults = new JSONArray();

			// Loop on all results according to their resultsID (ex : SEND_FILE)
			for(TestResults it : allTestResults) {

				// Result ids with no branch here, such as IMAP_SYNC or the default 0, are left out
				// of the JSON.
				if(it.getTestResultsId() == TestResults.SEND_MESSAGE) {
					JSONObject jTemp = new JSONObject();
					for(Map.Entry<String, Double> iterator : it.getTestResultsHashMap().entrySet()) {
						// Only the rate key keeps decimals; the other values are written as whole
						// numbers, and every value is written as a string.
						if(iterator.getKey().equals("messagePerSecond")) {
							jTemp.put(iterator.getKey(), df3.format(iterator.getValue()).toString());
						} else {
							jTemp.put(iterator.getKey(), df0.format(iterator.getValue()).toString());
						}
					}
					jArrayTestResults.put(new JSONObject().put("testName", "SendMessage").put("data", jTemp));

				} else if(it.getTestResultsId() == TestResults.SEND_FILE) {
					JSONObject jTemp = new JSONObject();
					for(Map.Entry<String, Double> iterator : it.getTestResultsHashMap().entrySet()) {
						if(iterator.getKey().equals("filePerSecond")) {
							jTemp.put(iterator.getKey(), df3.format(iterator.getValue()).toString());
						} else {
							jTemp.put(iterator.getKey(), df0.format(iterator.getValue()).toString());
						}
					}
					// Assumes every SEND_FILE result is a SendFileResults; otherwise the cast
					// throws and the outer catch returns two empty strings.
					jTemp.put("fileName", ((SendFileResults) it).getFileName());
					jArrayTestResults.put(new JSONObject().put("testName", "SendFile").put("data", jTemp));

				} else if(it.getTestResultsId() == TestResults.CALL) {
					JSONObject jTemp = new JSONObject();
					for(Map.Entry<String, Double> iterator : it.getTestResultsHashMap().entrySet()) {
						jTemp.put(iterator.getKey(), df0.format(iterator.getValue()).toString());
					}
					jArrayTestResults.put(new JSONObject().put("testName", "Call").put("data", jTemp));

				} else if(it.getTestResultsId() == TestResults.VIDEOCALL) {
					JSONObject jTemp = new JSONObject();
					for(Map.Entry<String, Double> iterator : it.getTestResultsHashMap().entrySet()) {
						jTemp.put(iterator.getKey(), df0.format(iterator.getValue()).toString());
					}
					jArrayTestResults.put(new JSONObject().put("testName", "VideoCall").put("data", jTemp));

				} else if(it.getTestResultsId() == TestResults.REGISTER) {
					JSONObject jTemp = new JSONObject();
					for(Map.Entry<String, Double> iterator : it.getTestResultsHashMap().entrySet()) {
						jTemp.put(iterator.getKey(), df0.format(iterator.getValue()).toString());
					}
					jArrayTestResults.put(new JSONObject().put("testName", "Register").put("data", jTemp));
				} 
			}

			json.put("testResults", jArrayTestResults);

			if(TestCase.getInstance().getTestCaseLocation() != null) {
				JSONArray jArrayLocation = new JSONArray();
				jArrayLocation.put(new JSONObject().put("latitude", Double.toString(TestCase.getInstance().getTestCaseLocation().getLatitude())).put("longitude", Double.toString(TestCase.getInstance().getTestCaseLocation().getLongitude())));
				json.put("location", jArrayLocation);
			}
			if(TestCase.getInstance().getTestCaseConnectionType() != null) {
				json.put("connectionType", TestCase.getInstance().getTestCaseConnectionType());		    			
			}
			// A cell id of "-1" is left out, along with a null one.
			if((TestCase.getInstance().getTestCaseCellId() != null) && !TestCase.getInstance().getTestCaseCellId().equals("-1")) {
				json.put("cell id", TestCase.getInstance().getTestCaseCellId());		    			
			}

			try {
				jsonStringArray[0] = json.toString();
				jsonStringArray[1] = json.toString(2);
			} catch (JSONException e) {
				Log.log("Results: getJsonTestResults: formated json error");
				e.printStackTrace();
				// The compact form is kept, and the readable form falls back to formatJson.
				jsonStringArray[0] = json.toString();
				jsonStringArray[1] = formatJson(json.toString());
			}
		} catch (Exception e) {
			Log.log("Results: getJsonTestResults: error during json build");
			e.printStackTrace();
			// Any failure while building, including from TestCase or the URI, leaves both strings
			// empty rather than throwing.
			jsonStringArray[0] = "";
			jsonStringArray[1] = "";
		} 
		return jsonStringArray;
	}

	/**
	 * Json string format method (puts each ','-separated part on its own line)
	 * @param jsonString the json string to format
	 * @return the format json string
	 */
	public String formatJson(String jsonString) {
		// Example: {"a":1,"b":2} becomes a newline, {"a":1, a newline, "b":2}; the commas are
		// dropped, and commas inside string values split the text too.
		String jsonStringFormat="";
		for(String it : jsonString.split(",")) {
			jsonStringFormat += "\n"+it;
		}
		return jsonStringFormat;
	}

	/**
	 * Post a json string on the backend
	 */
	public void postData() {
		Log.log("Results: postData: posting data initiation");
		String jsonString = null;
		try {
			// If the build failed, index 0 is the empty string and is posted as is; posting errors
			// are logged and not rethrown.
			jsonString = getJsonTestResults()[0];
			CapUrlProvider.postProbeData(jsonString, mPushURL);
		} catch (Exception e) {
			Log.log("Results: postData: posting data ERROR");
			e.printStackTrace();
		}
	}

}
