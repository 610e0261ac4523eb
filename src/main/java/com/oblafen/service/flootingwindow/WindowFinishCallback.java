/*
 * CallFinisher that logs the notification and then passes its stored window to the static
 * DialerNativeOverlayWindow.finish.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.utils.Log;

/**
 * Finishes the overlay window once the callback is notified.
 */
class WindowFinishCallback implements CallFinisher
{
    final DialerNativeOverlayWindow window;

    WindowFinishCallback(DialerNativeOverlayWindow window)
    {
        this.window = window;
    }

    @Override
    public void finish()
    {
        // The log line is written before the finish call, so it appears even if finishing fails.
        Log.log("DialerNativeOverlayWindow: CallBack: onFinished: ");

        DialerNativeOverlayWindow.finish(this.window);
    }
}
