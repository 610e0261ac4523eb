/*
 * Chooses which network the process is bound to and reports the result to NetworkSelectionManager.
 * After construction, init registers up to two broadcast receivers and three ConnectivityManager
 * network requests. All their callbacks lead to refreshNetworkConnectionState, either directly or
 * through a main-looper Handler that debounces delayed requests with one shared RefreshRunnable.
 * Each refresh rebuilds the manager's network map, tries Wi-Fi, then cellular, then proxy, and
 * records the handle of a successful bind in the manager. The callbacks compare against that
 * handle to skip redundant refreshes. clearNetworkCallbacks unregisters the three network
 * callbacks.
 */
package com.meldevo.oblafen.connectivity;

import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles ConnectivityManager network callbacks and binds the process to one connected network,
 * preferring Wi-Fi, then cellular, then proxy.
 */
public class NetworkSelectionHandler
{
    /**
     * Log tag shared with the receivers and callbacks, which prefix their own messages with it.
     */
    String TAG = "NetworkSelectionHandler";
    /**
     * May be null; init then skips registering both receivers, because they are registered through
     * the client's Context.
     */
    OblafenClientImpl oblafenClient;

    /**
     * ConnectivityManager TYPE_* values that isActiveNetworkTypeAllowed accepts; the reference
     * passed to the constructor is stored as is.
     */
    private final
    int[] allowedNetworks;

    /**
     * Instance from NetworkSelectionManager.getInstance that holds the ConnectivityManager, the
     * type-to-network map and the recorded bound handle consulted by every callback.
     */
    NetworkSelectionManager networkSelectionManager;

    private ConnectivityBroadcastReceiver connectivityBroadcastReceiver;
    private IdleModeReceiver idleModeReceiver;

    /**
     * Bound to the main looper, so delayed refreshes run on the main thread whichever thread
     * requested them.
     */
    private Handler handler;
    /**
     * One instance for the handler's lifetime; removeCallbacks matches by identity, so reusing it
     * is what lets each new delayed request cancel the pending one.
     */
    private Runnable onRefreshNetworkConnectionStateRunnable;

    public NetworkSelectionHandler(final OblafenClientImpl client, final int[] allowedNetworkInterfaces)
    {
        networkSelectionManager = NetworkSelectionManager.getInstance();
        onRefreshNetworkConnectionStateRunnable = new RefreshRunnable(this);

        Log.logToSinks(TAG, ": create");
        oblafenClient = client;
        allowedNetworks = allowedNetworkInterfaces;

        handler = new Handler(Looper.getMainLooper());

        for (int i : allowedNetworks)
        {
            Log.log(TAG, ": <init>: allowedNetworkType=", i);
        }
    }

    /**
     * Call after construction. clearNetworkCallbacks runs before the new requests are created, so
     * a repeated call first unregisters the callbacks from the previous call. The broadcast
     * receivers are created and registered anew on each call.
     */
    public void init()
    {
        Log.log(TAG, ": init");

        // ------------------------------------------------------------------------------------------
        // Register connectivity_action intent to get connectivity change notifications.
        // ------------------------------------------------------------------------------------------
        if (oblafenClient != null)
        {
            Log.logToSinks(TAG + ": init: registering connectivity_action intent");
            connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver(this);
            IntentFilter it = new IntentFilter();
            it.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            oblafenClient.getContext().registerReceiver(connectivityBroadcastReceiver, it);
            // The idle receiver listens for ACTION_DEVICE_IDLE_MODE_CHANGED, which exists from API
            // 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                idleModeReceiver = new IdleModeReceiver(this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
                oblafenClient.getContext().registerReceiver(idleModeReceiver, intentFilter);
            }

        }

        // On the first call all three callback fields are still null, so nothing is unregistered.
        clearNetworkCallbacks();

