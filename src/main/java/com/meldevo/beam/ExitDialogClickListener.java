/*
 * Dialog button handler that, for whichever button is pressed, tells the OTA access activity to
 * resume sign-in without Wi-Fi and then finishes that activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

 class ExitDialogClickListener implements android.content.DialogInterface.OnClickListener {
     final OtaAccessDialogActivity activity;
    
     ExitDialogClickListener(OtaAccessDialogActivity activity) {
        this.activity = activity;
     }

     @Override
     public void onClick(DialogInterface dialog, int which) {
        activity.resumeSigninWithoutWifi();
        activity.finish();
     }
 }
