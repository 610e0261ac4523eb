/*
 * Completes a chat's setup once PostLoadTask runs, 200 ms after its adapter was installed, working
 * on the activity held by the LoadHistoryReadyTask that posted it. It resolves the contact for
 * one-to-one chats, clears pending notifications, refreshes the bottom bar and dismisses the chat
 * notification. Only when the service is ready does it accept a pending group invitation, refresh
 * group members and call onServiceReady. Last, it looks up a voice call session for the remote
 * URI.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.receiver.OblafenReceiverHandler;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.RunnableTask;

class PostLoadTask extends RunnableTask {

    final LoadHistoryReadyTask loadHistoryReadyTask;

    PostLoadTask(LoadHistoryReadyTask loadHistoryReadyTask) {
        this.loadHistoryReadyTask = loadHistoryReadyTask;
    }

    @Override
    public void doRun() {

        if (loadHistoryReadyTask.activity == null || loadHistoryReadyTask.activity.isFinishing()) {
            return;
        }

        // The contact lookup is for one-to-one chats only and needs a remote URI.
        if (loadHistoryReadyTask.activity.chatBundle != null && loadHistoryReadyTask.activity.chatBundle.remoteUri != null &&
                !loadHistoryReadyTask.activity.groupChatBundle.groupChat) {
            loadHistoryReadyTask.activity.chatBundle.contact =
                    ContactHelper.getContactByAndroidUri(loadHistoryReadyTask.activity.getContext().getContentResolver(),
                            loadHistoryReadyTask.activity.chatBundle.remoteUri);

        }

        OblafenReceiverHandler.clearPendingNotifications();

        loadHistoryReadyTask.activity.bottomBarView.refresh();

        loadHistoryReadyTask.activity.dismissChatNotification();

        if (BeamApp.isServiceReady()) {
            if (loadHistoryReadyTask.activity.groupChatBundle.acceptPending) {
                // acceptPending is cleared before the accept, so the invitation is acted on at
                // most once, even when there is no session id to accept it with.
                loadHistoryReadyTask.activity.groupChatBundle.acceptPending = false;
                if (loadHistoryReadyTask.activity.groupChatBundle.hasSessionId()) {
                    OblafenController.getInstance()
                            .getGroupChat().acceptGroupChat(
                            loadHistoryReadyTask.activity.groupChatBundle.getSessionId());
                }
            }

            if (loadHistoryReadyTask.activity.groupChatBundle.isGroupChat()) {
                loadHistoryReadyTask.activity.updateGroupUrisFromSession();
                // needsRefresh is read twice: updateRefreshState may clear it, and the group entry
                // is refreshed only once it reads false.
                if (loadHistoryReadyTask.activity.groupChatBundle.needsRefresh()) {
                    loadHistoryReadyTask.activity.groupChatBundle.updateRefreshState();
                    if (!loadHistoryReadyTask.activity.groupChatBundle.needsRefresh()) {
                        loadHistoryReadyTask.activity.refreshGroupChatEntry();
                    }
                }
            }
            loadHistoryReadyTask.activity.onServiceReady();
        }

        // This lookup runs whether or not the service is ready and replaces any session stored
        // before.
        if (loadHistoryReadyTask.activity.chatBundle != null && loadHistoryReadyTask.activity.chatBundle.remoteUri != null) {
            loadHistoryReadyTask.activity.chatBundle.session =
                    VoiceCallHandler.getInstance()
                            .findSessionByRemoteUri(loadHistoryReadyTask.activity.chatBundle.remoteUri.getUri());
        }

    }

}
