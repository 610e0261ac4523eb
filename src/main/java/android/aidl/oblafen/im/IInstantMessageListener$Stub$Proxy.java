/*
 * Client-side proxy for IInstantMessageListener. Each callback marshals its arguments into a
 * Parcel, sends it to the remote listener under a fixed transaction code, and rethrows any
 * exception written back in the reply. The write order and codes must match what
 * IInstantMessageListener$Stub.onTransact reads, or arguments land in the wrong parameters. Both
 * parcels are recycled in finally, so they return to the pool even when transact or readException
 * throws.
 */
package android.aidl.oblafen.im;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class IInstantMessageListener$Stub$Proxy implements IInstantMessageListener {
	/**
	 * The Binder of the remote listener. asBinder hands it back unchanged.
	 */
	private IBinder mRemote;

	IInstantMessageListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return "android.aidl.oblafen.im.IInstantMessageListener";
	}

	@Override
	public void onInstantMessageSentConfirmation(String to, boolean status,
			int statusCode, String reasonPhrase) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageListener");
			data.writeString(to);
			// Booleans travel as an int, 1 or 0; the stub treats any non-zero value as true.
			data.writeInt(((status) ? 1 : 0));
			data.writeInt(statusCode);
			data.writeString(reasonPhrase);
			mRemote.transact(0x00000001, data, reply, 0);
			// Rethrows an exception that the receiving side recorded in the reply. If the stub
			// wrote no exception, nothing is thrown.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void onInstantMessageReceived(String from, String to,
			String contentType, byte[] content, String displayName, Map headers)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageListener");
			data.writeString(from);
			data.writeString(to);
			data.writeString(contentType);
			data.writeByteArray(content);
			data.writeString(displayName);
			// writeMap pairs with readHashMap on the receiving side, so the listener gets a
			// HashMap whatever Map type was sent.
			data.writeMap(headers);
			mRemote.transact(0x00000002, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void onPendingVoicemailIndicator(int count,
			String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageListener");
			data.writeInt(count);
			data.writeString(uri);
			mRemote.transact(0x00000003, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
