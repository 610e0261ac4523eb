/*
 * Receives listener callbacks as a Binder, decodes each transaction and calls the matching
 * abstract method that a subclass implements. asInterface returns the local object when the binder
 * lives in this process, so no parcels are built. Otherwise it wraps the binder in the proxy. The
 * transaction codes at the end are shared with the proxy and fix which number maps to which
 * callback.
 */
package android.aidl.oblafen.contacts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IContactManagementServiceListener$Stub extends Binder implements IContactManagementServiceListener{
	private static final String DESCRIPTOR = "android.aidl.oblafen.contacts.IContactManagementServiceListener";

	public IContactManagementServiceListener$Stub() {
		// Registers this object under the descriptor, so that queryLocalInterface in asInterface
		// finds it for in-process callers.
		this.attachInterface(this, DESCRIPTOR);
	}
	
	public static IContactManagementServiceListener asInterface(IBinder obj){
        if (obj == null){
			return null;
		}
        IInterface iin = obj.queryLocalInterface( DESCRIPTOR);
        if(iin != null && iin instanceof IContactManagementServiceListener){
        	return (IContactManagementServiceListener)iin;
        }
        return new IContactManagementServiceListener$Stub$Proxy(obj);
    }

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch(code){
		case IBinder.INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onAvatarUpdated:
			// Checks the interface token that the proxy wrote first. A caller speaking a different
			// interface is rejected before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			String uuid = data.readString();
			
			this.onAvatarUpdated(uuid);
			
			reply.writeNoException();
			return true;
		case TRANSACTION_onPerformAddressBookSync:
			data.enforceInterface(DESCRIPTOR);
			
			this.onPerformAddressBookSync();
			
			reply.writeNoException();
			return true;
		case TRANSACTION_onPollingContactsStatusChanged:
			data.enforceInterface(DESCRIPTOR);
			int status = data.readInt();
			
			this.onPollingContactsStatusChanged(status);
			
			reply.writeNoException();
			return true;
		// Codes this interface does not define fall through to Binder's own handling.
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}

	public IBinder asBinder() {
		return this;
	}
	
	/**
	 * Numbering starts at FIRST_CALL_TRANSACTION. Changing a value or the order breaks any proxy
	 * that uses the other numbering.
	 */
	static final int TRANSACTION_onAvatarUpdated = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_onPerformAddressBookSync = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_onPollingContactsStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
	
}
