/*
 * Builds the chat settings screen from preferences_chat, wires click and change listeners to each
 * preference it finds, and hands storage of every choice to a ChatSettingsHelper. Several
 * preferences are wired and then detached from the chat PreferenceScreen, so they no longer appear
 * on it: read aloud (only when not on the 310 platform), message limit, image preview, old
 * messages and backup. Change events carry typed values such as font strings, a boolean or a
 * numeric string. Click events read a checkbox's state or start a backup.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ListPreferenceCustomised;
import com.meldevo.portal.android.OblafenPreferenceActivity;
import com.technologyservices.cme.R;

import oblafen.config.StackConfig;

/*
 * Activity responsible for viewing the chat settings
 * 
 */
public class SettingsChatActivity extends OblafenPreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

    // Preferences handled by this screen
	private Preference 					fileSharePreference;
	/**
	 * Kept as fields because onPreferenceClick reads their checked state when they are clicked.
	 */
	private CheckBoxPreference 			readAloudPreference;
	private CheckBoxPreference 			autoSavePreference;
	private CheckBoxPreference 			imagePreviewPreference;
	private ChatSettingsHelper 			chatSettings;
	private ListPreferenceCustomised 	messageLimitPreference;
	/**
	 * Static, so it is shared by every instance and outlives the activity. This class only ever
	 * sets it to true, on a font-related change, and never clears it.
	 */
	private static boolean 				settingsChanged;
	
	/**
	 * Launch this activity
	 */
	public static void launch(Context context){
		Intent intent = new Intent(context, SettingsChatActivity.class);
		context.startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.SettingsTheme);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_chat);

		// May be null, and a null config disables image preview further down.
		StackConfig cfg = BeamApp.getOblafenConfig();
		
		// Created before any listener is attached, so every callback below has a helper to call.
		chatSettings = new ChatSettingsHelper(this);

        PreferenceScreen chatPreference = (PreferenceScreen) findPreference("TITLE_PREFERENCE_CHAT_KEY");
         
        readAloudPreference = (CheckBoxPreference) findPreference("SETTING_READ_MESSAGES_ALOUD_KEY");
        // The checkbox is given its saved state and a listener before it is removed from the
        // screen, so only the 310 platform shows it.
        if(!BeamApp.getInstance().is310Platform){
        	if(chatPreference != null && readAloudPreference != null){
        		// hide the read aloud message preference option 
        		readAloudPreference.setChecked(chatSettings.isReadIncomingMsgAloudEnabled());
        		readAloudPreference.setOnPreferenceClickListener(this);
        		chatPreference.removePreference(readAloudPreference);
        	}
        }
		
		Preference chatLimitPreference = findPreference("SETTING_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY");
		if(chatLimitPreference != null){
			chatLimitPreference.setOnPreferenceClickListener(this);
			chatLimitPreference.setOnPreferenceChangeListener(this);
			// A default value only takes effect when no value has been saved yet under this key.
			chatLimitPreference.setDefaultValue(SettingsChatFileShareActivity.getChatMessageLimit(this));
			chatPreference.removePreference(chatLimitPreference);
        }
		
        messageLimitPreference = (ListPreferenceCustomised) findPreference(ChatSettingsHelper.SETTING_CHANGE_FONT_KEY);
        if(messageLimitPreference != null){
        	messageLimitPreference.setOnPreferenceClickListener(this);
        	messageLimitPreference.setOnPreferenceChangeListener(this);
        	// listCallBack is a field initializer, so it is already set when onCreate runs.
        	messageLimitPreference.setCallBack(listCallBack);
        	messageLimitPreference.setOnPreferenceChangeListener(this);
        }
         
        // Font Size
        fileSharePreference = findPreference(ChatSettingsHelper.SETTING_FONT_SIZE_KEY);
        fileSharePreference.setOnPreferenceChangeListener(this);
        // The default is the index of the app's current font size, not the size itself.
        fileSharePreference.setDefaultValue(chatSettings.getFontSizeAppIndex(this.getContext()));
         
        // IMDN preference
        autoSavePreference = (CheckBoxPreference) findPreference(ChatSettingsHelper.SETTING_SEND_READ_MESSAGES_KEY);
        if(autoSavePreference != null){
        	// The click listener is attached only when the checkbox exists, which is why
        	// onPreferenceClick can read autoSavePreference without a null check.
        	autoSavePreference.setOnPreferenceClickListener(this);
        }
        
        // Send Ft Thumbnail 
        imagePreviewPreference = (CheckBoxPreference) findPreference("SETTING_IMAGE_PREVIEW_KEY");
        if(imagePreviewPreference != null){
        	imagePreviewPreference.setOnPreferenceClickListener(this);
        	// A missing config or imagePreviewDisabled makes the checkbox neither enabled nor
        	// selectable.
        	if(cfg == null || cfg.imagePreviewDisabled){
        		imagePreviewPreference.setEnabled(false);
        		imagePreviewPreference.setSelectable(false);
        	}
        	chatPreference.removePreference(imagePreviewPreference);
        }
        
        // Display Old Messages Preference
        Preference chatDisplayOldPreference = findPreference("SETTING_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY");
        if(chatDisplayOldPreference != null){
        	chatDisplayOldPreference.setOnPreferenceClickListener(this);
        	chatDisplayOldPreference.setOnPreferenceChangeListener(this);
        	chatPreference.removePreference(chatDisplayOldPreference);
        }
       
        // Backup Messages Preference
        Preference chatBackupPreference = findPreference("BEAM_IM_BACKUP_AND_SEND_CHAT");
        if(chatBackupPreference != null){
        	chatBackupPreference.setOnPreferenceClickListener(this);
        	chatPreference.removePreference(chatBackupPreference);
        }

        try {
			if(this.getActionBar() != null){
				this.getActionBar().setTitle(getString(R.string.settings_chat_title));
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

	//preference changes and preference clicks for giving to the helper so it can handle it
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Font size application
		if(preference.getKey().equals(ChatSettingsHelper.SETTING_FONT_SIZE_KEY)){
			chatSettings.setFontSizeApp(this.getContext(),(String) newValue);
			settingsChanged = true;		// Font size set
		}else if(preference.getKey().equals(ChatSettingsHelper.SETTING_CHANGE_FONT_KEY)){
			chatSettings.setChangeFontSetting((String) newValue);
			settingsChanged = true;		// Change font setting
		}else if(preference.getKey().equals("SETTING_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY")){
			chatSettings.setOldChatMessages((Boolean) newValue);
		}else if(preference.getKey().equals("SETTING_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY")){
			// Expects the list entry value to be a decimal string, so "20" becomes 20.
			// Integer.valueOf throws NumberFormatException for any other text.
			int limit = Integer.valueOf((String)newValue);
			chatSettings.setChatMessageLimit(limit);
		}
		
		// Returning true lets the preference save the new value under its key. Keys not matched
		// above are accepted and saved without any helper call.
		return true;
	}
	
	/**
	 * Preference click method call back
	 */
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals("SETTING_READ_MESSAGES_ALOUD_KEY")){
			if(readAloudPreference != null ){
				// The checkbox has already toggled by the time the click listener runs, so
				// isChecked gives the newly chosen state.
				boolean flag = readAloudPreference.isChecked();
				chatSettings.setReadIncomingMsgAloud(flag);			
			}
		}else if(preference.getKey().equals(ChatSettingsHelper.SETTING_SEND_READ_MESSAGES_KEY)){
			boolean flag = autoSavePreference.isChecked();
			chatSettings.setImdnEnabled(flag);
		}else if(preference.getKey().equals("SETTING_IMAGE_PREVIEW_KEY")){
			if(imagePreviewPreference != null ){
				boolean flag = imagePreviewPreference.isChecked();
				chatSettings.setSendFtThumbnail(flag);			
			}
		}else if(preference.getKey().equals("BEAM_IM_BACKUP_AND_SEND_CHAT")){
			// back up and send the chat messages
			chatSettings.backupMessages();
		}
		
		// Returning false does not consume the click, so the preference's default click handling
		// continues.
		return false;
	}
	
	/**
	 * call back for changing fonts
	 */
    private final ListPreferenceCustomised.CallBack listCallBack = new ChatThemeCallBack(this);
    
    @Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		
 		// The Up button closes this screen, and the item is still passed to the superclass.
 		if(item.getItemId() == android.R.id.home) {
 	        finish();
 	    }
 		
 		return super.onOptionsItemSelected(item);
 	}

}
