/*
 * Records video at a given width and height to a named file in a folder; rotation and listener are
 * set separately.
 */
package oblafen.media;

public interface VideoRecorder  {
	void setRotationAngle(int angle, boolean isFrontCamera);

	void startRecording(String fileName, String folderPath, int width, int height);

	void stopRecording();

	boolean isRecording();

	void close();

	void setListener(VideoRecorderListener listener);

}
