/*
 * Holds a chat session for the IM stub with fixed answers. The participant and is-composing lists
 * start empty, the state stays 0, and most IMSession calls do nothing or return null. The session
 * id stays null until setService sets it from the current time in milliseconds.
 */
package com.meldevo.oblafen.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oblafen.Uri;
import oblafen.im.IMParticipant;
import oblafen.im.IMSession;

public class IMSessionStub implements IMSession {

    private final int state = 0;

    private final ArrayList<IMParticipant> participantUris;
    private String sessionId;
    private final List<Uri> isComposingList;

    public IMSessionStub() {
        participantUris = new ArrayList<IMParticipant>(5);
        isComposingList = new ArrayList<Uri>(1);
    }

    @Override
    public List<IMParticipant> getParticipants() {
        // Returns the internal list itself, so a caller's changes show in later calls and in
        // isGroupChat.
        return participantUris;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public List<Uri> getWhoIsComposing() {
        return isComposingList;
    }

    @Override
    public boolean isGroupChat() {
        // True only for two or more participants; a list of one gives false.
        return (participantUris != null && participantUris.size() > 1);
    }

    void setService(InstantMessagingServiceStub im) {
        // Two sessions given their ids in the same millisecond get the same id, and
        // getSessionWithId then returns whichever it finds first.
        sessionId = String.valueOf(Calendar.getInstance().getTimeInMillis());
    }

    @Override
    public Uri getInitiatorUri() {
        // Built from this class's own remote uri and display name getters.
        return new Uri(getRemoteUri(), getRemoteDisplayName());
    }

    //===================   Dummy stubs   ========================//

    @Override
    public void accept() {
    }

    @Override
    public void addParticipant(String participantUri) {
    }

    @Override
    public String getContributionId() {
        return null;
    }

    @Override
    public String getRemoteDisplayName() {
        return null;
    }

    @Override
    public String getRemoteUri() {
        return null;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getSubject() {
        return null;
    }

    @Override
    public void initGroupChat() {
    }

    @Override
    public boolean isIncoming() {
        return false;
    }

    @Override
    public boolean isMostRecent() {
        return true;
    }

    @Override
    public void notifyIsComposing(boolean isComposing) {
    }

    @Override
    public void sendMessage(String text) {
    }

    @Override
    public void terminate() {
    }
}
