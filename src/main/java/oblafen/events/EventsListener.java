package oblafen.events;

/**
 * Told about event subscriptions: their outcome, their end and each notification.
 */
public interface EventsListener {

	void onNotify(String event, byte[] data, String mimeType);

	void onSubscribeFailed(String event, int statusCode, String reason);

	void onSubscribeSucceeded(String event);

	void onSubscribeTerminated(String event);
}
