/*
 * Shows the emoticon panel in the bottom bar without animation. The emoticon container becomes
 * visible, the voice note view invisible and the bottom bar view visible, and the bar's bottom
 * margin is reset to 0. It mirrors the start and end steps of BottomBarShowAnimationListener,
 * except that the hidden-content height is left as it is.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.ViewGroup;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ShowEmoticonPanelTask extends RunnableTask {
    
    final ChatActivity activity;
    
    ShowEmoticonPanelTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.chatBottomBarLayout.findViewById(R.id.emoticon_container)
                .setVisibility(View.VISIBLE);
        activity.chatBottomBarLayout.findViewById(R.id.voice_note_view)
                .setVisibility(View.INVISIBLE);
        activity.bottomBarView.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) activity.chatBottomBarLayout
                .getLayoutParams();
        lp.bottomMargin = activity.dpToPx(0);
        activity.chatBottomBarLayout.requestLayout();
    }
}
