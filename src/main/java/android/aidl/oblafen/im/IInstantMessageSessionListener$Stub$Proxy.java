/*
 * Client-side proxy for IInstantMessageSessionListener that forwards session events to a listener
 * in another process. These events are state and composing changes, message success or failure,
 * received messages, participant updates and incoming chat sessions. Each method writes the
 * interface token and its arguments into a pooled Parcel, calls transact with the code the stub
 * expects (1 to 6), then reads the reply so a remote exception is rethrown here. Argument order
 * must match IInstantMessageSessionListener$Stub.onTransact exactly. The data and reply parcels
 * are recycled in finally.
 */
package android.aidl.oblafen.im;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.im.IMParticipant;

class IInstantMessageSessionListener$Stub$Proxy implements IInstantMessageSessionListener {
	/**
	 * The Binder of the remote listener. asBinder returns it unchanged.
	 */
	private IBinder mRemote;

	IInstantMessageSessionListener$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return "android.aidl.oblafen.im.IInstantMessageSessionListener";
	}

	@Override
	public void onSessionStateChanged(String sessionId, boolean composing,
			int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(sessionId);
			// composing is sent as 1 or 0; the stub reads any non-zero int as true.
			data.writeInt(((composing) ? 1 : 0));
			data.writeInt(state);
			mRemote.transact(0x00000001, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void onInstantMessageSuccessful(String messageId,
			String sessionId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(messageId);
			data.writeString(sessionId);
			mRemote.transact(0x00000002, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void onInstantMessageFailed(String messageId, String sessionId,
			int statusCode, String reasonPhrase) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(messageId);
			data.writeString(sessionId);
			data.writeInt(statusCode);
			data.writeString(reasonPhrase);
			mRemote.transact(0x00000003, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void onInstantMessageReceived(String sessionId, boolean composing,
			String uri, String displayName, byte[] content, String contentType)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(sessionId);
			data.writeInt(((composing) ? 1 : 0));
			data.writeString(uri);
			data.writeString(displayName);
			// writeByteArray records the length first, so createByteArray on the other side keeps
			// a null array and an empty array distinct.
			data.writeByteArray(content);
			data.writeString(contentType);
			// Code 4 belongs to this interface's onInstantMessageReceived. It is unrelated to code
			// 2 of IInstantMessageListener, which has the same method name but a different
			// argument list.
			mRemote.transact(0x00000004, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public void onParticipantsUpdate(String sessionId, IMParticipant[] participants)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(sessionId);
			// writeTypedArray writes the length and then each IMParticipant through its own
			// writeToParcel with flags 0. The stub rebuilds the array with IMParticipant.CREATOR,
			// so both must agree on field order.
			data.writeTypedArray(participants, 0);
			mRemote.transact(0x00000005, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public void onIncomingChatSession(String sessionId, boolean most_recent)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.aidl.oblafen.im.IInstantMessageSessionListener");
			data.writeString(sessionId);
			// most_recent travels as an int, like the other booleans in this proxy.
			data.writeInt(((most_recent) ? 1 : 0));
			mRemote.transact(0x00000006, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
