/*
 * Dialog button handler for the debug settings screen whose click throws an unchecked
 * RuntimeException, crashing the app as a fake crash per its message.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FakeCrashClickListener
implements DialogInterface.OnClickListener {
    final SettingsDebugActivity activity;

    FakeCrashClickListener(SettingsDebugActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        throw new RuntimeException("Fake crash to test CAP");
    }
}
