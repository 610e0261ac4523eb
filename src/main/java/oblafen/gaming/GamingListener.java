/*
 * Receives incoming game invitations, cancellations keyed by contribution id, and matchmaking
 * termination with a reason string.
 */
package oblafen.gaming;

public interface GamingListener {
	void onIncomingInvitation(GameInvitation invitation);
	void onInvitationCancelled(String contributionid);

	void onMatchmakingTerminated(String reason);
}
