package android.aidl.oblafen.chat;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRcsGroupChatListener extends IInterface {

    void onNewGroupChat(String s, String s2, String[] contacts, int state) throws RemoteException;

    void onGroupMessage(String s, String s2, String s3, String s4, String s5, int middleType) throws RemoteException;

    void onParticipantChange(String s, String s2, int state, int reason) throws RemoteException;

    void onConnectivityChange(String s, int state) throws RemoteException;

    void onComposing(String s, String[] s2) throws RemoteException;

    void onChatMessageFailed(String s, String s2, int i) throws RemoteException;

    void onChatMessageSucceeded(String s, String s2) throws RemoteException;
}
