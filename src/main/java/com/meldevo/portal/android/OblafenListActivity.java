package com.meldevo.portal.android;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

/**
 * Common base class for the application's list activities.
 */
public class OblafenListActivity extends ListActivity implements ActivityHost {

	public Handler uiHandler;
	
	protected boolean finishing;
	private boolean resumed = false;
	
	/**
	 * Returns the application context as the service callback.
	 */
	public OblafenServiceCallback getOblafenApp()
	{
		return (OblafenServiceCallback) getApplicationContext();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	Log.log("Activity: onCreate: ", this);
    	
		super.onCreate(savedInstanceState);

        ThemeWrapper.setActivityTheme(this, this.getWindowType());

        // Registers in OblafenActivity's shared list so list activities show up in indexOfActivity.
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

	
	/**
	 * Sets the page as current.
	 */
	@Override
	public void onStart()
	{
		this.uiHandler = new Handler();
		
		ActivityTracker.setCurrentActivity( this, this.uiHandler);
		OblafenController.getInstance().setIdle(false);
		
		// An activity that called finishImmediately does not report start to the application.
		if (!finishing)
			this.getOblafenApp().onActivityStart(this);
		
		super.onStart();
	}

	@Override
	protected void finalize() throws Throwable {
		Log.log("OblafenActivity: ================ FINALIZE ============== ", this);
		super.finalize();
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
	 * Marks the activity as resumed and as the current activity.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		this.resumed = true;
		
		ActivityTracker.setCurrentActivity(this, this.uiHandler);
		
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
		// Unlike the other base classes, resumed is cleared after super.onPause returns.
		super.onPause();
		
		this.resumed = false;
		
		ActivityTracker.checkKeyguardRestriction(this);
	}


	public boolean isHistoryEntryFlagged(HistoryEntry entry) {
		return entry.visible;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if ( keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if ( keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
			
		return super.onKeyUp(keyCode, event);
	}
	
	
	/**
	 * Marks the activity as finishing, so that onStart skips the application callback, and then finishes it.
	 */
	@Override
	public void finishImmediately() {
		this.finishing = true;
		this.finish();
	}
	
	@Override
	public boolean isActivityResumed() {
		return resumed;
	}

	public WindowType getWindowType() {
		return WindowType.GENERIC;
	}
	
	/*
	 * ActivityHost implementation.
	 */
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


	/**
	 * Override this to support soft keys.
	 * 
	 * @return false
	 */
	@Override
	public boolean supportsSoftKeys() {
		return false;
	}
	

	@Override
	public void onRefresh() {
	}
	
	public void onWatchersUpdated(Watcher[] updates) {}

	public void onServiceCapsUpdated(boolean xms, Uri myUri,
			int phoneStatus) {}

	public void onBuddiesUpdated(Buddy[] updates) {}

	public void onSessionReady() {}

	@Override
	public int getHostType() {
		return 0;
	}

	public void onSessionClosed() {}

}
