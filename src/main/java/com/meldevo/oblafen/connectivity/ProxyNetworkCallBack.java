/*
 * Receives events for the internet request that init builds from TYPE_PROXY, which
 * getTransportByType turns into an Ethernet transport, and asks NetworkSelectionHandler to re-run
 * network selection. On API 23 and above, availability of the network already recorded as bound is
 * ignored, while every loss triggers a refresh. Unlike the Wi-Fi and cellular callbacks, this one
 * does not override capability changes.
 */
package com.meldevo.oblafen.connectivity;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.meldevo.utils.Log;

@TargetApi(21)
class ProxyNetworkCallBack extends ConnectivityManager.NetworkCallback
{
    final NetworkSelectionHandler handler;

    ProxyNetworkCallBack(NetworkSelectionHandler networkSelectionHandler)
    {
        super();
        handler = networkSelectionHandler;
    }

    @Override
    public void onAvailable(Network network)
    {
        super.onAvailable(network);

        // The handle comparison needs Network.getNetworkHandle, which exists from API 23; older
        // releases refresh on every availability event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Log.log(handler.TAG, ": ProxyNetworkCallBack: onAvailable: networkHandle=", network.getNetworkHandle(), " boundNetworkHandle=", handler.networkSelectionManager.getBoundNetworkHandle());
            // Make sure this is not a re-bind request

            if (network.getNetworkHandle() != handler.networkSelectionManager.getBoundNetworkHandle())
            {
                // Skipped when this network is already the bound one, so a repeated event leaves
                // the current binding alone.
                handler.refreshNetworkConnectionState();
            }
        }
        else
        {
            Log.log(handler.TAG, ": ProxyNetworkCallBack : onAvailable: network=", network);
            handler.refreshNetworkConnectionState();
        }
    }

    @Override
    public void onLost(Network network)
    {
        super.onLost(network);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Log.log(handler.TAG, ": ProxyNetworkCallBack", ": onLost: networkHandle=", network.getNetworkHandle(), " boundNetworkHandle=", handler.networkSelectionManager.getBoundNetworkHandle());

            // Refreshes whether or not the lost network was bound, so selection is redone among
            // the networks that remain.
            handler.refreshNetworkConnectionState();
        }
        else
        {
            Log.log(handler.TAG, ": ProxyNetworkCallBack", ": onLost: network=", network);
            handler.refreshNetworkConnectionState();
        }
    }
}
