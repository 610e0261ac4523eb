package oblafen.videoshare;

/**
 * Told about the video share of the current call: its state, the health of the link and
 * whether the remote side records it.
 */
public interface VideoShareListener {

	void onVideoShareStateChanged(boolean isIncoming, int state);

	void onCallHealthChanged(int health);

	void onRemoteIsRecording(boolean isRecording);
}
