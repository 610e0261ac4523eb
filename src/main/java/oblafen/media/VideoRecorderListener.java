package oblafen.media;

public interface VideoRecorderListener {

	/**
	 * err flags a failure; reason carries the accompanying code.
	 */
	void onVideoRecordingComplete(boolean err, int reason);

}
