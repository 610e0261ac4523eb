/*
 * Routes buddy-list, presence and call events to the activity that ActivityTracker reports as
 * current, calling the matching hook for that activity's base type. registerListeners adds this
 * object to the controller's listener under both listener interfaces, and onHangUp removes both
 * entries again. Each dispatch reads the current activity when the event arrives, so a null or
 * unrelated activity means the event is dropped. Avatar events remove entries from the shared
 * avatar cache held by BeamApp.
 */
package com.meldevo.avatar;

import android.app.Activity;

import com.meldevo.beam.ContactCardActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.VideoOfferActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CallEventHandler;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;
import oblafen.mmtel.MMtelSession;
import oblafen.presence.BuddyPresenceListener;
import oblafen.voicemail.Videocast;

public class UiEventListenerImpl implements CallEventHandler, BuddyListListener, BuddyPresenceListener {
	
	/**
	 * The casts choose which listener interface each of the two registrations is made under.
	 */
	@SuppressWarnings("deprecation")
	public void registerListeners(){
		OblafenController.getInstance().getListener().addListener((BuddyListListener)this);
		OblafenController.getInstance().getListener().addListener((BuddyPresenceListener)this);
	}
	
	
	/**
	 * Undoes both registrations made in registerListeners, one for each interface.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onHangUp() {
		OblafenController.getInstance().getListener().removeListener((BuddyListListener)this);
		OblafenController.getInstance().getListener().removeListener((BuddyPresenceListener)this);
	}

	@Override
	public void onAnswer() {
	}

	/**
	 * Shows the already-in-call text as a toast on the application context rather than on the
	 * current activity.
	 */
	@Override
	public void onMute() {
	    ActivityTracker.showToastMessage(ActivityTracker.getAppContext(),
	            ActivityTracker.getStringResource(R.string.ui_eventlistener_already_incall), false, true);
	}
	
	@Override
	public void onUnmute() {
	    // The refresh runs on the UI handler 500 ms later and reaches the activity only if it is a
	    // CompletionListener at that moment.
	    ActivityTracker.getUiHandler().postDelayed(new ActivityRefreshTask(), 500);
	}

	@Override
	public void onBuddiesChanged(Buddy[] newBuddies) {
        Log.log("UIEventListenerImpl: onBuddiesChanged");
		Activity currentActivity = ActivityTracker.getCurrentActivity();
		// The else-if chain checks OblafenActivity first, so an activity matching several types
		// gets only the first hook, and a null activity matches none.
		if(currentActivity instanceof OblafenActivity){
			((OblafenActivity)currentActivity).onBuddiesUpdated(newBuddies);
		} else if (currentActivity instanceof OblafenListActivity){
			((OblafenListActivity)currentActivity).onBuddiesUpdated(newBuddies);
		} else if (currentActivity instanceof OblafenFragmentActivity){
			((OblafenFragmentActivity)currentActivity).onBuddiesUpdated(newBuddies);
		}
	}

	@Override
	public void onBuddyListUpdated() {
		Activity currentActivity = ActivityTracker.getCurrentActivity();
		// Each base type has its own hook for a whole-list update: OblafenActivity refreshes its
		// data, while the list and fragment activities treat the update as the session being
		// ready.
		if(currentActivity instanceof OblafenActivity){
			((OblafenActivity)currentActivity).onDataRefresh();
		} else if (currentActivity instanceof OblafenListActivity){
			((OblafenListActivity)currentActivity).onSessionReady();
		} else if (currentActivity instanceof OblafenFragmentActivity){
			((OblafenFragmentActivity)currentActivity).onSessionReady();
		}
	}
	
