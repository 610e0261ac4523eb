/*
 * Runs on the main thread after a background RCS discovery finishes, logging the outcome and, only
 * when the discovery status is "Done", asking the screen in front to redraw its contact data. The
 * discovery thread posts it through a main-looper handler, so these UI calls happen on the UI
 * thread.
 */
package com.meldevo.beam.acs;

import android.app.Activity;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;

class DiscoverRcsPostRunnable implements Runnable {
	final DiscoverRcsWithContactThread contactThread;
	
	
	
	DiscoverRcsPostRunnable(DiscoverRcsWithContactThread contactThread) {
		super();
		this.contactThread=contactThread;
	}

	@Override
	public void run() {
		Log.logToSinks("RCSContactManager", ": DiscoverRCSWithContactThread: onPostExecute: ",contactThread.status);
		if("Done".equals(contactThread.status)){
				// Reports full success only when no ACS batch was left unanswered, since
				// pendingRequests stays raised for each failed batch even though the database
				// write succeeded.
				Log.logToSinks("RCSContactManager", ": DiscoverRCSWithContactThread: onPostExecute: success of all http requests=",
						(contactThread.rcsManager.pendingRequests ==0));
				Activity currentActivity=ActivityTracker.getCurrentActivity();
				// A finishing activity is skipped so no refresh is attempted on a screen being
				// torn down; other activity types get no refresh.
				if(currentActivity != null && !currentActivity.isFinishing() && currentActivity instanceof HomeActivityPager){
					((HomeActivityPager)currentActivity).refreshCurrentFragment();
				} else if(currentActivity != null && !currentActivity.isFinishing() && currentActivity instanceof ChatActivity){			
					((ChatActivity)currentActivity).refreshContactCard();
				}
		}
	}


}
