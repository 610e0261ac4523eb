/*
 * Preference screen for call and video options, backed by a private SharedPreferences file named
 * "SettingsCallVideoActivity" that its static getters and setters also read and write for callers
 * elsewhere. onCreate loads the XML screen and removes entries according to the StackConfig flags,
 * where a null config hides the config-gated entries but keeps CS call interception. Changes pass
 * through onPreferenceChange, which writes to that file and copies some values into
 * PortalSettings, PreferencesController or the client config. onResume reloads the discovery
 * checkbox from PortalSettings, the same store onPreferenceClick writes to.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.MenuItem;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenPreferenceActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.OblafenClient;
import oblafen.config.StackConfig;

public class SettingsCallVideoActivity extends OblafenPreferenceActivity implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener{

	public static String titleKey = "TITLE_PREFERENCE_CALL_VOICE_KEY";
	public static String breakOutKey = "SETTING_VOICE_CALL_BREAK_OUT_KEY";
	public static String videoResolutionKey = "SETTING_VIDEO_RESOLUTION_KEY";
	public static String mergeHistoryKey = "SETTING_MERGE_HISTORY_KEY";
	public static String csCallInterceptionKey = "SETTING_CS_CALL_INTERCEPTION_KEY";
	public static String autoTurnCallSoundKey = "SETTING_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY";
	public static String csCallWarningKey 		= "POPUP_CS_CALL_WARNING";
	public static String smsWarningKey	 		= "POPUP_SMS_WARNING";
	public static String emailWarningKey	 	= "POPUP_EMAIL_WARNING";
	
	public static String inCallServicesVoipKey	 	= "SETTING_INCALL_SERVICES_IN_VOIP_KEY";
	public static String resendMsgSmsWarningKey			= "SETTING_RESEND_MSG_AS_SMS_WARNING";
	public static String videoCallFloatingKey		= "SETTING_VIDEOCALL_FLOATING";
	public static String callForwardingKey				= "SETTING_CALL_SET_CALL_FORWARDING_KEY";
	
	private CheckBoxPreference useDiscoveryPref;
	private CheckBoxPreference csInterceptionPref;
	
	private CheckBoxPreference inCallServicesPref;
	
	private CheckBoxPreference videoCallFloatingPref;
	

	public static void start(Context context){
		context.startActivity(new Intent(context, SettingsCallVideoActivity.class));
	}
	
	/**
	 * Matches the stored string against the three option strings of the current locale: opt1 gives
	 * do_nothing, opt2 gives turn_silent_mode and opt3 gives send_voicemail. A missing value, or
	 * one saved under a different language, falls through to turn_silent_mode.
	 */
	public static ForwardAction getCallSoundAction( Context ctx)
	{
	    SharedPreferences sharedPref = ctx.getSharedPreferences("SettingsCallVideoActivity",Context.MODE_PRIVATE);
	    String option = sharedPref.getString(autoTurnCallSoundKey, null);
	    if( option != null )
	    {
	    	if( option.equals(ctx.getString(R.string.settings_call_video_turn_call_silence_meeting_opt1) ))
	    	{
	    		return ForwardAction.do_nothing;
	    	}
	    	if( option.equals(ctx.getString(R.string.settings_call_video_turn_call_silence_meeting_opt2) ))
	    	{
	    		return ForwardAction.turn_silent_mode;
	    	}
	    	if( option.equals(ctx.getString(R.string.settings_call_video_turn_call_silence_meeting_opt3) ))
	    	{
	    		return ForwardAction.send_voicemail;
	    	}
	    }
	    return ForwardAction.turn_silent_mode;
	}
	
	/**
	 * Returns false until the floating-video preference has been saved as true in this file.
	 */
	public static Boolean isVideoCallFloatingEnabled( Context ctx)
	{
	    SharedPreferences sharedPref = ctx.getSharedPreferences("SettingsCallVideoActivity",Context.MODE_PRIVATE);
	    return sharedPref.getBoolean( videoCallFloatingKey, false );

	}
	
	/**
	 * Returns false until the interception preference has been saved as true in this file.
	 */
	public static Boolean isCsCallInterceptionEnabled( Context ctx)
	{
	    SharedPreferences sharedPref = ctx.getSharedPreferences("SettingsCallVideoActivity",Context.MODE_PRIVATE);
	    return sharedPref.getBoolean( csCallInterceptionKey, false );

	}
	
	/**
	 * The three warning setters write to the same file; apply updates the in-memory value at once
	 * and writes to disk in the background, so a following read sees the new flag.
	 */
	public static void setCsCallWarningEnabled( Context ctx, boolean flag )
	{
	    SharedPreferences sharedPref = ctx.getSharedPreferences("SettingsCallVideoActivity",Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putBoolean( csCallWarningKey, flag );
	    editor.apply();
	}
	
	/**
	 * The warning getters default to true, so a popup warning stays on until its setter is called
	 * with false.
	 */
	public static boolean isCsCallWarningEnabled( Context ctx)
	{
	    SharedPreferences sharedPref = ctx.getSharedPreferences("SettingsCallVideoActivity",Context.MODE_PRIVATE);
	    return sharedPref.getBoolean( csCallWarningKey, true );
	}
	
	public static void setSmsWarningEnabled( Context ctx, boolean flag )
	{
	    SharedPreferences sharedPref = ctx.getSharedPreferences("SettingsCallVideoActivity",Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putBoolean( smsWarningKey, flag );
	    editor.apply();
	}
	
	public static boolean isSmsWarningEnabled( Context ctx)
	{
	    SharedPreferences sharedPref = ctx.getSharedPreferences("SettingsCallVideoActivity",Context.MODE_PRIVATE);
	    return sharedPref.getBoolean( smsWarningKey, true );
	}
	
	public static void setEmailWarningEnabled( Context ctx, boolean flag )
	{
	    SharedPreferences sharedPref = ctx.getSharedPreferences("SettingsCallVideoActivity",Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putBoolean( emailWarningKey, flag );
	    editor.apply();
	}
	
	public static boolean isEmailWarningEnabled( Context ctx)
	{
	    SharedPreferences sharedPref = ctx.getSharedPreferences("SettingsCallVideoActivity",Context.MODE_PRIVATE);
	    return sharedPref.getBoolean( emailWarningKey, true );
	}
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(R.style.SettingsTheme);
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences_call_video);
       
        // set the preferences accordingly
        StackConfig sc = BeamApp.getOblafenConfig();
        // setup preferences 
        PreferenceCategory categoryTitle = (PreferenceCategory) findPreference(titleKey);

        useDiscoveryPref = (CheckBoxPreference) findPreference(breakOutKey);
        
        // listeners for the discovery setting
        useDiscoveryPref.setOnPreferenceClickListener(this);
        useDiscoveryPref.setOnPreferenceChangeListener(this);
        
        findPreference(videoResolutionKey).setOnPreferenceClickListener(this);
        findPreference(videoResolutionKey).setOnPreferenceChangeListener(this);
        findPreference( mergeHistoryKey ).setOnPreferenceClickListener(this);
        findPreference( mergeHistoryKey ).setOnPreferenceChangeListener(this);
        
        findPreference("SETTING_VOIP_CALL").setOnPreferenceChangeListener(this);
        findPreference("SETTING_CALL_SET_KEY").setOnPreferenceClickListener(SettingsCallVideoActivity.this);
        findPreference(callForwardingKey).setOnPreferenceClickListener(SettingsCallVideoActivity.this);
        
        csInterceptionPref = (CheckBoxPreference) findPreference(csCallInterceptionKey);
        inCallServicesPref = (CheckBoxPreference) findPreference(inCallServicesVoipKey);
        inCallServicesPref.setOnPreferenceChangeListener(this);
        
        videoCallFloatingPref = (CheckBoxPreference) findPreference(videoCallFloatingKey);
        videoCallFloatingPref.setOnPreferenceChangeListener(this);
        
        Preference turnOffCallSound = findPreference( autoTurnCallSoundKey );
        // Turn-off-call-sound is shown only when a config exists and both its meeting mode and
        // auto-turn flags are set; otherwise it is removed before any listener is attached.
        if( sc == null || !sc.meetingModeEnabled || !BeamApp.getOblafenConfig().autoTurnCallSoundEnabled )
        {
        	categoryTitle.removePreference(turnOffCallSound);
        }
        else
        {
        	turnOffCallSound.setOnPreferenceChangeListener(this);
        	turnOffCallSound.setOnPreferenceClickListener(this);
        }
        // A null config keeps interception visible with its formatted summary; when interception
        // is disabled, the discovery checkbox is removed along with it.
        if( sc == null || !sc.csInterceptionDisabled )
        {
        	csInterceptionPref.setOnPreferenceClickListener(this);
            csInterceptionPref.setOnPreferenceChangeListener(this);
            csInterceptionPref.setSummary( String.format(getString(R.string.settings_call_video_cs_call_interception_desc),getString(R.string.hd_call_term_full_name),getString(R.string.hd_video_call_term_full_name)));
        }	
        else
        {
        	categoryTitle.removePreference(csInterceptionPref);
        	categoryTitle.removePreference(useDiscoveryPref);
        }

        
        
        // The in-call services entry is shown only when the config enables it, and it starts with
        // the state stored in PreferencesController rather than the XML default.
        if ( sc != null && sc.inCallServicesInVoipEnabled )
        {
        	final boolean isEnabled = PreferencesController.isInCallServicesInVoipCallEnabled(this);
            inCallServicesPref.setChecked(isEnabled);
        }
        else
        {
        	categoryTitle.removePreference(inCallServicesPref);
        }
        
        // Floating video is removed when there is no config or the flag is off.
        if ( sc == null || !sc.videoCallFloatingEnabled )
        {
        	categoryTitle.removePreference( videoCallFloatingPref );
        }
        // The call set, call forwarding and VoIP entries are removed whatever the config says.
        categoryTitle.removePreference(findPreference("SETTING_CALL_SET_KEY"));
        categoryTitle.removePreference(findPreference(callForwardingKey));
        
        categoryTitle.removePreference(findPreference("SETTING_VOIP_CALL"));
        
        
        categoryTitle.setLayoutResource(R.layout.preference_category);

        try {
			if (getActionBar() != null) {
				getActionBar().setTitle(getString(R.string.beam_settings_call_video_title));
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
	
	
	 /**
	  * Maps a bearer name, ignoring case, to the override value, so "WiFi-LTE" gives "9"; any name
	  * not listed gives null, which is logged and makes the caller skip the update.
	  */
	 private String convertOverrideVoipValue( String bearer )
	 {
		 String ret = null;
	     if( "wifi".equalsIgnoreCase(bearer))  
	    	 ret = "1";
	     else if( "wifi-lte".equalsIgnoreCase(bearer))  
	    	 ret = "9";
	     else if( "wifi-lte-3g".equalsIgnoreCase(bearer))  
	    	 ret = "15";
		 else if( "off".equalsIgnoreCase(bearer))  
	    	 ret = "0";
	     
	     Log.logToSinks("BeamSettingsActivity: convertSettingValueToOverrideVoip: " , bearer , " => " , ret );
		 
		 return ret;
	 }

	@Override
	public void onResume() {
		super.onResume();
		
		try {
			// Runs on every return to the screen so the checkbox follows PortalSettings; any
			// failure is only logged.
			syncDiscoverySetting();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void syncDiscoverySetting() {
		if(PortalSettings.getInstance() != null) {
			// Does nothing when the PortalSettings instance is null.
			final boolean isDiscovery = PortalSettings.getInstance().getBoolean("USE_DISCOVERY_FOR_CALLS");
			useDiscoveryPref.setChecked(isDiscovery);		
		}	
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		// For a checkbox the click listener runs after the checkbox has toggled, so isChecked
		// already gives the new state written below.
		if(pref.getKey().equals(breakOutKey)) {
			// Stored in PortalSettings as the strings "true" or "false", which
			// syncDiscoverySetting reads back with getBoolean.
			String discoveryOn = "false";
			if(useDiscoveryPref.isChecked()) {
				discoveryOn = "true";
			}
			PortalSettings.getInstance().set("USE_DISCOVERY_FOR_CALLS", discoveryOn);
			PortalSettings.getInstance().save();		
		}
		else if ( pref.getKey().equals(videoResolutionKey)) {
			// Returning true marks the resolution click as handled; the other keys return false
			// below, so default handling continues for them.
			return true;
		}
		else if (pref.getKey().equals(inCallServicesVoipKey))
		{
			PreferencesController.setPreference(this, "SETTING_INCALL_SERVICES_IN_VOIP_KEY", inCallServicesPref.isChecked() );
		}
		else if(pref.getKey().equals("SETTING_CALL_SET_KEY")){
			SettingsCallSetActivity.start(this);
		}
		else if(pref.getKey().equals(callForwardingKey)){
			SettingsCallForwardingActivity.start(this);
		}
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object value) {
		// This is the same file the static getters read.
		final SharedPreferences settings = getSharedPreferences("SettingsCallVideoActivity", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		
		if(pref.getKey().equals(breakOutKey)) {
			// The value is cast to Boolean, which holds only because these keys belong to checkbox
			// preferences.
			editor.putBoolean(breakOutKey,(Boolean) value);
		}
		else if(pref.getKey().equals(videoCallFloatingKey)) {
			editor.putBoolean(videoCallFloatingKey,(Boolean) value);
		}
		else if(pref.getKey().equals(videoResolutionKey)) {
			String s = (String) value;
			// A null or empty resolution string is not saved.
			if( s != null && s.length() > 0 )
			{
				Log.logToSinks("BeamSettingsActivity: save res to " , s );
				PortalSettings.getInstance().set("VIDEO_CALL_PREFERRED_RESOLUTION", s);
				PortalSettings.getInstance().save();    
			}
		}
		else if(pref.getKey().equals(mergeHistoryKey)) {
			editor.putBoolean(mergeHistoryKey, (Boolean) value);
		}	
		else if(pref.getKey().equals(csCallInterceptionKey)) {
			Log.logToSinks("SettingsCallVideo: onPreferenceChange:  ", value ); 
			editor.putBoolean(csCallInterceptionKey, (Boolean) value);
		}	
		else if(pref.getKey().equals(autoTurnCallSoundKey)) {
			// The option is saved in two places: here for getCallSoundAction, which compares it
			// against the localized option strings, and in PreferencesController under a separate
			// key.
			editor.putString(autoTurnCallSoundKey,(String)value );
			String option = (String) value;
			PreferencesController.setPreference(this, "USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY", option );
		}
		else if(pref.getKey().equals(inCallServicesVoipKey )) {

			boolean val = (Boolean) value;
			editor.putBoolean(inCallServicesVoipKey, val );
			PreferencesController.setPreference(this, "SETTING_INCALL_SERVICES_IN_VOIP_KEY", val );
		}
		else if(pref.getKey().equals("SETTING_VOIP_CALL")) {
			String bearer = (String) value;
			if( bearer != null )
			{
				// A bearer with no mapped value changes nothing. Otherwise the value is stored,
				// applied to the voice override and, only when video calls are enabled, to the
				// video override, and fireOmaReconfigured runs after both configs are set.
				String overrideValue = convertOverrideVoipValue( bearer );
				if(overrideValue != null)
				{
					PreferencesController.setPreference(this, "USER_PREF_VOICE_VIDEO_BEARER", overrideValue );
					
					final OblafenClient nx = OblafenController.getOblafenClient();
					nx.setConfig("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]", overrideValue);
					if (UiCommons.isVideoCallEnabled()) {
						nx.setConfig("OverrideOma[APPLICATION/SERVICES/rcsIPVideoCallAuth]", overrideValue);
					}				
					nx.fireOmaReconfigured();
				}
			}

		}
		// Branches that wrote only to other stores leave the editor empty, so this apply then
		// changes nothing; returning true accepts every new value, so the preference always shows
		// it.
		editor.apply();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish closes the screen, and the item is still passed to super afterwards.
			this.finish();
			break;
		}		
		return super.onOptionsItemSelected(item);
	}
}
