/*
 * Base activity for screens that host fragments, with the same lifecycle bookkeeping as
 * OblafenActivity but its own static list of live instances. onStart and onResume make this
 * activity the tracked current one, and onStop clears the tracker only if it is still current.
 * onResume also sets PhoneStateListenerImpl.forceOverlay, which onPause clears. onResume also
 * reads a stored preference and, when it is true, clears it and shows a registration alert.
 * Fragments are added over the window's content view and pushed on the back stack, and the lookup
 * helpers compare the class name of the fragment found in that container.
 */
package com.meldevo.portal.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.meldevo.beam.app.PhoneStateListenerImpl;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;

public class OblafenFragmentActivity extends AppCompatActivity implements ActivityHost {

	/**
	 * Separate from OblafenActivity's list; fragment activities are tracked only here.
	 */
	private static ArrayList<String> activityStack = new ArrayList<String>( 10);
	private long startTimeMillis;
	public Handler uiHandler;
	
	protected boolean finishing;

	protected boolean resumed;
	
	
	/**
	 * Records the activity's toString text. Entries are kept in creation order and removed in
	 * unregisterActivity by equal text.
	 */
	static void registerActivity(Activity activity) 
	{
	    System.gc();
		String sig = activity.toString();
	    OblafenFragmentActivity.activityStack.add(sig);
	    
	    OblafenFragmentActivity.logActivityStack();
	}
	
	static void unregisterActivity(Activity activity)
	{
	    System.gc();
	       
		String sig = activity.toString();
	    OblafenFragmentActivity.activityStack.remove(sig);
	    
	    OblafenFragmentActivity.logActivityStack();
	}
	
	static void logActivityStack() 
	{
		Log.log("Activities: ================== count=",Integer.valueOf(OblafenFragmentActivity.activityStack.size()));
		for( String a : OblafenFragmentActivity.activityStack)
			Log.log("Activities: ", a);
		Log.log("Activities: ==================");
	}


	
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

		// The start time is recorded before super.onCreate, so the [PERF] deltas logged in onStart
		// and onResume are measured from creation.
		this.startTimeMillis = System.currentTimeMillis();
		super.onCreate(savedInstanceState);

        ThemeWrapper.setActivityTheme(this, this.getWindowType());

		OblafenFragmentActivity.registerActivity(this);
		PhoneFormatter.disableDither(getWindow());
    	
