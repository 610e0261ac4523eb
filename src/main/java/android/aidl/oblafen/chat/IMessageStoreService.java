/*
 * Declares the message-store operations shared by the binder stub, its proxy and the adapters;
 * each method may throw RemoteException because a call can cross a process boundary.
 */
package android.aidl.oblafen.chat;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMessageStoreService extends IInterface {

    void startSync() throws RemoteException;

    void deleteMessage(String conversationId, String messageUID) throws RemoteException;

    void deleteConversation(String conversationId) throws RemoteException;

    void setCurrentOpenedConversationId(String conversationId) throws RemoteException;

    String getCurrentOpenedConversationId() throws RemoteException;

    void deleteCallHistory(String callUid) throws RemoteException;

    void deleteAllCallHistory() throws RemoteException;
}
