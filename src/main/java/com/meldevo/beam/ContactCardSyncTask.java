package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ContactCardSyncTask extends RunnableTask {

    final ContactCardFragment2 contactCard;

    ContactCardSyncTask(ContactCardFragment2 contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void doRun() {
        // Refreshes buddy info and presence without rebuilding the service UI.
        contactCard.refreshBuddyInfo();
        contactCard.refreshPresenceCaps();
    }
}
