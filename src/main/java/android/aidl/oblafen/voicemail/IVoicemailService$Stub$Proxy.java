/*
 * Client side of a Binder contract for a voicemail and videocast service. Each method writes its
 * arguments into a Parcel and sends it to the remote binder with a fixed transaction code. It then
 * waits for the reply and reads the result back out. Every call writes the interface descriptor
 * first, then the arguments in parameter order; the stub reads them in that same order, so the two
 * files must change together. Nullable parcelable arguments and results travel behind an int
 * presence flag (1 means present, 0 means null). Exceptions raised by the service are rethrown
 * through readException before any result is read.
 */
package android.aidl.oblafen.voicemail;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;

/**
 * Instances come from IVoicemailService$Stub.asInterface when the binder has no local
 * implementation of this interface, so calls go through transact instead of being direct method
 * calls.
 */
class IVoicemailService$Stub$Proxy
        implements IVoicemailService {
    /**
     * The remote endpoint, set once in the constructor and never reassigned; every method
     * transacts on it.
     */
    private IBinder mRemote;

    IVoicemailService$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        // Returns the wrapped remote binder, not this proxy, so passing the proxy on over Binder
        // hands along the same remote endpoint.
        return this.mRemote;
    }

    @Override
    public Voicemail create(String name, int type) throws RemoteException {
        // Both parcels come from a pool and are recycled in the finally block, so an exception
        // from transact or readException does not leak them.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Must equal the descriptor the stub checks with enforceInterface, or the service side
            // rejects the call before reading any argument.
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            data.writeString(name);
            data.writeInt(type);
            // Code 1 must match TRANSACTION_create in the stub; flags 0 makes this a blocking
            // two-way call that has filled reply by the time it returns.
            this.mRemote.transact(1, data, reply, 0);
            // Rethrows an exception the service recorded in place of writeNoException; it must run
            // before any result read, because that status header sits ahead of the payload.
            reply.readException();
            Voicemail voicemail;
            // The stub writes 1 before a non-null Voicemail and 0 for null, so 0 skips parsing and
            // the method returns null.
            if (0 != reply.readInt()) {
                voicemail = Voicemail.CREATOR.createFromParcel(reply);
            } else {
                voicemail = null;
            }
            return voicemail;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Videocast createVideoCast(String name, boolean live) throws RemoteException {
        // Booleans travel as ints: live true keeps flag at 1, live false resets it to 0, and the
        // stub turns it back with readInt() != 0.
        int flag = 1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            data.writeString(name);
            if (!live) {
                flag = 0;
            }
            data.writeInt(flag);
            this.mRemote.transact(2, data, reply, 0);
            reply.readException();
            Videocast videocast;
            if (0 != reply.readInt()) {
                videocast = Videocast.CREATOR.createFromParcel(reply);
            } else {
                videocast = null;
            }
            return videocast;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void deleteMulti(List<Voicemail> voicemails) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            // writeTypedList writes the size and then each element; a null list is written as size
            // -1, which the stub's createTypedArrayList turns back into null.
            data.writeTypedList(voicemails);
            this.mRemote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void delete(Voicemail voicemail) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            // Presence flag 1 followed by the Voicemail's own fields, or a lone 0 for null; the
            // stub reads the flag before deciding whether to parse, and every other Voicemail or
            // Videocast argument here uses the same layout.
            if (voicemail != null) {
                data.writeInt(1);
                voicemail.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public List<Voicemail> getFolder(int folder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            data.writeInt(folder);
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
            // Rebuilds the list from the size-prefixed elements the stub wrote; a size of -1
            // yields null rather than an empty list.
            List<Voicemail> voicemails = reply.createTypedArrayList(Voicemail.CREATOR);
            return voicemails;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public List<Voicemail> downloadFolder(int folder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            data.writeInt(folder);
            // Same wire layout as getFolder; only code 6 differs, which makes the stub dispatch to
            // downloadFolder.
            this.mRemote.transact(6, data, reply, 0);
            reply.readException();
            List<Voicemail> voicemails = reply.createTypedArrayList(Voicemail.CREATOR);
            return voicemails;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Bitmap downloadThumb(Voicemail voicemail) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            if (voicemail != null) {
                data.writeInt(1);
                voicemail.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(7, data, reply, 0);
            reply.readException();
            Bitmap thumb;
            // Bitmap results use the same 1/0 presence flag as Voicemail results.
            if (0 != reply.readInt()) {
                thumb = Bitmap.CREATOR.createFromParcel(reply);
            } else {
                thumb = null;
            }
            return thumb;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void downloadVideoFile(Voicemail voicemail, IProgressListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            if (voicemail != null) {
                data.writeInt(1);
                voicemail.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // A null listener is sent as a null binder; otherwise its binder is sent and the stub
            // wraps it with IProgressListener$Stub.asInterface.
            IBinder binder = null;
            if (listener != null) {
                binder = listener.asBinder();
            }
            data.writeStrongBinder(binder);
            this.mRemote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getUnreadMailCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            this.mRemote.transact(9, data, reply, 0);
            reply.readException();
            // A bare int follows the status header, with no presence flag, since an int cannot be
            // null.
            int count = reply.readInt();
            return count;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getLocalVideoFile(Voicemail voicemail) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            if (voicemail != null) {
                data.writeInt(1);
                voicemail.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(10, data, reply, 0);
            reply.readException();
            // readString yields null when the service returned null.
            String path = reply.readString();
            return path;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Voicemail getVoicemail(int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            data.writeInt(id);
            this.mRemote.transact(11, data, reply, 0);
            reply.readException();
            Voicemail voicemail;
            if (0 != reply.readInt()) {
                voicemail = Voicemail.CREATOR.createFromParcel(reply);
            } else {
                voicemail = null;
            }
            return voicemail;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void markAsRead(Voicemail voicemail) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            if (voicemail != null) {
                data.writeInt(1);
                voicemail.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void send(Voicemail voicemail) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            if (voicemail != null) {
                data.writeInt(1);
                voicemail.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void sendAndTranscode(Voicemail voicemail) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            if (voicemail != null) {
                data.writeInt(1);
                voicemail.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void sendVideocast(List<String> recipients, Videocast videocast) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            // Recipients go before the Videocast, so the stub calls createStringArrayList first
            // and reads the presence flag after it.
            data.writeStringList(recipients);
            if (videocast != null) {
                data.writeInt(1);
                videocast.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(15, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setListener(IVoicemailServiceListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            // Same null-or-binder encoding as the progress listener, here unwrapped by
            // IVoicemailServiceListener$Stub.asInterface on the service side.
            IBinder binder = null;
            if (listener != null) {
                binder = listener.asBinder();
            }
            data.writeStrongBinder(binder);
            this.mRemote.transact(16, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void uploadVideoFile(Voicemail voicemail, IProgressListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            if (voicemail != null) {
                data.writeInt(1);
                voicemail.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            IBinder binder = null;
            if (listener != null) {
                binder = listener.asBinder();
            }
            data.writeStrongBinder(binder);
            this.mRemote.transact(17, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void blockLivecastForUser(String user, String name, boolean blocked) throws RemoteException {
        // Same int encoding as createVideoCast: blocked false sends 0, true sends 1.
        int flag = 1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            data.writeString(user);
            data.writeString(name);
            if (!blocked) {
                flag = 0;
            }
            data.writeInt(flag);
            this.mRemote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isLivecastBlockedForUser(String user) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            data.writeString(user);
            this.mRemote.transact(19, data, reply, 0);
            reply.readException();
            // The stub writes 1 for true and 0 for false; any non-zero value reads as true.
            boolean blocked = 0 != reply.readInt();
            return blocked;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String[] getBlockedLivecastUsers() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            this.mRemote.transact(20, data, reply, 0);
            reply.readException();
            // createStringArray returns null if the service wrote a null array.
            String[] users = reply.createStringArray();
            return users;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean sendEmailLink(Voicemail voicemail, String recipient, String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailService");
            if (voicemail != null) {
                data.writeInt(1);
                voicemail.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Recipient then message, after the Voicemail; the stub reads them back in this order.
            data.writeString(recipient);
            data.writeString(message);
            this.mRemote.transact(21, data, reply, 0);
            reply.readException();
            boolean sent = 0 != reply.readInt();
            return sent;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same descriptor the stub writes in answer to INTERFACE_TRANSACTION.
     */
    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.voicemail.IVoicemailService";
    }
}
