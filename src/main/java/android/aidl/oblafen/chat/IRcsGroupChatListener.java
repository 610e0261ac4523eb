package android.aidl.oblafen.chat;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRcsGroupChatListener extends IInterface {

    void onNewGroupChat(String chatId, String initiator, String[] contacts, int state) throws RemoteException;

    void onGroupMessage(String chatId, String from, String displayName, String contentType, String content, int middleType) throws RemoteException;

    void onParticipantChange(String chatId, String participant, int state, int reason) throws RemoteException;

    void onConnectivityChange(String chatId, int state) throws RemoteException;

    void onComposing(String chatId, String[] composingUris) throws RemoteException;

    void onChatMessageFailed(String chatId, String msgId, int errorCode) throws RemoteException;

    void onChatMessageSucceeded(String chatId, String msgId) throws RemoteException;
}
