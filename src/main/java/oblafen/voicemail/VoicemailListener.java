package oblafen.voicemail;

/**
 * Told when the voicemail inbox changes.
 */
public interface VoicemailListener {

	void onNewVoicemail(int unreadCount);
}
