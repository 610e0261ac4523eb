/*
 * Dialog button handler that passes true to the activity's handleOtaResult, whichever button was
 * pressed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

 class RetryDialogClickListener implements android.content.DialogInterface.OnClickListener {
     final OtaAccessDialogActivity activity;

     RetryDialogClickListener(OtaAccessDialogActivity activity) {
        this.activity = activity;
     }

     @Override
     public void onClick(DialogInterface dialog, int which) {
         activity.handleOtaResult(true);
     }
 }
