/*
 * View click handler that cancels its dialog; cancelling runs that dialog's cancel listener before
 * it is dismissed.
 */
package com.meldevo.portal.controllers;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    DialogDismissClickListener(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
