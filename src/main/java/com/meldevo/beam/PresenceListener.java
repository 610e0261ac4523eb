/*
 * Callback notified, with no arguments, when presence changes.
 */
package com.meldevo.beam;

public interface PresenceListener
{
    void onPresenceChanged();
}
