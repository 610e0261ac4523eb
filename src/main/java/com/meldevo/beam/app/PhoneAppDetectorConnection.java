/*
 * Keeps the overlay window that the bound service hands over through its WindowBinder, so
 * isOverlayVisible can ask it whether it shows. Before connecting and after a disconnect the
 * window is null and the answer is false.
 */
package com.meldevo.beam.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.flootingwindow.DialerNativeOverlayWindow;
import com.oblafen.service.flootingwindow.WindowBinder;

class PhoneAppDetectorConnection implements ServiceConnection {
    private DialerNativeOverlayWindow overlayWindow;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        WindowBinder binder = (WindowBinder) service;
        overlayWindow = binder.getWindow();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        overlayWindow = null;
    }

    public boolean isOverlayVisible()
    {
        if(overlayWindow != null)
        {
            return overlayWindow.isShowing(3);
        }

        return false;
    }
}
