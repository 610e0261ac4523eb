/*
 * Handles dismiss on a group chat invitation dialog: it clears the invitation notification, closes
 * the dialog, then ends the session or reports it expired, and finally finishes the dialog
 * activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

import oblafen.im.IMSession;

class DismissClickListener3 implements DialogInterface.OnClickListener {
  final SessionCheckTask task;
  final IMSession session;

  DismissClickListener3(SessionCheckTask task, IMSession session) {
    this.task = task;
    this.session = session;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    UiCommons.clearGroupChatInvitationNotification(task.activity, task.sessionId);
    dialog.cancel();

    // State 10 is the one case that gets the expiry toast instead of terminate.
    if (session.getState() != 10) {
      session.terminate();
    } else {
      ActivityTracker.showToastMessage(task.activity.getContext(), task.activity.getString(R.string.beam_dialog_activity_gc_expired), true, false);
    }
    //Now finish this dialog activity.
    task.activity.finish();
  }
}
