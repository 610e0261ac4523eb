package android.aidl.oblafen.callplus;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEnrichedCallPlusServiceListener extends IInterface {

    void onCallInfoReceived(String callerId, Bundle info) throws RemoteException;

    void onTextNoteReceived(String remoteUri, String text) throws RemoteException;

    void onVoiceNoteReceived(String remoteUri, String filepath) throws RemoteException;

    void onLiveCommandReceived(String remoteUri, String rcsMsgId, String command) throws RemoteException;

    void onMediaFileProgress(String rcsMsgId, int progress) throws RemoteException;

    void onLiveMediaFileIncoming(String remoteUri, String rcsMsgId, String filepath, String mimeType) throws RemoteException;

    void onMediaFileStateChanged(String remoteUri, String rcsMsgId, int status, int errorCode) throws RemoteException;

    void onCallComposerSessionChanged(String remoteUri, int state) throws RemoteException;

    void onEnrichedCallResponse(String sessionId, int requestType, int statusCode) throws RemoteException;
}
