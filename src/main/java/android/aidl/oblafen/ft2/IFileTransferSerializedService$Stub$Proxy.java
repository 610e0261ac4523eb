/*
 * Client-side half of a Binder interface for file transfers, location sharing and related queries,
 * wrapping a remote IBinder so that each interface call becomes one synchronous transact. Every
 * method follows the same sequence: obtain a request and a reply Parcel, write the interface
 * token, write the arguments in a fixed order, transact with the method's code, rethrow any remote
 * exception, decode the result, and recycle both parcels. The codes (1 to 18) and the argument
 * order must match the TRANSACTION_ constants and the reads in
 * IFileTransferSerializedService$Stub.onTransact. Any change on one side needs the same change on
 * the other. Nullable parcelable results and booleans travel as ints: 0 means null or false, and a
 * nonzero value means true or "object follows".
 */
package android.aidl.oblafen.ft2;

import android.aidl.oblafen.IOblafenResult;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.ft2.FileTransferInfo;

/**
 * Created by IFileTransferSerializedService$Stub.asInterface only when the binder has no local
 * implementation in this process, so every call here crosses a process boundary.
 */
class IFileTransferSerializedService$Stub$Proxy implements IFileTransferSerializedService
{
    /**
     * The remote endpoint that receives every transact; it is set once in the constructor and
     * returned by asBinder.
     */
    private IBinder mRemote;
    
    IFileTransferSerializedService$Stub$Proxy(final IBinder mRemote) {
        this.mRemote = mRemote;
    }
    
    public IBinder asBinder() {
        return this.mRemote;
    }
    
