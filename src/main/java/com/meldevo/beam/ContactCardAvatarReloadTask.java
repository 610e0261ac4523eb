/*
 * Task that refreshes the card's avatar area, then fades it in and logs how long the work took in
 * milliseconds.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ContactCardAvatarReloadTask extends RunnableTask {

    final ContactCardFragment contactCard;

    ContactCardAvatarReloadTask(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void doRun() {
        long reloadStart = System.currentTimeMillis();

        if (contactCard.hasPresence()) {
            contactCard.refreshBuddyInfo();
        } else {
            // Without presence, the cached buddy is cleared and only the RCS badge is refreshed.
            contactCard.contact.buddy = null;
            contactCard.refreshRcsBadge();
        }
        contactCard.fadeInAnimation();

        Log.logToSinks("ContactCardFragment", ": reloadAvatar PERF: ", System.currentTimeMillis() - reloadStart);
    }
}
