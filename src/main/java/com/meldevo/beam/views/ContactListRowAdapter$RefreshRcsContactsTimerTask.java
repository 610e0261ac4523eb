/*
 * Reloads the chat-capable contact uids into the adapter's rcsContacts. It then posts a UI-thread
 * callback that calls notifyDataSetChanged, so getView redraws the row badges.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.UiCommons;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;

class ContactListRowAdapter$RefreshRcsContactsTimerTask extends RunnableTask {
    ContactListRowAdapter adapter;

    @Override
    public void doRun() {
        // The old map is emptied before the field is replaced, so any other holder of that map
        // also sees it as empty.
        if (this.adapter.rcsContacts != null) {
            this.adapter.rcsContacts.clear();
        }
        this.adapter.rcsContacts = UiCommons.getChatCapableUids(this.adapter.getContext());
        ActivityTracker.getUiHandler().post(new ContactListRowAdapter$RefreshRcsContactsTimerTask$1(this));
    }
}
