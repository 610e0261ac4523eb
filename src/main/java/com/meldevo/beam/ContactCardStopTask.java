package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ContactCardStopTask extends RunnableTask {

    final ContactCardFragment2 contactCard;
    ContactCardStopTask(ContactCardFragment2 contactCard) {
        this.contactCard = contactCard;
    }

    /**
     * Only stops capability pulling; the views are left unchanged.
     */
    @Override public void doRun() {
        contactCard.capabilityPuller.stop();
    }
}
