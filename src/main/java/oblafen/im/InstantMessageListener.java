/*
 * Callbacks for received messages, which carry raw bytes, content type and extra headers. Other
 * callbacks report delivery confirmations keyed by contribution id, with a response code and
 * reason, and a pending-voicemail count.
 */
package oblafen.im;

import java.util.Map;

public interface InstantMessageListener {
	void onInstantMessageReceived(String peerUsername,
								  String contentType, String displayName, byte[] content, String contributionId,
								  Map<String, String> additionalHeaders);

	void onInstantMessageSentConfirmation(String contributionId,
										  boolean success, int responseCode, String reasonPhrase);

	void onPendingVoicemailIndicator(int newMessageCount , String uri);
}
