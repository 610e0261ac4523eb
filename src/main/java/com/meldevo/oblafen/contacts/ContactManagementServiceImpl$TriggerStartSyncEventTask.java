/*
 * Timer task that asks the service's listeners to run an address-book sync after logging the
 * connection state, then reports completion.
 */
package com.meldevo.oblafen.contacts;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class ContactManagementServiceImpl$TriggerStartSyncEventTask extends TimerTask {
    final ContactManagementServiceImpl service;

    ContactManagementServiceImpl$TriggerStartSyncEventTask(final ContactManagementServiceImpl service){
        this.service = service;
    }

    @Override
    public void run()
    {
        try
        {
            Log.logToSinks("ContactManagementServiceImpl: TriggerStartSyncEventTask: connectionState=", service.oblafenClient.getConnectionState());
            service.fireOnPerformAddressBookSync();
        }
        catch(Throwable t){
            t.printStackTrace();
        }
        finally{
            // Runs in finally, so the pending-task slot is cleared and lastSyncTs updated even
            // when the dispatch throws.
            service.onSyncComplete();
        }
    }
}
