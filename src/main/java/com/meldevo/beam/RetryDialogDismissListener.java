/*
 * Registered as an OnCancelListener, so it runs when the dialog is cancelled. Like the other retry
 * listeners, it passes true to the activity's handleOtaResult.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * handles user dismissing the dialog box.
 */
 class RetryDialogDismissListener implements android.content.DialogInterface.OnCancelListener {

     final OtaAccessDialogActivity activity;
     
     RetryDialogDismissListener(OtaAccessDialogActivity activity) {
        this.activity = activity;
     }

     @Override
     public void onCancel(DialogInterface dialog) {
       activity.handleOtaResult(true);
     }
 }
