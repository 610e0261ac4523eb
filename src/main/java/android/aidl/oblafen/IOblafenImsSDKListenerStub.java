/*
 * Receiving side of IOblafenImsSDKListener. Subclasses implement the three callbacks, and
 * onTransact decodes each incoming parcel by its transaction code and dispatches to them.
 * asInterface chooses between the local object and an IOblafenImsSDKListenerProxy, so callers use
 * one interface either way.
 */
package android.aidl.oblafen;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOblafenImsSDKListenerStub extends android.os.Binder
		implements IOblafenImsSDKListener {

	private static final String DESCRIPTOR = "android.aidl.oblafen.IOblafenImsSDKListener";

	public IOblafenImsSDKListenerStub() {
		// Registering the descriptor lets queryLocalInterface hand this object straight to callers
		// in the same process.
		attachInterface(this, DESCRIPTOR);
	}

	public static IOblafenImsSDKListener asInterface(android.os.IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		android.os.IInterface iin = obj
				.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IOblafenImsSDKListener))) {
			return ((IOblafenImsSDKListener) iin);
		}
		// A binder from another process has no local interface, so its calls go through the proxy.
		return new IOblafenImsSDKListenerProxy(obj);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.IInterface#asBinder()
	 */
	public android.os.IBinder asBinder() {
		return this;
	}

	/**
	 * These codes must stay in step with the proxy; renumbering one side alone sends calls to the
	 * wrong method.
	 */
	static final int TRANSACTION_onOblafenServiceStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

	static final int TRANSACTION_onOblafenServiceFailure = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

	static final int TRANSACTION_onServiceShutdown = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		String descriptor = DESCRIPTOR;
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(descriptor);
			return true;
		}
		case TRANSACTION_onOblafenServiceStateChanged: {
			// Throws SecurityException if the parcel's token is not this descriptor, before any
			// argument is read.
			data.enforceInterface(descriptor);
			int arg0 = data.readInt();
			onOblafenServiceStateChanged(arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onOblafenServiceFailure: {
			data.enforceInterface(descriptor);
			int arg0 = data.readInt();
			int arg1 = data.readInt();
			String arg2 = data.readString();
			onOblafenServiceFailure(arg0, arg1, arg2);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onServiceShutdown: {
			data.enforceInterface(descriptor);
			onServiceShutdown();
			reply.writeNoException();
			return true;
		}
		default: {
			// Any other code falls through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		}
	}

}
