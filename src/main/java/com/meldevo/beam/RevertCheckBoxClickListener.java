/*
 * Dialog button handler, logged as the negative button, that dismisses the dialog, sets the RCS
 * check box to the opposite of the stored rcsEnabled value and then notifies the helper's
 * listeners.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

import com.meldevo.utils.Log;

class RevertCheckBoxClickListener
implements DialogInterface.OnClickListener {
    final ChatSettingsHelper owner;
    final boolean rcsEnabled;
    final CheckBoxPreference checkBox;

    RevertCheckBoxClickListener(ChatSettingsHelper owner, boolean isRcsEnabled, CheckBoxPreference checkBox) {
        this.owner = owner;
        this.rcsEnabled = isRcsEnabled;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        try {
            Log.log((Object)"ChatSettingsHelper", (Object)": showToggleRcsServiceWarning: setNegativeButton isRCSEnabled=", (Object)this.rcsEnabled);
            this.checkBox.setChecked(!this.rcsEnabled);
            this.owner.notifyListeners();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
