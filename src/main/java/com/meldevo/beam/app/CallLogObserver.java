/*
 * Watches the system call log after a native call ends and unregisters itself once the log
 * changes. startObserving registers it and schedules a DeferredRunTask; onChange schedules an
 * UnregisterObserverTask, which checks and sets the shared handled flag so that task unregisters
 * it at most once.
 */
package com.meldevo.beam.app;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.CallLog;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

class CallLogObserver extends ContentObserver {

    boolean handled;

    final PhoneStateListenerImpl phoneListener;

    private final Context context;

    public CallLogObserver(PhoneStateListenerImpl phoneListener, Context context) {
        // A null Handler makes onChange run on the binder thread that delivers the notification.
        super(null);
        this.phoneListener = phoneListener;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        Log.log("PhoneStateListenerImpl", ": CallLogObserver: onChange: selfChange=", selfChange);
        TaskScheduler.schedule(new UnregisterObserverTask(this), 0, 2 * 1000);
    }

    public void startObserving() {
        Log.log("PhoneStateListenerImpl", " CallLogObserver: start");
        context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
        TaskScheduler.schedule(new DeferredRunTask(this), 0, 2 * 1000);
    }

    final void stopObserving() {
        context.getContentResolver().unregisterContentObserver(this);
    }

}