        // ------------------------------------------------------------------------------------------
        // Add callback to receive Wi-Fi network change notifications.
        // ------------------------------------------------------------------------------------------
        NetworkRequest.Builder wifiRequestBuilder = new NetworkRequest.Builder();
        // requestNetwork with INTERNET and a Wi-Fi transport asks the system for such a network
        // and delivers that network's events to the callback for as long as the request stays
        // registered.
        wifiRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        wifiRequestBuilder.addTransportType(getTransportByType(ConnectivityManager.TYPE_WIFI));
        wifiNetworkRequest = wifiRequestBuilder.build();
        wifiNetworkCallBack = new WifiNetworkCallBack(this);

        // register for these network requests.
        networkSelectionManager.getConnectivityManager().requestNetwork(wifiNetworkRequest, wifiNetworkCallBack);


        // ------------------------------------------------------------------------------------------
        // Add callback to receive Cellular network change notifications.
        // ------------------------------------------------------------------------------------------
        NetworkRequest.Builder cellRequestBuilder = new NetworkRequest.Builder();
        cellRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        cellRequestBuilder.addTransportType(getTransportByType(ConnectivityManager.TYPE_MOBILE));
        cellularNetworkRequest = cellRequestBuilder.build();
        cellularNetworkCallBack = new CellularNetworkCallBack(this);

        // register for these network requests.
        networkSelectionManager.getConnectivityManager().requestNetwork(cellularNetworkRequest,
          cellularNetworkCallBack);

        // ------------------------------------------------------------------------------------------
        // Add callback to receive Proxy network change notifications.
        // ------------------------------------------------------------------------------------------
        NetworkRequest.Builder networkProxyRequestBuilder = new NetworkRequest.Builder();
        networkProxyRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // getTransportByType maps TYPE_PROXY to TRANSPORT_ETHERNET, so this request matches
        // Ethernet networks that have internet.
        networkProxyRequestBuilder.addTransportType(getTransportByType(ConnectivityManager.TYPE_PROXY));
        proxyNetworkRequest = networkProxyRequestBuilder.build();
        proxyNetworkCallBack = new ProxyNetworkCallBack(this);

