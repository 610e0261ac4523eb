/*
 * UI-thread step of GeocodeTask's found-address path: makes the address view visible and sets the
 * comma-joined text built on the timer thread.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

/**
 * Shows the address on the screen.
 */
class ShowAddressTask extends RunnableTask {
    final GeocodeTask owner;
    final StringBuilder text;

    ShowAddressTask(GeocodeTask owner, StringBuilder text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void doRun(){
        owner.addressView.setVisibility(View.VISIBLE);
        owner.addressView.setText(text.toString());
    }
}
