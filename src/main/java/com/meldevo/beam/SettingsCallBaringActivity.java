/*
 * Shows three call-barring checkboxes, for all outgoing, outgoing international and all incoming
 * calls, backed by the telephony controller's TasXdms service instead of stored preferences.
 * refreshPreferences reads BAOC, BAIC and BOIC and sets each box and its summary from them.
 * onPreferenceChange writes the toggled value as 1 or 0 through the matching configure call, then
 * refreshes all three boxes from the service. launch starts the screen from any Context.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;

import oblafen.mmtel.TasXdms;

public class SettingsCallBaringActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	/**
	 * Fetched in refreshPreferences, which onCreate calls before any change listener can fire, and
	 * reused by onPreferenceChange.
	 */
	private TasXdms xdms;

	public static String titlePreferenceKey = "TITLE_PREFERENCE_CALL_BARING_KEY";
	
	public static String allOutgoingKey      = "SETTING_CALL_BARING_ALL_OUTGOING_KEY";
	public static String outgoingInternationalKey      = "SETTING_CALL_BARING_OUTGOING_INTER_KEY";
	public static String allIncomingKey      = "SETTING_CALL_BARING_ALL_INCOMING_KEY";

	public static void launch(Context context) {

        context.startActivity(new Intent(context, SettingsCallBaringActivity.class));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_call_baring);
        
        

        // The three keys must match the preferences inflated from preferences_call_baring, or
        // findPreference returns null here.
        findPreference(allOutgoingKey).setOnPreferenceChangeListener(this);

        findPreference(outgoingInternationalKey).setOnPreferenceChangeListener(this);
        
        findPreference(allIncomingKey).setOnPreferenceChangeListener(this);

        refreshPreferences();
        return;
    }

	/**
	 * Refresh their text data due to preference value changes.
	 */
	private void refreshPreferences() {

		try {
         xdms = OblafenController.getInstance().getTelephony().getTasXdms();
			
			int baoc = xdms.getBAOC();

			CheckBoxPreference preferenceAll  = (CheckBoxPreference)findPreference(allOutgoingKey);
			
			// Only the value 1 counts as barred; any other value shows the box unchecked with the
			// disabled summary. The same rule holds for BAIC and BOIC below.
			if( baoc == 1 )
			{


				preferenceAll.setSummary( getString( R.string.settings_call_baring_enabled ) );

				preferenceAll.setChecked( true );

			}
			else
			{

				preferenceAll.setSummary( getString( R.string.settings_call_baring_disabled) );

				preferenceAll.setChecked( false );

			}
			
			
			
			int baic = xdms.getBAIC();
			
			preferenceAll  = (CheckBoxPreference)findPreference(allIncomingKey);

			if( baic == 1 )
			{


				preferenceAll.setSummary( getString( R.string.settings_call_baring_enabled ) );

				preferenceAll.setChecked( true );

			}
			else
			{

				preferenceAll.setSummary( getString( R.string.settings_call_baring_disabled) );

				preferenceAll.setChecked( false );

			}
			
			
			
		    int boic = xdms.getBOIC();
			
			preferenceAll  = (CheckBoxPreference)findPreference(outgoingInternationalKey);

			if( boic == 1 )
			{
				

				preferenceAll.setSummary( getString( R.string.settings_call_baring_enabled ) );

				preferenceAll.setChecked( true );

			}
			else
			{
				
		
				preferenceAll.setSummary( getString( R.string.settings_call_baring_disabled) );

				preferenceAll.setChecked( false );

			}	
			
			
			
		} catch (Exception e) {
	
			// A failure at any step shows one error dialog; boxes updated before the failure keep
			// their new state and the rest keep their old one.
			e.printStackTrace();
	        ActivityTracker.showInfoDialog( this , getString( R.string.dialog_info ) , "error" , false );
		}

	}


	@Override
	public boolean onPreferenceChange(Preference aPreference,
			Object newValue) {
		
		int val = 0;
		
		if( aPreference.getKey().equals(allOutgoingKey))
		{
			try
			{
				// For a CheckBoxPreference, newValue is the requested checked state, sent as 1 for
				// checked and 0 for unchecked.
				boolean checked = (Boolean) newValue;
				val = checked ? 1 : 0;
				xdms.configureBAOC( val );
			}

			catch (Exception e) {
		
				e.printStackTrace();
			}
		}		
		
		// Incoming Barring
		else if(aPreference.getKey().equals(allIncomingKey))
		{
			try
			{
				boolean checked = (Boolean) newValue;
				val = checked ? 1 : 0;
				xdms.configureBAIC( val );
			}

			catch (Exception e) {
		
				e.printStackTrace();
			}
		}	
		
		// International Barring
		
		else if( aPreference.getKey().equals(outgoingInternationalKey))
		{
			try
			{
				boolean checked = (Boolean) newValue;
				val = checked ? 1 : 0;
				xdms.configureBOIC( val );
			}

			catch (Exception e) {
		
				e.printStackTrace();
			}
		}	
		
		refreshPreferences();
		
		// Returning false tells the framework not to store or show the new value itself; the
		// checkbox instead shows what refreshPreferences read back from the service just above.
		return false;
	}

}
