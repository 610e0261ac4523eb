package android.aidl.oblafen.mmtel;

import android.aidl.oblafen.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMMTelSession extends IInterface {

    IOblafenException acceptVideoOffer(boolean hasVideoIn, boolean hasVideoOut, boolean unsafeMode) throws RemoteException;

    String getSessionId() throws RemoteException;

    long getActiveTimestamp() throws RemoteException;

    String getRemoteURI() throws RemoteException;

    String getLocalURI() throws RemoteException;

    int getResponseStatusCode() throws RemoteException;

    int getCallHealth() throws RemoteException;

    int getState() throws RemoteException;

    int getVideoMediaType() throws RemoteException;

    boolean isIncoming() throws RemoteException;

    boolean isSpeakerOn() throws RemoteException;

    boolean isVideoActive() throws RemoteException;

    IOblafenException offerVideo(boolean hasVideoIn, boolean hasVideoOut) throws RemoteException;

    void rejectVideoOffer() throws RemoteException;

    void removeVideo() throws RemoteException;

    void addListener(IMMTelSessionListener listener) throws RemoteException;

    void removeListener(IMMTelSessionListener listener) throws RemoteException;

    void setSpeaker(boolean on) throws RemoteException;

    void setVideoOut() throws RemoteException;

    boolean isMuteEnabled() throws RemoteException;

    void setMuteEnabled(boolean mute) throws RemoteException;

    String getVideoCodec(boolean outgoing) throws RemoteException;

    IOblafenException startDTMF(int code) throws RemoteException;

    IOblafenException endDTMF() throws RemoteException;

    int getAudioMediaType() throws RemoteException;

    String getRemoteDisplayName() throws RemoteException;

    int getCallPrivacy() throws RemoteException;

    String[] getOfferedCodecs(boolean video, String platformId) throws RemoteException;

    boolean isRemoteOnHold() throws RemoteException;

    String getAudioCodec(boolean outgoing) throws RemoteException;

    boolean hasBeenActive() throws RemoteException;

    String getDebugStats() throws RemoteException;

    String getSubject() throws RemoteException;

    long getDuration() throws RemoteException;

    int getEndReason() throws RemoteException;

    int getCallConnectionType() throws RemoteException;

    String getCallStatistic(String attr) throws RemoteException;

    boolean isCallForwarded() throws RemoteException;

    String getCallForwardedByFromUri() throws RemoteException;

    void setCallForwarded(boolean val) throws RemoteException;

    void setCallForwardedByFromUri(String val) throws RemoteException;
}
