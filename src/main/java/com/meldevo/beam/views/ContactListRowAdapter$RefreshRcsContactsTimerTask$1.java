/*
 * Posted to the UI handler by RefreshRcsContactsTimerTask after it replaces rcsContacts.
 * notifyDataSetChanged makes the list call getView again, so the badges match the new set.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.RunnableTask;

class ContactListRowAdapter$RefreshRcsContactsTimerTask$1 extends RunnableTask
{
  final ContactListRowAdapter$RefreshRcsContactsTimerTask task;

  ContactListRowAdapter$RefreshRcsContactsTimerTask$1(ContactListRowAdapter$RefreshRcsContactsTimerTask task)
  {
    this.task = task;
  }

  @Override
  public void doRun()
  {
    this.task.adapter.notifyDataSetChanged();
  }

}
