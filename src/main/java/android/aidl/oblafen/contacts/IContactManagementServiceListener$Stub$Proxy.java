/*
 * Sends listener callbacks across the binder on behalf of a caller in another process. Each method
 * writes the interface token and its arguments into a pooled Parcel and performs a blocking
 * transact with flags 0. It then rethrows any exception the receiving side recorded in the reply.
 * Both parcels are recycled in finally blocks, so they go back to the pool even when the
 * transaction fails.
 */
package android.aidl.oblafen.contacts;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IContactManagementServiceListener$Stub$Proxy implements IContactManagementServiceListener{
	private IBinder mRemote;

	IContactManagementServiceListener$Stub$Proxy(IBinder remote){
        this.mRemote = remote;
    }


	public IBinder asBinder() {
		return this.mRemote;
	}

	public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.contacts.IContactManagementServiceListener";
    }

	public void onAvatarUpdated(String uuid) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementServiceListener");
			_data.writeString(uuid);
			
			// The transaction code and the order of the written values must match what the Stub's
			// onTransact reads for this code.
			mRemote.transact(IContactManagementServiceListener$Stub.TRANSACTION_onAvatarUpdated, _data, _reply, 0);
			// Rethrows a remote-side exception that onTransact recorded in the reply. After a
			// successful call it reads the no-exception marker.
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void onPerformAddressBookSync() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementServiceListener");
			
			mRemote.transact(IContactManagementServiceListener$Stub.TRANSACTION_onPerformAddressBookSync, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void onPollingContactsStatusChanged(int status) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementServiceListener");
			_data.writeInt(status);
			
			mRemote.transact(IContactManagementServiceListener$Stub.TRANSACTION_onPollingContactsStatusChanged, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
