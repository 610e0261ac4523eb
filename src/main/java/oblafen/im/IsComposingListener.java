package oblafen.im;

/**
 * Told when a party starts or stops composing a message.
 */
public interface IsComposingListener {

	void onIsComposingUpdate(String remoteParty, String localParty, String contributionId, boolean isActive);
}
