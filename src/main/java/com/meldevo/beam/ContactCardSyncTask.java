/*
 * Task that refreshes buddy info first and presence capabilities second, the reverse of
 * ContactCardRefreshTask's order.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ContactCardSyncTask extends RunnableTask {

    final ContactCardFragment contactCard;

    ContactCardSyncTask(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void doRun() {
        contactCard.refreshBuddyInfo();
        contactCard.refreshPresenceCaps();
    }
}
