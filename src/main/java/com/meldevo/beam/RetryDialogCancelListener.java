/*
 * Dialog cancel handler, triggered for example by the back key or a tap outside, that passes true
 * to the activity's handleOtaResult.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

 class RetryDialogCancelListener implements android.content.DialogInterface.OnCancelListener {

     final OtaAccessDialogActivity activity;
     
     RetryDialogCancelListener(OtaAccessDialogActivity activity) {
        this.activity = activity;
     }

     @Override
     public void onCancel(DialogInterface dialog) {
       activity.handleOtaResult(true);
     }
 }
