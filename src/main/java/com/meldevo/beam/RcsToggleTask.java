/*
 * Task that writes the RCS enabled setting to the service, then requests registration when
 * enabling or queries feature support when disabling, and logs the boolean result.
 */
package com.meldevo.beam;

import android.os.RemoteException;
import android.preference.Preference;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class RcsToggleTask
extends RunnableTask {
    final ChatSettingsHelper owner;
    final Preference preference;
    private final boolean enabled;

    public RcsToggleTask(ChatSettingsHelper owner, Preference pref, boolean toggle) {
        this.owner = owner;
        this.preference = pref;
        this.enabled = toggle;
    }

    @Override
    public void doRun() {
        try {
            this.owner.service.setSetting("RCS_SERVICE_ENABLED", this.enabled ? "true" : "false");
            boolean success = this.enabled ? this.owner.service.requestRegistration() : this.owner.service.isFeatureSupported();
            Log.logToSinks((Object)"ChatSettingsHelper", (Object)": toggleRcsEnabled: triggerSuccess=", (Object)success);
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
        }
        finally {
            // Being in finally, the re-enable is posted after a RemoteException too, so the
            // preference is enabled again on the handler's thread once the call ends either way.
            this.owner.handler.post(new PreferenceEnableTask(this));
        }
    }
}
