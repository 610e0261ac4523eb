/*
 * Buddy service that takes an events listener and subscribes to events named by string.
 */
package oblafen.events;

import oblafen.BuddyService;

public interface EventService extends BuddyService {
	public void addEventsListener(EventsListener listener);
	public void subscribe(String event);
}
