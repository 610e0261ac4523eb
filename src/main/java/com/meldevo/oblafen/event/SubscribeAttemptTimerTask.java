/*
 * Fires one delayed subscribe retry for a single event name on behalf of `EventsServiceImpl`.
 */
package com.meldevo.oblafen.event;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class SubscribeAttemptTimerTask extends TimerTask {
    private final String event;
    final EventsServiceImpl service;

    SubscribeAttemptTimerTask(EventsServiceImpl service, final String event)
    {
        this.service = service;
        this.event = event;

    }
    @Override
    public void run() {

        Log.logToSinks("EventsServiceImpl: SubscribeAttemptTimerTask: run");

        // Goes through the public `subscribe`, so another failure is reported to
        // `onSubscribeResponse` and schedules a fresh task.
        service.subscribe(event);

    }
}
