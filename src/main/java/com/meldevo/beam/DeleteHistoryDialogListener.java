/*
 * Confirm handler for deleting a conversation's history. For a one-to-one chat with a remote URI
 * set, all history for that buddy is deleted. Its shortcut is also removed when the config's
 * handler flag is on, and then the screen switches to the history tab and finishes. Otherwise, a
 * group chat with a session id has its group history deleted and the list emptied in place. In
 * both cases the conversation is then removed from the store, and any throwable is printed rather
 * than propagated.
 */
package com.meldevo.beam;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;

import oblafen.history.HistoryHandler;

class DeleteHistoryDialogListener implements DialogInterface.OnClickListener {
    
    final ChatActivity activity;
    
    DeleteHistoryDialogListener(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            Log.log("ChatActivity", ": deleteHistory: chatBundle.remoteUri = ",
                    activity.chatBundle.remoteUri,
                    " groupChatBundle.sessionId =",
                    activity.groupChatBundle.sessionId);
            dialog.cancel();
            
            ContentResolver resolver = activity.getContentResolver();
            if (activity.chatBundle != null
                    && activity.chatBundle.remoteUri != null) {
                HistoryHandler.deleteAllChatHistoryForBuddy(resolver,
                        activity.chatBundle.remoteUri.getUri());
                if (BeamApp.getOblafenConfig().handler) {
                    ActivityTracker.removeGroupChatShortcut(
                            activity.getContext(),
                            activity.chatBundle.displayName,
                            activity.chatBundle.remoteUri.toString());
                }
                
                activity.adapter.notifyDataSetChanged();
                
                UiCommons.openHistoryTab(activity);
                
                activity.finish();
            } else if (activity.groupChatBundle != null
                    && !TextUtils.isEmpty(activity.groupChatBundle.sessionId)) {
                HistoryHandler.deleteGroupHistory(resolver,
                        activity.groupChatBundle.sessionId);
                // The list is emptied because the screen stays open for a group chat, unlike the
                // one-to-one branch, which finishes.
                activity.adapter.clear();
                activity.adapter.notifyDataSetChanged();
            }
            // Runs after either branch, and also when neither applied.
            activity.deleteConversationFromStore();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }
}
