/*
 * Supplies the relative paths that are appended to the CAP base URL for each kind of post.
 */
package com.meldevo.portal.controllers;

public interface CapEndpoints {
	String getCallPath();
	String getProbePath();
	String getDebugPath();
}
