/*
 * Negative-button handler that passes true to the activity's handleOtaResult, the same value the
 * other retry listeners report.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

 class RetryDialogNegativeListener implements android.content.DialogInterface.OnClickListener {

     final OtaAccessDialogActivity activity;

     RetryDialogNegativeListener(OtaAccessDialogActivity activity) {
         this.activity = activity;
     }

     @Override
     public void onClick(DialogInterface dialog, int which) {
       activity.handleOtaResult(true);
     }
 }
