/*
 * Attaches the activity as a click listener through UiCommons only when the chat has a remote URI
 * and no matched contact. Each failed check returns early.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.RunnableTask;

class ContactLookupTask extends RunnableTask {
    
    final ChatActivity activity;
    
    ContactLookupTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity.chatBundle.contact != null) {
            return;
        }
        if (activity.chatBundle.remoteUri == null) {
            return;
        }
        // A live voice call session with the same remote URI also stops the task.
        if (VoiceCallHandler.getInstance()
                .findSessionByRemoteUri(activity.chatBundle.remoteUri.getUri()) != null) {
            return;
        }
        UiCommons.attachClickListener(activity, activity);
    }
}
