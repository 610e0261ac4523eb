/*
 * Base activity that does the lifecycle bookkeeping shared by the app's screens. A static list
 * holds the toString text of each activity between onCreate and onDestroy, so indexOfActivity can
 * find a screen by part of that text. onStart and onResume make this activity the tracked current
 * one, together with a Handler created in onStart, and onStop clears the tracker only if this
 * activity is still current. Creation and start are also reported to the application through
 * OblafenServiceCallback. The ActivityHost methods have empty or fixed default results that
 * subclasses override.
 */
package com.meldevo.portal.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

/**
 * Common base class for the application's activities.
 */
public class OblafenActivity extends AppCompatActivity implements ActivityHost {

	/**
	 * Static, so every instance and OblafenListActivity share it. Entries are toString values kept
	 * in creation order.
	 */
	private static ArrayList<String> activityStack = new ArrayList<String>( 10);
	private long startTimeMillis;
	public Handler uiHandler;
	
	protected boolean finishing;

	protected boolean resumed;
	
	
	/**
	 * Matches by substring, not exact text. For example, "Main" matches both an entry for
	 * MainActivity and one for MainActivityB, and the first in list order is returned. The result
	 * is -1 when nothing matches.
	 */
	public static int indexOfActivity(String activity) {
		OblafenActivity.logActivityStack();
		int num = 0;
		for(String act : activityStack) {
			if(act.indexOf(activity)>-1)
				return num;
			num++;
		}
		return -1;
	}


	static void registerActivity(Activity activity) 
	{
	    System.gc();
		String sig = activity.toString();
	    OblafenActivity.activityStack.add(sig);
	    
	    OblafenActivity.logActivityStack();
	}
	
	public static void unregisterActivity(Activity activity)
	{
	    System.gc();
	       
		String sig = activity.toString();
	    // String remove deletes only the first equal entry, so if there are duplicate signatures
	    // each call removes one.
	    OblafenActivity.activityStack.remove(sig);
	    
	    OblafenActivity.logActivityStack();
	}
	
	static void logActivityStack() 
	{
		Log.log("Activities: ================== count=",Integer.valueOf(OblafenActivity.activityStack.size()));
		for( String a : OblafenActivity.activityStack)
			Log.log("Activities: ", a);
		Log.log("Activities: ==================");
	}


	
	/**
	 * Returns the application context as the service callback.
	 */
	public OblafenServiceCallback getOblafenApp()
	{
		// Throws ClassCastException if the application does not implement OblafenServiceCallback.
		return (OblafenServiceCallback) getApplicationContext();
	}
	
	/**
	 * Initializes window setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	Log.log("Activity: onCreate: ", this);

		// The start time is recorded before super.onCreate, so the [PERF] deltas logged in onStart
		// and onResume are measured from creation.
		this.startTimeMillis = System.currentTimeMillis();
		super.onCreate(savedInstanceState);

        // The theme comes from getWindowType, which subclasses can override to choose a different
        // window type.
        ThemeWrapper.setActivityTheme(this, this.getWindowType());

		OblafenActivity.registerActivity(this);
		PhoneFormatter.disableDither(getWindow());
    	
		this.getOblafenApp().onActivityCreate(this);
		
	}
	
	@Override
	public void onDestroy()
	{
    	Log.log("Activity: onDestroy: ", this);

		super.onDestroy();

		OblafenActivity.unregisterActivity(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Don't clear the current activity if we have been displaced by another activity.
		if (ActivityTracker.getCurrentActivity()==this) {
			ActivityTracker.setCurrentActivity(null, null);
		}
	}

	/**
	 * Sets the page as current.
	 */
	@Override
	public void onStart()
	{
		Log.logToSinks("OblafenActivity: onStart: [PERF] delta=", (System.currentTimeMillis()-startTimeMillis));
		// A new Handler is made on every start, on the thread that calls onStart. onResume passes
		// this same Handler to the tracker.
		this.uiHandler = new Handler();

		
		ActivityTracker.setCurrentActivity( this, this.uiHandler);
		OblafenController.getInstance().setIdle(false);
		
		// The application is notified before super.onStart runs.
		this.getOblafenApp().onActivityStart(this);
		
		super.onStart();
	}

	/**
	 * Marks the activity as resumed and as the current activity.
	 */
	@Override
	public void onResume()
	{
		Log.logToSinks("OblafenActivity: onResume: [PERF] delta=", (System.currentTimeMillis()-startTimeMillis));
		super.onResume();
		
		this.resumed = true;
		
		// The current activity is set again here because onStop clears it, and a stop followed by
		// a restart passes through onStart and onResume.
		ActivityTracker.setCurrentActivity(this, this.uiHandler);
	
		UiCommons.clearNotifications(this);
		
		// A subclass that implements CompletionListener gets onComplete on every resume, not only
		// the first.
		if (this instanceof CompletionListener) {
			((CompletionListener)this).onComplete();
		}
		
	}


	/** 
	 * Called when the activity loses focus.
	 */
	@Override
	public void onPause()
	{
		// The flag is cleared before super.onPause, so isActivityResumed returns false during the
		// rest of the pause.
		this.resumed = false;
		super.onPause();
		ActivityTracker.checkKeyguardRestriction(this);
	}


	@Override
	protected void finalize() throws Throwable {
		Log.log("OblafenActivity: ================ FINALIZE ============== ", this);
		super.finalize();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Search key presses are consumed on both key down and key up, so they never reach the
		// default handling.
		if ( keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if ( keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
			
		// An exception from the default key-up handling is printed and the key is reported as not
		// handled.
		try {
			return super.onKeyUp(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	public boolean isHistoryEntryFlagged(HistoryEntry entry) {
		// An entry counts as flagged when its visible field is set.
		return entry.visible;
	}
	
	/**
	 * Marks the activity as finishing and then finishes it.
	 */
	@Override
	public void finishImmediately() {
		Log.log("OblafenActivity: finishImmediately: ", this.getClass().getName());		
		// finishing is only set here; it is not read anywhere in this class.
		this.finishing = true;
		this.finish();
	}
	
	@Override
	public boolean isActivityResumed() {
		return resumed;
	}
	/*
	 * ActivityHost implementation.
	 */
	
	public void onBuddiesUpdated(Buddy[] updates) {}
	
	@Override
	public boolean isBlocking() {
		return false;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onHostNotify() {}

	@Override
	public void onEvent( int eventType, String data) {}

	
	public WindowType getWindowType() {
		return WindowType.GENERIC;
	}
	
	@Override
	public int getHostType() {
		return 0;
	}


	/**
	 * Override this to support soft keys.
	 * 
	 * @return false
	 */
	@Override
	public boolean supportsSoftKeys() {
		return false;
	}
	

	/**
	 * Override this to process UI refresh updates
	 */
	public void onUiRefresh() {
		
	}
	
	@Override
	public void onRefresh() {
	}


	public void onDataRefresh() {
		
	}
	
	public void onWatcherUpdate(Watcher[] updates) {}


	public void onServiceCapsUpdated(boolean xms, Uri myUri,
			int phoneStatus) {}



}
