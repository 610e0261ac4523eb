/*
 * Receives binder transactions under one interface descriptor and dispatches them to the abstract
 * ScreenshotProvider methods, writing a no-exception header and then the result into the reply
 * parcel.
 */
package com.oblafen.service.screenshot;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ScreenshotProviderStub extends Binder implements ScreenshotProvider  {
	public ScreenshotProviderStub() {
        this.attachInterface(this, "com.oblafen.service.screenshot.IScreenshotProvider");
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    		throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.oblafen.service.screenshot.IScreenshotProvider");
                return true;
            }
            // Transaction 1 answers isAvailable; the boolean travels as an int, 1 for true and 0
            // for false.
            case 1: {
                data.enforceInterface("com.oblafen.service.screenshot.IScreenshotProvider");
                boolean result = this.isAvailable();
                reply.writeNoException();
                reply.writeInt((result)?(1):(0));
                return true;
            }
            case 2: {
                data.enforceInterface("com.oblafen.service.screenshot.IScreenshotProvider");
                // Transaction 2 answers getScreenshot; a null result is written as a null string.
                String result = this.getScreenshot();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    public IBinder asBinder() {
        return this;
    }
}
