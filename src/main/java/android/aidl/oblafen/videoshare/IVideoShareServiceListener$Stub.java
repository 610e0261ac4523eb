/*
 * Base class on the receiving side of the video-share listener interface, where a subclass
 * supplies the three callbacks. onTransact decodes incoming binder transactions and calls the
 * matching callback. asInterface turns an IBinder into a listener, giving back the local object
 * when it is in this process and a Stub$Proxy otherwise. Transaction codes and parameter order
 * must stay in step with the proxy, which writes the same fields in the same order.
 */
package android.aidl.oblafen.videoshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Local-side IPC implementation stub class.
 */
public abstract class IVideoShareServiceListener$Stub extends Binder implements IVideoShareServiceListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.videoshare.IVideoShareServiceListener";
    /**
     * These codes are shared with the proxy; changing one side alone sends events to the wrong
     * callback.
     */
    static final int TRANSACTION_onCallHealthChanged = 2;
    static final int TRANSACTION_onRemoteIsRecording = 3;
    static final int TRANSACTION_onVideoShareStateChanged = 1;

    /**
     * Construct the stub and attach it to the interface.
     */
    public IVideoShareServiceListener$Stub() {
        // After this, queryLocalInterface with DESCRIPTOR returns this object, which lets
        // asInterface skip the proxy within the same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an android.aidl.oblafen.videoshare.IVideoShareServiceListener interface,
     * generating a proxy if needed.
     */
        public static IVideoShareServiceListener asInterface(final IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // Returns non-null only when the binder object lives in this process and was attached
        // under the same descriptor.
        final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IVideoShareServiceListener))) {
            return ((IVideoShareServiceListener) iin);
        }
        // Any other binder, such as one from another process, is wrapped so that calls are
        // marshalled through transact.
        return new IVideoShareServiceListener$Stub$Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        switch (code) {
        // Answers the platform's descriptor query without reading data.
        case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        case TRANSACTION_onVideoShareStateChanged: {
            data.enforceInterface(DESCRIPTOR);
            final boolean _arg0;
            // Any non-zero int decodes as true, matching the proxy's 1/0 encoding.
            _arg0 = (0 != data.readInt());
            final int _arg1;
            _arg1 = data.readInt();
            this.onVideoShareStateChanged(_arg0, _arg1);
            // Written only after the callback returns normally.
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_onCallHealthChanged: {
            data.enforceInterface(DESCRIPTOR);
            final int _arg0;
            _arg0 = data.readInt();
            this.onCallHealthChanged(_arg0);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_onRemoteIsRecording: {
            data.enforceInterface(DESCRIPTOR);
            final boolean _arg0;
            _arg0 = (0 != data.readInt());
            this.onRemoteIsRecording(_arg0);
            reply.writeNoException();
            return true;
        }
        }
        // Codes not handled here fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
