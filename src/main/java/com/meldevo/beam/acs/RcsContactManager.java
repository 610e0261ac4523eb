/*
 * Keeps track of which address-book contacts can use RCS, as decided by a remote ACS endpoint, and
 * answers lookups for the rest of the app. discoverRcsWithContact checks the "Options.UseACS"
 * setting, creates the database helper and starts a DiscoverRcsWithContactThread, which calls back
 * into queryAcsForRcsNumbers and the database. isRcsContact reads contact ids or normalized
 * numbers from the database once and keeps them in fields until clearAcsBulkCache drops them. The
 * single instance is used from both the UI thread and discovery threads.
 */
package com.meldevo.beam.acs;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.buddylist.BuddyListManager;

import org.json.JSONArray;

public class RcsContactManager {
	private static RcsContactManager instance = null;
	private final String tag = "RCSContactManager";
	/**
	 * Cached copy of the database's RCS contact ids; null means not loaded yet or invalidated.
	 */
	public ArrayList<Long> contactIds;
	private boolean queryInProgress = false;
	/**
	 * Cached normalized numbers from the database, following the same null rule as contactIds.
	 */
	public ArrayList<String> numbers;
	RcsContactDatabaseHelper database;
	BuddyListManager buddyList;
	
	/**
	   * Singleton constructor of the RCS contact manager.
	   */
	  protected RcsContactManager() {
		  // Without an initialized client the buddy list stays null, and its cache is then skipped
		  // when discovery completes.
		  if(OblafenController.getOblafenClient() != null){
			  buddyList=OblafenController.getInstance().getBuddyList();
		  }
	  }
	  
	  
	  /**
	   * Singleton pattern to get the RCS contact manager instance
	   * @return instance of the RCS contact manager
	   */
	  public static RcsContactManager getInstance() {
	    if (instance == null) {
	      instance = new RcsContactManager();
	    }
	    return instance;
	  }	
	 
  
	public void discoverRcsWithContact(Context context, Contact contact) {	
		// Ids of zero or below are treated like a missing contact and nothing is queried.
		if(contact == null || contact.contactId <= 0){
			Log.logToSinks(tag, ": discoverRcsWithContact: contact is null");
			return;
		}
		Log.logToSinks(tag, ": discoverRcsWithContact: contactId=",contact.contactId);
		OblafenClient client= OblafenController.getOblafenClient();
		if(client != null){
			String option= client.getConfig("Options.UseACS");
			// Only the exact value "1" enables ACS; a missing or different value leaves discovery
			// off.
			boolean isACSOptionsEnabled= "1".equals(option);
			Log.logToSinks(tag, ": discoverRcsWithContact: isACSOptionsEnabled=",isACSOptionsEnabled);
		
				//Querying the ACS only if "Options.UseACS=1"
				if(isACSOptionsEnabled) {
					// The discovery thread writes through this helper, so it must exist before the
					// thread starts.
					if(database == null){
						database= new RcsContactDatabaseHelper(context);
					}				
					new DiscoverRcsWithContactThread(this, context,contact).start();
				}
			
		}
	}
	
	/** ACS requests started but not answered successfully */
	int pendingRequests=0;
	
	/**
	 * Sends the numbers to the ACS in batches of 100 and collects the numbers it returns. Each
	 * request is awaited with future.get(), so this must run off the main thread, where Volley
	 * delivers responses. For 250 numbers the loop posts [0,100), [100,200) and [200,250). A
	 * failed batch is logged and skipped; only an error outside a batch returns null.
	 */
	ArrayList<String> queryAcsForRcsNumbers(Context cx,ArrayList<String> list) {
		
		ArrayList<String> acsPhoneNumbers = new ArrayList<String>();
		RequestQueue requestQueue = null;
		try{			
			// A fresh queue per call; the finally block stops it so its dispatcher threads do not
			// outlive the query.
			requestQueue = Volley.newRequestQueue(cx);
			int phoneNumbersTotalCount=list.size();
			Log.logToSinks(tag, ": queryACSForRCSNumber: phoneNumbers.size=",phoneNumbersTotalCount);
			int i=0;
			int listPart=100;
			boolean keepGoing=true;
			int startIdx=0;
			int endIdx=0;
			
			while(keepGoing) {
				int diff=i+listPart;
				// When the next step would pass the end, the last batch takes the remainder and
				// the loop ends.
				if(diff<=phoneNumbersTotalCount) {
					i=diff;
				} else {
					i=phoneNumbersTotalCount;
					keepGoing=false;
				}
				Log.logToSinks(tag, ": queryACSForRCSNumber: iteration.i=",i," keepGoing=",keepGoing);
				endIdx=i;
				List<String> currentSubList = list.subList(startIdx, endIdx);
				JSONArray jsonArray = new JSONArray(currentSubList);
				RequestFuture<JSONArray> future = RequestFuture.newFuture();


				JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST,  "https://autoconfiguration.carrier.example:8443/api.php", jsonArray, future, future);
				requestQueue.add(request);
				JSONArray jsonArrayReponse =null;
				try {
					// Raised before waiting and lowered only after a full response, so each batch
					// that throws leaves it one higher.
					pendingRequests++;
					jsonArrayReponse = future.get();
					Log.logToSinks(tag, ": queryACSForRCSNumber: response=",jsonArrayReponse);
					if (jsonArrayReponse != null) {
						Log.logToSinks(tag, ": queryACSForRCSNumber: http response jsonArray.size=",jsonArrayReponse.length());
						
						for (int j = 0; j < jsonArrayReponse.length(); j++) {
							acsPhoneNumbers.add(jsonArrayReponse.getString(j));						
						}
					}
					Log.logToSinks(tag, ": queryACSForRCSNumber: acsPhoneNumbers.size()=",acsPhoneNumbers.size());
					pendingRequests--;
				} catch (Exception e1) {
					e1.printStackTrace();
					Log.logToSinks(tag, ": DiscoverRCSContactsTask: doInBackground: error during query to ACS");
				} 

				startIdx=endIdx;
			}// end while
		} catch(Exception e){
			e.printStackTrace();
			return null;
		} finally {
			if(requestQueue != null){
				requestQueue.stop();
			}
		}		

