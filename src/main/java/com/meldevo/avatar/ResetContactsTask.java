/*
 * Resets ContactHelper with the application's content resolver and the localized unknown-contact
 * label. Then, only when the Oblafen config enables it, it turns on automatic removal of RCS
 * buddies that are missing from the address book.
 */
package com.meldevo.avatar;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ResetContactsTask extends RunnableTask {
    final NotificationsHelper owner;
    ResetContactsTask(NotificationsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {

        // reset the contacts helper class
        ContactHelper.reset(ActivityTracker.getAppContext().getContentResolver(),
                ActivityTracker.getAppContext().getString(R.string.contact_unknown));

        // The setting is only ever switched on here; when the option is off, it is left as it was.
        if( BeamApp.getOblafenConfig().autoRemoveRcsBuddies ) {
            OblafenController.getInstance().getContactManagement().setAutoRemoveRcsBuddiesIfAbsentFromAddressBook( true );
        }
    }
}
