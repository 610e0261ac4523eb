package android.aidl.oblafen.videoshare;

import android.aidl.oblafen.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVideoShareService extends IInterface {

    void addVideoShareListener(IVideoShareServiceListener listener) throws RemoteException;

    IOblafenException acceptIncoming() throws RemoteException;

    void rejectIncoming() throws RemoteException;

    void setVideoOut() throws RemoteException;

    int getIncomingState() throws RemoteException;

    int getOutgoingState() throws RemoteException;

    String getRemoteUri() throws RemoteException;

    IOblafenException startOutgoing(String remoteUri) throws RemoteException;

    int getCallHealth() throws RemoteException;

    String getVideoCodec(boolean in) throws RemoteException;

    void endCall() throws RemoteException;

    void stopOutgoing() throws RemoteException;

    int getEndReason(boolean live) throws RemoteException;

    boolean startLocalRecording(String fileName) throws RemoteException;

    void stopLocalRecording() throws RemoteException;

    boolean isLocalRecording() throws RemoteException;

    boolean isRemoteRecording() throws RemoteException;

    void stopRemoteRecording() throws RemoteException;
}
