package oblafen.poc;

/**
 * Told about incoming push-to-talk sessions.
 */
public interface PocListener {

	void onPocSessionInvitation(PocSessionInvitation invitation);
}
