package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.meldevo.portal.android.OblafenPreferenceActivity;
import com.technologyservices.cme.R;

import java.util.Set;

/**
 * File transfer auto accept screen: per network (Wi-Fi, mobile data, roaming) the media kinds
 * (image, video, audio) that are accepted without asking; stored through ChatSettingsHelper.
 */
public class SettingsFtAutoAcceptActivity extends OblafenPreferenceActivity implements Preference.OnPreferenceChangeListener {

	private static final String[] MEDIA_TITLES = {"Images", "Videos", "Audio"};
	private static final String[] MEDIA_VALUES = {"image", "video", "audio"};

	ChatSettingsHelper settingsController;

	public static void launch(Context context) {
		Intent intent = new Intent(context, SettingsFtAutoAcceptActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.SettingsTheme);
		super.onCreate(savedInstanceState);

		settingsController = new ChatSettingsHelper(this);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		screen.addPreference(createMediaPreference("SETTING_FT_AUTO_ACCEPT_MOBILE_WIFI", "Wi-Fi",
				settingsController.getWifiAutoAccept()));
		screen.addPreference(createMediaPreference("SETTING_FT_AUTO_ACCEPT_MOBILE_DATA", "Mobile data",
				settingsController.getMobileDataAutoAccept()));
		screen.addPreference(createMediaPreference("SETTING_FT_AUTO_ACCEPT_ROAMING", "Roaming",
				settingsController.getRoamingAutoAccept()));
		setPreferenceScreen(screen);
	}

	private MultiSelectListPreference createMediaPreference(String key, String title, Set<String> values) {
		MultiSelectListPreference preference = new MultiSelectListPreference(this);
		// Values are written by onPreferenceChange into the SettingsHelper file, not the default one.
		preference.setPersistent(false);
		preference.setKey(key);
		preference.setTitle(title);
		preference.setDialogTitle(title);
		preference.setEntries(MEDIA_TITLES);
		preference.setEntryValues(MEDIA_VALUES);
		preference.setValues(values);
		preference.setOnPreferenceChangeListener(this);
		return preference;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Set<String> values = (Set<String>) newValue;
		if ("SETTING_FT_AUTO_ACCEPT_MOBILE_WIFI".equals(preference.getKey())) {
			settingsController.setWifiAutoAccept(values);
		} else if ("SETTING_FT_AUTO_ACCEPT_MOBILE_DATA".equals(preference.getKey())) {
			settingsController.setMobileDataAutoAccept(values);
		} else if ("SETTING_FT_AUTO_ACCEPT_ROAMING".equals(preference.getKey())) {
			settingsController.setRoamingAutoAccept(values);
		}
		return true;
	}
}