		//remove + and only keep last 9 numbers
		reformatAcsPhoneNumbers(acsPhoneNumbers);
		return acsPhoneNumbers;

	}
	
	/**
	 * Normalizes in place so results match isRcsContact's lookup: "+" signs are removed and only
	 * the last 9 characters kept, so "+4412345678901" becomes "345678901". Null or empty entries
	 * are left as they are.
	 */
	private void reformatAcsPhoneNumbers(ArrayList<String> acsPhoneNumbers){
		Log.logToSinks(tag, ": reformatAcsPhoneNumberList: acsPhoneNumbers.size=",acsPhoneNumbers.size());
		int size=acsPhoneNumbers.size();
		for (int i = 0; i < size; i++) {
			String phoneNumber= acsPhoneNumbers.get(i);
			if(!TextUtils.isEmpty(phoneNumber)){				
				phoneNumber=phoneNumber.replace("+", "");
				if(phoneNumber.length() >9){
					phoneNumber=phoneNumber.substring(phoneNumber.length() -9);
				}
				acsPhoneNumbers.set(i, phoneNumber);
			}
		}	
	}
	
	
	/**
	   * Returns the ids of contacts previously found as RCS by the ACS
	   * @param context
	   * @return	list of RCS contact ids
	   */
	  public ArrayList<Long> getAllRcsContactIds(Context context) {
		  if(context == null){
			  Log.logToSinks(tag, ": getAllRCSContactId: context=null");
			  return null;
		  }
		  if(database == null){
		  	database= new RcsContactDatabaseHelper(context);
		  }
		  // Loaded from the database once and reused until clearAcsBulkCache resets the field.
		  if(contactIds == null) { 
			  contactIds= database.getAllRcsContactIds();
		  } 
			 
		  return contactIds;
	  }	  

	  /**
		   * Returns the phone numbers previously returned from ACS
		   * @param context
		   * @return	list of existing phone numbers
		   */
	  public ArrayList<String> getAllRcsContactNumbers(Context context) {
		  if(context == null){
			  Log.logToSinks(tag, ": getAllRCSContactNumber: context=null");
			  return null;
		  }
		  if(database == null){
			  database= new RcsContactDatabaseHelper(context);
		  }	  
		 
		  if(numbers == null) { 
			  numbers= database.getAllRcsContactNumbers();
		  }

		  
		  return numbers;
	  }	  
	  
	  /**
	   * Matches by contact id when the uri carries one, otherwise by its username normalized like
	   * the stored ACS numbers, so "+441234567890" and "441234567890" both compare as "234567890".
	   * An empty username yields false.
	   */
	  public boolean isRcsContact(Context context, Uri uriToCheck){
		  boolean result=false;
		  if(uriToCheck == null){
			  return false;
		  } 
		  
		  if(uriToCheck.contactId <= 0){
			  //CASE: no contact id, match by phone number
			  ArrayList<String> acsNumbers=getAllRcsContactNumbers(context);
			  String phoneNumber=uriToCheck.getUsername();
			  if(!TextUtils.isEmpty(phoneNumber)){				
				  phoneNumber=phoneNumber.replace("+", "");
				  if(phoneNumber.length() >9){
					  phoneNumber=phoneNumber.substring(phoneNumber.length() -9);
				  }
				  result= acsNumbers.contains(phoneNumber);
			  }
			  
		  } else {
			  //CASE: match by contact id
			  ArrayList<Long> acsContactIds = getAllRcsContactIds(context);
			  result= acsContactIds.contains(uriToCheck.contactId); 
		  }		  
		  return result;
	  }
	  
		/**
		 * Called after a successful discovery write so the next lookup reloads from the database.
		 */
		public void clearAcsBulkCache() {
			Log.logToSinks(tag,": clearACSBulkCache");
			contactIds=null;
			numbers=null;
		}
	
	
}
