/*
 * Server-side base for IMessageStoreService: a Binder that decodes incoming transactions and calls
 * the matching abstract interface method, which a subclass implements. asInterface gives callers
 * the local object when the binder lives in the same process, and otherwise a proxy that sends
 * transactions to it. onTransact checks the descriptor and reads arguments in the order the proxy
 * wrote them. It then invokes the method and writes a no-exception header followed by any result.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMessageStoreService$Stub extends Binder implements IMessageStoreService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IMessageStoreService";
    /**
     * Transaction codes for onTransact; they must stay in step with the codes the proxy passes to
     * transact.
     */
    static final int TRANSACTION_deleteAllCallHistory = 7;
    static final int TRANSACTION_deleteCallHistory = 6;
    static final int TRANSACTION_deleteConversation = 3;
    static final int TRANSACTION_deleteMessage = 2;
    static final int TRANSACTION_getCurrentOpenedConversationId = 5;
    static final int TRANSACTION_setCurrentOpenedConversationId = 4;
    static final int TRANSACTION_startSync = 1;

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    public IMessageStoreService$Stub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface returns it, letting
        // same-process callers skip parceling.
        attachInterface(this, DESCRIPTOR);
    }

    public static IMessageStoreService asInterface(IBinder obj) {
        // A null binder yields a null interface instead of a proxy.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // Any binder that has no local interface, or whose local interface has another type, is
        // wrapped in a proxy.
        if (iin == null || !(iin instanceof IMessageStoreService)) {
            return new IMessageStoreService$Stub$Proxy(obj);
        }
        return (IMessageStoreService) iin;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        switch (code) {
            case 1:
                // Throws SecurityException when the caller's interface token differs from
                // DESCRIPTOR, so a transaction meant for another interface is not run.
                data.enforceInterface(DESCRIPTOR);
                startSync();
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                deleteMessage(_arg0, _arg1);
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                String _arg02 = data.readString();
                deleteConversation(_arg02);
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                String _arg03 = data.readString();
                setCurrentOpenedConversationId(_arg03);
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                String _result = getCurrentOpenedConversationId();
                reply.writeNoException();
                // The result follows the no-exception header, matching the proxy's readException
                // and then readString.
                reply.writeString(_result);
                return true;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                String _arg04 = data.readString();
                deleteCallHistory(_arg04);
                reply.writeNoException();
                return true;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                deleteAllCallHistory();
                reply.writeNoException();
                return true;
            default:
                // Unknown codes go to Binder, which handles the standard codes it knows and
                // returns false for the rest.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
