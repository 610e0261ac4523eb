/*
 * Passes every network state broadcast to a static list of listeners that other code registers and
 * unregisters; each broadcast logs the current state, then calls the listeners in registration
 * order.
 */
package com.meldevo.beam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * A listener added twice is notified twice; the list is iterated directly, so listeners must
     * not add or remove during onStateChanged.
     */
    private static ArrayList<NetworkChangeListener> listeners = new ArrayList<>();

    public static void addListener(NetworkChangeListener listener){
        listeners.add(listener);
    }
    public static void removeListener(NetworkChangeListener listener){
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent){
        Log.log(NetworkStateReceiver.class.getSimpleName() + ": ",
                " onReceive: new state=", NetworkState.getState(context));
        notifyListeners();
    }

    private void notifyListeners(){
        for(NetworkChangeListener listener: listeners){
            listener.onStateChanged();
        }
    }
}
