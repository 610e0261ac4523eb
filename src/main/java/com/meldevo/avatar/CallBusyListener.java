/*
 * Callback through which CallEventHub reports the owner turning busy (true) or free (false).
 */
package com.meldevo.avatar;

public interface CallBusyListener{  
	void onEventOngoing(boolean ongoing);
}
