/*
 * Callbacks for session events: an incoming invitation, a state change, and small byte or larger
 * string data arriving.
 */
package oblafen.session;

public interface SessionServiceListener {

  void onSessionReceived(String recipient, String inviter, String featureTag);

  void onSessionStateChanged(String recipient, int state);

  void onSessionDataReceived(String recipient, String dtype, byte[] data);

  void onSessionBigDataReceived(String recipient, String dtype, String message);

}
