/*
 * Callbacks for a call session's state and health changes, for forwarding from one peer to
 * another, for property changes, and for video being offered, accepted, rejected or removed with a
 * direction.
 */
package oblafen.mmtel;

public interface MMtelSessionListener {

	void onSessionStateChanged(MMtelSession session, int state);
	
	void onCallForwarded(String fromPeer, String toPeer);
	
	void onCallHealthChanged(MMtelSession session, int health);
	
	void onCallPropertiesChanged();

	void onVideoOffered(MMtelSession session, int videoDirection);
	
	void onVideoAccepted(MMtelSession session);

	void onVideoRejected(MMtelSession session);

	void onVideoRemoved(MMtelSession session, int videoDirection);

}
