/*
 * Client-side proxy that turns each IIMSession call into a binder transaction on mRemote. Every
 * method obtains a request Parcel and a reply Parcel, writes the interface token and any
 * arguments, calls transact with the method's code, and calls readException before decoding any
 * result. Both parcels are recycled in finally, even when an exception escapes. The codes and wire
 * layouts must match what IIMSession$Stub.onTransact reads and writes, so changing one side means
 * changing the other.
 */
package android.aidl.oblafen.im;

import android.aidl.oblafen.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.Uri;
import oblafen.im.IMParticipant;

/**
 * Created by IIMSession$Stub.asInterface when queryLocalInterface finds no local implementation
 * for the binder.
 */
class IIMSession$Stub$Proxy implements IIMSession
{

    public IBinder asBinder()
    {
        // Returns the wrapped binder rather than this proxy.
        return mRemote;
    }

    public void notifyIsComposing(boolean isComposing)
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        try
        {
            // The token must come first because the stub's enforceInterface checks it before it
            // reads any argument.
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            // Booleans travel as ints, with true sent as 1 and false as 0; the stub treats any
            // nonzero value as true.
            int composingValue;
            if (isComposing)
                composingValue = 1;
            else
                composingValue = 0;
            parcel.writeInt(composingValue);
            // Code 8 matches TRANSACTION_notifyIsComposing. Flag 0 makes the call wait for the
            // reply.
            mRemote.transact(8, parcel, reply, 0);
            // Consumes the status header that the stub writes with writeNoException, and throws if
            // the remote method failed; it must run before any result is read.
            reply.readException();
        }
        finally
        {
            // Runs in finally so both pooled parcels go back to the pool even if transact or
            // readException throws.
            reply.recycle();
            parcel.recycle();
        }
    }

    public String getInterfaceDescriptor()
    {
        return "android.aidl.oblafen.im.IIMSession";
    }

    public IOblafenException sendMessage(String message)
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        IOblafenException error;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        error = null;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            parcel.writeString(message);
            mRemote.transact(7, parcel, reply, 0);
            reply.readException();
            // A leading int flag of 0 means null. Only if it is nonzero does a serialized
            // IOblafenException follow.
            if (reply.readInt() != 0)
                error = IOblafenException.CREATOR.createFromParcel(reply);
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        // Null when the stub wrote a 0 flag; a transport failure surfaces as RemoteException
        // instead.
        return error;
    }

    public boolean isIncoming()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        boolean incoming;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        incoming = false;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(5, parcel, reply, 0);
            reply.readException();
            // Any nonzero int becomes true, which matches the stub's 1/0 encoding.
            int result = reply.readInt();
            if (result != 0)
                incoming = true;
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        return incoming;
    }

    public void terminate()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            // Code 13 returns no value, so nothing after the status header is read.
            mRemote.transact(13, parcel, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
    }

	public List<IMParticipant> getParticipants()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(11, parcel, reply, 0);
            reply.readException();
            // Rebuilds the list from the count-then-elements layout that writeTypedList produces.
            // A null list written by the stub comes back as null, and an empty one as an empty
            // list. The return inside try still runs the finally block after the list is built.
            List<IMParticipant> participants = reply.createTypedArrayList(IMParticipant.CREATOR);
            return participants;
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
    }

    public List<Uri> getWhoIsComposing()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(9, parcel, reply, 0);
            reply.readException();
            // Uses the same layout as getParticipants, with Uri.CREATOR building each element.
            List<Uri> whoIsComposing = reply.createTypedArrayList(Uri.CREATOR);
            return whoIsComposing;
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
    }

    public boolean isGroupChat()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        boolean groupChat;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        groupChat = false;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(10, parcel, reply, 0);
            reply.readException();
            int result = reply.readInt();
            if (result != 0)
                groupChat = true;
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        return groupChat;
    }

    public String getRemoteDisplayName()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        String displayName;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(4, parcel, reply, 0);
            reply.readException();
            // Yields null if the stub wrote a null string.
            displayName = reply.readString();
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        return displayName;
    }

    public IOblafenException addParticipant(String uri)
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        IOblafenException error;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        error = null;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            parcel.writeString(uri);
            mRemote.transact(12, parcel, reply, 0);
            reply.readException();
            // Uses the same nullable layout as sendMessage, where a 0 flag means no error object
            // follows.
            if (reply.readInt() != 0)
                error = IOblafenException.CREATOR.createFromParcel(reply);
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        return error;
    }

    public Uri getInitiatorUri()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        Uri uri;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        uri = null;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(6, parcel, reply, 0);
            reply.readException();
            // A 0 flag leaves uri null; a serialized Uri follows only a nonzero flag.
            if (reply.readInt() != 0)
                uri = Uri.CREATOR.createFromParcel(reply);
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        return uri;
    }

    public void accept()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            // Code 14 matches TRANSACTION_accept and returns only the status header.
            mRemote.transact(14, parcel, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
    }

    public void initGroupChat()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(15, parcel, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
    }

    public String getSubject()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        String subject;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(16, parcel, reply, 0);
            reply.readException();
            subject = reply.readString();
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        return subject;
    }

    public String getContributionId()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        String contributionId;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(17, parcel, reply, 0);
            reply.readException();
            contributionId = reply.readString();
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        return contributionId;
    }

    public int getState()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        int state;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            // Code 1. The state int is returned as received, with no range check on this side.
            mRemote.transact(1, parcel, reply, 0);
            reply.readException();
            state = reply.readInt();
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        return state;
    }

    public boolean isMostRecent() throws RemoteException {
        Parcel parcel;
        Parcel reply;
        boolean ret;

        parcel = Parcel.obtain();
        reply = Parcel.obtain();

        ret = false;
        try {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            // Code 18 is the highest transaction code in this interface.
            mRemote.transact(18, parcel, reply, 0);
            reply.readException();
            int result = reply.readInt();
            if (result != 0)
                ret = true;
        } finally {
            reply.recycle();
            parcel.recycle();
        }
        return ret;
    }

    public String getSessionId()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        String sessionId;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(2, parcel, reply, 0);
            reply.readException();
            sessionId = reply.readString();
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        return sessionId;
    }

    public String getRemoteUri()
        throws RemoteException
    {
        Parcel parcel;
        Parcel reply;
        parcel = Parcel.obtain();
        reply = Parcel.obtain();
        String remoteUri;
        try
        {
            parcel.writeInterfaceToken("android.aidl.oblafen.im.IIMSession");
            mRemote.transact(3, parcel, reply, 0);
            reply.readException();
            remoteUri = reply.readString();
        }
        finally
        {
            reply.recycle();
            parcel.recycle();
        }
        return remoteUri;
    }

    /**
     * Binder of the remote IIMSession, set once in the constructor and used for every transact.
     */
    private IBinder mRemote;

    IIMSession$Stub$Proxy(IBinder iBinder)
    {
        mRemote = iBinder;
    }
}
