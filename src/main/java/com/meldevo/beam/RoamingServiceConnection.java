/*
 * Binder callback for the roaming dialog. When the monitoring service connects, it stores the
 * wrapped interface in the activity's settingsService field, and on disconnect it clears that
 * field.
 */
package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.settings.MonitoringStub;
import com.meldevo.utils.Log;

public class RoamingServiceConnection implements ServiceConnection
{
    final AllowRoamingDialogActivity activity;
    
    public RoamingServiceConnection(final AllowRoamingDialogActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        Log.log(new Object[] { "AllowRoamingDialogActivity: Monitoring: onServiceConnected" });
        // If wrapping throws, the stack trace is printed and settingsService keeps its previous
        // value.
        try {
            this.activity.settingsService = MonitoringStub.asInterface(binder);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        Log.log(new Object[] { "SignInServiceActivity: Monitoring: onServiceDisconnected" });
        // After a disconnect, any use of settingsService in the activity meets null until the
        // service connects again.
        this.activity.settingsService = null;
    }
}
