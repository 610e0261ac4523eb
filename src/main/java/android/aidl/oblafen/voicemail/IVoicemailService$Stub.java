/*
 * Service side of the same Binder contract. Service implementations extend this Binder subclass.
 * It decodes each incoming transaction into a call on its own abstract IVoicemailService methods
 * and writes the result into the reply. asInterface is the entry point for clients: it returns the
 * local object directly when the binder has one registered, and an IVoicemailService$Stub$Proxy
 * otherwise. onTransact reads arguments in exactly the order the proxy writes them, then writes a
 * no-exception status followed by the result, so any change to a method's parameters must be
 * mirrored in both files.
 */
package android.aidl.oblafen.voicemail;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;

/**
 * Concrete services subclass this and implement the interface methods, which onTransact invokes
 * for calls arriving through Binder.
 */
public abstract class IVoicemailService$Stub extends Binder implements IVoicemailService {
    /**
     * The same descriptor literal is passed to attachInterface, checked by enforceInterface,
     * written by the proxy and returned for INTERFACE_TRANSACTION; all copies must stay equal.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.voicemail.IVoicemailService";

    /**
     * Transaction codes run 1 to 21 with no gaps. Each must match the literal the proxy passes to
     * transact and the case label in onTransact, for example 18 for blockLivecastForUser.
     */
    static final int TRANSACTION_blockLivecastForUser = 18;
    static final int TRANSACTION_create = 1;
    static final int TRANSACTION_createVideoCast = 2;
    static final int TRANSACTION_delete = 4;
    static final int TRANSACTION_deleteMulti = 3;
    static final int TRANSACTION_downloadFolder = 6;
    static final int TRANSACTION_downloadThumb = 7;
    static final int TRANSACTION_downloadVideoFile = 8;
    static final int TRANSACTION_getBlockedLivecastUsers = 20;
    static final int TRANSACTION_getFolder = 5;
    static final int TRANSACTION_getLocalVideoFile = 10;
    static final int TRANSACTION_getUnreadMailCount = 9;
    static final int TRANSACTION_getVoicemail = 11;
    static final int TRANSACTION_isLivecastBlockedForUser = 19;
    static final int TRANSACTION_markAsRead = 12;
    static final int TRANSACTION_send = 13;
    static final int TRANSACTION_sendAndTranscode = 14;
    static final int TRANSACTION_sendEmailLink = 21;
    static final int TRANSACTION_sendVideocast = 15;
    static final int TRANSACTION_setListener = 16;
    static final int TRANSACTION_uploadVideoFile = 17;

    public IVoicemailService$Stub() {
        // Registers this object under the descriptor so queryLocalInterface returns it, which lets
        // asInterface skip the proxy when caller and service share the object.
        attachInterface(this, "android.aidl.oblafen.voicemail.IVoicemailService");
    }

