package android.aidl.oblafen.session;

import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.session.SessionInfo;

public interface ISessionService extends IInterface {

    String createSession(String[] participantList, String sessionType) throws RemoteException;

    void leaveSession(String sessionId) throws RemoteException;

    void acceptSession(String sessionId) throws RemoteException;

    void rejectSession(String sessionId) throws RemoteException;

    SessionInfo getSessionInfo(String sessionId) throws RemoteException;

    boolean canSketchUndo(String sessionId) throws RemoteException;

    String[] getSketchFrames(String sessionId) throws RemoteException;

    String[] getOngoingSession() throws RemoteException;

    void sendData(String sessionId, String name, byte[] data) throws RemoteException;

    void sendBigData(String sessionId, String mimeType, String encodedData) throws RemoteException;

    String getMySelfUri() throws RemoteException;

    void addSessionServiceListener(ISessionServiceListener listener) throws RemoteException;

    void removeSessionServiceListener(ISessionServiceListener listener) throws RemoteException;

    IVideoShareService getVideoShareService() throws RemoteException;

    IMediaService getMediaService() throws RemoteException;

    String getSketchDirectives(String sessionId) throws RemoteException;

    String getSketchDirectivesInFile(String sessionId) throws RemoteException;

    void downloadSketchImage(String sessionId, String imageName) throws RemoteException;

    boolean isSketchImageDownloaded(String sessionId, String imageName) throws RemoteException;

    boolean isSketchImageDownloadEnabled(String sessionId) throws RemoteException;
}
