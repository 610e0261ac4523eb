/*
 * Runs the client's native network-access refresh when a scheduler executes it, and writes the log
 * line only after that call returns.
 */
package com.meldevo.oblafen;

import com.meldevo.utils.Log;

class RefreshNetworkAccessRunnable implements Runnable {

    final OblafenClientImpl client;

    RefreshNetworkAccessRunnable(OblafenClientImpl client) {
        this.client = client;

    }

    @Override
    public void run() {
        client.nativeRefreshNetworkAccess();
        Log.logToSinks("OblafenClientImpl: refreshNetworkAccess with delay: fireOnConnectivityChange on the stack" );
    }
}
