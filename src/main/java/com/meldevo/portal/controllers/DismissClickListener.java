/*
 * Negative-button handler for the number chooser of ContactNumberClickListener; it dismisses
 * rather than cancels, so no cancel listener fires and no call starts.
 */
package com.meldevo.portal.controllers;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ContactNumberClickListener parent;

    DismissClickListener(final ContactNumberClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
