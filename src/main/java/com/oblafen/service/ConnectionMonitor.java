/*
 * Receives connectivity-change broadcasts while registered and asks the client from ServiceLocator
 * to refresh its network connection state. register and unregister must be called as a pair on the
 * same Context. onReceive wraps all handling, so no exception escapes into broadcast dispatch.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;

/**
 * Forwards connectivity broadcasts to the Oblafen client. ReconnectionMonitor also listens for this
 * action, so each change reaches both receivers.
 */
public class ConnectionMonitor extends BroadcastReceiver {

        public void register(Context context)
        {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        public void unregister(Context context)
        {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Any Throwable is printed and dropped, including the one raised when the intent
                // has a null action.
                handleConnectivityChange(context, intent);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        private void handleConnectivityChange(Context context, Intent intent)
        {
            String action = intent.getAction();

            Log.logToSinks("ConnectionMonitor: onReceive: action=", action);

            // Only the connectivity action is acted on; any other action is just logged.
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                try
                {
                    // The network info extra is read only for logging. It sits in its own try, so
                    // a failure here still lets the refresh below run.
                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    Log.logToSinks("ConnectionMonitor: onReceive: EXTRA_NETWORK_INFO=", networkInfo);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }

                OblafenClient client = ServiceLocator.getOblafenClient();
                if(client != null)
                {
                    // The refresh runs whatever the extra held, including when reading it failed.
                    client.refreshNetworkConnectionState(-1);
                    Log.logToSinks("ConnectionMonitor: onReceive: refreshNetworkConnectionState invoked");
                }
                else
                {
                    Log.logToSinks("ConnectionMonitor: onReceive: refreshNetworkConnectionState invoked");
                }
            }
        }
    }
