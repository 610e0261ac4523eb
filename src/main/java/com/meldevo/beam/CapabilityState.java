/*
 * Availability states for a capability; the code here treats gone as not visible and any other
 * state as visible.
 */
package com.meldevo.beam;

public enum CapabilityState {
    online,
    offline,
    disabled,
    gone
}
