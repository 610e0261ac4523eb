package android.aidl.oblafen.im;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.im.IMParticipant;

public interface IInstantMessageSessionListener extends IInterface {

    void onSessionStateChanged(String sessionId, boolean composing, int state) throws RemoteException;

    void onInstantMessageSuccessful(String messageId, String sessionId) throws RemoteException;

    void onInstantMessageFailed(String messageId, String sessionId, int statusCode, String reasonPhrase) throws RemoteException;

    void onInstantMessageReceived(String sessionId, boolean composing, String uri, String displayName, byte[] content, String contentType) throws RemoteException;

    void onParticipantsUpdate(String sessionId, IMParticipant[] participants) throws RemoteException;

    void onIncomingChatSession(String sessionId, boolean most_recent) throws RemoteException;
}
