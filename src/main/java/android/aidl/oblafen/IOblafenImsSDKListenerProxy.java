/*
 * Client-side binder proxy for IOblafenImsSDKListener. Each callback writes the interface token
 * and its arguments into a parcel, sends it through the wrapped IBinder, and rethrows any
 * exception the remote side reported. The transaction codes and the order of writes must match
 * what IOblafenImsSDKListenerStub.onTransact reads, or arguments land in the wrong parameters.
 */
package android.aidl.oblafen;

class IOblafenImsSDKListenerProxy implements IOblafenImsSDKListener {

	private android.os.IBinder mRemote;

	IOblafenImsSDKListenerProxy(android.os.IBinder remote) {
		super();
		mRemote = remote;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.IInterface#asBinder()
	 */
	public android.os.IBinder asBinder() {
		return mRemote;
	}

	public java.lang.String getInterfaceDescriptor() {
		return "android.aidl.oblafen.IOblafenImsSDKListener";
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.aidl.oblafen.IOblafenImsSDKListener#onOblafenServiceStateChanged(int)
	 */
	public void onOblafenServiceStateChanged(int serviceState) throws android.os.RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			// The token lets the stub's enforceInterface reject a parcel meant for another
			// interface.
			_data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDKListener");
			_data.writeInt(serviceState);
			// Flags 0 makes this a two-way call that blocks until the remote onTransact has
			// returned.
			mRemote.transact(IOblafenImsSDKListenerStub.TRANSACTION_onOblafenServiceStateChanged,
					_data, _reply, 0);
			// Rethrows an exception that the stub wrote into the reply; after writeNoException
			// there is nothing to throw.
			_reply.readException();
		} finally {
			// Recycling in finally returns both parcels to the pool even when transact or
			// readException throws.
			_reply.recycle();
			_data.recycle();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.aidl.oblafen.IOblafenImsSDKListener#onOblafenServiceFailure(int, int, java.lang.String)
	 */
	public void onOblafenServiceFailure(int serviceState, int faultId, java.lang.String faultInfo)
			throws android.os.RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDKListener");
			_data.writeInt(serviceState);
			_data.writeInt(faultId);
			_data.writeString(faultInfo);
			mRemote.transact(IOblafenImsSDKListenerStub.TRANSACTION_onOblafenServiceFailure, _data,
					_reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void onServiceShutdown() throws android.os.RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDKListener");
			mRemote.transact(IOblafenImsSDKListenerStub.TRANSACTION_onServiceShutdown, _data, _reply,
					0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}
