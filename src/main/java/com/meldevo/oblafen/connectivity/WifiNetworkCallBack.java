/*
 * Receives ConnectivityManager events for the Wi-Fi internet request registered in
 * NetworkSelectionHandler.init, and asks the handler to re-run network selection when availability
 * changes. On API 23 and above, an onAvailable for the network whose handle is already recorded as
 * bound is ignored. onLost refreshes on every call. On API 23 and above, capability changes become
 * a call to onLost when the network stops counting as connected. They become a call to onAvailable
 * when the network is connected but is not the process's bound network. Losing, unavailable and
 * link-property events are only logged.
 */
package com.meldevo.oblafen.connectivity;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.meldevo.utils.Log;

@TargetApi(21)
class WifiNetworkCallBack extends ConnectivityManager.NetworkCallback
{
    /**
     * Gives access to the shared NetworkSelectionManager, the log TAG and the refresh; set once in
     * the constructor.
     */
    final NetworkSelectionHandler handler;

    WifiNetworkCallBack(NetworkSelectionHandler networkSelectionHandler)
    {
        super();
        handler = networkSelectionHandler;
    }

    @Override
    public void onAvailable(Network network)
    {
        super.onAvailable(network);

        // Handles exist only from API 23, so older releases cannot detect a repeat of the current
        // binding and refresh every time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Log.log(handler.TAG, ": WifiNetworkCallBack: onAvailable: networkHandle=", network.getNetworkHandle(), " boundNetworkHandle=", handler.networkSelectionManager.getBoundNetworkHandle());
            // Make sure this is not a re-bind request

            if (network.getNetworkHandle() != handler.networkSelectionManager.getBoundNetworkHandle())
            {
                // A different handle means a new or other Wi-Fi network, which may now win the
                // Wi-Fi-first selection.
                handler.refreshNetworkConnectionState();
            }
        }
        else
        {
            Log.log(handler.TAG, ": WifiNetworkCallBack: onAvailable: network=", network);
            handler.refreshNetworkConnectionState();
        }
    }

    @Override
    public void onLost(Network network)
    {
        super.onLost(network);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Log.log(handler.TAG, ": WifiNetworkCallBack: onLost: networkHandle=", network.getNetworkHandle(), ", boundNetworkHandle=", handler.networkSelectionManager.getBoundNetworkHandle());

            // Refreshes even when the lost network was not the bound one; selection then falls
            // through to cellular or proxy if no Wi-Fi is connected.
            handler.refreshNetworkConnectionState();
        }
        else
        {
            Log.log(handler.TAG, ": WifiNetworkCallBack: onLost: network=", network);
            handler.refreshNetworkConnectionState();
        }
    }

    @Override
    public void onCapabilitiesChanged(Network newCapNetwork, NetworkCapabilities networkCapabilities)
    {
        super.onCapabilitiesChanged(newCapNetwork, networkCapabilities);
        Log.log(handler.TAG, ": WifiNetworkCallBack: onCapabilitiesChanged: newCapNetwork=",
          newCapNetwork, " networkCapabilities=", networkCapabilities);

        // getBoundNetworkForProcess exists only from API 23, so older releases only log capability
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // This is the network set by bindProcessToNetwork, not the system default network, and
            // it is null when the process is unbound.
            Network activeNetwork = handler.networkSelectionManager.getConnectivityManager()
                .getBoundNetworkForProcess();
            Log.log(handler.TAG, ": WifiNetworkCallBack: onCapabilitiesChanged: activeNetwork=",
              activeNetwork);

            // CONNECTING still counts as connected, so a network that is coming up is not treated
            // as lost.
            if (!handler.isNetworkConnected(newCapNetwork))
            {
                Log.log(handler.TAG, ": WifiNetworkCallBack: onCapabilitiesChanged: internet lost");
                onLost(newCapNetwork);
            }
            else
            {
                // When the process is unbound, a connected network triggers nothing from this
                // callback.
                if (activeNetwork != null)
                {
                    Log.log(handler.TAG, ": WifiNetworkCallBack: onCapabilitiesChanged: " +
                        "current active network = ",
                      activeNetwork.toString(), ", newCapNetwork = ", newCapNetwork.toString());
                    // Compared by toString text. When the text differs, onAvailable performs the
                    // handle check, so only a network that is not the recorded bound one leads to
                    // a refresh.
                    if (activeNetwork.toString().compareTo(newCapNetwork.toString()) != 0)
                    {
                        Log.log(handler.TAG, ": WifiNetworkCallBack: onCapabilitiesChanged: internet is back");
                        onAvailable(newCapNetwork);
                    }
                }
            }
        }
    }

    @Override
    public void onLosing(Network network, int maxMsToLive)
    {
        super.onLosing(network, maxMsToLive);

        Log.log(handler.TAG, ": WifiNetworkCallBack: onLosing: network=", network,
          " maxMsToLive=", maxMsToLive);
    }

    @Override
    public void onUnavailable()
    {
        super.onUnavailable();

        Log.log(handler.TAG, ": WifiNetworkCallBack: onUnavailable");
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties)
    {
        super.onLinkPropertiesChanged(network, linkProperties);

        Log.log(handler.TAG, ": WifiNetworkCallBack: onLinkPropertiesChanged: network=", network, " linkProperties=",
          linkProperties);
    }
}
