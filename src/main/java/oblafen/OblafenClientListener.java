/*
 * Receives forced upgrade notices, registration state with URIs, and OMA reconfiguration
 * completion.
 */
package oblafen;

/**
 * Events for provision service
 */
public interface OblafenClientListener
{
	void onForceUpgrade(String reason, String title);

	void onRegInfoEvent(int regState, String uris);

	void onOmaReconfiguredComplete(int data);
}
