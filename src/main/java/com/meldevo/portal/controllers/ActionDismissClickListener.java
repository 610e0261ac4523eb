/*
 * Click handler that opens the contact picker on the activity ActivityTracker reports as current,
 * then cancels the dialog it was built with.
 */
package com.meldevo.portal.controllers;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meldevo.beam.UiCommons;

final class ActionDismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    ActionDismissClickListener(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The current activity is cast to FragmentActivity, so any other activity type in front
        // throws here.
        UiCommons.showContactPicker((FragmentActivity) ActivityTracker.getCurrentActivity());
        dialog.cancel();
    }
}
