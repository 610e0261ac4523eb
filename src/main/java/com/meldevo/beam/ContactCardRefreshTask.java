/*
 * Task that refreshes presence capabilities, buddy info and blocked-contact visibility, then
 * rewrites the name view with the contact's display name as rich text, prefixed by whatever
 * getRtlMarkIfNeeded returns.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;

class ContactCardRefreshTask extends RunnableTask {

    final ContactCardFragment contactCard;

    ContactCardRefreshTask(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void doRun() {
        contactCard.refreshPresenceCaps();
        contactCard.refreshBuddyInfo();
        contactCard.changeBlockedContactVisibility();
        contactCard.nameView.setText(UiCommons.getRtlMarkIfNeeded() +
                ActivityTracker.getRichText(contactCard.getActivity(),
                        contactCard.contact.displayName));


    }
}
