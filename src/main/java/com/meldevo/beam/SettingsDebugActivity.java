/*
 * Serves a debug preference screen whose click handler starts or stops logging and packet capture,
 * deletes three named database files, clears log and trace files, opens log submission and can
 * simulate a crash. Each toggle flips a stored boolean through PreferencesController and then
 * sends a matching start or stop action to OblafenService, so the stored flag is what later clicks
 * read back. Clearing logs checks both flags first and refuses while either is on. The test crash
 * entry is removed unless the app instance, or the resource when there is no instance, allows it.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.widget.Toast;

import com.oblafen.service.OblafenService;
import com.oblafen.service.diagnostics.LogCleaner;
import com.oblafen.service.diagnostics.LogPathProvider;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;

import oblafen.config.ConfigLoader;

/**
 * Debug settings screen.
 */
public class SettingsDebugActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * Launch.
	 *
	 * @param context
	 *            the context
	 */
	public static void launch(Context context) {
		Intent i = new Intent(context, SettingsDebugActivity.class);
		context.startActivity(i);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		BeamApp app;
		
		super.onCreate(savedInstanceState);
		
		this.setTheme(R.style.SettingsTheme);
		
		this.addPreferencesFromResource(R.xml.preferences_debug);
		// These lookups assume the XML declares each key and throw if one is absent. Only the
		// clear-logs entry is checked for null.
		findPreference("USER_PREF_TOGGLE_LOGGING_KEY").setOnPreferenceClickListener(this);
		findPreference("SETTING_SEND_DEBUG_INFO_KEY").setOnPreferenceClickListener(this);
		findPreference("USER_PREF_TOGGLE_PCAP_KEY").setOnPreferenceClickListener(this);
		
		Preference pref = findPreference("SETTING_DEBUG_CRASH");
		pref.setOnPreferenceClickListener(this);
		
		findPreference("SETTING_WIPE_CAPS_DB").setOnPreferenceClickListener(this);
		findPreference("SETTING_WIPE_IMAP_DB").setOnPreferenceClickListener(this);
		findPreference("SETTING_WIPE_GROUPCHAT_DB").setOnPreferenceClickListener(this);
		Preference clearLogsPref = findPreference("SETTING_CLEAR_LOGS_TRACES");
		if (clearLogsPref != null) {
			clearLogsPref.setOnPreferenceClickListener(this);
		}
		
		PreferenceGroup debugCategory = (PreferenceGroup) findPreference("SETTING_DEBUG_CATEGORY");
		
		app = BeamApp.getInstance();
		
		// With no BeamApp instance, a boolean resource decides whether the crash entry is kept.
		// Otherwise the app's showTestCrashOption field decides.
		if (app == null) {
			if (!ActivityTracker.getBooleanResource(this, R.bool.show_test_crash_option)) {
				// The entry is removed only when the debug category is found. If the category is
				// missing, the entry stays.
				if (debugCategory != null) {
					debugCategory.removePreference(pref);
				}
			}
		} else {
			if (!app.showTestCrashOption) {
				if (debugCategory != null) {
					debugCategory.removePreference(pref);
				}
			}
		}
		
		// Inject the back button and the title for the Beam UI.
		try {
			if (getActionBar() != null) {
				this.getActionBar().setTitle(this.getString(R.string.beam_settings_debug_title));
				this.getActionBar().setDisplayHomeAsUpEnabled(true);
				this.getActionBar().setBackgroundDrawable(
						this.getResources().getDrawable(R.drawable.bg_skin_color_2));
				this.getActionBar().setIcon(null);
				this.getActionBar().setDisplayUseLogoEnabled(false);
				this.getWindow().setBackgroundDrawableResource(R.color.settings_background);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick
	 * (android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Each branch returns false once its work is done.
		if (preference.getKey().equals("USER_PREF_TOGGLE_LOGGING_KEY")) {
			toggleLogging();
		} else if (preference.getKey().equals("USER_PREF_TOGGLE_PCAP_KEY")) {
			togglePcap();
		}
		else if (preference.getKey().equals("SETTING_SEND_DEBUG_INFO_KEY")) {
			submitLogs();
		} else if (preference.getKey().equals("SETTING_DEBUG_CRASH")) {
			AlertDialog.Builder builder;
			Dialog dialog;
			
			builder = new AlertDialog.Builder(this);
			builder.setMessage("Click on Crash to simulate a "
					+ "crash of the application. This is used "
					+ "to verify the crash info collection in CAP.");
			// The crash itself is left to FakeCrashClickListener. Cancel is handled by
			// DismissDialogClickListener2.
			builder.setPositiveButton("Crash", new FakeCrashClickListener(this));
			builder.setNegativeButton("Cancel", new DismissDialogClickListener2(this));
			dialog = builder.create();
			dialog.show();
		} else if (preference.getKey().equals("SETTING_WIPE_CAPS_DB")) {
			try {
				File file = this.getApplicationContext().getDatabasePath("servicecaps.db3");
				// File.delete returns false instead of throwing when the file is absent, so
				// repeated clicks do nothing more. The result is ignored.
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (preference.getKey().equals("SETTING_WIPE_IMAP_DB")) {
			try {
				File file = this.getApplicationContext().getDatabasePath("imapSync.db3");
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (preference.getKey().equals("SETTING_WIPE_GROUPCHAT_DB")) {
			try {
				File file = this.getApplicationContext().getDatabasePath("chathistory.db3");
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (preference.getKey().equals("SETTING_CLEAR_LOGS_TRACES")) {
			
			// The flags are read with the same arguments the toggle methods use, so this check
			// sees the state that they last saved.
			boolean doLog = PreferencesController.getBooleanPreference(this,
					"USER_PREF_TOGGLE_LOGGING_KEY", false, true);
			boolean doTrace = PreferencesController.getBooleanPreference(this,
					"USER_PREF_TOGGLE_PCAP_KEY", false, true);
			
			Log.log("SettingsDebugActivity", ": onPreferenceClick: doLog=", doLog, " doTrace=",
					doTrace);
			
			// Files are deleted only when logging and packet capture are both off. Otherwise a
			// toast asks the user to stop them first.
			if (doLog == false && doTrace == false) {
				LogCleaner.deleteLogTraceReportFiles(this);
			} else {
				Toast.makeText(this, "Please stop logs and/or traces before deleting files",
						Toast.LENGTH_LONG).show();
			}
		}
		
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange
	 * (android.preference.Preference, java.lang.Object)
	 */
	@Override
	public boolean onPreferenceChange(Preference key, Object value) {
		// Returns false for every change, so any preference using this listener keeps its old
		// value.
		return false;
	}
	
	/**
	 * Toggle logging.
	 */
	private void toggleLogging() {
		Log.log("SettingsDebugActivity", ": toggleLogging");
		boolean doLog = PreferencesController.getBooleanPreference(this,
				"USER_PREF_TOGGLE_LOGGING_KEY", false, true);
		Log.log("SettingsDebugActivity", ": toggleLogging: old doLog=", doLog);
		// The stored flag is inverted, saved, and then sent to OblafenService as a start or stop
		// action. The stored state and the service therefore match only if the service acts on the
		// intent.
		doLog = !doLog;
		Log.log("SettingsDebugActivity", ": toggleLogging: new doLog=", doLog);
		PreferencesController.setPreference(this, "USER_PREF_TOGGLE_LOGGING_KEY", doLog, true);
		
		Intent intent = new Intent(this, OblafenService.class);
		
		if (doLog) {
			intent.setAction("com.meldevo.logger.START_LOGS");
		} else {
			intent.setAction("com.meldevo.logger.STOP_LOGS");
		}
		// The action string chosen above tells OblafenService whether to start or stop logging.
		this.startService(intent);
	}
	
	/**
	 * Toggle pcap.
	 */
	private void togglePcap() {
		Log.log("SettingsDebugActivity", ": togglePCap");
		// Same sequence as toggleLogging, applied to the packet capture flag and its START_PCAP
		// and STOP_PCAP actions.
		boolean doTrace = PreferencesController.getBooleanPreference(this,
				"USER_PREF_TOGGLE_PCAP_KEY", false, true);
		Log.log("SettingsDebugActivity", ": togglePCap: old doTrace=", doTrace);
		doTrace = !doTrace;
		Log.log("SettingsDebugActivity", ": togglePCap: new doTrace=", doTrace);
		PreferencesController.setPreference(this, "USER_PREF_TOGGLE_PCAP_KEY", doTrace, true);
		
		Intent intent = new Intent(this, OblafenService.class);
		if (doTrace) {
			intent.setAction("com.meldevo.logger.START_PCAP");
		} else {
			intent.setAction("com.meldevo.logger.STOP_PCAP");
		}
		this.startService(intent);
	}
	
	/**
	 * Submit logs.
	 */
	private void submitLogs() {
		// The same value is passed as both the second and third arguments to
		// SubmitLogCatActivity.start.
		String path = LogPathProvider.getPackageVersionName(this, this.getPackageName());
		String customerSupportEmail = null;
		
		try {
			customerSupportEmail = ConfigLoader.loadStackConfig(this).customerSupportEmail;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Running this in finally means the submission screen opens even when loading the
			// config fails. In that case the support email is passed as null.
			SubmitLogCatActivity.start(this, path, path, customerSupportEmail);
		}
	}
}
