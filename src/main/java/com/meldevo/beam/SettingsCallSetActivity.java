/*
 * Builds a preference screen from preferences_callset and removes the barring entry from its title
 * category, leaving forwarding and caller ID as the entries that get a click listener. A click on
 * one of those entries is routed to the matching settings activity, and the action bar's Up button
 * closes the screen.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.MenuItem;

import com.meldevo.portal.android.OblafenPreferenceActivity;
import com.technologyservices.cme.R;

public class SettingsCallSetActivity extends OblafenPreferenceActivity implements Preference.OnPreferenceClickListener{
	
	public static String titleKey = "TITLE_PREFERENCE_CALL_SET_KEY";
	/**
	 * The same string is used as callForwardingKey in SettingsCallVideoActivity.
	 */
	public static String forwardingKey = "SETTING_CALL_SET_CALL_FORWARDING_KEY";
	public static String barringKey = "SETTING_CALL_SET_CALL_BARING_KEY";
	public static String callerIdKey = "SETTING_CALL_SET_CALLER_ID_KEY";
	
	public static void start(Context context){
		context.startActivity(new Intent(context, SettingsCallSetActivity.class));
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so the window is built with it.
        setTheme(R.style.SettingsTheme);
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences_callset);
       
        // setup preferences 
        Preference barring = findPreference(barringKey);
        
        PreferenceCategory categoryTitle = (PreferenceCategory) findPreference(titleKey);
        // Barring is removed before any listener is attached, so only forwarding and caller ID get
        // a click listener below.
        categoryTitle.removePreference(barring );
               
        findPreference(forwardingKey).setOnPreferenceClickListener(SettingsCallSetActivity.this);
        findPreference(callerIdKey).setOnPreferenceClickListener(SettingsCallSetActivity.this);

        categoryTitle.setLayoutResource(R.layout.preference_category);
        try {
			if (getActionBar() != null) {
				getActionBar().setTitle(getString(R.string.beam_settings_call_set_title));
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_skin_color_2));
				getActionBar().setIcon(null);
				getActionBar().setDisplayUseLogoEnabled(false);
				getWindow().setBackgroundDrawableResource(R.color.settings_background);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
	
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		final int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			// the Up button closes this screen
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);

	}
	
	@Override
	public boolean onPreferenceClick(Preference pref) {
		
		if(pref.getKey().equals(forwardingKey)){
			SettingsCallForwardingActivity.start(SettingsCallSetActivity.this);
		}
		else if(pref.getKey().equals(barringKey)){
			SettingsCallBaringActivity.launch(SettingsCallSetActivity.this);
		}
		else if(pref.getKey().equals(callerIdKey)){
			SettingsCallerIDActivity.launch(SettingsCallSetActivity.this);
		}
	
		// Returning false leaves the click unhandled, so the default preference handling still
		// runs after the activity has been started.
		return false;
	}
}
