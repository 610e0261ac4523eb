/*
 * A touch filter that blocks touches on a view while the fragment reports no network, and shows a
 * no-connectivity toast instead.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

class ConnectivityTouchListener implements View.OnTouchListener{
    final ProfileListFragment screen;

    ConnectivityTouchListener(ProfileListFragment screen) {
        this.screen = screen;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!screen.isNetworkAvailable()){
            String title = screen.getActivity().getResources().getString(R.string.beam_dialog_no_data_connectivity);
            boolean error = false;
            ActivityTracker.showToast(screen.getActivity(), title, error, true);
            // Returning true consumes the event, so the view's own click handling does not run
            // while offline. Returning false lets the touch through as usual.
            return true;
        }else{
            return false;
        }
    }
}
