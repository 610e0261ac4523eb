/*
 * Server-side base for IIMSession: a concrete session extends it and implements the interface
 * methods, and onTransact decodes incoming binder transactions and dispatches them to those
 * methods. Clients start at asInterface, which returns the local object when the binder lives in
 * the same process and otherwise wraps the binder in IIMSession$Stub$Proxy. Each numbered case
 * checks the interface token, reads the arguments, calls the method, writes the no-exception
 * status and then writes the result, in the order the proxy reads them.
 */
package android.aidl.oblafen.im;

import android.aidl.oblafen.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.Uri;

public abstract class IIMSession$Stub extends Binder
    implements IIMSession
{

    public IIMSession$Stub()
    {
        // Registers this object under the descriptor, so queryLocalInterface on this binder
        // returns it and same-process callers skip parceling.
        attachInterface(this, "android.aidl.oblafen.im.IIMSession");
    }

    public static IIMSession asInterface(IBinder iBinder)
    {
        // A null binder gives null rather than a proxy.
        if (iBinder == null)
            return null;
        IInterface iInterface = iBinder.queryLocalInterface("android.aidl.oblafen.im.IIMSession");
        // If the descriptor finds a local object that is not an IIMSession, the binder is still
        // wrapped in a proxy.
        if (iInterface != null && (iInterface instanceof IIMSession))
            return (IIMSession)iInterface;
        else
            return new IIMSession$Stub$Proxy(iBinder);
    }

    public IBinder asBinder()
    {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        switch(code)
        {
        default:
            // Unknown codes are passed on to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);

        case INTERFACE_TRANSACTION: 
            // Answers the descriptor query without enforceInterface, since this transaction
            // carries no token.
            reply.writeString("android.aidl.oblafen.im.IIMSession");
            return true;

        case 1:
            // enforceInterface throws SecurityException if the caller's token does not match the
            // descriptor, before the method runs.
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            int state = getState();
            // The status header must come before the result, because the proxy calls readException
            // before it reads any value.
            reply.writeNoException();
            reply.writeInt(state);
            return true;

        case 2:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            String sessionId = getSessionId();
            reply.writeNoException();
            reply.writeString(sessionId);
            return true;

        case 3:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            String remoteUri = getRemoteUri();
            reply.writeNoException();
            reply.writeString(remoteUri);
            return true;

        case 4:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            String remoteDisplayName = getRemoteDisplayName();
            reply.writeNoException();
            reply.writeString(remoteDisplayName);
            return true;

        case 5:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            boolean incoming = isIncoming();
            reply.writeNoException();
            // Encoded as 1 or 0 to match the proxy's nonzero test.
            int incomingValue;
            if (incoming)
                incomingValue = 1;
            else
                incomingValue = 0;
            reply.writeInt(incomingValue);
            return true;

        case 6:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            Uri uri = getInitiatorUri();
            reply.writeNoException();
            // Writes a flag and then the object: a non-null Uri yields 1 followed by its fields,
            // while null yields just 0, which the proxy decodes back to null.
            if (uri != null)
            {
                reply.writeInt(1);
                // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being
                // written as a return value.
                uri.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 7:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            // The message string is read right after the token, in the position where the proxy
            // wrote it.
            IOblafenException sendError = sendMessage(data.readString());
            reply.writeNoException();
            if (sendError != null)
            {
                reply.writeInt(1);
                sendError.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 8:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            boolean isComposing;
            // Any nonzero int counts as true, matching the proxy's 1/0 encoding.
            if (data.readInt() != 0)
                isComposing = true;
            else
                isComposing = false;
            notifyIsComposing(isComposing);
            reply.writeNoException();
            return true;

        case 9:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            // writeTypedList writes a count and then each element through its own writeToParcel; a
            // null list is written as a count of -1.
            List whoIsComposing = getWhoIsComposing();
            reply.writeNoException();
            reply.writeTypedList(whoIsComposing);
            return true;

        case 10:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            boolean groupChat = isGroupChat();
            reply.writeNoException();
            int groupChatValue;
            if (groupChat)
                groupChatValue = 1;
            else
                groupChatValue = 0;
            reply.writeInt(groupChatValue);
            return true;

        case 11:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            List participants = getParticipants();
            reply.writeNoException();
            reply.writeTypedList(participants);
            return true;

        case 12:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            IOblafenException addError = addParticipant(data.readString());
            reply.writeNoException();
            if (addError != null)
            {
                reply.writeInt(1);
                addError.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 13:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            // Returns no value, so the reply holds only the status header.
            terminate();
            reply.writeNoException();
            return true;

        case 14:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            accept();
            reply.writeNoException();
            return true;

        case 15:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            initGroupChat();
            reply.writeNoException();
            return true;

        case 16:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            String subject = getSubject();
            reply.writeNoException();
            reply.writeString(subject);
            return true;

        case 17:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            String contributionId = getContributionId();
            reply.writeNoException();
            reply.writeString(contributionId);
            return true;

        case 18:
            data.enforceInterface("android.aidl.oblafen.im.IIMSession");
            boolean mostRecent = isMostRecent();
            reply.writeNoException();
            int mostRecentValue;
            if (mostRecent)
                mostRecentValue = 1;
            else
                mostRecentValue = 0;
            reply.writeInt(mostRecentValue);
            return true;
        }
    }

    private static final String DESCRIPTOR = "android.aidl.oblafen.im.IIMSession";
    /**
     * These values must stay equal to the literal codes used in onTransact and in the proxy, which
     * use the numbers directly rather than these constants.
     */
    static final int TRANSACTION_accept = 14;
    static final int TRANSACTION_addParticipant = 12;
    static final int TRANSACTION_getContributionId = 17;
    static final int TRANSACTION_getInitiatorUri = 6;
    static final int TRANSACTION_getParticipants = 11;
    static final int TRANSACTION_getRemoteDisplayName = 4;
    static final int TRANSACTION_getRemoteUri = 3;
    static final int TRANSACTION_getSessionId = 2;
    static final int TRANSACTION_getState = 1;
    static final int TRANSACTION_getSubject = 16;
    static final int TRANSACTION_getWhoIsComposing = 9;
    static final int TRANSACTION_initGroupChat = 15;
    static final int TRANSACTION_isGroupChat = 10;
    static final int TRANSACTION_isIncoming = 5;
    static final int TRANSACTION_isMostRecent = 18;
    static final int TRANSACTION_notifyIsComposing = 8;
    static final int TRANSACTION_sendMessage = 7;
    static final int TRANSACTION_terminate = 13;
}
