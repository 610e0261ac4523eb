/*
 * Task for the post stage of a refresh: it ends the puller's refresh, rebuilds the service UI,
 * then refreshes presence and buddy info, all between trace begin and end markers.
 */
package com.meldevo.beam;

import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.RunnableTask;

class RefreshPostTask extends RunnableTask {

    final ContactCardFragment contactCard;

    RefreshPostTask(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void doRun() {
        TraceLog.begin("ContactCardFragment", "onRefreshing-post");

        contactCard.capabilityPuller.onRefreshComplete();

        contactCard.initServiceUi();

        // The contact returned here is not stored, so the card keeps its current contact object.
        ContactHelper.getContactByUid(contactCard.getActivity().getContentResolver(), contactCard.contact.uid);

        contactCard.refreshPresenceCaps();
        contactCard.refreshBuddyInfo();


        TraceLog.end("ContactCardFragment", "onRefreshing-post");

    }
}
