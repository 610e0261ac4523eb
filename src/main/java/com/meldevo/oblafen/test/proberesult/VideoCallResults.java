package com.meldevo.oblafen.test.proberesult;

import java.util.UUID;

/**
 * Results of a video call test: calls placed, established and failed, the average time to establish in ms and the success rate in percent.
 */
public class VideoCallResults extends CallResults {

	public VideoCallResults(UUID uuid) {
		super(TestResults.VIDEOCALL, uuid);
	}
}
