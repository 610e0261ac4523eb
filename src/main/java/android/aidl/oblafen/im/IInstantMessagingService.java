package android.aidl.oblafen.im;

import android.aidl.oblafen.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IInstantMessagingService extends IInterface {

    String sendMessage(String destination, String text, boolean flag) throws RemoteException;

    String sendMessageWithHeaders(String destination, byte[] content, String mimeType, Map headers, boolean flag) throws RemoteException;

    String sendSmsOverIp(String destination, String text) throws RemoteException;

    void setInstantMessageListener(IInstantMessageListener listener) throws RemoteException;

    void setSessionListener(IInstantMessageSessionListener listener) throws RemoteException;

    void setIsComposingListener(IIsComposingListener listener) throws RemoteException;

    IIMSession startGroupIMSession(String[] participants, String subject, String contributionId) throws RemoteException;

    IIMSession rejoinGroupIMSession(String sessionId, String contributionId) throws RemoteException;

    IIMSession getSessionWithId(String sessionId) throws RemoteException;

    IIMSession getSessionForUser(String user) throws RemoteException;

    void leaveIMSessionWithContributionID(String contributionId) throws RemoteException;

    void leaveAllIMSession() throws RemoteException;

    IOblafenException sendMessageInSession(String sessionId, String text) throws RemoteException;

    IOblafenException addParticipantToSession(String sessionId, String participant) throws RemoteException;
}
