/*
 * Runs one chat history load for a ChatActivity and writes its results straight into that
 * activity's fields: historyEntries, the latest session id on the group or one-to-one bundle, and
 * the loading and reload flags. needsReload is cleared before the query and checked afterwards,
 * and if something set it in the meantime, such as NewEntryTask arriving before any adapter
 * existed, the load starts over. Results reach the activity either by a direct update of an
 * existing adapter or through a LoadHistoryReadyTask on the UI thread. A FadeInProgressTask is
 * queued whenever the message list is still hidden.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.history.CallLogLoader;
import com.meldevo.beam.history2.ChatLoader;
import com.meldevo.portal.controllers.ChatHistoryHandler;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oblafen.config.StackConfig;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

/**
 * Loads the group or one-to-one chat history and trims it to chatHistoryLimit. It adds call
 * history when enabled, then hands both lists to the ChatActivity that asked for them.
 */
class LoadChatHistoryTask extends RunnableTask {

    /**
     * The chat whose fields this load reads and writes; FadeInProgressTask reaches the activity
     * through this field.
     */
    final ChatActivity activity;

    LoadChatHistoryTask(ChatActivity activity) {
        this.activity = activity;
    }

    private void loadHistory() {

        // Set for the whole load and cleared in the finally block, so it returns to false even
        // when loading throws.
        activity.isLoadingHistory = true;
        try {
            Log.log("ChatActivity", ": LoadChatHistoryTask: loadHistory: groupChatSessionId=",
                    activity.groupChatBundle.getSessionId(), ", groupChatBundle.isGroupChat() = ",
                    activity.groupChatBundle.groupChat);
            // Cleared before any query, so a change flagged while the query runs is seen by the
            // check further down and causes a reload.
            activity.needsReload = false;

            // Group chats read history by session id; one-to-one chats read it by the remote
            // contact's URI through the ChatLoader.
            if (activity.groupChatBundle.groupChat) {

                GroupChatEntry entry = activity.groupChatBundle
                                                                .getGroupChatEntry();
                Log.log("ChatActivity",
                        ": LoadChatHistoryTask: remoteUriFromChat1To1 = ",
                        (entry != null) ? entry.extra2 : null);
                if (activity.groupChatBundle.hasSessionId()) {
                    String sessionId = activity.groupChatBundle.getSessionId();
                    Log.log("ChatActivity", ": loadHistory : sessionId ",
                            sessionId);
                    activity.historyEntries = ChatHistoryHandler
                                                                .getHistoryService().getAllGroupHistory(
                                                                                                        sessionId);
                } else {
                    // Without a session id there is no group history to read, so the list starts
                    // empty.
                    activity.historyEntries = new ArrayList<HistoryEntry>();
                }

                // A null result from getAllGroupHistory becomes an empty list before
                // findLatestSessionId copies it.
                if (activity.historyEntries == null) {
                    activity.historyEntries = new ArrayList<HistoryEntry>();
                }

                String latestSession = this
                                           .findLatestSessionId(activity.historyEntries);
                activity.groupChatBundle.latestSessionId = latestSession;

            } else {
                // The -1 start id leaves the loader's start position unchanged.
                activity.historyEntries = queryChatHistory(
                                                           activity.chatBundle.remoteUri
                                                                                       .getUri(),
                                                           false, -1);
                String latestSession = this
                                           .findLatestSessionId(activity.historyEntries);
                activity.chatBundle.latestSessionId = latestSession;
            }

            if (activity.historyEntries == null) {
                activity.historyEntries = new ArrayList<HistoryEntry>(0);
            } else if (activity.historyEntries.size() > activity.chatHistoryLimit) {
                int endIndex = activity.historyEntries.size();
                // Keeps the last chatHistoryLimit entries as a subList view: with 250 entries and
                // a limit of 100, startIndex is 150 and the view covers indexes 150 to 249.
                int startIndex = endIndex - activity.chatHistoryLimit;
                activity.historyEntries = activity.historyEntries
                                                                .subList(
                                                                         startIndex,
                                                                         endIndex);
            }

            // retrieve call history between local user and remote contact and insert
            // in chat history
            String myUri = OblafenController.getInstance().getLocalUserUri();
            // Stays null when the config is missing, call history in chat is off or there is no
            // remote URI; that null is passed on to the adapter step as it is.
            ArrayList<HistoryEntry> callHistoryEntryList = null;
            final StackConfig config = BeamApp.getOblafenConfig();
            if (config != null && config.callHistoryInChatEnabled && activity.chatBundle.remoteUri != null) {
                callHistoryEntryList = CallLogLoader
                                                    .getCallHistoryForUser(
                                                                           activity.getContext(),
                                                                           myUri,
                                                                           activity.chatBundle.remoteUri
                                                                                                       .getUri());
            }
            // historyEntries cannot be null here after the check above, and its first entry is
            // read only when the list is not empty.
            Log.log("ChatActivity",
                    ": LoadChatHistoryTask: contentChangedWhileLoading=",
                    activity.needsReload, ", fullList.size() = ",
                    activity.historyEntries == null ? 0
                            : activity.historyEntries.size(),
                    ", fullList = "
                            + ((activity.historyEntries.size() == 0) ? " 0 "
                                    : activity.historyEntries.get(0).remoteUri)
                            + " chatHistoryLimit=",
                    activity.chatHistoryLimit);

            // A change flagged during this load makes loadHistory call itself; each pass clears
            // the flag before querying, so repeats continue only while changes keep arriving.
            if (activity.needsReload) {
                Log.log("ChatActivity",
                        ": LoadChatHistoryTask: content has changed, reload");
                activity.needsReload = false;
                loadHistory();
                // the nested load already updated the options
                return;
            } else {
                // Results go to the chat that loaded them: a chat opened from another one (a
                // forward) loads from onCreate, before it is the current activity and has its
                // uiHandler, so it is reached through its own UI thread.
                // The first load installs the row adapter; later loads update its rows (a new
                // adapter would drop the selected entries and post PostLoadTask, which loads again).
                if (activity.adapter != null) {
                    activity.updateHistoryEntries(activity.historyEntries, callHistoryEntryList);
                } else {
                    activity.runOnUiThread(new LoadHistoryReadyTask(activity, activity.historyEntries,
                                                                    callHistoryEntryList));
                }
            }
        } catch (Exception ne) {
            ne.printStackTrace();
        } finally {
            // Runs on every path, including an exception and the early return after a nested
            // reload.
            activity.isLoadingHistory = false;
            // A list that is still hidden, even after a failed load, is revealed on the UI thread
            // by the fade-in task, which also hides the progress bar.
            if (activity.getMessageList().getVisibility() != View.VISIBLE) {
                activity.runOnUiThread(new FadeInProgressTask(this));
            }
        }
        // Reached after a successful load or a caught exception, but skipped by the return after a
        // nested reload.
        activity.updateSelectedOptionsForEntries();
    }

