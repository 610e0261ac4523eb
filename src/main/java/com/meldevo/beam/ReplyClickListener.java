/*
 * Handles reply on a group chat invitation: it clears the notification, closes the dialog, opens
 * the chat and finishes the dialog activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.ActivityTracker;

import java.util.ArrayList;

import oblafen.Uri;

class ReplyClickListener implements DialogInterface.OnClickListener {
  final SessionCheckTask task;

  ReplyClickListener(SessionCheckTask task) {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    UiCommons.clearGroupChatInvitationNotification(task.activity, task.sessionId);
    dialog.cancel();
    // Launched from the tracked current activity rather than the dialog activity.
    ChatActivity.startGroupChat(ActivityTracker.getCurrentActivity(), new ArrayList<Uri>(0), task.sessionId);
    //Now finish this dialog activity.
    task.activity.finish();
  }
}
