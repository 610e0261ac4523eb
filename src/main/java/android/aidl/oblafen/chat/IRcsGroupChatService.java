package android.aidl.oblafen.chat;

import android.aidl.oblafen.IOblafenResult;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;

public interface IRcsGroupChatService extends IInterface {

    void addGroupChatListener(IRcsGroupChatListener listener) throws RemoteException;

    void removeGroupChatListener(IRcsGroupChatListener listener) throws RemoteException;

    String createGroupChat(String[] contacts, String subject, String timezone) throws RemoteException;

    void setDisplayName(String s, String s2) throws RemoteException;

    IOblafenResult sendMessage(String chatId, String mimeType, String content) throws RemoteException;

    void addParticipants(String chatId, String[] contacts) throws RemoteException;

    void acceptGroupChat(String s) throws RemoteException;

    void rejectGroupChat(String s) throws RemoteException;

    void leaveGroupChat(String s) throws RemoteException;

    void sendComposingNotification(String s, boolean b) throws RemoteException;

    RcsGroupChatInfo getGroupChatInfo(String s) throws RemoteException;

    String[] getAllGroupChats() throws RemoteException;

    Uri[] getComposingNotifications(String s) throws RemoteException;

    int markMessageAsDisplayed(String s, String s2, String s3) throws RemoteException;

    int markMessageAsDelivered(String s, String s2, String s3) throws RemoteException;

    void leaveAllGroupChat() throws RemoteException;
}
