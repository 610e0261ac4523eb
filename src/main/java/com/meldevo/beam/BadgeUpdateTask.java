/*
 * Shows a count on the fragment's message badge, or hides the badge when there is nothing to show.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class BadgeUpdateTask extends RunnableTask {
    final ProfileListFragment screen;
    final int count;

    BadgeUpdateTask(ProfileListFragment screen, int count) {
        this.screen = screen;
        this.count = count;
    }

    @Override
    public void doRun() {
        // Zero and negative counts both hide the badge with GONE, so it takes no layout space. For
        // example, 3 shows "3" and 0 hides the badge.
        if (count > 0) {
            screen.messageCountText.setVisibility(View.VISIBLE);
            screen.messageCountText.setText(String.valueOf(count));
        } else {
            screen.messageCountText.setVisibility(View.GONE);
        }
    }
}
