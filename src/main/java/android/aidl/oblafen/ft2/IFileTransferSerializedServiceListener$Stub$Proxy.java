/*
 * Caller side of the listener binder interface. Each method writes the interface token and its
 * arguments into a pooled Parcel, in the same order in which the listener Stub's onTransact reads
 * them. It then sends them under the matching TRANSACTION code and calls readException, which
 * rethrows any exception the receiver reported. Both Parcels are recycled in a finally block, so
 * they go back to the pool even when transact throws. Flags of 0 make each call synchronous: it
 * waits for the receiver to finish.
 */
package android.aidl.oblafen.ft2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.ft2.LocationShareInfo;

class IFileTransferSerializedServiceListener$Stub$Proxy implements IFileTransferSerializedServiceListener {

	/**
	 * The binder that every transact goes through; asBinder returns it unchanged.
	 */
	private IBinder mRemote;

	IFileTransferSerializedServiceListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return DESCRIPTOR;
	}

	/**
	 * Must equal the Stub's DESCRIPTOR, because the receiver's enforceInterface rejects a token
	 * that does not match.
	 */
	private static final String DESCRIPTOR = "android.aidl.oblafen.ft2.IFileTransferSerializedServiceListener";

	@Override
	public void onFileTransferStateChanged(String ftId) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(ftId);
			// With flags 0 the call blocks until the remote handler returns and its reply has been
			// written.
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onFileTransferStateChanged, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void onFileTransferProgress(String ftId, double progrees) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(ftId);
			// The double follows the string, matching the Stub, which reads the string first and
			// then the double.
			_data.writeDouble(progrees);
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onFileTransferProgress, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	@Override
	public void onIncomingFileTransfer(String ftId) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(ftId);
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onIncomingFileTransfer, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	@Override
	public void onFileTransferComplete(String ftId, boolean isSuccess, int reasonCode) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(ftId);
			// A Parcel has no boolean write here, so true goes out as 1 and false as 0; the Stub
			// treats any nonzero int as true.
			_data.writeInt(isSuccess ? 1 : 0);
			_data.writeInt(reasonCode);
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onFileTransferComplete, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	@Override
	public void onLocationShareReceived(LocationShareInfo locationShare) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// The share is written in, after an int of 1 (0 for null), and whatever the remote
			// listener fills in is read back from the reply.
			if (locationShare != null) {
				_data.writeInt(1);
				locationShare.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onLocationShareReceived, _data, _reply, 0);
			_reply.readException();

			// When a null share was sent, the Stub replies 0, so readFromParcel is only reached
			// with a non-null locationShare.
			if (0 != _reply.readInt()) {
				locationShare.readFromParcel(_reply);
			}

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void onLocationPullReceived(String ftId, String contactId) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(ftId);
			_data.writeString(contactId);
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onLocationPullReceived, _data, _reply, 0);
			// The reply carries no data beyond the exception header, so nothing more is read.
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void onFileTransferFailed(String ftId) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(ftId);
			mRemote.transact(IFileTransferSerializedServiceListener$Stub.TRANSACTION_onFileTransferFailed, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}
