/*
 * Brings the chat bottom bar fully on screen without animation by setting its bottom margin to 0
 * and laying it out again, then hides the keyboard.
 */
package com.meldevo.beam;

import android.view.ViewGroup;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;

class ShowBottomBarTask extends RunnableTask {
    
    final ChatActivity activity;
    
    ShowBottomBarTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) activity.chatBottomBarLayout
                .getLayoutParams();
        // dpToPx(0) gives 0, the resting position; the hide listeners use a negative margin
        // instead.
        lp.bottomMargin = activity.dpToPx(0);
        activity.chatBottomBarLayout.setLayoutParams(lp);
        activity.chatBottomBarLayout.requestLayout();
        
        ActivityTracker.hideKeyboardForActivity(activity);
    }
}