    public static IVoicemailService asInterface(IBinder obj) {
        // A null binder maps to a null service rather than a proxy around null.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("android.aidl.oblafen.voicemail.IVoicemailService");
        // No local object, or one registered under this descriptor that is not an
        // IVoicemailService: wrap the binder in a proxy so calls go through transact.
        if (iin == null || !(iin instanceof IVoicemailService)) {
            return new IVoicemailService$Stub$Proxy(obj);
        }
        return (IVoicemailService) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Locals shared across cases: resultFlag starts at 0 and is raised to 1 only for true
        // results of codes 19 and 21; each onTransact call gets fresh copies.
        boolean blocked;
        int resultFlag = 0;
        switch (code) {
            case 1:
                // Throws if the caller's token differs from the descriptor, before any argument is
                // read.
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                // Arguments are read in call order, name then type, matching the proxy's writes.
                Voicemail created = create(data.readString(), data.readInt());
                // Status header first; the proxy's readException consumes it before reading the
                // payload.
                reply.writeNoException();
                if (created != null) {
                    reply.writeInt(1);
                    // Presence flag 1 precedes the object; PARCELABLE_WRITE_RETURN_VALUE marks the
                    // write as a return value.
                    created.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 2:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                boolean castLive;
                String castName = data.readString();
                // Any non-zero int becomes true; the proxy sends only 1 or 0.
                if (data.readInt() != 0) {
                    castLive = true;
                } else {
                    castLive = false;
                }
                Videocast createdCast = createVideoCast(castName, castLive);
                reply.writeNoException();
                if (createdCast != null) {
                    reply.writeInt(1);
                    createdCast.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_deleteMulti /*3*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                // A size of -1, written for a null list, arrives here as null.
                deleteMulti(data.createTypedArrayList(Voicemail.CREATOR));
                reply.writeNoException();
                return true;
            case TRANSACTION_delete /*4*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                Voicemail toDelete;
                if (data.readInt() != 0) {
                    toDelete = Voicemail.CREATOR.createFromParcel(data);
                } else {
                    toDelete = null;
                }
                delete(toDelete);
                reply.writeNoException();
                return true;
            case TRANSACTION_getFolder /*5*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                List<Voicemail> folder = getFolder(data.readInt());
                reply.writeNoException();
                // writeTypedList of a null result writes -1, which the proxy reads back as null.
                reply.writeTypedList(folder);
                return true;
            case TRANSACTION_downloadFolder /*6*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                List<Voicemail> downloaded = downloadFolder(data.readInt());
                reply.writeNoException();
                reply.writeTypedList(downloaded);
                return true;
            case TRANSACTION_downloadThumb /*7*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                Voicemail thumbVoicemail;
                if (data.readInt() != 0) {
                    thumbVoicemail = Voicemail.CREATOR.createFromParcel(data);
                } else {
                    thumbVoicemail = null;
                }
                Bitmap thumb = downloadThumb(thumbVoicemail);
                reply.writeNoException();
                if (thumb != null) {
                    reply.writeInt(1);
                    thumb.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_downloadVideoFile /*8*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                Voicemail downloadTarget;
                if (data.readInt() != 0) {
                    downloadTarget = Voicemail.CREATOR.createFromParcel(data);
                } else {
                    downloadTarget = null;
                }
                // A null binder gives a null listener; otherwise asInterface returns either the
                // local listener object or a proxy that calls back into the caller's process.
                downloadVideoFile(downloadTarget, IProgressListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_getUnreadMailCount /*9*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                int unreadCount = getUnreadMailCount();
                reply.writeNoException();
                // A bare int, with no presence flag.
                reply.writeInt(unreadCount);
                return true;
            case TRANSACTION_getLocalVideoFile /*10*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                Voicemail fileVoicemail;
                if (data.readInt() != 0) {
                    fileVoicemail = Voicemail.CREATOR.createFromParcel(data);
                } else {
                    fileVoicemail = null;
                }
                String localVideoFile = getLocalVideoFile(fileVoicemail);
                reply.writeNoException();
                reply.writeString(localVideoFile);
                return true;
            case TRANSACTION_getVoicemail /*11*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                Voicemail voicemail = getVoicemail(data.readInt());
                reply.writeNoException();
                if (voicemail != null) {
                    reply.writeInt(1);
                    voicemail.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_markAsRead /*12*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                Voicemail readVoicemail;
                if (data.readInt() != 0) {
                    readVoicemail = Voicemail.CREATOR.createFromParcel(data);
                } else {
                    readVoicemail = null;
                }
                markAsRead(readVoicemail);
                reply.writeNoException();
                return true;
            case TRANSACTION_send /*13*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                Voicemail toSend;
                if (data.readInt() != 0) {
                    toSend = Voicemail.CREATOR.createFromParcel(data);
                } else {
                    toSend = null;
                }
                send(toSend);
                reply.writeNoException();
                return true;
            case TRANSACTION_sendAndTranscode /*14*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                Voicemail toTranscode;
                if (data.readInt() != 0) {
                    toTranscode = Voicemail.CREATOR.createFromParcel(data);
                } else {
                    toTranscode = null;
                }
                sendAndTranscode(toTranscode);
                reply.writeNoException();
                return true;
            case TRANSACTION_sendVideocast /*15*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                // Recipients are read first because the proxy writes them before the Videocast.
                List<String> recipients = data.createStringArrayList();
                Videocast castToSend;
                if (data.readInt() != 0) {
                    castToSend = Videocast.CREATOR.createFromParcel(data);
                } else {
                    castToSend = null;
                }
                sendVideocast(recipients, castToSend);
                reply.writeNoException();
                return true;
            case TRANSACTION_setListener /*16*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                // The listener binder is unwrapped the same way as the progress listeners, through
                // IVoicemailServiceListener$Stub.asInterface.
                setListener(IVoicemailServiceListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 17:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                Voicemail uploadTarget;
                if (data.readInt() != 0) {
                    uploadTarget = Voicemail.CREATOR.createFromParcel(data);
                } else {
                    uploadTarget = null;
                }
                uploadVideoFile(uploadTarget, IProgressListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 18:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                String blockUser = data.readString();
                String blockName = data.readString();
                if (data.readInt() != 0) {
                    blocked = true;
                } else {
                    blocked = false;
                }
                blockLivecastForUser(blockUser, blockName, blocked);
                reply.writeNoException();
                return true;
            case 19:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                boolean livecastBlocked = isLivecastBlockedForUser(data.readString());
                reply.writeNoException();
                // Example: a true result sets resultFlag to 1 and the proxy's 0 != readInt()
                // yields true; false leaves the initial 0.
                if (livecastBlocked) {
                    resultFlag = 1;
                }
                reply.writeInt(resultFlag);
                return true;
            case TRANSACTION_getBlockedLivecastUsers /*20*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                String[] blockedUsers = getBlockedLivecastUsers();
                reply.writeNoException();
                reply.writeStringArray(blockedUsers);
                return true;
            case TRANSACTION_sendEmailLink /*21*/:
                data.enforceInterface("android.aidl.oblafen.voicemail.IVoicemailService");
                Voicemail linkVoicemail;
                if (data.readInt() != 0) {
                    linkVoicemail = Voicemail.CREATOR.createFromParcel(data);
                } else {
                    linkVoicemail = null;
                }
                // Java evaluates arguments left to right, so the first readString is the recipient
                // and the second the message, matching the proxy's write order.
                boolean linkSent = sendEmailLink(linkVoicemail, data.readString(), data.readString());
                reply.writeNoException();
                if (linkSent) {
                    resultFlag = 1;
                }
                reply.writeInt(resultFlag);
                return true;
            // Descriptor query from Binder itself; it is answered without enforceInterface, since
            // such a call carries no token.
            case INTERFACE_TRANSACTION:
                reply.writeString("android.aidl.oblafen.voicemail.IVoicemailService");
                return true;
            default:
                // Any other code goes to Binder's default handling, which returns false for codes
                // it does not recognise.
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public IBinder asBinder() {
        // The stub is its own binder, so a local caller gets this same object back.
        return this;
    }
}
