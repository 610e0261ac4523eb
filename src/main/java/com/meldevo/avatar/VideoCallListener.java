/*
 * Callback to the screen: it receives the share stage with both stream states, and error text to
 * show.
 */
package com.meldevo.avatar;

public abstract interface VideoCallListener
{
    public abstract void onCallStateChanged(int shareStage, int stateIn, int stateOut);

    public abstract void showError(String message);
}
