package android.aidl.oblafen.chat;

import android.aidl.oblafen.IOblafenResult;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;

public interface IRcsGroupChatService extends IInterface {

    void addGroupChatListener(IRcsGroupChatListener listener) throws RemoteException;

    void removeGroupChatListener(IRcsGroupChatListener listener) throws RemoteException;

    String createGroupChat(String[] contacts, String subject, String chatId) throws RemoteException;

    void setDisplayName(String chatId, String displayName) throws RemoteException;

    IOblafenResult sendMessage(String chatId, String mimeType, String content) throws RemoteException;

    void addParticipants(String chatId, String[] contacts) throws RemoteException;

    void acceptGroupChat(String chatId) throws RemoteException;

    void rejectGroupChat(String chatId) throws RemoteException;

    void leaveGroupChat(String chatId) throws RemoteException;

    void sendComposingNotification(String chatId, boolean isComposing) throws RemoteException;

    RcsGroupChatInfo getGroupChatInfo(String chatId) throws RemoteException;

    String[] getAllGroupChats() throws RemoteException;

    Uri[] getComposingNotifications(String chatId) throws RemoteException;

    int markMessageAsDisplayed(String chatId, String participantId, String messageId) throws RemoteException;

    int markMessageAsDelivered(String chatId, String participantId, String messageId) throws RemoteException;

    void leaveAllGroupChat() throws RemoteException;
}
