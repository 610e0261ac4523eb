/*
 * View click handler whose one action is cancelling its dialog; cancel, not dismiss, so that
 * dialog's cancel listener runs too.
 */
package com.meldevo.portal.controllers;

import android.app.Dialog;
import android.view.View;

final class CloseDialogClickListener implements View.OnClickListener {
    final Dialog dialog;

    CloseDialogClickListener(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
