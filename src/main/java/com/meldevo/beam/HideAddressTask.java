/*
 * UI-thread step of GeocodeTask's no-address path: hides the owner's address view with GONE, so it
 * takes no layout space.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

/**
 * Hides the address view.
 */
class HideAddressTask extends RunnableTask {
    final GeocodeTask owner;

    HideAddressTask(GeocodeTask owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        owner.addressView.setVisibility(View.GONE);
    }
}
