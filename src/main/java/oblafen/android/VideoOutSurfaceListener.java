package oblafen.android;

/**
 * Told when a video output surface is ready and when playback starts.
 */
public interface VideoOutSurfaceListener {

	void onVideoOutSurfaceReady(VideoOutView view);

	void onVideoPlaybackReady();
}
