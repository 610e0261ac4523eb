/*
 * Click listener for the VoIP call list preference that prepares the list view of its dialog. Each
 * added row is checked against connectivity, and while offline a touch listener blocks choices and
 * shows an alert instead.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

/**
 * Disables the VoIP call options of the list dialog when there is no network connection.
 */
class VoipPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;
    
    VoipPreferenceClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ListPreference pref = (ListPreference) preference;
        Dialog dialog = pref.getDialog();
        ListView listView = ((AlertDialog) dialog).getListView();
        listView.setOnHierarchyChangeListener(new ChildHierarchyListener(this));
        // Connectivity is checked once per click, so a list opened offline stays blocked until it
        // is opened again.
        if (!fragment.hasNetworkConnection()) {
            listView.setOnTouchListener(new NoDataTouchListener(this));
        }
        // Returning false leaves the preference's default click handling in place.
        return false;
    }
}
