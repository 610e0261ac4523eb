/*
 * Enumerates three presence states; no behaviour is attached to them.
 */
package com.meldevo.beam;

enum PresenceState
{
	ONLINE, OFFLINE, DISCOVERY
}
