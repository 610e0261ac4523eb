package com.oblafen.service.screenshot;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface "com.oblafen.service.screenshot.IScreenshotProvider": transaction 1 is
 * isAvailable, 2 is getScreenshot.
 */
public interface ScreenshotProvider extends IInterface {

    boolean isAvailable() throws RemoteException;

    String getScreenshot() throws RemoteException;
}
