/*
 * Task that ends a loading phase by hiding the progress bar and the disabling overlay, then
 * telling the capability puller that its refresh is done.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class ContactCardHideTask extends RunnableTask{

    final ContactCardFragment contactCard;

    ContactCardHideTask(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override
    public void doRun() {
        //hide loading progress.
        contactCard.progressBar.setVisibility(View.GONE);
        contactCard.disablingOverlay.setVisibility(View.GONE);
        contactCard.capabilityPuller.onRefreshComplete();
    }
}
