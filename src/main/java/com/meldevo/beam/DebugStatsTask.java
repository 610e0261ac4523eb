/*
 * Shows or hides the debug statistics text on the video call screen, depending on the flag fixed
 * at construction.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class DebugStatsTask extends RunnableTask {

    DebugStatsTask(VideoCallActivity owner, boolean showStats) {
        this.owner = owner;
        this.showStats = showStats;
    }

    final VideoCallActivity owner;
    final boolean showStats;

    @Override
    public void doRun() {
        if (showStats) {
            String statsStr = "";
            // With no voice session the text is set to empty rather than left alone, so statistics
            // from an earlier session are cleared.
            if (null == owner.voiceSession) {
                statsStr = "";
            } else {
                statsStr = owner.voiceSession.getDebugStats();
            }

            owner.fpsText.setText(statsStr);
            owner.fpsText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the text's layout space, unlike GONE.
            owner.fpsText.setVisibility(View.INVISIBLE);
        }
    }
}
