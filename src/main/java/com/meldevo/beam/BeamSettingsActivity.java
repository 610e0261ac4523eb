/*
 * Hosts the settings preferences fragment and keeps it wired to a bound settings service only
 * while the activity is started. onCreate applies the settings theme and creates a
 * ChatSettingsHelper. Each onStart binds the service, installs a new SettingsFragment built from
 * the preferences XML and registers it with that helper; onStop undoes the registration and the
 * binding. onResume asks the current fragment to refresh the values it shows.
 */
package com.meldevo.beam;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.oblafen.service.OblafenService;
import com.oblafen.service.settings.OblafenSettingsBinder;
import com.meldevo.portal.android.OblafenPreferenceActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.Iterator;
import java.util.List;

/**
 * Settings screen that hosts the preferences fragment and binds to the
 * settings service while started.
 */
public class BeamSettingsActivity extends OblafenPreferenceActivity {

	final Handler handler = new Handler();
	/**
	 * Non-null only between bindMonitoringService and unbindMonitoringService; the null check
	 * there keeps a second unbind from reaching unbindService.
	 */
	private ServiceConnection monitorConnection;
	ChatSettingsHelper settingsCoordinator;
    OblafenSettingsBinder settingsService;

	SettingsFragment settingsFragment;
	String rcsValue = null;
	boolean initialized = false;

	public static void start(Context context, boolean clear) {
        Intent intent = new Intent(context, BeamSettingsActivity.class);
        if (clear) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
		    // The theme is set before super.onCreate so that the window and its views are created
		    // with it.
		    setTheme(R.style.SettingsTheme);			 
		    // Takes the current value of settingsService here, and the same helper is handed to
		    // every fragment created in onStart.
		    settingsCoordinator = new ChatSettingsHelper(this, settingsService);			
            super.onCreate(savedInstanceState);	
            
            // Each new instance clears the changed-settings flag kept by
            // SettingsCustomiseJoynAppActivity.
            SettingsCustomiseJoynAppActivity.resetSettingsChanged();

	    } catch (Exception e) {
		   e.printStackTrace();		
	    }		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home button closes the screen, and the item is still passed on to super.
		if (id == android.R.id.home) {

			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("CommitTransaction")
	@Override
	public void onStart() {
		Log.logToSinks("BeamSettingsActivity: onStart");
		super.onStart();

		//Bind the service which monitors Service states
		bindMonitoringService();

		try {
		    Bundle args = new Bundle();
		    // Marks this as the root screen: the fragment inflates R.xml.preferences and is
		    // flagged as the settings root.
		    args.putInt("FRAGMENT_LAYOUT_RESOURCE", R.xml.preferences);
		    args.putBoolean("IS_SETTING_ROOT_LAYOUT", true);
		    settingsFragment = SettingsFragment.newInstance(args);
		    settingsFragment.setDependencies(this, settingsCoordinator, settingsService);

		    // Every start replaces whatever is in the content view with the newly created
		    // fragment.
		    getFragmentManager().beginTransaction().replace(
		                    android.R.id.content, settingsFragment).commit();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}

		//Install the event listener which wire interested fragments with the settings service
        if (settingsCoordinator != null) {
            settingsCoordinator.addListener(settingsFragment);
        }
	}

	@Override
	public void onResume() {
	    super.onResume();

	    try {
	        Log.log(
	              "BeamSettingsActivity",
	            ": onResume: initRcsValue=",
	            rcsValue);
	        // Refreshes the shown values each time the screen comes back to the foreground.
	        if (settingsFragment != null)
	            settingsFragment.refreshUISettings();	
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		Log.logToSinks("ServiceControllActivity: onPause:");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.logToSinks("ServiceControllActivity:onStop");
		super.onStop();

		//Unbind the state monitor service
		unbindMonitoringService();

        if (settingsCoordinator != null) {
            //Remove the event listener.
            settingsCoordinator.removeListener(settingsFragment);
        }
	}

	final void unbindMonitoringService() {

		if(monitorConnection != null) {
			try {
				Log.logToSinks("ServiceControlActivity: unbindMonitoringService");
				// Exceptions from unbinding are printed and ignored; if one is thrown,
				// monitorConnection stays set.
				unbindService(monitorConnection);
				monitorConnection = null;
			} catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	private void bindMonitoringService() {
		Intent intent = new Intent(this, OblafenService.class);
		// The action string travels with the bind intent to OblafenService, and BIND_AUTO_CREATE
		// creates the service if it is not running.
		intent.setAction("com.oblafen.service.settings");
		// A new connection object is made on each start and kept, so that onStop unbinds exactly
		// this one.
		monitorConnection = new MonitorServiceConnection(this);
		bindService(intent, monitorConnection, BIND_AUTO_CREATE);
	}


	/**
	 * Checks up to 500 running services and kills the pid of each one whose process name equals
	 * name exactly; when several services share one process, the same pid can be killed more than
	 * once.
	 */
	void killProcessesNamed(String name) {
		final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> processList = am.getRunningServices(500);
		Iterator<ActivityManager.RunningServiceInfo> i = processList.iterator();
		while(i.hasNext()) {
			ActivityManager.RunningServiceInfo psi = i.next();
			Log.logToSinks("Running service: pid=", psi.pid, ", name=", psi.process);
			if(psi.process.equals(name)) {
				android.os.Process.killProcess(psi.pid);
			} 
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event)	;
	}	
}
