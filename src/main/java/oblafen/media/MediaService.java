/*
 * Buddy service that creates camera video in and out handles for an orientation, creates
 * recorders, and gives a recommended resolution.
 */
package oblafen.media;

import oblafen.BuddyService;

public interface MediaService extends BuddyService {
	VideoInHandle createVideoInCamera(boolean ishorizontal);

	VideoOut2 createVideoOutCamera(boolean ishorizontal);

	VideoRecorder getNewVideoRecorder();

	String getRecommendedVideoResolution();

}
