/*
 * Handler for a multi-choice dialog in which item 0 toggles the video call info display. It saves
 * the choice and then turns the debug text and the statistics refresh on or off.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.AppPreferences;

class VideoInfoOptionListener implements DialogInterface.OnMultiChoiceClickListener {

    VideoInfoOptionListener(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Clicks on any other item index are ignored.
        if (which == 0) {
            try {
                // Saved before the display changes, so the preference is kept even if starting or
                // stopping the statistics throws afterwards.
                AppPreferences.putBoolean(owner.getContext(), "PREF_DISPLAY_VIDEOCALL_INFO", isChecked);
                if (isChecked) {
                    owner.refreshDebugText(true);
                    owner.startDebugStats();
                } else {
                    owner.refreshDebugText(false);
                    owner.stopDebugFPS();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
