/*
 * Sends every CAP post through index.php, choosing the route with the r parameter; used for API
 * version 2 and above.
 */
package com.meldevo.portal.controllers;

class IndexCapEndpoints implements CapEndpoints {

	@Override
	public String getCallPath() {
		return "index.php?r=post/call";
	}

	@Override
	public String getProbePath() {
		return "index.php?r=post/probe";
	}

	@Override
	public String getDebugPath() {
		return "index.php?r=post/debug";
	}

}
