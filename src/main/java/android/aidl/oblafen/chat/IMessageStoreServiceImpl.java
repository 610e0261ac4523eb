/*
 * Client-side adapter that presents a remote IMessageStoreService as a local MessageStoreService.
 * Its methods handle a RemoteException in different ways. startSync rethrows it wrapped in
 * RuntimeException. The delete calls and setCurrentOpenedConversationId print it and return
 * normally. getCurrentOpenedConversationId prints it and returns null.
 */
package android.aidl.oblafen.chat;

import android.os.RemoteException;

import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;

public class IMessageStoreServiceImpl implements MessageStoreService {

    private final IMessageStoreService iService;

    public IMessageStoreServiceImpl(IMessageStoreService iService) {
        this.iService = iService;
    }

    @Override
    public void startSync() {
        try {
            iService.startSync();
        } catch (RemoteException e) {
            e.printStackTrace();
            // Only this operation rethrows, so a caller learns when a sync could not be requested.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteMessage(String conversationId, String messageUID) {
        try {
            iService.deleteMessage(conversationId, messageUID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteConversation(String conversationId) {
        try {
            iService.deleteConversation(conversationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCurrentOpenedConversationId(String conversationId) {
        try {
            iService.setCurrentOpenedConversationId(conversationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getCurrentOpenedConversationId() {
        try {
            return iService.getCurrentOpenedConversationId();
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed call yields null instead of an exception.
            return null;
        }
    }

    @Override
    public void deleteCallHistory(String callUid) {
        try {
            iService.deleteCallHistory(callUid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteAllCallHistory() {
        try {
            iService.deleteAllCallHistory();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * terminate, addListener and removeListener have empty bodies; IMessageStoreService offers no
     * callback to relay events through, so there is no listener list to keep.
     */
    @Override
    public void terminate() {

    }

    @Override
    public void addListener(MessageStoreListener listener) {

    }

    @Override
    public void removeListener(MessageStoreListener listener) {

    }

    public String getName() {
        return "message_store";
    }

    public int getState() {
        return 4;
    }
}
