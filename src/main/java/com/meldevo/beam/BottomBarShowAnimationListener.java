/*
 * Animation callbacks for sliding the chat bottom bar into view. When the animation starts, the
 * emoticon container is shown, the voice note view is made invisible and the hidden-content area
 * gets bottomBarHeight. At the end, the animation is cleared and the bottom margin is set to 0 so
 * the bar stays fully visible.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.technologyservices.cme.R;

class BottomBarShowAnimationListener implements Animation.AnimationListener {
    
    final ChatActivity activity;
    
    BottomBarShowAnimationListener(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        activity.chatBottomBarLayout.clearAnimation();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) activity.chatBottomBarLayout
                .getLayoutParams();
        lp.bottomMargin = activity.dpToPx(0);
        activity.chatBottomBarLayout.requestLayout();
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
        activity.chatBottomBarLayout.findViewById(R.id.emoticon_container)
                .setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the voice note view's space in the layout.
        activity.chatBottomBarLayout.findViewById(R.id.voice_note_view)
                .setVisibility(View.INVISIBLE);
        RelativeLayout bottomView = (RelativeLayout) activity.chatBottomBarLayout
                .findViewById(R.id.chat_bottom_bar_hidden_content);
        ViewGroup.LayoutParams params = bottomView.getLayoutParams();
        // BottomBarExpandAnimationListener replaces this height with voiceNoteOffsetPx, so the two
        // listeners switch the area between these two heights.
        params.height = activity.bottomBarHeight;
        activity.chatBottomBarLayout.requestLayout();
    }
}
