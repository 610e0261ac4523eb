/*
 * Callback that passes each result to an optional delegate first, then reacts on the card. Success
 * and failure both start the card's closing animation with no follow-up action, success also tells
 * a host activity that implements ContactDismissListener to dismiss, and cancel reaches only the
 * delegate.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ContactActionCallback;

class ContactCardCallbackWrapper implements ContactActionCallback {

    final ContactCardFragment contactCard;
    final ContactActionCallback delegate;

    ContactCardCallbackWrapper(ContactCardFragment contactCard, ContactActionCallback delegate) {
        this.contactCard = contactCard;
        this.delegate = delegate;
    }

    @Override
    public void onSuccess() {
        // The delegate may be null; the card's own reactions still run.
        if (delegate != null) {
            delegate.onSuccess();
        }
        contactCard.animateClosureForAction((Runnable)null);
        if (contactCard.getActivity() instanceof ContactDismissListener) {
            ((ContactDismissListener)contactCard.getActivity()).onDismiss();
        }
    }

    @Override
    public void onFailure() {
        if (delegate != null) {
            delegate.onFailure();
        }
        contactCard.animateClosureForAction((Runnable)null);
    }

    @Override
    public void onCancel() {
        if (delegate != null) {
            delegate.onCancel();
        }
    }
}
