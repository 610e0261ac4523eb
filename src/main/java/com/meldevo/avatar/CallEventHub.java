/*
 * Turns calendar changes into busy/free notifications for CallBusyListener objects. A single
 * shared instance registers itself as a ContentObserver on the calendar provider when the first
 * listener is added, and unregisters when the last one leaves. Each onChange reads the ongoing
 * events through CalendarHelper and notifies listeners only when the derived state differs from
 * currentState. It then arms a Timer whose CalendarUpdateTask calls onChange again at the next
 * time the state could flip, so event starts and ends are caught without a provider change.
 * onBuddyPresenceChanged can clear currentState to force the next notification.
 */
package com.meldevo.avatar;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import oblafen.buddylist.Buddy;

public class CallEventHub extends ContentObserver{

	/**
	 * Shared instance, created lazily by getInstance and dropped by removeListener when the last
	 * listener leaves.
	 */
	private static CallEventHub instance;
	
	private List<CallBusyListener> listeners;
	
	/**
	 * -1 matches neither stateBusy nor stateFree, so the first onChange after creation or a reset
	 * always notifies.
	 */
	private int currentState = -1;
	private static short stateBusy = 0x0001;
	private static short stateFree = 0x0000;
	
	private Context context;
	
	/**
	 * Holds the pending re-check. onChange replaces it each run, so at most one re-check is
	 * pending.
	 */
	private Timer timer = null;
	
	private CallEventHub(Context context){
		// With no Handler, onChange runs on the thread that delivers it rather than a chosen one.
		// Timer-driven calls run on the Timer's thread.
		super(null);
		this.listeners = new ArrayList<CallBusyListener>();
		this.context = context;
	}
	
	/**
	 * The context is captured only when an instance is built; later callers' contexts are ignored
	 * until the instance is dropped.
	 */
	public static CallEventHub getInstance(Context context){
		if(instance == null){
			instance = new CallEventHub(context);
		}
		return instance;
	}
	
	public void addListener(CallBusyListener listener){
		synchronized(listeners){
			// Duplicates are ignored, so a listener is notified once per change.
			if(listeners.contains(listener)) return;
			listeners.add(listener); 
			
			// Registration happens only on the transition from zero to one listener.
			// notifyForDescendants=true covers every URI under the calendar authority, including
			// events.
			if(listeners.size() == 1){
				try{
        			context.getContentResolver().registerContentObserver(Uri.parse("content://com.android.calendar/"), true, this);
        		}catch (Exception ex){
        			ex.printStackTrace();
        		}
			}
		}
	}
	
	public void removeListener(CallBusyListener listener){
		synchronized(listeners){
			if(!listeners.contains(listener)) return;
			listeners.remove(listener);
			// Unregistering happens only when the list becomes empty.
			if(listeners.size() == 0){
				try{
					context.getContentResolver().unregisterContentObserver(this);
        		}catch (Exception e) {
        			e.printStackTrace();
				}
				// Once the last listener leaves, context and listeners are nulled and this
				// instance can't be used again: the pending re-check is cancelled and the next
				// getInstance builds a new one.
				if(timer != null){
					timer.cancel();
				}
				instance = null;
				context = null;
				listeners = null;
			}
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		Log.log("CalendarHelperReceiver: onReceive: action = ", selfChange);
	
		// Runs on every provider change and every timer tick. It re-derives busy state from
		// scratch rather than from the change's details.
		List<CalendarEvent> events = CalendarHelper.getCurrentEvents(context.getContentResolver());
		Log.log("CalendarHelperReceiver: onReceive: events = ", events.size());
		long nextChange = -1;
		boolean isBusy = false;
		for(CalendarEvent event: events){
			Log.log("CalendarHelperReceiver: onReceive: event id = ", event.eventId, " isBusy = ", CalendarHelper.isEventBusy(event));
			// Tracks the latest end among events examined, which is when the ongoing set can next
			// change.
			if(nextChange < event.endMillis){
				//get max end time
				nextChange = event.endMillis;
			}
			if(CalendarHelper.isEventBusy(event)){
				isBusy = true;
				if(currentState != stateBusy){
					currentState = stateBusy;
					notifyListeners(true);
				}
				// Scanning stops at the first busy event, so nextChange covers only events up to
				// and including it.
				break;
			}
		}
		// Reached with isBusy false only when no ongoing event is busy, so free notifies only on a
		// change from busy or unknown.
		if(!isBusy && currentState != stateFree){
			currentState = stateFree;
			notifyListeners(false);
		}
		
		// With no ongoing event, the next wake-up is the start of the next upcoming event. For
		// example, nothing running and a meeting at 14:00 schedules the re-check for 14:00.
		if(nextChange == -1){
			CalendarEvent event = CalendarHelper.getNextEvent(context.getContentResolver());
			if(event != null){
				nextChange = event.startMillis;
			}
		}
		
		// Cancels the earlier timer so a stale re-check can't fire after this recomputation.
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		
		// With no current or upcoming event, no task is scheduled and only a new change from the
		// provider triggers onChange.
		if(nextChange != -1){
			Log.log("CalendarHelperReceiver: onReceive: schedule = ", new Date(nextChange).toLocaleString(), " current = ", new Date(System.currentTimeMillis()).toLocaleString(), " delay = ", nextChange - System.currentTimeMillis());
			timer.schedule(new CalendarUpdateTask(this), new Date(nextChange));
		}
	}

	private void notifyListeners(boolean isBusy){
		// Listeners are called while holding the list lock, so a listener that adds or removes
		// listeners from another thread would wait until notification ends.
		synchronized(listeners){
			for(CallBusyListener listener: listeners){
				listener.onEventOngoing(isBusy);
			}
		}
	}
	
	public void onBuddyPresenceChanged(Buddy buddy) {
		// Any exception, such as one from a null buddy, is printed and swallowed so presence
		// delivery continues.
		try{
		Log.logToSinks("CalendarHelperReceiver: onBuddiesModified: presence update received for myself");
		//reset the state so the next calendar change notifies the listeners again
		if(buddy.presenceStatus != 1){
			currentState = -1;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
