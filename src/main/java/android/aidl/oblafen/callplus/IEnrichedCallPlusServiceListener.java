package android.aidl.oblafen.callplus;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEnrichedCallPlusServiceListener extends IInterface {

    void onCallInfoReceived(String callerId, Bundle info) throws RemoteException;

    void onTextNoteReceived(String s, String text) throws RemoteException;

    void onVoiceNoteReceived(String s, String s1) throws RemoteException;

    void onLiveCommandReceived(String s, String s1, String s2) throws RemoteException;

    void onMediaFileProgress(String s, int i) throws RemoteException;

    void onLiveMediaFileIncoming(String s, String s1, String s2, String s3) throws RemoteException;

    void onMediaFileStateChanged(String s, String s1, int i, int i1) throws RemoteException;

    void onCallComposerSessionChanged(String s, int i) throws RemoteException;

    void onEnrichedCallResponse(String s, int i, int i1) throws RemoteException;
}
