/*
 * Reads the optional waitForCallBack attribute of a test-case node, default 10000, and wraps it in
 * a ProbeRunner; any other attribute or a negative value throws.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Map;

public class TestCaseParser implements ParserInterface {

	@Override
	public Test parse(Node n) throws Exception {
		long waitForCallBack = 10000; //default value

		for(Map.Entry<String, String> it : n.attributes.entrySet()) {
			// Only waitForCallBack is allowed, so any other key throws before a value is parsed.
			if(!(it.getKey().equals("waitForCallBack"))) {				
				throw new Exception();
			}
		}
		if(n.attributes.get("waitForCallBack") != null) {
			waitForCallBack = Long.parseLong(n.attributes.get("waitForCallBack"));
			if(waitForCallBack < 0) {
				throw new Exception();
			}
		}
		Log.log("TestCaseParser: parse: waitForCallBack: " + waitForCallBack);
		return new ProbeRunner(waitForCallBack);
	}
}
