/*
 * Adapts a remote IInstantMessagingService binder interface to the local InstantMessageService
 * API. The constructor registers three callback objects with the remote side, and those objects
 * read this object's listener lists through the package-private array getters. Outgoing calls
 * forward straight to the remote interface and translate RemoteException: both sendMessage
 * overloads throw OblafenException(-1), while the rest wrap it in an unchecked RuntimeException.
 * Session lookups wrap a returned IIMSession handle in IIMSessionImpl, or return null when the
 * service returns null.
 */
package android.aidl.oblafen.im;

import android.aidl.oblafen.IOblafenException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.im.IMSession;
import oblafen.im.ImSessionListener;
import oblafen.im.InstantMessageListener;
import oblafen.im.InstantMessageService;
import oblafen.im.IsComposingListener;

public class IInstantMessagingServiceImpl implements InstantMessageService {

    /**
     * Registered message listeners, touched only inside synchronized methods of this object.
     */
    private final ArrayList<InstantMessageListener> listeners = new ArrayList<InstantMessageListener>(4);

    /**
     * Session and is-composing listeners, read by the callback objects through the copying getters
     * further down.
     */
    private final ArrayList<ImSessionListener> sessionListeners = new ArrayList<ImSessionListener>(4);

    private final ArrayList<IsComposingListener> isComposingListeners = new ArrayList<IsComposingListener>(3);

    private final IInstantMessagingService iService;

    public IInstantMessagingServiceImpl(IInstantMessagingService service) {

        this.iService = service;

        // A RemoteException is only printed, and any registrations after the failing one are
        // skipped. The object is still constructed, but it gets no events over the callbacks that
        // were not registered.
        try {

            this.iService.setInstantMessageListener(new IInstantMessagingServiceImpl$IInstantMessageListenerImpl(this));
            this.iService.setSessionListener(new IInstantMessagingServiceImpl$IInstantMessageSessionListenerImpl(this));
            this.iService.setIsComposingListener(new IInstantMessagingServiceImpl$IIsComposingListenerImpl(this));

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void leaveIMSessionWithContributionID(String sessionID) {
        try {
            iService.leaveIMSessionWithContributionID(sessionID);
        } catch (RemoteException e) {
            e.printStackTrace();
            // These methods declare no checked exception, so a transport failure is rethrown
            // unchecked with the RemoteException as its cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void leaveAllIMSession() {
        try {
            iService.leaveAllIMSession();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendMessage(String destination, String body, boolean greyMessage) throws OblafenException {
        try {
            // A transport failure is reported as OblafenException with code -1.
            return iService.sendMessage(destination, body, greyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new OblafenException(-1);
        }
    }

    @Override
    public String sendMessage(String destination, byte[] bytes, String mimeType, Map<String, String> headers, boolean greyMessage) throws OblafenException {
        try {
            // Byte payloads with a MIME type and headers go to a separate remote method, with the
            // same -1 mapping on transport failure.
            return iService.sendMessageWithHeaders(destination, bytes, mimeType, headers, greyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new OblafenException(-1);
        }
    }

    @Override
    public IMSession getSessionForUser(String destination) {
        try {
            IIMSession iSession = iService.getSessionForUser(destination);
            // The callers get a local IMSession wrapper rather than the raw binder handle.
            return iSession != null ? new IIMSessionImpl(iSession) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
            // No cause is attached here, so the remote failure's trace appears only through
            // printStackTrace.
            throw new RuntimeException();
        }
    }

    @Override
    public void terminate() {

    }

    @Override
    public synchronized void addInstantMessageListener(InstantMessageListener listener) {
        // ArrayList.contains uses equals, so adding the same listener twice leaves one entry, and
        // that listener is notified once per event.
        if (! listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeInstantMessageListener(InstantMessageListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    /**
     * Returns a copy so dispatch loops iterate without holding this lock. A callback may then add
     * or remove listeners without a ConcurrentModificationException on the loop.
     */
    final synchronized InstantMessageListener[] getListenersArray() {
        return listeners.toArray(new InstantMessageListener[0]);
    }

    @Override
    public void addSessionListener(ImSessionListener imSessionListener) {
        // Duplicates are skipped in the same way as for message listeners.
        if (! sessionListeners.contains(imSessionListener)) {
            sessionListeners.add(imSessionListener);
        }
    }

    public void removeSessionListener(ImSessionListener imSessionListener) {
        sessionListeners.remove(imSessionListener);
    }

    @Override
    public void addIsComposingListener(IsComposingListener isComposingListener) {
        if (! isComposingListeners.contains(isComposingListener)) {
            isComposingListeners.add(isComposingListener);
        }
    }

    public void removeIsComposingListener(IsComposingListener isComposingListener) {
        isComposingListeners.remove(isComposingListener);
    }

    /**
     * Gives the same copy-on-read behaviour as getListenersArray, for the session callback object
     * created in the constructor.
     */
    final synchronized ImSessionListener[] getSessionListenersArray() {
        return sessionListeners.toArray(new ImSessionListener[0]);
    }

    /**
     * Gives the same copy-on-read behaviour, for the is-composing callback object.
     */
    final synchronized IsComposingListener[] getIsComposingListeners() {
        return isComposingListeners.toArray(new IsComposingListener[0]);
    }

    @Override
    public IMSession getSessionWithId(String sessionId) {
        try {
            IIMSession iSession = iService.getSessionWithId(sessionId);
            // A null handle from the service is returned as null, so callers must check the result
            // before use.
            return iSession != null ? new IIMSessionImpl(iSession) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public IMSession startGroupIMSession(String[] participants, String subject, String threadId) {
        try {
            // The participants array, subject and thread id are passed through unchanged, and the
            // new session comes back wrapped like the lookups above.
            IIMSession iSession = iService.startGroupIMSession(participants, subject, threadId);
            return iSession != null ? new IIMSessionImpl(iSession) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public IMSession rejoinGroupIMSession(String conversationId, String chatId) {
        try {
            // Rejoining uses the conversation and chat ids to reach an existing group session.
            // Null comes back as null.
            IIMSession iSession = iService.rejoinGroupIMSession(conversationId, chatId);
            return iSession != null ? new IIMSessionImpl(iSession) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String sendSmsOverIp(String destination, String body) throws OblafenException {
        try {
            String messageId = iService.sendSmsOverIp(destination, body);
            // A null message id from the service becomes OblafenException(3). A transport failure
            // instead throws an unchecked RuntimeException.
            if (messageId != null) {
                return messageId;
            }
            throw new OblafenException(3);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void sendMessageInSession(String sessionId, String body) throws OblafenException {
        try {
            // The service returns its error as a parcelled IOblafenException rather than throwing it
            // across the binder. Null means success; otherwise it is asked to rethrow locally.
            IOblafenException oblafenException = iService.sendMessageInSession(sessionId, body);
            if (oblafenException != null) {
                oblafenException.throwOblafenException();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addParticipantToSession(String sessionId, String participant) throws OblafenException {
        try {
            // This call follows the same protocol as sendMessageInSession: a null
            // IOblafenException means success, and any other value is rethrown locally as an
            // OblafenException.
            IOblafenException oblafenException = iService.addParticipantToSession(sessionId, participant);
            if (oblafenException != null) {
                oblafenException.throwOblafenException();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Fixed identifier for this service.
     */
    public String getName() {
        return "im";
    }

    public int getState() {
        return 4;
    }
}