    /**
     * Copies the list and reverses the copy, so the activity's list keeps its order, then returns
     * the messageId of the first outgoing entry found, which is the last outgoing entry in
     * original order. For entries [in A, out B, out C, in D] it returns C's messageId; with no
     * outgoing entry it returns null.
     */
    private String findLatestSessionId(List<HistoryEntry> fullList) {
        ArrayList<HistoryEntry> list = new ArrayList<HistoryEntry>();
        list.addAll(fullList);
        Collections.reverse(list);
        for (HistoryEntry hist : list) {
            if (hist.outgoing) {
                return hist.messageId;
            }
        }
        return null;
    }

    private List<HistoryEntry> queryChatHistory(String remoteUri, boolean limit, long startId) {

        // The ChatLoader is created on first use and kept on the activity, so later loads reuse
        // it.
        if (activity.chatTracker == null) {
            Log.logToSinks("ChatActivity: lazy init of ChatLoader, for group chat");
            activity.chatTracker = new ChatLoader(activity, null);
        }

        // A negative startId leaves the loader's current start id in place.
        if (startId > -1) {
            activity.chatTracker.setStartId(startId);
        }

        // The remote URI is set on every call, so the shared loader queries the contact passed in.
        activity.chatTracker.setRemoteUri(new oblafen.Uri(remoteUri));

        return activity.chatTracker.loadAllHistory();
    }

    @Override
    public void doRun() {
        loadHistory();
    }

}
