/*
 * Service-side half of the same Binder interface: an abstract Binder that subclasses extend by
 * implementing the interface methods. onTransact decodes each incoming transaction code and its
 * arguments, calls the matching abstract method on this object, and writes the result in the
 * layout the Proxy reads. asInterface is the entry point for clients. It hands back the local
 * object when the binder lives in the same process, and otherwise wraps it in
 * IFileTransferSerializedService$Stub$Proxy. The TRANSACTION_ constants, the read order of
 * arguments and the 1/0 encodings must stay in step with the Proxy.
 */
package android.aidl.oblafen.ft2;

import android.aidl.oblafen.IOblafenResult;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.ft2.FileTransferInfo;

public abstract class IFileTransferSerializedService$Stub extends Binder implements IFileTransferSerializedService
{
    /**
     * Identity of the interface; it must equal the token every Proxy call writes, or
     * enforceInterface rejects the call.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.ft2.IFileTransferSerializedService";
    /**
     * Each constant is the code the Proxy passes to transact for the method of the same name; the
     * codes run from 1 to 18 without gaps or duplicates.
     */
    static final int TRANSACTION_acceptIncoming = 7;
    static final int TRANSACTION_acceptLocationPull = 15;
    static final int TRANSACTION_addFile = 1;
    static final int TRANSACTION_addFileToGroupChat = 3;
    static final int TRANSACTION_addMultiple = 2;
    static final int TRANSACTION_cancel = 4;
    static final int TRANSACTION_checkDiskSpace = 10;
    static final int TRANSACTION_getFileTransferInfo = 5;
    static final int TRANSACTION_getOngoingFileTransferList = 11;
    static final int TRANSACTION_isFtHttpAvailable = 17;
    static final int TRANSACTION_rejectIncoming = 8;
    static final int TRANSACTION_rejectLocationPull = 16;
    static final int TRANSACTION_resumeFileTransfer = 9;
    static final int TRANSACTION_sendLocationPull = 14;
    static final int TRANSACTION_sendLocationShare = 12;
    static final int TRANSACTION_sendLocationShareToChat = 13;
    static final int TRANSACTION_sendShareLocationToGroup = 18;
    static final int TRANSACTION_setListener = 6;
    
    public IFileTransferSerializedService$Stub() {
        // Registers this object under the descriptor, so that queryLocalInterface on it returns
        // the object itself and in-process callers skip parceling.
        this.attachInterface((IInterface)this, "android.aidl.oblafen.ft2.IFileTransferSerializedService");
    }
    
