/*
 * A preference screen that takes part in the app's screen lifecycle and implements ActivityHost
 * mostly with fixed answers. It records its name in a list shared by all instances, reports
 * creation and start to the application object, and keeps ActivityTracker pointing at the screen
 * in front. onStart must run before onResume, because onStart builds the Handler that onResume
 * registers again. onStop clears the tracker only while this screen still holds it. The resumed
 * and finishing flags carry the only per-instance state.
 */
package com.meldevo.portal.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;

import java.util.ArrayList;
import java.util.Iterator;

public class OblafenPreferenceActivity extends PreferenceActivity implements ActivityHost {

    /**
     * Names of live screens as given by toString, shared by every instance; onCreate adds one and
     * onDestroy removes one.
     */
    static private ArrayList<String> activityNames = new ArrayList<String>(10);

    static void registerActivity(Activity activity) {
        System.gc();
        String name = activity.toString();
        activityNames.add(name);
        logActivities();
    }

    static void unregisterActivity(Activity activity) {
        System.gc();
        String name = activity.toString();
        // List.remove(Object) drops only the first equal name, so a name added twice leaves one
        // copy behind.
        activityNames.remove(name);
        logActivities();
    }
    
    static void logActivities() {
        Log.log("Activities: ================== count=",activityNames.size());
        Iterator<String> nameIt = activityNames.iterator();
        while (nameIt.hasNext()) {
            String name = nameIt.next();
            Log.log("Activities: ",name);
        }        
        Log.log("Activities: ==================");
    }

    public OblafenServiceCallback getPortalApp() {
        // The application object must implement OblafenServiceCallback, or this cast throws
        // ClassCastException.
        return (OblafenServiceCallback)getApplicationContext();
    }


    /**
     * Set by finishImmediately and never cleared in this class, so subclasses can check it after
     * asking to finish.
     */
    protected boolean finishing;
    protected Handler handler;
    /**
     * True between onResume and onPause; isActivityResumed reports it.
     */
    protected boolean resumed;

    
    
    ///////////////////////////////////////////////////////
    //// Activity callbacks
    ///////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("Activity: onCreate: ", this);
        super.onCreate(savedInstanceState);
        
        registerActivity(this);      
        PhoneFormatter.disableDither(getWindow());
        getPortalApp().onActivityCreate(this);
    }
    
    
    @Override
    public void onDestroy() {
        Log.log("Activity: onDestroy: ", this);
        super.onDestroy();
        
        unregisterActivity(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        // When moving between screens, the next screen's onStart runs before this onStop and may
        // already hold the tracker slot; clearing it unconditionally would drop that screen.
        if (ActivityTracker.getCurrentActivity() == this) {
            ActivityTracker.setCurrentActivity(null, null);
        }
    }


    @Override
    public void onStart() {
    	// A new Handler on each start, bound to the thread that calls onStart, which for lifecycle
    	// callbacks is the main thread.
    	handler = new Handler();
        ActivityTracker.setCurrentActivity(this, handler);
        // Clears the controller's idle flag before the application is told of the start.
        OblafenController.getInstance().setIdle(false);
        getPortalApp().onActivityStart(this);
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Registers again with the Handler made in onStart, so the slot points here even if
        // another screen changed it after onStart.
        ActivityTracker.setCurrentActivity(this, handler);
        // A subclass that also implements CompletionListener gets onComplete on every resume, not
        // only the first.
        if (this instanceof CompletionListener) {
            ((CompletionListener)this).onComplete();
        }
    }


    @Override
    public void onPause() {
        // Cleared before super.onPause, so isActivityResumed already reports false for the rest of
        // the pause.
        resumed = false;
        super.onPause();
        ActivityTracker.checkKeyguardRestriction(this);
    }


    @Override
    protected void finalize() throws Throwable {
        Log.log("OblafenActivity: ================ FINALIZE ============== ",this);
        super.finalize();
    }


    ///// Hard key events
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;  // don't send to parent
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;  // don't send to parent
        }
        return super.onKeyUp(keyCode, event);
    }

    ///////////////////////////////////////////////////////
    //// ActivityHost
    ///////////////////////////////////////////////////////

    @Override
    public void showError(final int errorCode, final String message) {
    }


    @Override
    public void finishImmediately() {
        Log.log("OblafenActivity: finishImmediately: ", this.getClass().getName());
        // Set before finish() so code that runs while the screen finishes can already see it.
        finishing = true;
        finish();
    }


    @Override
    public boolean isActivityResumed() {
        return resumed;
    }


    @Override
    public Context getContext() {
        return this;
    }

    
    @Override
    public int getLayoutId() {
        return 0;
    }
    
    
    @Override
    public boolean isLoading() {
        return false;
    }
    
    
    @Override
    public void onReady() {
        
    }
    
    
    @Override
    public void onRefresh() {
        
    }


    @Override
    public boolean isBusy() {
        return false;
    }
}