		this.getOblafenApp().onActivityCreate(this);
		
	}
	
	@Override
	public void onDestroy()
	{
    	Log.log("Activity: onDestroy: ", this);

		super.onDestroy();

		OblafenFragmentActivity.unregisterActivity(this);
	}

	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Logs both objects so the log shows whether another activity has already taken the
		// current slot.
		Log.log("OblafenFragmentActivity: onStop: currentActivity=", ActivityTracker.getCurrentActivity(), " this=",this);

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
		// The log tag says OblafenActivity although this is the fragment activity.
		Log.logToSinks("OblafenActivity: onStart: [PERF] delta=", (System.currentTimeMillis()-startTimeMillis));
		// A new Handler is made on every start, on the thread that calls onStart. onResume passes
		// this same Handler to the tracker.
		this.uiHandler = new Handler();
		
		ActivityTracker.setCurrentActivity( this, this.uiHandler);
		OblafenController.getInstance().setIdle(false);
		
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
		
		// The current activity is set again because onStop clears it and a restart passes through
		// onStart before this point.
		ActivityTracker.setCurrentActivity(this, this.uiHandler);
		
		if (this instanceof CompletionListener) {
			((CompletionListener)this).onComplete();
		}
		// Set on each resume and cleared in onPause, so the flag is true only while a fragment
		// activity is in the foreground.
		PhoneStateListenerImpl.forceOverlay = true;
		try {
			// The flag is read with a default of false. It is cleared before the dialog is built,
			// so the alert appears on one resume only, even if showing it fails.
			boolean showRegFailedPopup = PreferencesController.getBooleanPreference(ActivityTracker.getAppContext(), "SHOW_REG_INFO_POP_UP_ON_RESUME", false);
			if(showRegFailedPopup) {
				Log.log("OblafenActivity: onResume: show reginfo popup");
				// Clear the preference.
				PreferencesController.setPreference(ActivityTracker.getAppContext(), "SHOW_REG_INFO_POP_UP_ON_RESUME", false);
				// The dialog is attached to the tracker's current activity, which the call above
				// has just set to this activity. The last argument is false.
				ActivityTracker.showAlertDialog(
						ActivityTracker.getCurrentActivity(),
						getString(R.string.reginfo_user_kicked_title),
						getString(R.string.reginfo_user_kicked_desc), false);
			}
		} catch (Exception e) {
			// A failure while reading or writing the preference, or while showing the dialog, is
			// printed and does not interrupt the resume.
			e.printStackTrace();
		}
	}


	/** 
	 * Called when the activity loses focus.
	 */
	@Override
	public void onPause()
	{
		this.resumed = false;
		super.onPause();
		ActivityTracker.checkKeyguardRestriction(this);
		// The overlay flag is cleared after the keyguard check, which runs while the activity is
		// still in its paused state.
		PhoneStateListenerImpl.forceOverlay = false;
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
			
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void finishImmediately() {
		Log.log("OblafenActivity: finishImmediately: ", this.getClass().getName());		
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
	


	@Override
	public void onRefresh() {
	}

	public void onServiceCapsUpdated(boolean xms, Uri myUri,
			int phoneStatus) {}
	
	public void onBuddiesUpdated(Buddy[] updates) {}

	public void onWatchersUpdated(Watcher[] updates) {}
	
	/**
	 * If a visible fragment of the same class is already in the content container, nothing is
	 * added. A second call with the same class therefore does not stack a duplicate.
	 */
	public void showFragment(Fragment fragment, int enterAnimId, int exitAnimId) {
		
		if (this.isSameFragmentShown(fragment))
			return;
		
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		
		// Custom animations are used only when both ids are positive; passing 0 for either one
		// skips them. The same pair also serves as the pop enter and pop exit animations.
		if (enterAnimId > 0 && exitAnimId > 0)
			transaction.setCustomAnimations(enterAnimId, exitAnimId, enterAnimId, exitAnimId);
		
		// The fragment is added rather than replacing the current one, so earlier fragments stay
		// in the container underneath it.
		transaction.add(
				this.getWindow().getDecorView().findViewById(android.R.id.content).getId(),
				fragment);
		
		// The back stack entry is named after the fragment's class, so pressing back removes this
		// fragment.
		transaction.addToBackStack(fragment.getClass().getName());
		// Allowing state loss means the commit works even after the activity has saved its state,
		// but the change is then not part of the saved state.
		transaction.commitAllowingStateLoss();
	}
	
	public boolean isFragmentShown(String className) {
		
		// Looks up the fragment the manager finds for the window's content container. If that
		// container holds no fragment, the result is false.
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(
				this.getWindow().getDecorView().findViewById(android.R.id.content).getId());
		
		if (fragment == null)
			return false;
		
		String name = fragment.getClass().getName();
		
		// Requires an exact match on the fully qualified class name, such as
		// com.example.HomeFragment, and the fragment must also be visible.
		return name.equals(className) && fragment.isVisible();
	}
	
	public boolean isSameFragmentShown(Fragment _fragment) {
		
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(
				this.getWindow().getDecorView().findViewById(android.R.id.content).getId());
		
		if (fragment == null)
			return false;
		
		String name = fragment.getClass().getName();
		
		// Fragments are compared by class name only, so two different instances of the same class
		// count as the same.
		return name.equals(_fragment.getClass().getName()) && fragment.isVisible();
	}
	
	public Fragment getCurrentFragment() {
		
		// The result can be null if no fragment has been added to the content container.
		return this.getSupportFragmentManager().findFragmentById(
				this.getWindow().getDecorView().findViewById(android.R.id.content).getId());
	}
	
	public void onSessionReady() {}

	public void onSessionClosed() {}

	public boolean hasFragment(String className) {
		// Same check as isFragmentShown: the class name must match and the fragment must be
		// visible.
		return isFragmentShown(className);
	}

	// set by a subclass while its screen transition runs
	protected boolean transitioning;

	public boolean isTransitioning() {
		// Returns whatever a subclass has set; this class never sets it.
		return transitioning;
	}

	public boolean isSwipeEnabled() {
		return false;
	}
}
