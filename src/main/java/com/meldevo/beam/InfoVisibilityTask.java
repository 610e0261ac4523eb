/*
 * Toggles the cover over the mini video area. Note the inversion: visible true hides the cover,
 * which reveals the mini video, and false shows the cover.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class InfoVisibilityTask extends RunnableTask {

    InfoVisibilityTask(VideoCallActivity owner, boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    final VideoCallActivity owner;
    final boolean visible;

    @Override
    public void doRun() {
        if (visible) {
            // Visibility is changed only when it differs from the target, so repeated runs make no
            // redundant calls.
            if (owner.miniVideoCover.getVisibility() == View.VISIBLE) {
                owner.miniVideoCover.setVisibility(View.INVISIBLE);
            }
        } else {
            if (owner.miniVideoCover.getVisibility() != View.VISIBLE) {
                owner.miniVideoCover.setVisibility(View.VISIBLE);
            }
        }
    }
}
