/*
 * Client-side proxy that sends onScaChanged to a listener living in another process. The
 * appearance is written as an int flag, either 1 followed by the parcelable or 0 for null, in the
 * order IBroadworksScaListener$Stub.onTransact reads it. Both parcels are recycled in the finally
 * block.
 */
package android.aidl.oblafen.telephony;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IBroadworksScaListener$Stub$Proxy implements IBroadworksScaListener {
	private IBinder mRemote;

	IBroadworksScaListener$Stub$Proxy(IBinder remote) {
		this.mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return "android.aidl.oblafen.telephony.IBroadworksScaListener";
	}

	public void onScaChanged(ISharedCallAppearance appearance)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			 data.writeInterfaceToken("android.aidl.oblafen.telephony.IBroadworksScaListener");
			 if (appearance != null){
				 data.writeInt(1);
				 appearance.writeToParcel(data, 0);
			 }else{
				 data.writeInt(0);
			 }
			 // Flags 0 keeps the call synchronous, so the caller waits until the listener's
			 // onScaChanged has finished.
			 mRemote.transact(IBroadworksScaListener$Stub.TRANSACTION_onScaChanged, data, reply, 0);
			 reply.readException();
		} finally {
			 reply.recycle();
			 data.recycle();
		}
	}
}
