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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            _data.writeTypedList(iBuddies);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onBuddiesChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onGotPresenceFromHardstate() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onGotPresenceFromHardstate, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onIBuddyListUpdated() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onIBuddyListUpdated, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onRequestSNContactListFailed() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onRequestSNContactListFailed, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onSNCmdFailure(int requestId, String reason) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            _data.writeInt(requestId);
            _data.writeString(reason);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSNCmdFailure, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onSNCmdResponse(int requestId, String responseId, String data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            _data.writeInt(requestId);
            _data.writeString(responseId);
            _data.writeString(data);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSNCmdResponse, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onSNContactList(List<IBuddy> buddies) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            _data.writeTypedList(buddies);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSNContactList, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onSnsEvent(int requestId, int responseId, String data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            _data.writeInt(requestId);
            _data.writeInt(responseId);
            _data.writeString(data);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSnsEvent, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onSubmitSNContactList(boolean transmitted) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            _data.writeInt(transmitted ? 1 : 0);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onSubmitSNContactList, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            _data.writeTypedArray(watchers, 0);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onWatcherUpdate, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onServiceCapsUpdated(boolean arg, Uri aUri, int aInt) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            _data.writeInt(arg ? 1 : 0);
            if (aUri != null) {
                _data.writeInt(1);
                aUri.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeInt(aInt);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onServiceCapsUpdated, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onDiscoverUserNetworkFinished(String uri, boolean equal, boolean result, String mcc) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            _data.writeString(uri);
            _data.writeInt(equal ? 1 : 0);
            _data.writeInt(result ? 1 : 0);
            _data.writeString(mcc);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onDiscoverUserNetworkFinished, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onConfigurationChanged() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onConfigurationChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onXdmsOperationResult(int requestId, boolean success) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListListener");
            _data.writeInt(requestId);
            _data.writeInt(success ? 1 : 0);
            this.mRemote.transact(IBuddyListListener$Stub.TRANSACTION_onXdmsOperationResult, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
