/*
 * Keeps a reference to an overlay window, but run does nothing, so posting it has no effect.
 */
package com.oblafen.service.flootingwindow;

/**
 * A runnable that does nothing.
 */
class EmptyRunnable implements Runnable
{
    final DialerNativeOverlayWindow window;

    EmptyRunnable(DialerNativeOverlayWindow window)
    {
        super();
        this.window = window;
    }

    @Override
    public void run()
    {
        // Do nothing!
    }
}
