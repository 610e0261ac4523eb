/*
 * Binder that returns the overlay window it was built with, so code holding the binder can reach
 * that window directly.
 */
package com.oblafen.service.flootingwindow;

import android.os.Binder;

/**
 * Binder giving access to the DialerNativeOverlayWindow.
 */
public class WindowBinder extends Binder
{
    final DialerNativeOverlayWindow window;

    public WindowBinder(DialerNativeOverlayWindow window)
    {
        super();
        this.window = window;
    }

    public DialerNativeOverlayWindow getWindow()
    {
        return this.window;
    }
}
