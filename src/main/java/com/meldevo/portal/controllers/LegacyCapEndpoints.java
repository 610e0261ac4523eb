/*
 * Sends CAP posts to separate PHP scripts, and sends probes to the base URL itself.
 */
package com.meldevo.portal.controllers;

class LegacyCapEndpoints implements CapEndpoints {

	@Override
	public String getCallPath() {
		return "postcall.php";
	}

	@Override
	public String getProbePath() {
		return "";
	}

	@Override
	public String getDebugPath() {
		return "postdebug.php";
	}

}
