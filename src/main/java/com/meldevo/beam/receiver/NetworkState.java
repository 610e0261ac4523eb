package com.meldevo.beam.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active data network.
 */
public class NetworkState {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * The state of the active network, DISCONNECTED when there is none.
     */
    public static NetworkInfo.State getState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null ? info.getState() : NetworkInfo.State.DISCONNECTED;
    }

    /**
     * The ConnectivityManager type of the connected network (TYPE_MOBILE 0, TYPE_WIFI 1, ...), or
     * -1 when not connected.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
