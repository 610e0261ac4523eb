/*
 * Simulates instant messaging by echoing. Each sendMessage call may log the outgoing text in the
 * history stub, then starts an AutoReplyTask thread that after three seconds logs the same text as
 * a received, hidden entry and hands it to every registered listener as if the destination had
 * sent it back. Session lookups search the activeSessions list by remote uri or id, while rejoin,
 * leave and the session and is-composing listener calls do nothing or return null. The history
 * stub is fetched from the client once, at construction.
 */
package com.meldevo.oblafen.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.meldevo.utils.RunnableTask;

import oblafen.OblafenException;
import oblafen.history.HistoryEntry;
import oblafen.im.IMSession;
import oblafen.im.ImSessionListener;
import oblafen.im.InstantMessageListener;
import oblafen.im.InstantMessageService;
import oblafen.im.IsComposingListener;

public class InstantMessagingServiceStub implements InstantMessageService {

    private final ArrayList<InstantMessageListener> listeners = new ArrayList<InstantMessageListener>(3);
    private final ArrayList<IMSessionStub> activeSessions = new ArrayList<IMSessionStub>(5);
    private final HistoryServiceStub historyServiceStub;

    InstantMessagingServiceStub(OblafenClientStub oblafenClientStub) {
        historyServiceStub = (HistoryServiceStub) oblafenClientStub.getService("history");
    }

    @Override
    public String sendMessage(String dest, String text, boolean asPagerMessage) {
        // Only pager messages get an outgoing history entry; the echo below is logged and
        // delivered either way.
        if (asPagerMessage) {
            addToHistory(dest, text, true);
        }
        // getBytes encodes with the platform default charset, the same one new String uses when
        // the echo is decoded for history.
        Thread t = new Thread(new AutoReplyTask(dest, "text/plain", text.getBytes()));
        t.start();
        // The returned id is always empty.
        return "";
    }

    /**
     * One task runs on its own thread per message, so replies to several sends arrive
     * independently once their three-second waits end.
     */
    class AutoReplyTask extends RunnableTask {

        private final String sender;
        private final String contentType;
        private final byte[] data;

        public AutoReplyTask(String sender, String contentType, byte[] data) {
            this.sender = sender;
            this.contentType = contentType;
            this.data = data;
        }

        @Override
        public void doRun() {
            try {
                // An interrupt only cuts the wait short; the reply is still logged and delivered.
                Thread.sleep(3000);
            } catch (InterruptedException ignore) {
            }
            addToHistory(sender, new String(data), false);
            // Works on an array copy, so listeners added or removed during delivery don't affect
            // this loop.
            InstantMessageListener[] listeners = getListeners();
            for (InstantMessageListener l : listeners) {
                // The sender is the original destination, and each listener gets its own new,
                // empty headers map.
                l.onInstantMessageReceived(null, sender, null, data, contentType, new HashMap<String, String>());
            }
        }
    }

    @Override
    public String sendMessage(String dest, byte[] data, String mimeType, Map<String, String> extraHeaders, boolean asPagerMessage) {
        if (asPagerMessage) {
            addToHistory(dest, new String(data), true);
        }
        Thread t = new Thread(new AutoReplyTask(dest, mimeType, data));
        t.start();
        return "";
    }

    final void addToHistory(String remoteUri, String content, boolean outgoing) {
        HistoryEntry entry = HistoryServiceStub.getNewHistoryEntry();
        entry.remoteUri = remoteUri;
        entry.type = HistoryEntry.TYPE_0;
        entry.outgoing = outgoing;
        entry.content = content;
        // Visibility follows direction, so outgoing entries are shown and echoed replies are
        // stored hidden.
        entry.visible = outgoing;
        historyServiceStub.addEntry(entry);
    }

    final InstantMessageListener[] getListeners() {
        return listeners.toArray(new InstantMessageListener[listeners.size()]);
    }

    @Override
    public void addInstantMessageListener(InstantMessageListener listener) {
        // Duplicates are ignored, so each listener gets one callback per reply.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void cleanSession(IMSessionStub session) {
        activeSessions.remove(session);
    }

    public void removeInstantMessageListener(InstantMessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public IMSession getSessionForUser(String uri) {
        // The first session whose remote uri equals the argument wins; a null argument throws
        // NullPointerException.
        for (IMSession session : activeSessions) {
            if (uri.equals(session.getRemoteUri())) {
                return session;
            }
        }
        return null;
    }

    @Override
    public IMSession getSessionWithId(String sessionId) {
        for (IMSession session : activeSessions) {
            if (sessionId.equals(session.getSessionId())) {
                return session;
            }
        }
        return null;
    }

    @Override
    public IMSession startGroupIMSession(String[] buddyNumbers, String chatName, String invitationMsg) {
        IMSessionStub session = new IMSessionStub();
        // Each number goes to the new session's addParticipant.
        for (String s : buddyNumbers) {
            session.addParticipant(s);
        }
        return session;
    }

    @Override
    public String sendSmsOverIp(String phoneNumber, String text) {
        // Sent as a pager message, so it is logged as outgoing and then echoed back like any other
        // send.
        return sendMessage(phoneNumber, text, true);
    }

    @Override
    public void sendMessageInSession(String sessionId, String message)
            throws OblafenException {
        // Throws NullPointerException rather than OblafenException when no session has that id.
        getSessionWithId(sessionId).sendMessage(message);
    }

    @Override
    public void addParticipantToSession(String sessionId, String participantUri)
            throws OblafenException {
        getSessionWithId(sessionId).addParticipant(participantUri);
    }

    @Override
    public void addIsComposingListener(IsComposingListener listener) {

    }

    @Override
    public void addSessionListener(ImSessionListener listener) {

    }

    @Override
    public void leaveAllIMSession() {

    }

    @Override
    public void leaveIMSessionWithContributionID(String contributionId) {

    }

    @Override
    public IMSession rejoinGroupIMSession(String sessionId, String contributionId) {
        return null;
    }

    public void removeIsComposingListener(IsComposingListener listener) {

    }

    public void removeSessionListener(ImSessionListener listener) {

    }

    public String getName() {
        return "im";
    }

    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {

    }
}
