/*
 * Registers with the event service and reacts to two callbacks. When a "Voicemail" event arrives
 * (case ignored) or the subscription succeeds, it schedules an inbox refresh with zero delay on
 * the task scheduler, so the fetch does not run on the notifying thread. The event payload is not
 * read. Failure and termination callbacks do nothing.
 */
package com.meldevo.oblafen.voicemail;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import oblafen.events.EventsListener;

class VoicemailServiceImpl$VoicemailEventListener implements EventsListener {
    private final VoicemailServiceImpl owner;

    VoicemailServiceImpl$VoicemailEventListener(VoicemailServiceImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onNotify(String event, byte[] data, String sourceXml) {
        if ("Voicemail".equalsIgnoreCase(event)) {
            Log.logToSinks(new Object[]{"VoicemailServiceImpl: onNotify: new event"});
            TaskScheduler.schedule(new VoicemailServiceImpl$FetchInboxRunnable(this.owner), 0);
        }
    }

    @Override
    public void onSubscribeFailed(String event, int fail, String reason) {
    }

    @Override
    public void onSubscribeSucceeded(String event) {
        TaskScheduler.schedule(new VoicemailServiceImpl$FetchInboxRunnable(this.owner), 0);
    }

    @Override
    public void onSubscribeTerminated(String event) {
    }
}
