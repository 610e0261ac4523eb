/*
 * Receiving side of IInstantMessageListener: implementations extend this Binder to get callbacks
 * from another process. asInterface returns the local object directly when the binder lives in
 * this process, and otherwise wraps it in the proxy. onTransact checks the interface token, reads
 * arguments in the proxy's write order, and dispatches to the abstract callback.
 */
package android.aidl.oblafen.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IInstantMessageListener$Stub extends Binder implements IInstantMessageListener {
	/**
	 * Codes 1 to 3 match the literals used in onTransact and in the proxy. Changing one side alone
	 * breaks dispatch.
	 */
	static final int TRANSACTION_onInstantMessageSentConfirmation = 0x00000001;
	static final int TRANSACTION_onInstantMessageReceived = 0x00000002;
	static final int TRANSACTION_onPendingVoicemailIndicator = 0x00000003;

	private static final String DESCRIPTOR = "android.aidl.oblafen.im.IInstantMessageListener";

	public IInstantMessageListener$Stub() {
		// Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object,
		// so in-process callers skip the proxy.
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IInstantMessageListener asInterface(IBinder binder) {
		if ((null == binder)) {
			return null;
		}
		IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);

		if (((null != iInterface) && iInterface instanceof IInstantMessageListener)) {
			return (IInstantMessageListener) iInterface;
		}

		return new IInstantMessageListener$Stub$Proxy(binder);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// 0x5f4e5446 is Binder's INTERFACE_TRANSACTION, which is answered with the descriptor
		// string.
		case 0x5f4e5446: {
			reply.writeString(DESCRIPTOR);
			return true;
		}

		case 0x00000001: {
			// enforceInterface throws if the caller's token does not match, so a parcel meant for
			// another interface is never read as this one.
			data.enforceInterface(DESCRIPTOR);
			onInstantMessageSentConfirmation(
					data.readString(),
					((0 != data.readInt()) ? true : false),
					data.readInt(),
					data.readString());
			reply.writeNoException();

			return true;
		}

		case 0x00000002: {
			data.enforceInterface(DESCRIPTOR);
			// readHashMap uses this class's loader to rebuild the header values, so the Map
			// parameter arrives as a HashMap.
			onInstantMessageReceived(data.readString(),
					data.readString(), data.readString(),
					data.createByteArray(), data.readString(),
					data.readHashMap(getClass().getClassLoader()));
			reply.writeNoException();

			return true;
		}

		case 0x00000003: {
			data.enforceInterface(DESCRIPTOR);
			onPendingVoicemailIndicator(data.readInt(),
					data.readString());
			reply.writeNoException();

			return true;
		}

		default: {
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		}
	}
}
