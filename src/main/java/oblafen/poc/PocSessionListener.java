package oblafen.poc;

/**
 * Told about a push-to-talk session: its state and the floor.
 */
public interface PocSessionListener {

	void onStateChanged(PocSession session, int state);

	void onFloorRevoked();

	void onFloorDenied();
}
