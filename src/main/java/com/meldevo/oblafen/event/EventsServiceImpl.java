/*
 * Manages event subscriptions through native calls and delivers the native callbacks to registered
 * `EventsListener`s. A failed subscribe response schedules a retry on a shared timer. The retry
 * calls `subscribe` again, so a failing event keeps cycling through `subscribe`,
 * `onSubscribeResponse` and `scheduleSubscribeAttempt`. Pending retries are tracked per event
 * name, so `unsubscribe` and `terminate` can cancel them. The listener list and the retry map are
 * both guarded by this object's monitor.
 */
package com.meldevo.oblafen.event;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.events.EventsListener;
import oblafen.events.EventService;

/**
 * Implementation of EventService 
 *
 */

public class EventsServiceImpl extends InternalService implements EventService {
	/**
	 * The delay is in milliseconds: 30000 ms is 30 s between a failure and the next attempt.
	 */
	private static final long SUBSCRIBE_RETRY_DELAY = 30000L;

	private long peer;

	private final ArrayList<EventsListener> listeners = new ArrayList<>(5);

	/**
	 * Maps an event name to its one pending retry task. Scheduling, cancelling and `terminate`
	 * keep it in step with the timer.
	 */
	private final HashMap<String, SubscribeAttemptTimerTask> pendingRetries = new HashMap<>();


	static
	{
		initIDs();
	}

	public EventsServiceImpl(OblafenClientImpl library) {
		super(library);
		create(library);
		// The constructor sets service state 4, the same value `onSignIn` sets. `onSignOut` sets 3
		// and `terminate` sets 0.
		setServiceState(4);
	}

	@Override
	public String getName() {
		return "events";
	}

	@Override
	public void onSignIn() {
		setServiceState(4);
	}

	@Override
	public void onSignOut() {
		setServiceState(3);
	}

	@Override
	public void onProvisioned() {

	}

	@Override
	public void terminate() {
		// Retries are cancelled before `free`, so no queued task calls `subscribe` after the
		// native side is released.
		listeners.clear();
		setServiceState(0);
		cancelAllSubscribeAttempts();
		free();
	}

	@Override
	public void subscribe(String event) {
		Log.logToSinks("EventsServiceImpl: subscribe: event=", event);
		// Does not touch `pendingRetries`; a failure reported back through `onSubscribeResponse`
		// is what schedules the next attempt.
		nativeSubscribeToEvent(event);
	}

	public void unsubscribe(String event) {
		// The retry is cancelled first, so a queued attempt cannot resubscribe an event that is
		// being unsubscribed.
		cancelSubscribeAttempt(event);
		nativeUnsubscribeFromEvent(event);
	}

	private synchronized void cancelSubscribeAttempt(String event) {
		// `remove` returns null when no retry is pending for the event, and that case is skipped.
		SubscribeAttemptTimerTask task = pendingRetries.remove(event);
		if (task != null) {
			task.cancel();
		}
	}

	private synchronized void cancelAllSubscribeAttempts() {
		for (SubscribeAttemptTimerTask task : pendingRetries.values()) {
			task.cancel();
		}
		// Clearing after cancelling leaves no stale tasks to be cancelled again later.
		pendingRetries.clear();
	}

	private synchronized EventsListener[] getListeners() {
		return listeners.toArray(new EventsListener[listeners.size()]);
	}
	
	@Override
	public synchronized void addEventsListener(EventsListener listener) {
		
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeEventsListener(EventsListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Each failure schedules one retry; because the retry reports through onSubscribeResponse, a
	 * subscribe that keeps failing is retried every 30 s with no limit until unsubscribed or terminated.
	 */
	private synchronized void scheduleSubscribeAttempt(final String event)
	{

		SubscribeAttemptTimerTask task = new SubscribeAttemptTimerTask(this, event);
		// `put` returns any task already queued for the event. Cancelling it keeps at most one
		// pending retry per event.
		SubscribeAttemptTimerTask previous = pendingRetries.put(event, task);
		if (previous != null) {
			previous.cancel();
		}
		// Runs on the timer shared through `TaskScheduler`, not on a timer owned by this service.
		TaskScheduler.getTimer().schedule(task, SUBSCRIBE_RETRY_DELAY);
	}
	
	private void onSubscribeResponse(final String event, final String serviceId, final boolean succeeded, final int statusCode, final String reason)
	{
		Log.logToSinks("EventsServiceImpl: onSubscribeResponse: event=", event, ", succeeded=", succeeded);

		// The retry is scheduled before the listeners hear of the failure.
		if(!succeeded)
		{
			scheduleSubscribeAttempt(event);
		}

		// Listeners are snapshotted, and each call is wrapped in its own try, so one throwing
		// listener does not block the others.
		final EventsListener[] l_listeners = getListeners();
		for (EventsListener listener : l_listeners)
		{
			try
			{
				if (succeeded) {
					listener.onSubscribeSucceeded(event);
				} else {
					listener.onSubscribeFailed(event, statusCode, reason);
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	private void onSubscribeTerminated(final String event, final String serviceId)
	{
		Log.logToSinks("EventsServiceImpl: onSubscribeTerminated: event=", event);

		final EventsListener[] l_listeners = getListeners();
		for (EventsListener listener : l_listeners)
		{
			try
			{
				listener.onSubscribeTerminated(event);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	private void onEventNotify(final String event, final String subscriptionState, final byte[] message, final String mime_type)
	{
		Log.logToSinks("EventsServiceImpl: onEventNotify: event=", event);

		final EventsListener[] l_listeners = getListeners();
		for (EventsListener listener : l_listeners)
		{
			try
			{
				// Only the event name, message body and MIME type are passed; `subscriptionState`
				// is not forwarded.
				listener.onNotify(event, message, mime_type);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	private native static void initIDs();

	private synchronized native void free();

	private native void create(Object library);

	private native void nativeSubscribeToEvent(String event);

	private native void nativeUnsubscribeFromEvent(String event);
}
