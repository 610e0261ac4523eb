/*
 * Shows a preference screen for video tuning and copies each edit to wherever that setting is
 * kept. onCreate inflates the preference XML, starts binding the settings service, registers this
 * activity as the click and change listener, and removes five preferences from the screen.
 * refreshUISettings, run on every resume, reads values from the videoSession binder and from local
 * preference stores into the widgets. onPreferenceChange picks a store by preference key: the
 * session binder, PortalSettings, AppPreferences or PreferencesController. The service is bound in
 * onCreate or onRestart and unbound in onStop, and serviceConnection being null means no binding
 * is held.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.MenuItem;

import com.oblafen.service.OblafenService;
import com.oblafen.service.settings.OblafenSettingsBinder;
import com.meldevo.beam.app.AppPreferences;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenPreferenceActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.config.PacketLossSettings;

public class SettingsVideoPerformanceActivity extends OblafenPreferenceActivity
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Does the same as start below: both open this screen with an explicit intent.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, SettingsVideoPerformanceActivity.class));
	}

    /**
     * Each key is passed to findPreference, so it must match a key in
     * preferences_video_performance. A key with no match gives null, and the listener calls in
     * onCreate then throw.
     */
    public static String callVoiceTitleKey =
        "TITLE_PREFERENCE_CALL_VOICE_KEY";

    public static String videoResolutionKey =
        "SETTING_VIDEO_RESOLUTION_KEY";
    public static String videoFrameRateKey =
        "SETTING_VIDEO_FRAME_RATE_KEY";
    public static String videoEncodingKey =
        "SETTING_VIDEO_ENCODING_KEY";
    
    public static String videoConstantBitRateKey =
        "SETTING_VIDEO_CONSTANT_BIT_RATE_KEY";
    /**
     * Only used in onCreate to take these preferences off the screen, along with the three jitter
     * keys below.
     */
    public static String videoTargetBitRateKey =
        "SETTING_VIDEO_TARGET_BIT_RATE_KEY";
    public static String videoMaxBitRateKey =
        "SETTING_VIDEO_MAX_BIT_RATE_KEY";
    
    
    public static String videoJitterKey =
        "SETTING_VIDEO_JITTER_KEY";
    public static String videoConstantJitterKey =
        "SETTING_VIDEO_CONSTANT_JITTER_KEY";
    public static String videoMaxJitterKey =
        "SETTING_VIDEO_MAX_JITTER_KEY";

    public static String videoDisplayInfoKey =
    	"SETTING_VIDEOPERF_DISPLAYINFO";

    public static String videoPacketLossActivationKey =
    	"SETTING_VIDEO_PACKET_LOSS_ACTIVATION_KEY";
	public static String videoPacketLossKey =
		"SETTING_VIDEO_PACKET_LOSS_KEY";
    public static String videoInputToFileKey =
        "SETTING_VIDEO_INPUT_TO_FILE";
    
	/**
	 * Kept in fields so refreshUISettings can push stored values into them without looking them up
	 * again.
	 */
	private CheckBoxPreference displayInfoPreference;
	private CheckBoxPreference packetLossActivationPreference;
	private EditTextPreference packetLossPatternPreference;
	private EditTextPreference inputToFilePreference;
    private ListPreference encodingPreference;
    
    /**
     * refreshUISettings reads from it only while it is non-null. onPreferenceChange and
     * saveEncodingRate call it without a check, and their catch blocks absorb the failure while it
     * is null.
     */
    OblafenSettingsBinder videoSession;

    /**
     * Non-null exactly while a binding made by bindSettingsService is held. onStop clears it and
     * onRestart checks it before binding again.
     */
    private VideoPerformanceServiceConnection serviceConnection;
    private final String logTag = "SettingsVideoPerformanceActivity";
    
    public static void start(Context context) {
        Intent intent = new Intent(context,
            SettingsVideoPerformanceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the theme is in place before any view is inflated.
    	setTheme(R.style.SettingsTheme);
        super.onCreate(savedInstanceState);
        // Must come before every findPreference below, which only finds preferences already
        // inflated.
        addPreferencesFromResource(R.xml.preferences_video_performance);
        
        
        // Binding is only requested here. The connection object is in the field at once, so onStop
        // can unbind even if the service never connects.
        bindSettingsService();
        
        
        // The category that holds the preferences removed below and that gets the custom layout.
        PreferenceCategory category = (PreferenceCategory)
            findPreference(callVoiceTitleKey);


        findPreference(videoResolutionKey).setOnPreferenceClickListener(this);
        findPreference(videoResolutionKey).setOnPreferenceChangeListener(this);
        findPreference(videoFrameRateKey).setOnPreferenceClickListener(this);
        findPreference(videoFrameRateKey).setOnPreferenceChangeListener(this);
        // Cast to ListPreference so refreshUISettings can call setValue with the session's
        // rate-control value.
        encodingPreference = (ListPreference) 
    		findPreference(videoEncodingKey);
        encodingPreference.setOnPreferenceClickListener(this);
        encodingPreference.setOnPreferenceChangeListener(this);
        
        displayInfoPreference = (CheckBoxPreference)
        		findPreference(videoDisplayInfoKey);
        displayInfoPreference.setOnPreferenceChangeListener(this);
        // Only a change listener is set here. Its value goes to the session's
        // RCS_VIDEOSHARE_BITRATE setting, the same one refreshUISettings reads back.
        findPreference(videoConstantBitRateKey).setOnPreferenceChangeListener(this);

        packetLossActivationPreference = (CheckBoxPreference)
    		findPreference(videoPacketLossActivationKey);
        packetLossActivationPreference.setOnPreferenceChangeListener(this);
	    
        packetLossPatternPreference = (EditTextPreference)
    		findPreference(videoPacketLossKey);
        packetLossPatternPreference.setOnPreferenceClickListener(this);
        packetLossPatternPreference.setOnPreferenceChangeListener(this);

        inputToFilePreference = (EditTextPreference)
    		findPreference(videoInputToFileKey);
        inputToFilePreference.setOnPreferenceClickListener(this);
        inputToFilePreference.setOnPreferenceChangeListener(this);
                
        Log.log(logTag,"onCreate: Video Encoding = " + encodingPreference.getValue());

        // Removed only from the visible hierarchy. The keys stay defined, and no listener is
        // attached to these five.
        category.removePreference(findPreference(videoTargetBitRateKey));
        category.removePreference(findPreference(videoMaxBitRateKey));
        category.removePreference(findPreference(videoJitterKey));
        category.removePreference(findPreference(videoConstantJitterKey));
        category.removePreference(findPreference(videoMaxJitterKey));

        category.setLayoutResource(R.layout.preference_category);
        // Action bar styling is best effort. getActionBar is null under a theme without an action
        // bar, and any exception is only printed.
        try {
        	if (getActionBar() != null) {
            	getActionBar().setTitle(getString(R.string.beam_settings_video_performance_title));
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
     * The null check makes a second onStop harmless. Binding happens in onCreate and again in onRestart.
     */
    @Override
    public void onStop() 
    {
    	// unbindService throws when the connection is not bound. The catch keeps super.onStop
    	// running in that case.
    	try {
    		if (serviceConnection != null)
    		{
                unbindService(serviceConnection); 
                serviceConnection = null;
    		}
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    	}
        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Rebinds only if onStop released the earlier binding, so one connection is never bound
        // twice.
        if (serviceConnection == null)
        {
            bindSettingsService();
        }
    }

    private void bindSettingsService()
    {
        Intent serviceIntent = new Intent
            (getApplicationContext(), OblafenService.class);
        // The action travels in the bind intent, which the service receives in its onBind call.
        serviceIntent.setAction("com.oblafen.service.settings");
        serviceConnection = new VideoPerformanceServiceConnection(this);
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        bindService
            (serviceIntent, serviceConnection, 
        		Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void onResume () {
    	super.onResume();
        	// Runs on every return to the screen, so values changed elsewhere show up here.
        	this.refreshUISettings(); 
    }

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		// The home arrow closes the screen. super still gets the item, and its result is what this
		// method returns.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
 
    /**
     * Does nothing until videoSession is set; even the purely local packet-loss values wait for
     * it. One exception stops every field after the one that failed.
     */
    final void refreshUISettings() 
    {
    	try {
	        if (videoSession != null) {
	            // Upper-cased before selecting the list entry, so a session value of "cbr" is
	            // stored as "CBR".
	            String rc = videoSession.getSetting("codec.h264.rc");
	            if (rc != null)
	            	encodingPreference.setValue(rc.toUpperCase());

		        String bitrate = videoSession.getSetting("RCS_VIDEOSHARE_BITRATE");
		        if (bitrate != null)
		        {
		             ((EditTextPreference)findPreference(videoConstantBitRateKey)).setText(bitrate);
		        }
		        
		        boolean isVideoCallDebugEnabled = AppPreferences.isDisplayVideoCallInfo(this);
		        Log.logToSinks("SettingsVideoPerformance: refreshUISettings: isVideoCallDebugEnabled=", 
		        		isVideoCallDebugEnabled);
		        displayInfoPreference.setChecked(isVideoCallDebugEnabled);
		        
	        	boolean isPacketLossEnabled = PreferencesController.isPacketLossSimulationEnabled(this);
	        	packetLossActivationPreference.setChecked(isPacketLossEnabled);
	        	
	        	// With no stored pattern the default is null, and setText(null) clears the field.
	        	String pattern = PreferencesController.getPreference(this, 
	        			"USER_PREF_PACKETLOSS_PATTERN", null);
	        	packetLossPatternPreference.setText(pattern);
	        	// The pattern can be edited only while simulation is on. That is why activating it
	        	// calls this refresh again.
	        	packetLossPatternPreference.setEnabled(isPacketLossEnabled);
    	        String yuvDumpPath = videoSession.getSetting("Android.VideoIn.YuvDump");
    	        if (yuvDumpPath != null)
    	        {
    	             inputToFilePreference.setText(yuvDumpPath);
    	        }
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

	@Override
	public boolean onPreferenceClick (Preference preference)
	{
        Log.log(logTag,"onPreferenceChange: Preference clicked");
	    
		// Returning false leaves the click unhandled, so the preference still opens its own
		// dialog.
		return false;
	};
	
	
	@Override
	public boolean onPreferenceChange (Preference preference, Object newValue)
    {
		try {
	        // A null newValue throws here. The catch absorbs it, and the method still returns
	        // true.
	        Log.log(logTag,"onPreferenceChange: Preference changed: "  + newValue.toString());
	        if (preference.getKey().equals(videoResolutionKey)) 
	        {
	        	String newResolution = (String)newValue;
	        	// An empty resolution is not saved to PortalSettings. The preference itself still
	        	// keeps it, because the method returns true.
	        	if (newResolution != null && newResolution.length() > 0)
	        	{
	        		Log.logToSinks("BeamSettingsActivity: save res to ", newResolution);
					PortalSettings.getInstance().set("VIDEO_CALL_PREFERRED_RESOLUTION", newResolution);
					PortalSettings.getInstance().save();
	        	}
	    	} else if (preference.getKey().equals(videoFrameRateKey))
	    	{
				videoSession.setSetting("VideoMediaSession.MaxFPS", newValue.toString());
	    	} else if (preference.getKey().equals(videoEncodingKey))
	    	{
	    		saveEncodingRate(newValue.toString());
	    	} else if (preference.getKey().equals(videoConstantBitRateKey))
	    	{
	    		videoSession.setSetting("RCS_VIDEOSHARE_BITRATE", newValue.toString());
	    	} else if (preference.getKey().equals(videoDisplayInfoKey))
	    	{
	    		// A CheckBoxPreference passes a Boolean, so toString gives "true" or "false" and
	    		// the comparison recovers the flag.
	    		AppPreferences.putBoolean(this, "PREF_DISPLAY_VIDEOCALL_INFO", "true".equalsIgnoreCase(newValue.toString()));
	    	} else if (preference.getKey().equals(videoPacketLossActivationKey))
	    	{
	    		// Save
	    		PreferencesController.setPreference(this, 
	    				"USER_PREF_PACKETLOSS_ENABLED", 
	    				"true".equalsIgnoreCase(newValue.toString()));
	    		// and refresh
	    		refreshUISettings();
	    		// Simulate packetloss
	    		PacketLossSettings.setPacketLossRule(this, OblafenController.getOblafenClient(), null);
	    	} else if (preference.getKey().equals(videoPacketLossKey))
	    	{
	    		// Save
	    		PreferencesController.setPreference(this, 
	    				"USER_PREF_PACKETLOSS_PATTERN", 
	    				newValue.toString());
	    		// Simulate packetloss
	    		PacketLossSettings.setPacketLossRule(this, OblafenController.getOblafenClient(), null);
	    	} else if (preference.getKey().equals(videoInputToFileKey))
	    	{
				videoSession.setSetting("Android.VideoIn.YuvDump", newValue.toString());
	    	} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        // Always accepts the change, even when the store write threw. The widget can then show a
        // value the backing store never got.
        return true;
    }
	
	/**
	 * The session write can fail (for example, while unbound) without stopping the OblafenController
	 * write. The refresh then reads back from the session.
	 */
	public void saveEncodingRate (String value)
	{
 		try
 		{
  			videoSession.setSetting("codec.h264.rc", value);
 		} catch (Exception e) { e.printStackTrace(); }
		// Runs even when the session write above failed, because that failure is caught on its
		// own.
		OblafenController.getInstance().setSetting("codec.h264.rc", value);
		refreshUISettings();
	}
	
}
