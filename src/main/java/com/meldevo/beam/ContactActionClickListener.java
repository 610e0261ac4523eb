/*
 * Click handler that forwards its capability to the contact card's onActionSelected, but only when
 * that capability's status is online or offline; clicks on disabled or gone capabilities are
 * logged and then dropped.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.Log;

/**
 * Executes capability action
 */
class ContactActionClickListener implements View.OnClickListener {
    private final CapabilityHolder option;
    private final ContactCardFragment contactCard;
    private final boolean notifyOnClick;

    public ContactActionClickListener(ContactCardFragment contactCard, CapabilityHolder capabilityHolder, boolean returnAfterApply) {
        Log.log("ContactCardFragment", " ActionListener: capabilityHolder=", capabilityHolder);
        this.option = capabilityHolder;
        this.contactCard = contactCard;
        // notifyOnClick is passed unchanged as the second argument to onActionSelected;
        // ContactOptionAdder creates these listeners with false.
        this.notifyOnClick = returnAfterApply;
    }

    @Override
    public void onClick(View view) {

        Log.logToSinks("ContactCardFragment", ": onClick: action=", option.action);

        if (option.status == CapabilityState.online ||
                option.status == CapabilityState.offline) {
            contactCard.onActionSelected(option, notifyOnClick);
        }
    }
}
