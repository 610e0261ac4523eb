/*
 * Click handler that closes the card's panel; the reveal task sets it on the card background.
 */
package com.meldevo.beam;

import android.view.View;

class ContactCardClickListener implements View.OnClickListener {

    final ContactCardRevealTask task;

    ContactCardClickListener(ContactCardRevealTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        task.holder.contactCard.closePanel();
    }
}
