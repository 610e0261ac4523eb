/*
 * Shows the caller ID settings, which have two originating and two terminating identity options,
 * and keeps each one in line with the values held by the TasXdms object from OblafenController's
 * telephony. onCreate loads the preference XML, registers this activity as the change listener on
 * the four list preferences, then calls setupPreferences. setupPreferences reads each value and
 * shows it as a hide, show or default entry. onPreferenceChange turns the chosen entry back into
 * 0, 1 or -1, sends it to the matching configure call, and reloads the display from the xdms
 * object rather than letting the preference store the choice.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;

import oblafen.mmtel.TasXdms;

/**
 * Class to display the Caller ID activity
 */
public class SettingsCallerIDActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	//fields for the updating of the preferences values
	private TasXdms xdms;
	/**
	 * These keys must match the keys in preferences_caller_id, because findPreference returns null
	 * for a key that is not there.
	 */
	public static String origIdentKey =							"TITLE_PREFERENCE_ORIG_IDENT_KEY";
	public static String callerIdIncomingCategoryKey =				"TITLE_PREFERENCE_CALLER_ID_CAT_INCOMING_KEY";
	public static String callerIdOutgoingCategoryKey =				"TITLE_PREFERENCE_CALLER_ID_CAT_OUTGOING_KEY";
	//originating identity keys
	public static String origRestrictionKey =						"TITLE_PREFERENCE_CALLER_ID_ORIG_RESTRICTION_KEY";
	public static String origPresentationKey =						"TITLE_PREFERENCE_CALLER_ID_ORIG_PRESENTATION_KEY";
	//terminating identity keys
	public static String termRestrictionKey =						"TITLE_PREFERENCE_CALLER_ID_TERM_RESTRICTION_KEY";
	public static String termPresentationKey =						"TITLE_PREFERENCE_CALLER_ID_TERM_PRESENTATION_KEY";
	
	/**
	 * Setup this activity for launching
	 */
	public static void launch(Context context){
		// The activity starts on the caller's own task, with no flags or extras.
		Intent localIntent = new Intent(context, SettingsCallerIDActivity.class);
		context.startActivity(localIntent);
	}

	/**
	 * The theme is set before super.onCreate so that it applies to the views inflated afterwards.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		this.setTheme(R.style.SettingsTheme);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_caller_id);

		// The listeners are registered before the values are loaded, so that every later user
		// change goes through onPreferenceChange.
		findPreference(origRestrictionKey).setOnPreferenceChangeListener(this);
		findPreference(origPresentationKey).setOnPreferenceChangeListener(this);
		findPreference(termRestrictionKey).setOnPreferenceChangeListener(this);
		findPreference(termPresentationKey).setOnPreferenceChangeListener(this);

		setupPreferences();
	}

	/**
	 * Create the preferences default settings menu
	 */
	private void setupPreferences() {
		try {
			// The xdms field is reassigned each time this runs. If the lookup throws, xdms stays
			// as it was, which is null on the first call, and onPreferenceChange then refuses all
			// changes.
			xdms = OblafenController.getInstance().getTelephony().getTasXdms();

			// values: 0 = hidden, 1 = shown, anything else = default
			
			// -- ORIGINATING -->
			int origRestriction = xdms.getOIR();
			// Each of the four blocks maps a value in the same way: 0 to the hide string, 1 to the
			// show string, and any other value to the default string. For example, getOIR
			// returning 2 selects the default entry.
			ListPreference origHiddien=(ListPreference) findPreference(origRestrictionKey);
			if(origRestriction == 0){
				origHiddien.setValue(getString(R.string.settings_caller_id_orig_hide));
			}else if(origRestriction == 1){
				origHiddien.setValue(getString(R.string.settings_caller_id_orig_show));
			}else{
				origHiddien.setValue(getString(R.string.settings_caller_id_orig_default));			
			}
			
			int origPresentation = xdms.getOIP();
			ListPreference origPresent=(ListPreference) findPreference(origPresentationKey);
			if(origPresentation == 0){
				origPresent.setValue(getString(R.string.settings_caller_id_orig_hide));
			}else if(origPresentation == 1){
				origPresent.setValue(getString(R.string.settings_caller_id_orig_show));
			}else{
				origPresent.setValue(getString(R.string.settings_caller_id_orig_default));			
			}
						
			// -- TERMINATING -->

			int termRestriction = xdms.getTIR();
			// The terminating options use the same orig hide, show and default strings, so both
			// list types must share one set of entry values.
			ListPreference termHiddien=(ListPreference) findPreference(termRestrictionKey);
			if(termRestriction == 0){
				termHiddien.setValue(getString(R.string.settings_caller_id_orig_hide));
			}else if(termRestriction == 1){
				termHiddien.setValue(getString(R.string.settings_caller_id_orig_show));
			}else{
				termHiddien.setValue(getString(R.string.settings_caller_id_orig_default));			
			}
			
			int termPresentation = xdms.getTIP();
			ListPreference termPresent=(ListPreference) findPreference(termPresentationKey);
			if(termPresentation == 0){
				termPresent.setValue(getString(R.string.settings_caller_id_orig_hide));
			}else if(termPresentation == 1){
				termPresent.setValue(getString(R.string.settings_caller_id_orig_show));
			}else{
				termPresent.setValue(getString(R.string.settings_caller_id_orig_default));			
			}			
					
		} catch (Exception e) {
			// A failure partway through leaves the later preferences with whatever values they
			// held before. The category layouts and action bar below are still set up, because
			// they sit after the catch.
			e.printStackTrace();
			ActivityTracker.showAlertDialog(this, getString(R.string.dialog_info),"error", false);
		}		
		
		findPreference(callerIdIncomingCategoryKey).setLayoutResource(R.layout.preference_category);
		findPreference(callerIdOutgoingCategoryKey).setLayoutResource(R.layout.preference_category);

		// set the title text
		try {
			
			// getActionBar can be null under a theme without an action bar, so every styling call
			// is made only when it is not.
			if(this.getActionBar() != null){
				this.getActionBar().setTitle(getString(R.string.settings_call_set_caller_id_title));
				this.getActionBar().setDisplayHomeAsUpEnabled(true);
				this.getActionBar().setBackgroundDrawable(
						this.getResources().getDrawable(R.drawable.bg_skin_color_2));
				this.getActionBar().setIcon(null);
				this.getActionBar().setDisplayUseLogoEnabled(false);
				
				// restore the settings background
				this.getWindow().setBackgroundDrawableResource(R.color.settings_background);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// When xdms is null, returning false rejects the change and the list keeps its old value.
		if(xdms == null){
			return false;
		}
		String newSetting = (String)newValue;
		// Any entry other than hide or show stays -1. The default entry therefore sends -1 to the
		// configure call.
		int convert = -1;
		
		if(newSetting.equals(getString(R.string.settings_caller_id_orig_hide))){
			convert = 0;
		}else if(newSetting.equals(getString(R.string.settings_caller_id_orig_show))){
			convert = 1;
		}
		
		if(preference.getKey().equals(origPresentationKey)){
			xdms.configureOIP(convert);	
		}else if(preference.getKey().equals(termRestrictionKey)){
			xdms.configureTIR(convert);
		}else if(preference.getKey().equals(termPresentationKey)){
			xdms.configureTIP(convert);
		}else if(preference.getKey().equals(origRestrictionKey)){
			xdms.configureOIR(convert);
		}

		// update the display of current settings
		setupPreferences();
		
		// Returning false stops ListPreference from saving the picked value. The value shown is
		// the one set by setupPreferences from what xdms reports after the configure call.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The Up button closes this screen, and the item is still passed to the superclass.
		if(item.getItemId() == android.R.id.home) {
	        finish();
	    }
		
		return super.onOptionsItemSelected(item);
	}

}// public class SettingsCallerIDActivity extends PreferenceActivity implements OnPreferenceChangeListener{
