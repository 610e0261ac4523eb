/*
 * Handles the system connectivity-change broadcast that NetworkSelectionHandler.init registers. It
 * asks the handler to re-run network selection when the broadcast reports no connectivity, and
 * again when it names another network. The two checks are independent, so a single broadcast can
 * cause two refreshes.
 */
package com.meldevo.oblafen.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldevo.utils.Log;

class ConnectivityBroadcastReceiver extends BroadcastReceiver
{
    final NetworkSelectionHandler handler;

    ConnectivityBroadcastReceiver(NetworkSelectionHandler networkSelectionHandler)
    {
        super();
        handler = networkSelectionHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        Log.log(handler.TAG, ": ConnectivityBroadcastReceiver: onReceive: action=", action);


        // A missing extra reads as false, so only broadcasts that explicitly report total loss of
        // connectivity take this path.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
        {
            Log.log(handler.TAG, ": ConnectivityBroadcastReceiver: onReceive: no connection, trigger onNetworkChanged");

            handler.refreshNetworkConnectionState();
        }


        // The extra is present when the system offers a failover network; when it is absent the
        // result is null and no refresh happens here.
        NetworkInfo otherNetwork = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

        if (otherNetwork != null)
        {
            Log.log(handler.TAG, ": ConnectivityBroadcastReceiver: onReceive: new network available : info = ",
              otherNetwork);
            handler.refreshNetworkConnectionState();
        }
    }
}
