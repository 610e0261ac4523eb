package oblafen.media;

public interface VideoRecorderListener {

	/**
	 * successful is true when the clip was written; errorCode carries the accompanying code.
	 */
	void onVideoRecordingComplete(boolean successful, int errorCode);

}
