/*
 * Receiver side of the listener binder interface: a Binder that decodes incoming transactions and
 * calls the abstract listener methods, which a subclass such as the
 * FileTransferSerializedServiceListenerImp relay implements. asInterface hands back the local
 * object directly when the binder lives in this process, and wraps it in the Proxy otherwise. For
 * each known code, onTransact checks the interface token, reads the arguments in the Proxy's write
 * order, calls the handler, and then writes the no-exception marker. Codes it does not know go to
 * Binder.onTransact.
 */
package android.aidl.oblafen.ft2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.ft2.LocationShareInfo;

public abstract class IFileTransferSerializedServiceListener$Stub extends Binder implements IFileTransferSerializedServiceListener {

	public IFileTransferSerializedServiceListener$Stub() {
		// Attaching the descriptor is what lets queryLocalInterface find this object, so callers
		// in the same process skip parceling.
		this.attachInterface(this, DESCRIPTOR);
	}

	private static final String DESCRIPTOR = "android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener";

	/**
	 * Cast an IBinder object into an
	 * android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener interface,
	 * generating a proxy if needed.
	 */
	public static IFileTransferSerializedServiceListener asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		// This returns non-null only for a local Binder that attached this descriptor; for a
		// remote binder it is null and a Proxy is built.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IFileTransferSerializedServiceListener))) {
			return ((IFileTransferSerializedServiceListener) iin);
		}
		return new IFileTransferSerializedServiceListener$Stub$Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			// Answers a caller that asks which interface this binder implements, with no token
			// check.
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_onFileTransferStateChanged: {
			// enforceInterface throws a SecurityException when the token the Proxy wrote differs
			// from DESCRIPTOR, so the handler is never reached.
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();
			this.onFileTransferStateChanged(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onFileTransferProgress: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();

			double _arg1;
			_arg1 = data.readDouble();

			this.onFileTransferProgress(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onIncomingFileTransfer: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();

			this.onIncomingFileTransfer(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onFileTransferComplete: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();

			boolean _arg1;
			// Any nonzero int becomes true; the Proxy writes 1 for true and 0 for false.
			_arg1 = (0 != data.readInt());

			int _arg2;
			_arg2 = data.readInt();
			this.onFileTransferComplete(_arg0, _arg1, _arg2);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onLocationShareReceived: {
			data.enforceInterface(DESCRIPTOR);
			// The share that the proxy wrote is read and handed to the handler, and whatever the
			// handler fills in is written back in the reply.
			LocationShareInfo arg0 = (0 != data.readInt()) ? LocationShareInfo.CREATOR.createFromParcel(data) : null;
			this.onLocationShareReceived(arg0);
			reply.writeNoException();
			// The 1 or 0 written here is the flag that the Proxy checks before calling
			// readFromParcel.
			if (arg0 != null) {
				reply.writeInt(1);
				// The PARCELABLE_WRITE_RETURN_VALUE flag marks the object as being written as a
				// return value.
				arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_onLocationPullReceived: {
			data.enforceInterface(DESCRIPTOR);
			String arg0;
			arg0 = data.readString();
			String arg1;
			arg1 = data.readString();

			this.onLocationPullReceived(arg0, arg1);
			reply.writeNoException();
			return true;

		}
		case TRANSACTION_onFileTransferFailed: {
			data.enforceInterface(DESCRIPTOR);
			String arg0;
			arg0 = data.readString();
			this.onFileTransferFailed(arg0);
			reply.writeNoException();
			return true;
		}

		default:
			break;
		}// switch
		// Unknown codes, such as a code from a newer caller, fall through to Binder's default
		// handling.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * The codes run consecutively from FIRST_CALL_TRANSACTION and are shared with the Proxy, so
	 * both sides must agree on this numbering; inserting a code in the middle shifts every one
	 * after it.
	 */
	static final int TRANSACTION_onFileTransferStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_onFileTransferProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_onIncomingFileTransfer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_onFileTransferComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_onLocationShareReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_onLocationPullReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_onFileTransferFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);

}
