/*
 * Holds the state of one chat screen and answers questions about its group session. It is set up
 * in one of two ways. With a session id, the subject and participants come from history and from
 * the group chat service. With starting values, a subject and participant list are kept locally
 * until a session exists, which isPendingNewSession reports. Session-dependent methods branch on
 * hasSessionId, so the same call returns history or service data once an id is set and the local
 * starting values before that. The history entry is cached in groupChatEntry and read again only
 * after refresh clears it.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.chat.RcsGroupChatService;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryHandler;

public final class ChatController {

    /**
     * Supplies the content resolver for reloadParticipants; getGroupChatEntry uses the app context
     * instead.
     */
    private final Context context;

    /**
     * Set by every init method. While sessionId is still null, it marks a new chat waiting for its
     * session.
     */
    boolean isInitialized;
    String sessionId;
    /**
     * Cached history entry. It is null until loaded, and stays null if history has no entry or the
     * lookup threw.
     */
    GroupChatEntry groupChatEntry;
    boolean isInitiatedLocally;
    public String displayName;
    private String initialSubject;
    /**
     * Participants of a chat not yet backed by a session. The init methods keep the caller's list
     * by reference, so later changes by either side are shared.
     */
    private ArrayList<Uri> initialParticipants;
    public boolean isActive;
    /** True when the screen shows a group chat (or broadcast), false for a 1-1 chat */
    public boolean groupChat;
    public boolean broadcast;
    /** The session was seen joined (connectivity state 1) */
    public boolean joined;
    /** An invitation that is accepted once the service is ready */
    public boolean acceptPending;
    public boolean isChairman;
    public String lastMessageId;
    public String latestSessionId;
    /** Set while the session's group chat entry is not yet in history */
    private boolean refreshNeeded;

    /**
     * Rows last read from history by reloadParticipants.
     */
    private ArrayList<GroupChatParticipantEntry> participantEntries;
    /**
     * Participant list used once a session exists. reloadParticipants clears and refills it in
     * place, so a list returned earlier by getParticipantUris sees the new contents.
     */
    ArrayList<Uri> participantUris = new ArrayList<Uri>();

    public ChatController(Context c) {
        context = c;
    }

    public boolean hasSessionId() {
        return sessionId != null;
    }

    /**
     * Binds the controller to an existing session, loads its history entry and rebuilds the
     * participants.
     */
    public void initWithSessionId(String sessionId) {
        Log.logToSinks("ChatActivity: initWithSessionId: sessionId=", sessionId);
        isInitialized = true;
        this.sessionId = sessionId;
        // Without this reset, getGroupChatEntry would return the entry cached for the previous
        // session.
        groupChatEntry = null;
        groupChatEntry = getGroupChatEntry();
        reloadParticipants();
    }

    /**
     * Same as initWithSessionId, but also records the isInitiatedLocally flag.
     */
    public void initWithSessionIdAndFlag(String sessionId, boolean isInitiatedLocally) {
        Log.logToSinks("ChatActivity: initWithSessionId: sessionId=", sessionId);
        isInitialized = true;
        this.sessionId = sessionId;
        this.isInitiatedLocally = isInitiatedLocally;
        groupChatEntry = null;
        groupChatEntry = getGroupChatEntry();
        reloadParticipants();
    }

    /**
     * Sets up a chat with no session yet. sessionId is not touched here, so isPendingNewSession
     * holds only if no id was set before.
     */
    public void initWithStartingValues(String initialSubject,
            ArrayList<Uri> participants) {
        Log.logToSinks("ChatActivity: initWithStartingValues: initialSubject=",
                initialSubject);
        isInitialized = true;
        this.initialSubject = initialSubject;
        initialParticipants = participants;
    }

    public void initWithStartingValuesAndFlag(String initialSubject,
            ArrayList<Uri> participants, boolean isInitiatedLocally) {
        Log.logToSinks("ChatActivity: initWithStartingValues: initialSubject=",
                initialSubject);
        isInitialized = true;
        this.initialSubject = initialSubject;
        initialParticipants = participants;
        this.isInitiatedLocally = isInitiatedLocally;
    }

    /**
     * Requires a starting list to have been set, since initialParticipants is used directly and
     * not created here.
     */
    public void addInitialParticipants(List<Uri> participants) {
        initialParticipants.addAll(participants);
    }

    public boolean isPendingNewSession() {
        return isInitialized && sessionId == null;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public boolean isInitiatedLocally() {
        return isInitiatedLocally;
    }

    /**
     * With a session, the subject comes from the history entry and is null when none is found.
     * Before that, it is the starting subject.
     */
    public String getSubject() {
        if (hasSessionId()) {
            GroupChatEntry entry = getGroupChatEntry();
            return entry == null ? null : entry.subject;
        } else {
            return initialSubject;
        }
    }

    /**
     * Never returns null: an empty list is created on demand. The returned list is the live field,
     * not a copy.
     */
    public ArrayList<Uri> getParticipantUris() {
        if (hasSessionId()) {
            if (participantUris == null) {
                participantUris = new ArrayList<Uri>(0);
            }
            return participantUris;
        } else {
            if (initialParticipants == null) {
                initialParticipants = new ArrayList<Uri>(0);
            }
            return initialParticipants;
        }
    }
    
    /**
     * Returns null when the service reports no participants. Otherwise it returns a list, possibly
     * empty, of those whose connectivityState is 2, each carrying its display name.
     */
    public ArrayList<Uri> getConnectedUris() {
        ArrayList<RcsGroupChatParticipant> rcsParticipants =
                getRcsParticipants();
        if (rcsParticipants == null || rcsParticipants.size() == 0) {
            return null;
        }
        ArrayList<Uri> connectedParticipants = new ArrayList<Uri>(
                rcsParticipants.size());
        for (RcsGroupChatParticipant participant : rcsParticipants) {
            if (participant.connectivityState == 2) {
                connectedParticipants.add(new Uri(participant.uri, participant.displayName));
            }
        }
        return connectedParticipants;
    }

    public ArrayList<RcsGroupChatParticipant> getRcsParticipants() {
        RcsGroupChatInfo groupChatInfo = getRcsGroupChatInfo();
        if (groupChatInfo == null) {
            return null;
        }
        return groupChatInfo.getParticipants();
    }

    // is group connected w/ RCS service
    public boolean isGroupConnected() {
        RcsGroupChatInfo groupChatInfo = getRcsGroupChatInfo();
        return groupChatInfo != null
                && groupChatInfo.connectivityState == 2;
    }

    /**
     * Returns null without a session id or when the group chat service is unavailable. The call's
     * duration is logged either way.
     */
    public RcsGroupChatInfo getRcsGroupChatInfo() {
        long start = System.currentTimeMillis();
        RcsGroupChatInfo rcsGroupChatInfo = null;
        if (hasSessionId()) {
            RcsGroupChatService groupChatService = OblafenController.getInstance().getGroupChat();
            if (groupChatService != null) {
                rcsGroupChatInfo = groupChatService.getGroupChatInfo(getSessionId());
            }
        }
        Log.logToSinks("ChatActivity; getRcsGroupChatInfo: [PERF] duration: ",
                System.currentTimeMillis() - start);
        return rcsGroupChatInfo;
    }

    /**
     * Counts the starting participants before a session exists, and the rebuilt list after.
     */
    public int getParticipantCount() {
        List<Uri> participants = getParticipantUris();
        return participants == null ? 0 : participants.size();
    }

    /**
     * Same test as isGroupConnected, done inline: true only with a session id, an available
     * service, and a session whose connectivityState is 2.
     */
    public boolean isGroupActive() {
        if (hasSessionId()) {
            RcsGroupChatService groupChatService = OblafenController.getInstance().getGroupChat();
            if (groupChatService != null) {
                RcsGroupChatInfo rcsGroupChatInfo = groupChatService
                        .getGroupChatInfo(getSessionId());
                if (rcsGroupChatInfo != null
                        && rcsGroupChatInfo.connectivityState == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds participantUris from two sources, deduplicated by user name: first the service's
     * participants, then history rows whose user name has not been seen. Service participants with
     * connectivityState 3 are left out and their user name is not recorded, so a history row for
     * the same user can still add them. Example: the service reports a@x (state 2) and b@x (state
     * 3), and history has a@x and b@x. The result is a@x from the service, without a display name,
     * and b@x from history with its display name. Without a session id, nothing changes.
     */
    public void reloadParticipants() {
        Log.log("ChatActivity", " reloadParticipants");
        if (hasSessionId()) {
            participantEntries = HistoryHandler.getGroupParticipants(context.getContentResolver(),
                    getSessionId());
            // Cleared rather than replaced, so list references handed out earlier stay current.
            participantUris.clear();
            Log.log("ChatActivity", " reloadParticipants: participantsEntry.size=",
                    participantEntries.size());
            ArrayList<String> userNames = new ArrayList<String>();
            ArrayList<RcsGroupChatParticipant> participants = getRcsParticipants();
            if (participants != null) {
                Log.log("ChatActivity", " reloadParticipants: rcsParticipants.size=",
                        participants.size());
                for (RcsGroupChatParticipant participant : participants) {
                    Uri uri = new Uri(participant.uri);
                    if (!userNames.contains(uri.getUsername())
                            && participant.connectivityState != 3) {
                        userNames.add(uri.getUsername());
                        participantUris.add(new Uri(participant.uri));
                    } else if (participant.connectivityState != 3) {
                        userNames.add(uri.getUsername());
                    }
                }
            }
            for (GroupChatParticipantEntry entry : participantEntries) {
                Uri uri = new Uri(entry.uri);
                if (!userNames.contains(uri.getUsername())) {
                    userNames.add(uri.getUsername());
                    participantUris.add(new Uri(entry.uri, entry.displayName));
                }
            }
            Log.log("ChatActivity", " reloadParticipants: participantsUri.size=",
                    participantUris.size());
        }
    }

    /**
     * Loads the entry for the current session lazily. On an exception, the error is printed and
     * null is returned. The next call tries again because the cache stays empty.
     */
    public GroupChatEntry getGroupChatEntry() {
        if (groupChatEntry == null && sessionId != null) {
            try {
                groupChatEntry = HistoryHandler.getGroupChatEntry(ActivityTracker.getAppContext().getContentResolver(), sessionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groupChatEntry;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns false when either id is null, so two null ids do not match.
     */
    public boolean matchesSessionId(String sessionId) {
        if (this.sessionId == null || sessionId == null) {
            return false;
        }
        return sessionId.equals(this.sessionId);
    }

    /**
     * True only when an entry exists and its state is 1. With no entry, the group counts as not
     * ended.
     */
    public boolean isGroupEnded() {
        boolean isEnded = false;
        GroupChatEntry groupChatEntry = getGroupChatEntry();
        if (groupChatEntry != null) {
            isEnded = groupChatEntry.state == 1;
            Log.logToSinks("ChatActivity: groupbundle: groupChatEntry=",
                    groupChatEntry);
        }
        Log.logToSinks("ChatActivity: groupbundle: isEnded=", isEnded);
        return isEnded;
    }

    /**
     * Forces a fresh history read by clearing the cache first; the new value may be null.
     */
    public void refresh() {
        groupChatEntry = null;
        getGroupChatEntry();
        Log.logToSinks("ChatActivity: GroupChatBundle: refresh: groupChatEntry=",
                groupChatEntry);
    }

    public boolean isGroupChat() {
        return groupChat;
    }

    public boolean matchesSession(String sessionId) {
        return matchesSessionId(sessionId);
    }

    /**
     * An ended group chat is inactive: it is shown read only.
     */
    public boolean isInactive() {
        return groupChat && isGroupEnded();
    }

    public ArrayList<Uri> getParticipants() {
        return getParticipantUris();
    }

    public void reloadEntry() {
        refresh();
    }

    public boolean needsRefresh() {
        return refreshNeeded;
    }

    /**
     * The entry is read again; a refresh is still needed while history has no entry.
     */
    public void updateRefreshState() {
        refresh();
        refreshNeeded = groupChatEntry == null;
    }

    /**
     * Opens an existing group chat session (or a pending one when the id is empty).
     */
    public void open(String sessionId) {
        // With a null or empty id, only groupChat is set. No init method runs, so isInitialized
        // and sessionId keep their earlier values.
        groupChat = true;
        if (sessionId != null && sessionId.length() > 0) {
            initWithSessionId(sessionId);
            // A refresh stays needed while history has no entry for the session yet.
            refreshNeeded = groupChatEntry == null;
        }
    }

    /**
     * A new group chat (or broadcast) that starts with the first message.
     */
    public void create(String subject, ArrayList<Uri> participants, boolean isBroadcast) {
        // Marks this side as chairman and the chat as initiated locally. refreshNeeded is set
        // because no session or history entry exists yet.
        groupChat = true;
        broadcast = isBroadcast;
        isChairman = true;
        initWithStartingValuesAndFlag(subject, participants, true);
        refreshNeeded = true;
    }

    /**
     * Invites the participants to the session, or adds them to the pending new chat.
     */
    public void addParticipants(ArrayList<Uri> participants) {
        // With a session, the URIs are sent to the service as strings, then the list is rebuilt
        // from the service and history; without a service only the rebuild happens. Before a
        // session, each URI is appended to the starting list unless an equal one is already there.
        if (hasSessionId()) {
            RcsGroupChatService groupChatService = OblafenController.getInstance().getGroupChat();
            if (groupChatService != null) {
                String[] uris = new String[participants.size()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = participants.get(i).getUri();
                }
                groupChatService.addParticipants(getSessionId(), uris);
            }
            reloadParticipants();
        } else {
            if (initialParticipants == null) {
                initialParticipants = new ArrayList<Uri>();
            }
            for (Uri uri : participants) {
                if (!initialParticipants.contains(uri)) {
                    initialParticipants.add(uri);
                }
            }
        }
    }

    /**
     * An empty string counts as no display name.
     */
    public boolean hasDisplayName() {
        return displayName != null && displayName.length() > 0;
    }

    /**
     * Reads the entry again and copies its subject into displayName, which may become null.
     */
    public void updateSubject() {
        refresh();
        displayName = getSubject();
    }
}
