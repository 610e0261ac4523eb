/*
 * Callback with no arguments, called when registration state changes.
 */
package com.meldevo.beam;

public interface RegistrationListener {
    public void onRegistrationChanged();
}
