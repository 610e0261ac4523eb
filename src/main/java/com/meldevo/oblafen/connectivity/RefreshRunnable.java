/*
 * The task that NetworkSelectionHandler posts to its main-looper Handler to run a delayed
 * refreshNetworkConnectionState; because one instance is reused, a pending run can be cancelled.
 */
package com.meldevo.oblafen.connectivity;

class RefreshRunnable implements Runnable
{
    final NetworkSelectionHandler handler;

    RefreshRunnable(NetworkSelectionHandler networkSelectionHandler)
    {
        handler = networkSelectionHandler;
    }

    @Override
    public void run()
    {
        handler.refreshNetworkConnectionState();
    }
}