    /**
     * Returns null for a null binder. A local match is returned as is, so its calls are direct
     * method calls; any other binder is wrapped in a new Proxy on every call.
     */
    public static IFileTransferSerializedService asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
        // The instanceof check guards against an object registered under this descriptor that does
        // not implement this interface; such a binder falls through to a Proxy.
        if (queryLocalInterface != null && queryLocalInterface instanceof IFileTransferSerializedService) {
            return (IFileTransferSerializedService)queryLocalInterface;
        }
        return new IFileTransferSerializedService$Stub$Proxy(binder);
    }
    
    public IBinder asBinder() {
        return (IBinder)this;
    }
    
    /**
     * Returns true for every code it handles. Unknown codes go to Binder.onTransact. An exception
     * thrown by an implementation method leaves before writeNoException, so no result is written
     * after it.
     */
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            // interface descriptor query
            case INTERFACE_TRANSACTION:
                // Answers the standard descriptor query without calling enforceInterface, because
                // this transaction carries no token.
                reply.writeString("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                return true;
            case TRANSACTION_sendShareLocationToGroup: {
                // Each handled case checks the token first. On a mismatch enforceInterface throws,
                // and the implementation method is never called.
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                // Java evaluates arguments left to right, so the reads consume groupId, place,
                // latitude and longitude in exactly the order the Proxy wrote them.
                this.sendShareLocationToGroup(data.readString(), data.readString(), data.readDouble(), data.readDouble());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isFtHttpAvailable: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                final boolean ftHttpAvailable = this.isFtHttpAvailable();
                reply.writeNoException();
                // The boolean is sent as 1 or 0, matching the Proxy's readInt() != 0 check.
                int replyValue;
                if (ftHttpAvailable) {
                    replyValue = 1;
                }
                else {
                    replyValue = 0;
                }
                reply.writeInt(replyValue);
                return true;
            }
            case TRANSACTION_rejectLocationPull: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                this.rejectLocationPull(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_acceptLocationPull: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                this.acceptLocationPull(data.readString(), data.readString(), data.readDouble(), data.readDouble());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendLocationPull: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                final IOblafenResult locationPull = this.sendLocationPull(data.readString());
                reply.writeNoException();
                if (locationPull != null) {
                    // This 1 tells the Proxy that an IOblafenResult follows. A 0 alone means null.
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value, which lets
                    // the parcelable release resources it no longer needs once it is written.
                    locationPull.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Only the flag is written for a null result, so the Proxy stops after reading 0.
                reply.writeInt(0);
                return true;
            }
            case TRANSACTION_sendLocationShareToChat: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                final IOblafenResult locationShareToChat = this.sendLocationShareToChat(data.readString(), data.readString(), data.readDouble(), data.readDouble());
                reply.writeNoException();
                if (locationShareToChat != null) {
                    reply.writeInt(1);
                    locationShareToChat.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                reply.writeInt(0);
                return true;
            }
            case TRANSACTION_sendLocationShare: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                final IOblafenResult locationShare = this.sendLocationShare(data.readString(), data.readString(), data.readDouble(), data.readDouble());
                reply.writeNoException();
                if (locationShare != null) {
                    reply.writeInt(1);
                    locationShare.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                reply.writeInt(0);
                return true;
            }
            case TRANSACTION_getOngoingFileTransferList: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                final String[] ongoingFileTransferList = this.getOngoingFileTransferList();
                reply.writeNoException();
                // A null array is written so that the Proxy's createStringArray yields null again.
                reply.writeStringArray(ongoingFileTransferList);
                return true;
            }
            case TRANSACTION_checkDiskSpace: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                final boolean checkDiskSpace = this.checkDiskSpace(data.readString(), data.readString());
                reply.writeNoException();
                // For example, a true result is written as 1, and the Proxy then returns true.
                int replyValue;
                if (checkDiskSpace) {
                    replyValue = 1;
                }
                else {
                    replyValue = 0;
                }
                reply.writeInt(replyValue);
                return true;
            }
            case TRANSACTION_resumeFileTransfer: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                this.resumeFileTransfer(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_rejectIncoming: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                this.rejectIncoming(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_acceptIncoming: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                this.acceptIncoming(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setListener: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                // Turns the received binder back into a listener through the listener interface's
                // own Stub.asInterface before passing it on.
                this.setListener(IFileTransferSerializedServiceListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getFileTransferInfo: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                final FileTransferInfo fileTransferInfo = this.getFileTransferInfo(data.readString());
                reply.writeNoException();
                if (fileTransferInfo != null) {
                    reply.writeInt(1);
                    // Same presence flag as the IOblafenResult cases: 1, then the object's own
                    // serialized fields.
                    fileTransferInfo.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                reply.writeInt(0);
                return true;
            }
            case TRANSACTION_cancel: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                this.cancel(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addFileToGroupChat: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                final String addFileToGroupChat = this.addFileToGroupChat(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(addFileToGroupChat);
                return true;
            }
            case TRANSACTION_addMultiple: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                // The two createStringArray calls rebuild remoteUris and filepaths in write order,
                // and groupId is read last.
                this.addMultiple(data.createStringArray(), data.createStringArray(), data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addFile: {
                data.enforceInterface("android.aidl.oblafen.ft2.IFileTransferSerializedService");
                // readInt() != 0 restores isImageShare from the 1 or 0 the Proxy wrote; any
                // nonzero int counts as true.
                final String file = this.addFile(data.readString(), data.readString(), data.readInt() != 0);
                reply.writeNoException();
                // Written after the exception header, which is where the Proxy's readString
                // expects the returned string.
                reply.writeString(file);
                return true;
            }
        }
    }
}
