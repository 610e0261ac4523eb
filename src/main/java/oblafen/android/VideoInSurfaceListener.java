package oblafen.android;

/**
 * Told when the camera preview surface is ready, when the camera is, and of camera errors.
 */
public interface VideoInSurfaceListener {

	void onVideoInSurfaceReady(VideoInSurfaceView view);

	/**
	 * Only the screens that wait for the camera itself take this one.
	 */
	default void onCameraReady() {
	}

	void onVideoInError(int errorId);
}
