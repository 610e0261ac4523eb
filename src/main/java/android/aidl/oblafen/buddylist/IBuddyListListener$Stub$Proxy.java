package android.aidl.oblafen.buddylist;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Watcher;

/**
 * Client-side proxy that marshals each IBuddyListListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IBuddyListListener$Stub.onTransact exactly.
 */
class IBuddyListListener$Stub$Proxy implements IBuddyListListener {
    private IBinder mRemote;

    IBuddyListListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.buddylist.IBuddyListListener";
    }

    @Override
    public void onBuddiesChanged(List<IBuddy> iBuddies) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            data.writeTypedList(iBuddies);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onBuddiesChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onGotPresenceFromHardstate() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onGotPresenceFromHardstate, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onIBuddyListUpdated() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onIBuddyListUpdated, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onRequestSNContactListFailed() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onRequestSNContactListFailed, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSNCmdFailure(int requestId, String reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            data.writeInt(requestId);
            data.writeString(reason);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSNCmdFailure, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSNCmdResponse(int requestId, String responseId, String data) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            data.writeInt(requestId);
            data.writeString(responseId);
            data.writeString(data);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSNCmdResponse, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSNContactList(List<IBuddy> buddies) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            data.writeTypedList(buddies);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSNContactList, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSnsEvent(int requestId, int responseId, String data) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            data.writeInt(requestId);
            data.writeInt(responseId);
            data.writeString(data);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSnsEvent, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSubmitSNContactList(boolean transmitted) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            data.writeInt(transmitted ? 1 : 0);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSubmitSNContactList, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            data.writeTypedArray(watchers, 0);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onWatcherUpdate, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onServiceCapsUpdated(boolean arg, Uri aUri, int aInt) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            data.writeInt(arg ? 1 : 0);
            if (aUri != null) {
                data.writeInt(1);
                aUri.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeInt(aInt);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onServiceCapsUpdated, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onDiscoverUserNetworkFinished(String uri, boolean equal, boolean result, String mcc) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            data.writeString(uri);
            data.writeInt(equal ? 1 : 0);
            data.writeInt(result ? 1 : 0);
            data.writeString(mcc);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onDiscoverUserNetworkFinished, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onConfigurationChanged() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onConfigurationChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onXdmsOperationResult(int requestId, boolean success) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            data.writeInt(requestId);
            data.writeInt(success ? 1 : 0);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onXdmsOperationResult, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