	@Override
	public void onServiceCapsUpdated(boolean isMyBuddy, Uri buddyUri, int newCaps){
		Activity currentActivity = ActivityTracker.getCurrentActivity();
		if(currentActivity instanceof OblafenActivity){
			((OblafenActivity)currentActivity).onServiceCapsUpdated(isMyBuddy, buddyUri, newCaps);
		} else if (currentActivity instanceof OblafenListActivity){
			((OblafenListActivity)currentActivity).onServiceCapsUpdated(isMyBuddy, buddyUri, newCaps);
		} else if (currentActivity instanceof OblafenFragmentActivity){
			((OblafenFragmentActivity)currentActivity).onServiceCapsUpdated(isMyBuddy, buddyUri, newCaps);
		}
	}

	
	@Override
	public void onConfigurationChanged(){
		// Any exception from an activity hook is printed and swallowed, so it never reaches the
		// caller of this listener.
		try{
		Activity currentActivity = ActivityTracker.getCurrentActivity();
		// List and fragment activities are told the session closed, while an OblafenActivity only
		// refreshes its UI.
		if(currentActivity instanceof OblafenActivity){
			((OblafenActivity)currentActivity).onUiRefresh();
		} else if (currentActivity instanceof OblafenListActivity){
			((OblafenListActivity)currentActivity).onSessionClosed();
		}else if (currentActivity instanceof OblafenFragmentActivity){
			((OblafenFragmentActivity)currentActivity).onSessionClosed();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSessionChanged(MMtelSession session, int errorCode){
		Log.log("UIEventListenerImpl: onVideoOfferDialog called");
		// Launches the video offer screen with the session and error code, whatever activity is
		// current.
		VideoOfferActivity.launch(session, errorCode);
	}
	
	@Override
	public void onWatcherUpdate(Watcher[] watchers) {
		Activity currentActivity = ActivityTracker.getCurrentActivity();
		if (currentActivity instanceof OblafenActivity) {
			((OblafenActivity) currentActivity).onWatcherUpdate(watchers);
		} else if (currentActivity instanceof OblafenListActivity) {
			((OblafenListActivity) currentActivity).onWatchersUpdated(watchers);
		} else if (currentActivity instanceof OblafenFragmentActivity) {
			((OblafenFragmentActivity) currentActivity).onWatchersUpdated(watchers);
		}
	}
	@Override
	public void onAvatarUpdated(String avatarUri) {
		// Drops the cached avatar keyed by this uri; nothing is reloaded here.
		BeamApp.getAvatarCache().removeAvatar(avatarUri);
	}


	@Override
	public void onPollingContactsStatusChanged(int status) {
		// Events that arrive before the service is ready are ignored, and only HomeActivityPager
		// receives the polling status.
		if (BeamApp.isServiceReady()) {
			Activity currentActivity = ActivityTracker.getCurrentActivity();
			if (currentActivity != null
					&& currentActivity instanceof HomeActivityPager) {
				((HomeActivityPager) currentActivity)
						.onPollingStatusChanged(status);
			}
		}
	}
	
	@Override
	public void onDiscoverUserNetworkFinished(String uri, boolean success,
			boolean isMobile, String err) {
		Log.logToSinks("UIEventListenerImpl:" , " onDiscoverUserNetworkFinished: uri ", uri, " sucess: ", success, " ismobile ", isMobile);
		Activity currentActivity = ActivityTracker.getCurrentActivity();
		// A finishing activity is skipped; only a ContactCardActivity gets the result, including
		// the error text, which is left out of the log line.
		if (currentActivity != null && !(currentActivity.isFinishing())) {
			if (currentActivity instanceof ContactCardActivity) {
				((ContactCardActivity) currentActivity).updateContact(uri,
						success, isMobile, err);
			}
		}
	}
	
	/**
	 * These and the following empty callbacks are required by the implemented interfaces, so those
	 * events are ignored.
	 */
	@Override
	public void onXdmsOperationResult(int operationId, boolean succes) {
		
	}

	@Override
	public void onError(String msg) {
		
	}
	@Override
	public void onVideocastReady(String hint, oblafen.voicemail.Videocast vc) {
		
	}

	@Override
	public void onPerformAddressBookSync() {
    }

	@Override
	public void onSubmitSNContactList(boolean success) {
		
	}
	
	@Override
	public void onRequestSNContactListFailed() {
		
	}

	@Override
	public void onSNCmdResponse(int command, String commandId, String result) {
		
	}
	
	@Override
	public void onSNCmdFailure(int command, String commandId) {
		
	}

	@Override
	public void onSNContactList(BuddyList groups) {
		
	}
	
	@Override
	public void onSnsEvent(int action, int result, String info) {
		
	}

	@Override
	public void onGotPresenceFromHardstate() {
		// Removes this user's avatar from the cache by UID, then runs the same dispatch as
		// onBuddiesChanged with a one-element array holding only this user.
		Buddy me = OblafenController.getInstance().getMyself();
		BeamApp.getAvatarCache().removeAvatar(me.getUID());
		onBuddiesChanged(new Buddy[]{me});
	}
}