    /**
     * Returns the same descriptor string that every call writes as its interface token, and that
     * the Stub's constructor and enforceInterface checks use.
     */
    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.ft2.IFileTransferSerializedService";
    }
    
    /**
     * Sends a single file to remoteUri and returns the string the service writes back, or null if
     * it wrote null. isImageShare travels as an int, 1 for true and 0 for false, which the Stub
     * turns back with readInt() != 0.
     */
    @Override
    public String addFile(final String remoteUri, final String filepath, final boolean isImageShare) throws RemoteException {
        // Parcels come from a shared pool, so both must be recycled in the finally block even when
        // transact or readException throws.
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            // Must be the first value written, because the Stub's enforceInterface reads it before
            // any argument and rejects the call if it differs.
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            // The Stub reads the values back in the order they are written here: remoteUri, then
            // filepath, then the flag. Swapping two writes would silently swap the strings on the
            // other side.
            data.writeString(remoteUri);
            data.writeString(filepath);
            data.writeInt(isImageShare ? 1 : 0);
            // Flags 0 makes this a blocking two-way call, so reply is filled before transact
            // returns.
            this.mRemote.transact(1, data, reply, 0);
            // Rethrows an exception the service recorded in reply, and must run before any result
            // is read, since the result follows the exception header.
            reply.readException();
            return reply.readString();
        }
        finally {
            // Reply is recycled before data, and both run after the return value has already been
            // read out of reply.
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends whole string arrays in one transact. The Stub rebuilds each array with
     * createStringArray, so a null array on this side arrives as null there.
     */
    @Override
    public void addMultiple(final String[] remoteUris, final String[] filepaths, final String groupId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeStringArray(remoteUris);
            data.writeStringArray(filepaths);
            data.writeString(groupId);
            this.mRemote.transact(2, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends a file to a chat by chatId rather than to a single remote URI. The returned string
     * comes from the Stub's writeString and may be null.
     */
    @Override
    public String addFileToGroupChat(final String chatId, final String filepath) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(chatId);
            data.writeString(filepath);
            this.mRemote.transact(3, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Uses transaction code 4 and passes only the transfer id; no value is read after the
     * exception check.
     */
    @Override
    public void cancel(final String ftId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(ftId);
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Returns null when the service produced no info: the Stub writes 0 with nothing after it, or
     * 1 followed by the flattened FileTransferInfo.
     */
    @Override
    public FileTransferInfo getFileTransferInfo(final String ftId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(ftId);
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
            FileTransferInfo fileTransferInfo;
            // The flag must be read before CREATOR runs. Skipping it would shift every field of
            // the parcel by one int.
            if (reply.readInt() != 0) {
                fileTransferInfo = FileTransferInfo.CREATOR.createFromParcel(reply);
            }
            else {
                fileTransferInfo = null;
            }
            return fileTransferInfo;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Passes the listener as a binder, so the service can call back into this process through it.
     */
    @Override
    public void setListener(final IFileTransferSerializedServiceListener fileTransferSerializedServiceListener) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        // Stays null when no listener is given, so writeStrongBinder sends a null binder rather
        // than failing on a null listener.
        IBinder asBinder = null;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            if (fileTransferSerializedServiceListener != null) {
                asBinder = fileTransferSerializedServiceListener.asBinder();
            }
            data.writeStrongBinder(asBinder);
            this.mRemote.transact(6, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Accepts an incoming transfer identified by ftId; filepath is written second, matching the
     * Stub's second readString.
     */
    @Override
    public void acceptIncoming(final String ftId, final String filepath) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(ftId);
            data.writeString(filepath);
            this.mRemote.transact(7, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Declines an incoming transfer; the reply carries only the exception header.
     */
    @Override
    public void rejectIncoming(final String ftId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(ftId);
            this.mRemote.transact(8, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Resumes the transfer named by ftId through code 9; nothing is returned.
     */
    @Override
    public void resumeFileTransfer(final String ftId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(ftId);
            this.mRemote.transact(9, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Returns true only when the service wrote a nonzero int. Because b starts false, a 0 reply
     * yields false.
     */
    @Override
    public boolean checkDiskSpace(final String ftId, final String filepath) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        boolean b = false;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(ftId);
            data.writeString(filepath);
            this.mRemote.transact(10, data, reply, 0);
            reply.readException();
            final int value = reply.readInt();
            if (value != 0) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * createStringArray rebuilds the array the Stub wrote with writeStringArray, and yields null
     * if the service returned null.
     */
    @Override
    public String[] getOngoingFileTransferList() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            this.mRemote.transact(11, data, reply, 0);
            reply.readException();
            return reply.createStringArray();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Latitude and longitude are written as doubles after the two strings. The Stub reads them
     * with readDouble in the same order, so swapping the two writes would swap the coordinates on
     * the other side.
     */
    @Override
    public IOblafenResult sendLocationShare(final String remoteUri, final String place, final double latitude, final double longitude) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(remoteUri);
            data.writeString(place);
            data.writeDouble(latitude);
            data.writeDouble(longitude);
            this.mRemote.transact(12, data, reply, 0);
            reply.readException();
            IOblafenResult iOblafenResult;
            // Same 1/0 presence flag as getFileTransferInfo. A 0 means the service returned a null
            // IOblafenResult.
            if (reply.readInt() != 0) {
                iOblafenResult = IOblafenResult.CREATOR.createFromParcel(reply);
            }
            else {
                iOblafenResult = null;
            }
            return iOblafenResult;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Same layout as sendLocationShare (two strings, then two doubles) but addressed to a chat and
     * sent with code 13.
     */
    @Override
    public IOblafenResult sendLocationShareToChat(final String chatId, final String place, final double latitude, final double longitude) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(chatId);
            data.writeString(place);
            data.writeDouble(latitude);
            data.writeDouble(longitude);
            this.mRemote.transact(13, data, reply, 0);
            reply.readException();
            IOblafenResult iOblafenResult;
            if (reply.readInt() != 0) {
                iOblafenResult = IOblafenResult.CREATOR.createFromParcel(reply);
            }
            else {
                iOblafenResult = null;
            }
            return iOblafenResult;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Only remoteUri is sent; the result uses the same 1/0 presence flag as the other
     * IOblafenResult calls.
     */
    @Override
    public IOblafenResult sendLocationPull(final String remoteUri) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(remoteUri);
            this.mRemote.transact(14, data, reply, 0);
            reply.readException();
            IOblafenResult iOblafenResult;
            if (reply.readInt() != 0) {
                iOblafenResult = IOblafenResult.CREATOR.createFromParcel(reply);
            }
            else {
                iOblafenResult = null;
            }
            return iOblafenResult;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Answers a location pull for ftId with a place and coordinates, using the same string,
     * string, double, double layout as the location-share calls.
     */
    @Override
    public void acceptLocationPull(final String ftId, final String place, final double latitude, final double longitude) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(ftId);
            data.writeString(place);
            data.writeDouble(latitude);
            data.writeDouble(longitude);
            this.mRemote.transact(15, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Declines the location pull named by ftId; there is no result beyond the exception header.
     */
    @Override
    public void rejectLocationPull(final String ftId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(ftId);
            this.mRemote.transact(16, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends only the interface token. A nonzero int in the reply becomes true and 0 becomes false,
     * the same decoding as checkDiskSpace.
     */
    @Override
    public boolean isFtHttpAvailable() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        boolean b = false;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            this.mRemote.transact(17, data, reply, 0);
            reply.readException();
            final int value = reply.readInt();
            if (value != 0) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Uses code 18, the highest code in this interface; unlike the other location-share calls, it
     * reads no result after the exception check.
     */
    @Override
    public void sendShareLocationToGroup(final String groupId, final String place, final double latitude, final double longitude) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.ft2.IFileTransferSerializedService");
            data.writeString(groupId);
            data.writeString(place);
            data.writeDouble(latitude);
            data.writeDouble(longitude);
            this.mRemote.transact(18, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
