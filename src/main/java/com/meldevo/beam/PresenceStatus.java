/*
 * States a capability option can have; CapabilityHolder starts at online.
 */
package com.meldevo.beam;

public enum PresenceStatus
{
		online,
		offline,
		disabled,
		gone
}
