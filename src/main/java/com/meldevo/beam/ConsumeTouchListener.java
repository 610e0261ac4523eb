/*
 * Touch listener that returns true for every event, so the view swallows touches and its own touch
 * handling does not run.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    
    final ChatActivity activity;
    
    ConsumeTouchListener(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
