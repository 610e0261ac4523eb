/*
 * Receiving side of IInstantMessageSessionListener: implementations extend this Binder and
 * override the six callbacks. asInterface skips the proxy when the binder is a local object
 * registered under DESCRIPTOR, and otherwise wraps it in
 * IInstantMessageSessionListener$Stub$Proxy. onTransact verifies the interface token, unpacks
 * arguments in the order the proxy wrote them, calls the matching callback, then writes a
 * no-exception reply.
 */
package android.aidl.oblafen.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.im.IMParticipant;

public abstract class IInstantMessageSessionListener$Stub extends Binder implements IInstantMessageSessionListener {
	/**
	 * Transaction codes 1 to 6, in the same order as the proxy's methods. The switch uses literal
	 * values, so these constants and those literals must stay equal.
	 */
	static final int TRANSACTION_onSessionStateChanged = 0x00000001;
	static final int TRANSACTION_onInstantMessageSuccessful = 0x00000002;
	static final int TRANSACTION_onInstantMessageFailed = 0x00000003;
	static final int TRANSACTION_onInstantMessageReceived = 0x00000004;
	static final int TRANSACTION_onParticipantsUpdate = 0x00000005;
	static final int TRANSACTION_onIncomingChatSession = 0x00000006;

	private static final String DESCRIPTOR = "android.aidl.oblafen.im.IInstantMessageSessionListener";

	public IInstantMessageSessionListener$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IInstantMessageSessionListener asInterface(IBinder binder) {
		// A null binder yields null rather than a proxy, so callers must check the result.
		if ((null == binder)) {
			return null;
		}
		IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);

		if (((null != iInterface) && iInterface instanceof IInstantMessageSessionListener)) {
			return (IInstantMessageSessionListener) iInterface;
		}

		return new IInstantMessageSessionListener$Stub$Proxy(binder);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Binder's INTERFACE_TRANSACTION, answered with the descriptor string.
		case 0x5f4e5446: {
			reply.writeString(DESCRIPTOR);
			return true;
		}

		case 0x00000001: {
			data.enforceInterface(DESCRIPTOR);
			// Java evaluates arguments left to right, so the reads happen in the proxy's write
			// order: the session id string, composing as an int (for example 1 becomes true), then
			// state.
			onSessionStateChanged(data.readString(),
					((0 != data.readInt()) ? true : false),
					data.readInt());
			// Only reached if the callback returned normally. The proxy's readException then finds
			// no exception and returns.
			reply.writeNoException();

			return true;
		}

		case 0x00000002: {
			data.enforceInterface(DESCRIPTOR);
			onInstantMessageSuccessful(data.readString(),
					data.readString());
			reply.writeNoException();

			return true;
		}

		case 0x00000003: {
			data.enforceInterface(DESCRIPTOR);
			onInstantMessageFailed(data.readString(),
					data.readString(), data.readInt(),
					data.readString());
			reply.writeNoException();

			return true;
		}

		case 0x00000004: {
			data.enforceInterface(DESCRIPTOR);
			onInstantMessageReceived(data.readString(),
					((0 != data.readInt()) ? true : false),
					data.readString(), data.readString(),
					data.createByteArray(), data.readString());
			reply.writeNoException();

			return true;
		}

		case 0x00000005: {
			data.enforceInterface(DESCRIPTOR);
			// createTypedArray reads the length, then one IMParticipant per slot through CREATOR.
			// A negative length, which writeTypedArray writes for a null array, gives null.
			onParticipantsUpdate(data.readString(),
					data.createTypedArray(IMParticipant.CREATOR));
			reply.writeNoException();

			return true;
		}

		case 0x00000006: {
			data.enforceInterface(DESCRIPTOR);
			onIncomingChatSession(data.readString(),
					((0 != data.readInt()) ? true : false));
			reply.writeNoException();

			return true;
		}

		default: {
			// Codes outside 1 to 6 and the descriptor query fall through to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}
		}
	}
}
