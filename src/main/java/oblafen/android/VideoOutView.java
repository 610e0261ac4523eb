/*
 * Methods a screen calls to drive a video output view without knowing its implementation. It hands
 * a VideoOut2 in and out through show, suspend and resume. It also queries surface and playback
 * readiness.
 */
package oblafen.android;

import oblafen.media.VideoOut2;

public interface VideoOutView
{

	/**
	 * These match View's own methods, so any View subclass already provides them.
	 */
	int getVisibility();

	void setVisibility(int visibility);
	
	void setVideoGravity(int gravity);
	
	boolean isSurfaceReady();

	boolean isVideoPlaybackReady();
	
	void setListener(VideoOutSurfaceListener listener);
	
	void reset();
	
	void show(VideoOut2 vo);
	
	VideoOut2 suspend();

	void release();
	
	VideoOut2 getVideoOut();
	
	void resume(VideoOut2 vo);
	
	int[] getVideoResolution();
	
	void onPhoneOrientationChanged(int rotation);
	
	boolean isFullscreenToggleSupported();
	
	boolean isFullscreenOn();
	
	void setFullScreen(boolean fullScreen);
	
	void onResume();
	
	void onPause();
	
	void setVideoCenter();
	
	void setVideoSize(int videoWidth, int videoHeight);
}
