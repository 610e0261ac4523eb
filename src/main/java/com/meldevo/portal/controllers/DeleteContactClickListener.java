/*
 * Confirm-button handler that closes the dialog, deletes the contact through ContactHelper and
 * reports the outcome to an optional callback.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.content.DialogInterface;

import com.technologyservices.cme.R;

final class DeleteContactClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final Contact contact;
    final ContactActionCallback callback;

    DeleteContactClickListener(final Context context, final Contact contact, final ContactActionCallback callback) {
        this.context = context;
        this.contact = contact;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled before the delete, so it is gone whether or not deletion throws.
        dialog.cancel();

        try {
            ContactHelper.deleteBuddy(context.getContentResolver(), contact);

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // Any exception, from the delete or from onSuccess itself, lands here, so a throwing
            // onSuccess is followed by an error message and onFailure.
            e.printStackTrace();
            ActivityTracker.showMessage(context.getString(R.string.dialog_error), ActivityTracker.getCurrentActivity().getString(R.string.contacts_delete_failed));

            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
