/*
 * Posted to the UI handler by DeleteContactTask after its pause. It dismisses the progress dialog
 * that deleteContact opened, reports EXTRA_CONTACT_DELETED as true with RESULT_OK, and finishes
 * the activity.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Intent;

import com.meldevo.utils.RunnableTask;

class ContactCardInfo$DeleteContactTask$1 extends RunnableTask
{
  final ContactCardInfo$DeleteContactTask task;

  ContactCardInfo$DeleteContactTask$1(ContactCardInfo$DeleteContactTask task)
  {
    this.task = task;
  }

  @Override
  public void doRun()
  {
    this.task.info.deleteProgress.cancel();
    Intent intent = new Intent();
    intent.putExtra("EXTRA_CONTACT_DELETED", true);
    this.task.info.activity.setResult(Activity.RESULT_OK, intent);
    this.task.info.activity.finish();
  }
}
