/*
 * Reacts to device idle-mode changes by scheduling a network-selection refresh one second later
 * through the handler's delayed refresh. NetworkSelectionHandler.init registers this receiver on
 * API 23 and above only. The work also needs a PowerManager and a non-null client. Any exception
 * is caught and printed, so the broadcast never fails.
 */
package com.meldevo.oblafen.connectivity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.meldevo.utils.Log;

/**
 * Refreshes the network connection state shortly after the device idle mode changes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class IdleModeReceiver extends BroadcastReceiver
{

    /**
     * Supplies the log TAG, the client whose connection state is logged, and the delayed refresh.
     */
    final NetworkSelectionHandler handler;

    public IdleModeReceiver(NetworkSelectionHandler networkSelectionHandler)
    {
        super();
        handler = networkSelectionHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.logToSinks(handler.TAG, ": IdleModeReceiver: onReceive");

        try
        {
            // ACTION_DEVICE_IDLE_MODE_CHANGED and isDeviceIdleMode exist only from API 23, so on
            // older releases this method logs the call and does nothing else.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                String action = intent.getAction();
                Log.logToSinks(handler.TAG, ": IdleModeReceiver: onReceive: action=", action);

                if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action))
                {
                    Log.logToSinks(handler.TAG, ": IdleModeReceiver: onReceive: action=", action);

                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                    // Entering idle and leaving idle both refresh; isIdle is read only for the
                    // log.
                    if (pm != null && handler.oblafenClient != null)
                    {
                        boolean isIdle = pm.isDeviceIdleMode();

                        Log.logToSinks(handler.TAG, ": IdleModeReceiver: onReceive: isIdle=", isIdle,
                          " oblafenClient.getConnectionState()="
                            , handler.oblafenClient.getConnectionState());
                        // refreshNetworkConnectionState(int) cancels any pending refresh before
                        // posting, so several idle broadcasts within one second collapse into a
                        // single refresh 1000 ms after the last one.
                        handler.refreshNetworkConnectionState(1000);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
