/*
 * Runnable that takes one action off the card. For the warning and the two invitation actions it
 * hides the whole invitation area when the view exists, and for any action it removes that action
 * from addedOptions.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.ViewGroup;

import com.meldevo.beam.acs.CapabilityAction;
import com.technologyservices.cme.R;

class ContactOptionRemover implements Runnable {

    final ContactCardFragment contactCard;
    final CapabilityAction action;

    ContactOptionRemover(ContactCardFragment contactCard, CapabilityAction action) {
        this.contactCard = contactCard;
        this.action = action;
    }

    @Override
    public void run() {
        if ((action == CapabilityAction.ACTION_WARNING ||
                action == CapabilityAction.ACTION_SEND_INVITATION ||
                action == CapabilityAction.ACTION_SENT_INVITATION) && contactCard.getView() != null) {

            ViewGroup invitationArea = (ViewGroup) contactCard.getView().findViewById(R.id.contact_invitation_area);
            invitationArea.setVisibility(View.GONE);
        }

        // This removal runs even when the fragment has no view, which keeps addedOptions in step
        // with ContactOptionAdder.
        contactCard.addedOptions.remove(action);
    }
}
