/*
 * Reports a media service named "media" in fixed state 4. Its camera, recorder and resolution
 * methods all return null, so callers get no video objects from it.
 */
package com.meldevo.oblafen.stub;

import oblafen.media.MediaService;
import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.media.VideoRecorder;

public class MediaServiceStub implements MediaService {

	public String getName() {
		return "media";
	}

	public int getState() {
		return 4;
	}

	@Override
	public void terminate() {
	}

	@Override
	public VideoInHandle createVideoInCamera(boolean front) {
		return null;
	}

	@Override
	public VideoOut2 createVideoOutCamera(boolean front) {
		return null;
	}

	@Override
	public VideoRecorder getNewVideoRecorder() {
		return null;
	}

	@Override
	public String getRecommendedVideoResolution() {
		return null;
	}
}
