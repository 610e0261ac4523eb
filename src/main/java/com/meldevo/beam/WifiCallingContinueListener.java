/*
 * Continue handler for a dialog. It dismisses the dialog and posts a WifiCallingRejectTask built
 * from this listener to the activity's UI handler, to run 200 ms later. The task receives this
 * listener, and with it the check box and phone number fields. Errors while posting are printed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.CheckBox;

class WifiCallingContinueListener implements DialogInterface.OnClickListener {
    
    final AlertActivity activity;
    final CheckBox neverShowAgainCheckBox;
    final String phoneNumber;
    
    WifiCallingContinueListener(AlertActivity activity,
                                CheckBox checkBox, String text) {
        this.activity = activity;
        this.neverShowAgainCheckBox = checkBox;
        this.phoneNumber = text;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            int DELAY_MILLIS = 200;
            activity.uiHandler.postDelayed(new WifiCallingRejectTask(this),
                    DELAY_MILLIS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
