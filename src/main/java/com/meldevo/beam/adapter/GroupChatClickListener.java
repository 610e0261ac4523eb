/*
 * Opens the group chat for one history entry when its row is clicked. It first sets the delegate's
 * activity as ActivityTracker's app context, then opens the chat by the entry's session id.
 */
package com.meldevo.beam.adapter;

import android.view.View;

import com.meldevo.beam.ChatActivity;
import com.meldevo.portal.controllers.ActivityTracker;

import oblafen.history.GroupChatEntry;

class GroupChatClickListener implements View.OnClickListener {
    final GroupChatHistoryDelegate parent;
    final GroupChatEntry entry;

    GroupChatClickListener(GroupChatHistoryDelegate parent, GroupChatEntry entry) {
        this.parent = parent;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        ActivityTracker.setAppContext(parent.getActivity());
        ChatActivity.openGroupChatBySession(parent.getActivity(), entry.sessionId);
    }
}