        // register for these network requests.
        networkSelectionManager.getConnectivityManager().requestNetwork(proxyNetworkRequest, proxyNetworkCallBack);
    }

    /**
     * Filled by init; clearNetworkCallbacks uses the callback objects to identify the
     * registrations to remove.
     */
    private NetworkRequest wifiNetworkRequest, cellularNetworkRequest, proxyNetworkRequest;
    private CellularNetworkCallBack cellularNetworkCallBack;
    private WifiNetworkCallBack wifiNetworkCallBack;
    private ProxyNetworkCallBack proxyNetworkCallBack;

    /**
     * Each callback is unregistered only if init created it. An exception from any unregister call
     * skips the remaining ones and is printed rather than thrown.
     */
    public void clearNetworkCallbacks()
    {
        Log.log(TAG, ": clearNetworkCallback");

        try
        {
            if (cellularNetworkCallBack != null)
            {
                networkSelectionManager.getConnectivityManager().unregisterNetworkCallback(cellularNetworkCallBack);
            }
            if (wifiNetworkCallBack != null)
            {
                networkSelectionManager.getConnectivityManager().unregisterNetworkCallback(wifiNetworkCallBack);
            }

            if (proxyNetworkCallBack != null)
            {
                networkSelectionManager.getConnectivityManager().unregisterNetworkCallback(proxyNetworkCallBack);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Cancels any queued refresh, then either queues a new one after delay milliseconds or, for a
     * zero or negative delay, runs it at once on the calling thread. Example: calls with 1000 at
     * t=0 and at t=500 leave a single refresh at t=1500.
     */
    public void refreshNetworkConnectionState(int delay)
    {
        Log.log(TAG, ": refreshNetworkConnectionState: delay=", delay);

        handler.removeCallbacks(onRefreshNetworkConnectionStateRunnable);

        if (delay > 0)
        {
            handler.postDelayed(onRefreshNetworkConnectionStateRunnable, delay);
        }
        else
        {
            refreshNetworkConnectionState();
        }
    }

    /**
     * Binds the process to the first connected network among Wi-Fi, cellular and proxy; reports no network
     * access if none could be bound.
     */
    final void refreshNetworkConnectionState()
    {
        Log.log(TAG, ": refreshNetworkConnectionState");
        // Below API 23 no binding happens here; the system's active NetworkInfo, possibly null, is
        // handed to the manager as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Log.log(TAG, ": refreshNetworkConnectionState:  ------- START ------- ");

            // The map is refreshed before it is read, so the lookups by TYPE_PROXY, TYPE_MOBILE
            // and TYPE_WIFI below see current networks; a type missing from the map gives null.
            networkSelectionManager.refreshNetworkMap();
            HashMap<Integer, Network> networkHashMap = networkSelectionManager.getAllNetworksMap();

            ArrayList<Network> allNetworks = new ArrayList<>(networkHashMap.values());

            if (allNetworks == null)
            {
                Log.log(TAG, ": refreshNetworkConnectionState: allNetworks=null");
                return;
            }

            // Sized for every network but filled only for those with info, so trailing slots stay
            // null when some network has none.
            NetworkInfo[] allNetworkInfos = new NetworkInfo[allNetworks.size()];

            int ix = 0;

            Network activeNet = networkSelectionManager.getConnectivityManager().getActiveNetwork();

            // Logs the type and state of each network that has info, and marks the system default
            // network by comparing handles.
            for (Network network : allNetworks)
            {
                NetworkInfo netInfo = networkSelectionManager.getConnectivityManager().getNetworkInfo(network);

                // Skip networks without info.
                if (netInfo != null)
                {
                    allNetworkInfos[ix++] = netInfo;

                    boolean isActiveNet = (activeNet != null &&
                      (network.getNetworkHandle() == activeNet.getNetworkHandle()));

                    Log.log(TAG, ": refreshNetworkConnectionState: LOG: netInfo: [", ix, "]: type=",
                      netInfo.getType(), " [", netInfo.getTypeName(), "] subtype=", netInfo.getSubtype(), " [",
                      netInfo.getSubtype(), "]");


                    Log.log(TAG, ": refreshNetworkConnectionState: LOG: netInfo: [", ix, "]: " +
                        "isActiveNet=", isActiveNet,
                      ", isAvailable=", netInfo.isAvailable(), ", isServiceReady=", netInfo.isConnected(),
                      ", isConnectedOrConnecting=", netInfo.isConnectedOrConnecting());
                }
            }

            boolean isActiveNetworkAllowed = isActiveNetworkTypeAllowed();

            Network proxyNetwork = networkHashMap.get(ConnectivityManager.TYPE_PROXY);
            Network cellularNetwork = networkHashMap.get(ConnectivityManager.TYPE_MOBILE);
            Network wifiNetwork = networkHashMap.get(ConnectivityManager.TYPE_WIFI);

            // isNetworkConnected treats null as not connected and counts CONNECTING as connected,
            // so a network still coming up can be chosen.
            boolean isProxyConnected = isNetworkConnected(proxyNetwork);
            boolean isCellularConnected = isNetworkConnected(cellularNetwork);
            boolean isWiFiConnected = isNetworkConnected(wifiNetwork);

            boolean boundNetworkConnected = isBoundNetworkConnected(allNetworks);

            Log.log(TAG, ": refreshNetworkConnectionState: isBoundNetworkConnected=", boundNetworkConnected,
              ", isActiveNetworkAllowed=", isActiveNetworkAllowed);


            Log.log(TAG, ": refreshNetworkConnectionState: ntw: wifiNetwork=", wifiNetwork, ", " +
              "isWiFiConnected=", isWiFiConnected);
            Log.log(TAG, ": refreshNetworkConnectionState: ntw: cellularNetwork=", cellularNetwork, ", " +
              "isCellularConnected=", isCellularConnected);
            Log.log(TAG, ": refreshNetworkConnectionState: ntw: proxyNetwork=", proxyNetwork, ", isProxyConnected=",
              isProxyConnected);

            // Order is Wi-Fi, then cellular only if Wi-Fi was absent, not connected or failed to
            // bind, then proxy under the same rule. Example: Wi-Fi is connected but its bind
            // returns false while cellular is connected, so cellular is tried next and bound.
            boolean isBoundToAnyNetwork = false;

            if (wifiNetwork != null && isWiFiConnected)
            {
                isBoundToAnyNetwork = bindToNetworkWrapper(wifiNetwork);
                Log.log(TAG, ": refreshNetworkConnectionState: wifiNetwork isBound=", isBoundToAnyNetwork);
            }

            if (!isBoundToAnyNetwork)
            {
                if (cellularNetwork != null && isCellularConnected)
                {
                    isBoundToAnyNetwork = bindToNetworkWrapper(cellularNetwork);
                    Log.log(TAG, ": refreshNetworkConnectionState: cellularNetwork isBound=", isBoundToAnyNetwork);
                }
            }

            if (!isBoundToAnyNetwork)
            {
                if (proxyNetwork != null && isProxyConnected)
                {
                    isBoundToAnyNetwork = bindToNetworkWrapper(proxyNetwork);
                    Log.log(TAG, ": refreshNetworkConnectionState: proxyNetwork isBound=", isBoundToAnyNetwork);
                }
            }

            Log.log(TAG, ": refreshNetworkConnectionState: isBound to any network=", isBoundToAnyNetwork);
            // If not bound to any network, report that there is no network access.
            if (!isBoundToAnyNetwork)
            {
                networkSelectionManager.triggerRefreshNetworkAccess(null);
            }
        }
        else
        {
            Log.logToSinks("Current Android version is less than M, it does not support 'Network'");
            networkSelectionManager.triggerRefreshNetworkAccess(networkSelectionManager.getConnectivityManager().getActiveNetworkInfo());
        }
    }

    /**
     * Returns true without rebinding when the network is already the recorded bound one, reporting
     * its current info to the manager; otherwise it returns bindToNetwork's result. Either way, a
     * true result means the manager has just received this network's info.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean bindToNetworkWrapper(Network activeNetwork)
    {
        Log.log(TAG, ": bindToNetworkWrapper: network=", activeNetwork);

        boolean isBound = false;

        // If this app has been already bound to this network, skip the binding process.
        if (activeNetwork.getNetworkHandle() == networkSelectionManager.getBoundNetworkHandle())
        {
            Log.log(TAG, ": bindToNetworkWrapper: isAlreadyBound. [NOT BINDING]");
            isBound = true;
            networkSelectionManager.triggerRefreshNetworkAccess(networkSelectionManager.getConnectivityManager().getNetworkInfo(activeNetwork));
        }
        else
        {
            boolean success = bindToNetwork(activeNetwork);

            Log.log(TAG, ": bindToNetworkWrapper:", " result=", success, " [BINDING]");
            isBound = success;
        }

        return isBound;
    }

    /**
     * bindProcessToNetwork makes this network the default for the whole process. The handle is
     * recorded and the info reported only on success, so a failed bind keeps the previously
     * recorded handle and reports nothing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean bindToNetwork(Network network)
    {
        boolean success = networkSelectionManager.getConnectivityManager().bindProcessToNetwork(network);

        if (success)
        {
            networkSelectionManager.setBoundNetworkHandle(network.getNetworkHandle());
        }
        Log.log(TAG, ": bindToNetwork: success=", success, ", boundNetworkHandle=",
          networkSelectionManager.getBoundNetworkHandle(), ", network=", network);

        if (success)
        {
            // Trigger the refresh.
            networkSelectionManager.triggerRefreshNetworkAccess(networkSelectionManager.getConnectivityManager().getNetworkInfo(network));
        }

        return success;
    }

    /**
     * Returns the info at the index of the first network whose handle matches; both arrays must be
     * index-aligned, and a handle of 0 returns null without searching.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private NetworkInfo getNetworkInfoByHandle(Network[] allNetworks, NetworkInfo[] allNetworkInfos, long handle)
    {
        if (handle != 0)
        {
            for (int ix = 0; ix < allNetworks.length; ix++)
            {
                if (allNetworks[ix].getNetworkHandle() == handle)
                {
                    return allNetworkInfos[ix];
                }
            }
        }

        return null;
    }

    /**
     * Index-aligned lookup: returns the network whose info has the given type, with the first
     * match winning and null slots skipped.
     */
    private Network getNetworkByType(Network[] allNetworks, NetworkInfo[] allNetworkInfos, int netType)
    {
        for (int ix = 0; ix < allNetworkInfos.length; ix++)
        {
            NetworkInfo netInfo = allNetworkInfos[ix];

            if (netInfo != null && netInfo.getType() == netType)
            {
                return allNetworks[ix];
            }
        }

        return null;
    }

    /**
     * True only when the system default network has info and its type appears in allowedNetworks;
     * with no default network or an empty array the result is false.
     */
    private boolean isActiveNetworkTypeAllowed()
    {
        NetworkInfo activeNetInfo = networkSelectionManager.getConnectivityManager().getActiveNetworkInfo();
        Log.log(TAG, ": isActiveNetworkWifiOrLTE: activeNetInfo=", activeNetInfo);

        boolean isAllowed = false;
        if (activeNetInfo != null)
        {
            int activeNetworkType = activeNetInfo.getType();
            for (int ix = 0; ix < allowedNetworks.length; ix++)
            {
                if (activeNetworkType == allowedNetworks[ix])
                {
                    isAllowed = true;
                    break;
                }
            }
        }

        return isAllowed;
    }

    /**
     * Returns isConnected of the first info with the given type, so here a CONNECTING network
     * counts as false, unlike in isNetworkConnected(Network).
     */
    private boolean isNetworkConnected(Network[] allNetworks, NetworkInfo[] allNetworkInfos, int netType)
    {
        for (NetworkInfo netInfo : allNetworkInfos)
        {
            if (netInfo != null && netInfo.getType() == netType)
            {
                return netInfo.isConnected();
            }
        }

        return false;
    }

    /**
     * A null network or missing info gives false. A CONNECTING or CONNECTED detailed state, or
     * isConnectedOrConnecting, gives true. The Wi-Fi and cellular callbacks use this to tell a
     * lost network from a live one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final boolean isNetworkConnected(Network network)
    {
        if (network != null)
        {
            NetworkInfo netInfo = networkSelectionManager.getConnectivityManager().getNetworkInfo(network);
            if (netInfo != null)
            {
                return netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING ||
                  netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ||
                  netInfo.isConnectedOrConnecting();
            }
        }
        return false;
    }

    /**
     * True only when the network's detailed state is SUSPENDED; a null network or missing info
     * gives false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isNetworkSuspended(Network network)
    {
        if (network != null)
        {
            NetworkInfo netInfo = networkSelectionManager.getConnectivityManager().getNetworkInfo(network);
            Log.logToSinks(TAG, ": isNetworkSuspended: networkInfo", netInfo);

            if (netInfo != null)
            {
                return netInfo.getDetailedState() == NetworkInfo.DetailedState.SUSPENDED;
            }
        }
        return false;
    }

    /**
     * True only on API 23 and above, with a non-zero recorded bound handle whose network is in the
     * list and reports isConnected; a bound network that is still CONNECTING gives false.
     */
    @TargetApi(21)
    private boolean isBoundNetworkConnected(ArrayList<Network> allNetworks)
    {
        boolean isConnected = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
          networkSelectionManager.getBoundNetworkHandle() != 0)
        {
            for (Network net : allNetworks)
            {
                if (net.getNetworkHandle() == networkSelectionManager.getBoundNetworkHandle())
                {
                    NetworkInfo netInfo = networkSelectionManager.getConnectivityManager().getNetworkInfo(net);
                    if (netInfo != null && netInfo.isConnected())
                    {
                        isConnected = true;
                        break;
                    }
                }
            }
        }

        Log.log(TAG, ": isBoundNetworkConnected: boundNetworkHandle=",
          networkSelectionManager.getBoundNetworkHandle(), " ,isServiceReady=", isConnected);


        return isConnected;
    }

    /**
     * Logs one network's type and state, and the system default network as well when
     * logActiveNetInfo is set. On API 21 and 22 the active flag stays false, because network
     * handles need API 23.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void logNetwork(Network network, String caller, boolean logActiveNetInfo)
    {
        NetworkInfo netInfo = networkSelectionManager.getConnectivityManager().getNetworkInfo(network);
        NetworkInfo activeNetInfo = networkSelectionManager.getConnectivityManager().getActiveNetworkInfo();

        boolean isActiveNetwork = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Network activeNet = networkSelectionManager.getConnectivityManager().getActiveNetwork();
            isActiveNetwork = (network != null && activeNet != null
              && (network.getNetworkHandle() == activeNet.getNetworkHandle()));
        }

        if (netInfo == null)
        {
            Log.log(TAG, ": ", caller, ": netInfo=null");
        }
        else
        {
            int type = netInfo.getType();
            int subType = netInfo.getSubtype();

            Log.log(TAG, ": ", caller, ": netInfo: isActiveNetwork=", isActiveNetwork);

            Log.log(TAG, ": ", caller, ": netInfo: " +
              "type=", type, " [", netInfo.getTypeName(), "] subtype=", subType, " [", netInfo.getSubtype(), "]");

            Log.log(TAG, ": ", caller, ": netInfo: " +
                "isAvailable=", netInfo.isAvailable(),
              ", isServiceReady=", netInfo.isConnected(), ", isConnectedOrConnecting=", netInfo.isConnectedOrConnecting
                ());
        }

        if (logActiveNetInfo)
        {
            if (activeNetInfo == null)
            {
                Log.log(TAG, ": ", caller, ": activeNetInfo=null");
            }
            else
            {
                Log.log(TAG, ": ", caller, ": activeNetInfo: type=", activeNetInfo.getType(), " [", activeNetInfo
                  .getTypeName(), "]");
                Log.log(TAG, ": ", caller, ": activeNetInfo: subtype=", activeNetInfo.getSubtype(), " [",
                  activeNetInfo.getSubtype(),
                  "]");
                Log.log(TAG, ": ", caller, ": activeNetInfo: isAvailable=", activeNetInfo.isAvailable(),
                  ", isServiceReady=", activeNetInfo.isConnected(),
                  ", isConnectedOrConnecting=", activeNetInfo.isConnectedOrConnecting());
            }
        }
    }

    /**
     * The release string is compared exactly, so only a device reporting "6.0" is excluded; a
     * release such as "6.0.1" passes.
     */
    public static boolean isOSSupported()
    {
        // Supported from Lollipop on, except Android 6.0.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
          && !"6.0".equals(Build.VERSION.RELEASE));
    }

    /**
     * Maps the TYPE_* constants that init passes to NetworkCapabilities transports: Wi-Fi to
     * TRANSPORT_WIFI, mobile to TRANSPORT_CELLULAR and proxy to TRANSPORT_ETHERNET; any other type
     * yields -1.
     */
    private int getTransportByType(int type)
    {
        if (type == ConnectivityManager.TYPE_WIFI)
        {
            return NetworkCapabilities.TRANSPORT_WIFI;
        }
        else if (type == ConnectivityManager.TYPE_MOBILE)
        {
            return NetworkCapabilities.TRANSPORT_CELLULAR;
        }
        else if (type == ConnectivityManager.TYPE_PROXY)
        {
            return NetworkCapabilities.TRANSPORT_ETHERNET;
        }
        else
        {
            return -1;
        }
    }
}
