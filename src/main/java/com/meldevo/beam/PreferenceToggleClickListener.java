/*
 * Dialog button handler that applies an RCS on/off change by passing the stored preference and the
 * requested enabled state to the helper's applyRcsToggle when the button is clicked.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.preference.Preference;

class PreferenceToggleClickListener
implements DialogInterface.OnClickListener {
    final ChatSettingsHelper owner;
    final Preference preference;
    final boolean enabled;

    PreferenceToggleClickListener(ChatSettingsHelper owner, Preference pref, boolean toggle) {
        this.owner = owner;
        this.preference = pref;
        this.enabled = toggle;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.owner.applyRcsToggle(this.preference, this.enabled);
    }
}
