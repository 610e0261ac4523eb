package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.CheckBox;

class WifiCallingContinueListener implements DialogInterface.OnClickListener {
    
    final AlertActivity activity;
    final CheckBox checkBox;
    final String text;
    
    WifiCallingContinueListener(AlertActivity activity,
                                CheckBox checkBox, String text) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.text = text;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, and the reject task is posted 200 ms later on the
        // activity's handler. A posting failure is only printed.
        dialog.dismiss();
        try {
            int DELAY_MILLIS = 200;
            activity.handler.postDelayed(new WifiCallingRejectTask(this),
                    DELAY_MILLIS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
