package oblafen.media;

public interface VideoRecorder  {
	void setRotationAngle(int angle, boolean appendToFile);

	/**
	 * Height comes before width in this signature.
	 */
	void startRecording(String filepath, String fileName, int height, int width);

	void stopRecording();

	boolean isRecording();

	void close();

	void setListener(VideoRecorderListener listener);

}
