/*
 * Shows the contacts settings screen, with a "show all contacts" checkbox and a blocked-list row.
 * onCreate loads preferences_contacts, sets the checkbox from PreferencesController and registers
 * this activity as listener; a click either hands the checkbox state to ChatSettingsHelper or
 * opens BlockedListActivity.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MenuItem;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenPreferenceActivity;
import com.technologyservices.cme.R;

public class  SettingsContactsActivity extends OblafenPreferenceActivity implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener{

	public static String showAllContactsKey = "SETTING_SHOW_ALL_CONTACT_KEY";
	public static String blockedListKey = "BEAM_IM_BLOCKED_LIST";
    private CheckBoxPreference showAllContactsPreference;

	ChatSettingsHelper settingsController;
	
    public static void launch(Context context){
        Intent intent = new Intent(context, SettingsContactsActivity.class);
        context.startActivity(intent);
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.SettingsTheme);
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_contacts);

        settingsController = new ChatSettingsHelper(this);

        // Neither lookup is null-checked, so onCreate requires both keys to exist in
        // preferences_contacts.
        showAllContactsPreference = (CheckBoxPreference) findPreference(showAllContactsKey);
		showAllContactsPreference.setOnPreferenceClickListener(this);

         boolean showAllContacts = PreferencesController.isShowAllContacts(this);
        showAllContactsPreference.setChecked(showAllContacts);

		Preference myPref = null;

		myPref = findPreference(blockedListKey);
		myPref.setOnPreferenceClickListener(this);
		myPref.setOnPreferenceChangeListener(this);

		try {
            //Support custom title, if necessary
		    if (getActionBar() != null) {
                getActionBar().setTitle(getString(R.string.chat_history_sub_tab2));
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_skin_color_2));
                getActionBar().setIcon( null );
                getActionBar().setDisplayUseLogoEnabled(false);
                getWindow().setBackgroundDrawableResource(R.color.settings_background);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}



	@Override
	public boolean onPreferenceClick(Preference preference) {
        if(preference.getKey().equals(showAllContactsKey)){
            // The checkbox has already toggled when the click listener runs, so its new state is
            // what gets stored; returning false lets default handling continue.
            settingsController.setShowCallContacts(showAllContactsPreference.isChecked());
		} else if(preference.getKey().equals(blockedListKey)){
            BlockedListActivity.start(this);
        }
		return false;
	}



	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Accepts every change without any other action.
						return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
