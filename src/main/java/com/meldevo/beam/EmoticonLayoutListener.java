/*
 * Completes the chat screen's bottom area after a layout pass. It adds an emoticon fragment set up
 * for file transfer and group chat, then pushes the chat bottom bar down by a negative bottom
 * margin of 220 dp converted to pixels and records that offset. Last, the listener unregisters
 * itself, so on success this work runs once.
 */
package com.meldevo.beam;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.EmoticonFragmentNew;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.config.StackConfig;

class EmoticonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ChatActivity activity;

    EmoticonLayoutListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        try {
            // A layout pass can arrive while the activity is closing; the fragment is not added
            // then, and the listener stays registered.
            if (activity.isFinishing()) {
                Log.log("ChatActivity", " onCreate: onGlobalLayout: activity finishing, ignore");
                return;
            }
            StackConfig config = BeamApp.getOblafenConfig();

            boolean isFtEnabled = activity.isFileTransferEnabled();

            Log.log("ChatActivity", " onCreate: onGlobalLayout: isFtEnabled=", isFtEnabled,
                    ", isGroupChat=", activity.groupChatBundle.isGroupChat());

            Log.log("ChatActivity",
                    " onCreate: onGlobalLayout: config.isGroupChatFileTransferEnabled=",
                    config.isGroupChatFileTransferEnabled, ", config.isFileTransferHTTPInGroupEnabled=",
                    config.isFileTransferHTTPInGroupEnabled);

            // The file transfer flag comes from the activity, while the config values above are
            // only logged here.
            activity.emoticonFragment = EmoticonFragmentNew.newInstance(true, isFtEnabled,
                                                                                activity.groupChatBundle.isGroupChat(),
                                                                                true);

            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.emoticon_container, activity.emoticonFragment).commit();
            RelativeLayout.LayoutParams rp =
                    (RelativeLayout.LayoutParams) activity.chatBottomBarLayout.getLayoutParams();

            activity.voiceNoteOffsetPx = activity.dpToPx(220);
            activity.bottomBarHeight = activity.voiceNoteOffsetPx;
            // voiceNoteOffsetPx and bottomBarHeight hold the same pixel value, and the margin uses
            // its negative, moving the bar below its normal bottom edge by that amount.
            rp.setMargins(0, 0, 0, -activity.voiceNoteOffsetPx);

            activity.chatBottomBarLayout.setLayoutParams(rp);
            activity.chatBottomBarLayout.requestLayout();
            // Removal uses bottomBarView's observer, so the listener must have been registered
            // there; any exception above skips this line, and the whole setup runs again on the
            // next layout pass.
            activity.bottomBarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
