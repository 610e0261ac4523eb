/*
 * Builds a VideoCallRunnable for one recipient from a node's attributes, with repeat, interval and
 * duration defaulting to 1, 100 and 10. Unknown attributes, repeat below -1 and a negative
 * interval or duration throw. A missing recipient makes parse return null.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.oblafen.test.proberunnable.VideoCallRunnable;
import com.meldevo.utils.Log;

import java.util.Map;

public class VideoCallParser  implements ParserInterface {

	@Override
	public Test parse(Node node) throws Exception {

		for(Map.Entry<String, String> it : node.attributes.entrySet()) {
			// The key is recipient, singular; "recipients" as used by the send parsers is rejected
			// here.
			if(!(it.getKey().equals("repeat") || it.getKey().equals("interval") || it.getKey().equals("duration") || it.getKey().equals("recipient"))) {				
				throw new Exception();
			}
		}

		int numberOfRepetitions = 1;
		long interval = 100;
		String recipient = null;
		long duration = 10;

		if(node.attributes.get("repeat") != null) {
			numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
			if(numberOfRepetitions < -1) {
				throw new Exception();
			}
		}
		if(node.attributes.get("interval") != null) {
			interval = Long.parseLong(node.attributes.get("interval"));
			if(interval < 0) {
				throw new Exception();
			}
		}
		if(node.attributes.get("duration") != null) {
			duration = Long.parseLong(node.attributes.get("duration"));
			if(duration < 0) {
				throw new Exception();
			}
		}
		if(node.attributes.get("recipient") != null){
			// The recipient is taken as one value with no comma splitting, unlike the send
			// parsers.
			recipient = node.attributes.get("recipient");
		}

		if(recipient == null) {
			Log.log("VideoCallParser: parse: error");
			return null;
		} else {
			Log.log("VideoCallParser: parse: "
					+ "numberOfRepetitions: " + numberOfRepetitions 
					+ " interval: " + interval
					+ " duration: " + duration
					+ " uri: " + recipient);

			return new VideoCallRunnable(duration, recipient, numberOfRepetitions, interval);
		}
	} 

}
