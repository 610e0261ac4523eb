/*
 * Deferred task that redraws only the avatar parts of the name screen. onProfileChanged posts it
 * to the view so the name fields keep their typed text.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class AvatarRefreshRunnable extends RunnableTask {

    final OutTheBoxNameFragment fragment;
    final View view;

    AvatarRefreshRunnable(OutTheBoxNameFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void doRun() {
        fragment.refreshUi(view, true);
    }
}
