package oblafen.gaming;

public interface GamingListener {
	void onInvitationReceived(GameInvitation invitation);
	/**
	 * A cancellation carries only the contribution id, not the invitation object.
	 */
	void onInvitationCancelled(String contributionid);
}
