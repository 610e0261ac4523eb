/*
 * Builds and shows the dialog for an incoming group chat invitation. It looks up the session by
 * id, resolves the initiator to a contact for the title line, and shows the session subject or a
 * default join prompt as the body. Reply and dismiss go to ReplyClickListener and
 * DismissClickListener3, which read this task's activity and sessionId. The created dialog is
 * stored on the activity.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import oblafen.Uri;
import oblafen.im.IMSession;

class SessionCheckTask extends RunnableTask {
  final BeamDialogActivity activity;
  final String sessionId;

  public SessionCheckTask(BeamDialogActivity activity, String sessionId) {
    this.activity = activity;
    this.sessionId = sessionId;
  }

  @Override
  public void doRun() {
    // The session and contact are used without null checks, so the id must name an existing
    // session whose initiator resolves to a contact.
    IMSession session = OblafenController.getInstance().getInstantMessaging().getSessionWithId(sessionId);

    Uri initiator = session.getInitiatorUri();
    Contact contact = ContactHelper.getContactByAndroidUri(activity.getContentResolver(), initiator);

    Activity currentActivity = ActivityTracker.getCurrentActivity();
    LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.incoming_message_dialog, (ViewGroup) currentActivity.findViewById(R.id.incoming_msg_dialog_layout));
    TextView title = (TextView) layout.findViewById(R.id.incoming_msg_name);
    title.setText(contact.displayName + ":");
    TextView textBody = (TextView) layout.findViewById(R.id.incoming_msg_text);
    // toSetItalic acts as a 0/1 flag and is set only when the subject is null or empty. In that
    // case the join prompt is shown, capped at five lines. For example, a null subject yields the
    // prompt with setMaxLines(5), while a non-empty subject keeps the default line limit.
    int toSetItalic = 0;
    String body = session.getSubject();
    if (body == null || body.length() == 0) {
      toSetItalic = 1;
      body = ActivityTracker.getStringResource(R.string.beamdialog_join_group_chat);
    }
    if (toSetItalic != 0){
      textBody.setMaxLines(5);
    }
    textBody.setText(ActivityTracker.getRichText(currentActivity, body));

    ImageView avatar = (ImageView) layout.findViewById(R.id.incoming_msg_dialog_avatar);
    avatar.setImageResource(R.drawable.avatar_group_med);

    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
    builder.setView(layout);

    builder.setTitle(DialogHelper.buildTitleSpannableFromResources(currentActivity, R.string.beam_dialog_activity_gc_invite, 0));
    // Not cancelable, so the user must choose reply or dismiss, and both listeners finish the
    // dialog activity.
    builder.setCancelable(false);
    builder.setPositiveButton(activity.getString(R.string.uicommons_reply), new ReplyClickListener(this));
    builder.setNegativeButton(activity.getString(R.string.dialog_dismiss), new DismissClickListener3(this, session));

    //Set active:
    activity.dialog = builder.create();
    activity.dialog.getWindow().makeActive();
    currentActivity.setVisible(true);
    activity.dialog.show();
  }
}
