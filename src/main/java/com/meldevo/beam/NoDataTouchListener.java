/*
 * Touch listener placed on the VoIP list view while offline. On each finger-down it shows an alert
 * about missing data connectivity, and it swallows every touch.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

/**
 * Show dialogue about network connection.
 */

class NoDataTouchListener implements View.OnTouchListener {
    
    final VoipPreferenceClickListener clickListener;
    
    NoDataTouchListener(VoipPreferenceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN opens the alert, so one tap gives one dialog rather than one for each
        // move or up event.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            ActivityTracker.showAlertDialog(clickListener.fragment.getActivity(), clickListener.fragment.getString( R.string.beam_dialog_no_data_connectivity),
                    false, true);
        }
        // Returning true consumes every event, so the list never receives the touch and no option
        // can be picked.
        return true;
    }
}
