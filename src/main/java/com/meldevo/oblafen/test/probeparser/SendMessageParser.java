/*
 * Builds a SendMessageRunnable from a probe node's attributes: a text body, a comma-separated
 * recipient list, and repeat, interval and parallel settings. Unknown attributes and out-of-range
 * repeat or interval values throw. A missing recipients attribute makes parse return null, and
 * every other attribute falls back to a default.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.SendMessageRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Map;

public class SendMessageParser implements ParserInterface {

	@Override
	public Test parse(Node node) throws Exception {
		Log.log("SendMessageParser: parse: start");

		// Any key outside the five listed ones, such as "filepath", rejects the node.
		for(Map.Entry<String, String> it : node.attributes.entrySet()) {
			if(!(it.getKey().equals("repeat") || it.getKey().equals("interval") || it.getKey().equals("content") || it.getKey().equals("recipients") || it.getKey().equals("parallel"))) {				
				Log.log("SendMessageParser: parse: error (attribute not in the list)");
				throw new Exception();
			}
		}

		// When content is absent, the body is an empty string.
		String content = "";
		int numberOfRepetitions = 1;
		long interval = 100;
		boolean isParallel = true;
		if(node.attributes.get("content") != null) {
			content = node.attributes.get("content");
		}
		String uri = null;
		if(node.attributes.get("recipients") != null){
			uri = node.attributes.get("recipients");
		}

		if(node.attributes.get("repeat") != null) {
			numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
			// Values from -1 upward pass and "-2" throws; a non-numeric value throws
			// NumberFormatException.
			if(numberOfRepetitions < -1) {
				Log.log("SendMessageParser: parse: error (iteration under -1)");
				throw new Exception();
			}
		}
		if(node.attributes.get("interval") != null) {
			interval = Long.parseLong(node.attributes.get("interval"));
			if(interval < 0) {
				Log.log("SendMessageParser: parse: error (interval under 0)");
				throw new Exception();
			}
		}
		if(node.attributes.get("parallel") != null) {
			isParallel = Boolean.parseBoolean(node.attributes.get("parallel"));
		}

		if(uri == null) {
			Log.log("SendMessageParser: parse: error(uri error)");
			return null;
		} else {

			// No trimming is done: "a,b" gives two recipients, and "a, b" keeps the leading space
			// on the second.
			String[] uriList = uri.split(",");

			Log.log("SendMessageParser: parse: "
					+ "numberOfRepetitions: " + numberOfRepetitions 
					+ " interval: " + interval
					+ " content: " + content
					+ " uri: " + uri
					+ " parallel: " + Boolean.toString(isParallel));

			Log.log("SendMessageParser: parse: Done");
			return new SendMessageRunnable(content, uriList, numberOfRepetitions, interval, isParallel);
		}
	} 

}
