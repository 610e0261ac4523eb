package android.aidl.oblafen.callplus;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEnrichedCallPlusService extends IInterface {

    void addListener(IEnrichedCallPlusServiceListener listener) throws RemoteException;

    void removeListener(IEnrichedCallPlusServiceListener listener) throws RemoteException;

    void sendCallInfo(String callerId, Bundle info) throws RemoteException;

    String sendVoiceNote(String callerId, String filePath) throws RemoteException;

    String sendTextNote(String callerId, String note) throws RemoteException;

    String sendLiveMedia(String callerId, String fileName, String mimeType) throws RemoteException;

    String sendLiveCommand(String callerId, String command, String parameters) throws RemoteException;

    void handleIncomingLiveMedia(String callerId, boolean accept) throws RemoteException;

    void openCallComposer(String callerId) throws RemoteException;

    void closeCallComposer(String callerId) throws RemoteException;
}
