/*
 * Background worker that reads a contact's phone numbers, asks the ACS which of them are
 * RCS-capable, and updates that contact's rows in the RCS database. It needs the manager's
 * database to exist before start, which discoverRcsWithContact ensures. After a reported write it
 * empties the manager's and buddy list's cached lookups, sets status, and posts a
 * DiscoverRcsPostRunnable to the main thread to refresh the UI.
 */
package com.meldevo.beam.acs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;

class DiscoverRcsWithContactThread extends Thread {
	
	final RcsContactManager rcsManager;
	private Context context;
	private Contact contact;
	private Handler handler;
	private ArrayList<String> phoneNumbers = new ArrayList<String>();
	private ArrayList<String> acsPhoneNumbers = null;
	/**
	 * Read by DiscoverRcsPostRunnable; starts as "Sync" and ends as "Done" when a database write
	 * reported success, otherwise "Error".
	 */
	String status;
	
	public DiscoverRcsWithContactThread(RcsContactManager rcsManager,
			Context context, Contact contact) {
		super();
		this.rcsManager=rcsManager;
		this.context = context;
		this.contact = contact;
		// Bound to the main looper so the result runnable runs on the UI thread whichever thread
		// created this object.
		handler = new Handler(Looper.getMainLooper());
		status="Sync";
	}





	@Override
	public void run() {
		Log.logToSinks("RCSContactManager", ": DiscoverRCSWithContactThread: doInBackground");
		List<Uri> result= ContactHelper.getBuddyUris(context.getContentResolver(), contact);
		
		for (Uri phoneUri : result) {
			phoneNumbers.add(phoneUri.getUsername());
		}
		boolean insert=false;
		
		// A contact with no phone numbers cannot be RCS, so its stored RCS rows are deleted
		// without contacting the ACS.
		if(phoneNumbers.size() ==0){
			try {
				insert=rcsManager.database.deleteRcsContact(contact.contactId);
				Log.logToSinks("RCSContactManager", ": DiscoverRCSWithContactThread: doInBackground: no phonenumber" +
						" in contact try to delete: result=",insert);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			Log.logToSinks("RCSContactManager", ": DiscoverRCSWithContactThread: doInBackground: phoneNumbers.size=",phoneNumbers.size());

			try {
				// Blocks this thread until every batched request has returned; a null result means
				// the batching itself failed, and the contact's rows are then left untouched.
				acsPhoneNumbers = rcsManager.queryAcsForRcsNumbers(context,phoneNumbers);
				if(acsPhoneNumbers != null){
					try {
						if(acsPhoneNumbers.size() ==0){
							//CASE: no RCS user in contact
							insert=rcsManager.database.deleteRcsContact(contact.contactId);
							Log.logToSinks("RCSContactManager", ": DiscoverRCSWithContactThread: doInBackground: deleteRcsContact result=",insert);
						} else {
							// Stores the ACS answer for this contact; the numbers were already
							// stripped of "+" and cut to their last 9 characters by the manager.
							insert=rcsManager.database.updateRcsContacts(contact.contactId, acsPhoneNumbers);
							Log.logToSinks("RCSContactManager", ": DiscoverRCSWithContactThread: doInBackground: updateRCSContacts: result=",insert);
						}					

						
					} catch (Exception e) {
						Log.logToSinks("RCSContactManager", ": onResponse: error during DB insertion");
					}
				} else {
					Log.logToSinks("RCSContactManager", ": DiscoverRCSWithContactThread: doInBackground: acsPhoneNumbers = null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 

		}
		
		
		

		// Caches are cleared only after a reported change so the next isRcsContact call rereads
		// the database; a false result from any branch, including a caught exception, ends as
		// "Error".
		if(insert){
			rcsManager.clearAcsBulkCache();
			if(rcsManager.buddyList!=null){
				rcsManager.buddyList.clearACSBulkCache();
			}
			status="Done";	        	
		} else {
			status="Error";
		}        
		handler.post(new DiscoverRcsPostRunnable(this));
	}

	


}
