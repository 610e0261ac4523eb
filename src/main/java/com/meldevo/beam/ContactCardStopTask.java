/*
 * Task that tells the card's capability puller its refresh is complete and touches no other views.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ContactCardStopTask extends RunnableTask {

    final ContactCardFragment contactCard;
    ContactCardStopTask(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void doRun() {
        contactCard.capabilityPuller.onRefreshComplete();
    }
}
