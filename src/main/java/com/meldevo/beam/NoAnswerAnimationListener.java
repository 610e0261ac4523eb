/*
 * When the given view's animation ends, swaps that view for the no-answer area. The view is
 * hidden, the area and the retry button are shown, the send-audio option follows the RCS
 * capability, and the stored alpha animation is then played on the area.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.technologyservices.cme.R;

import oblafen.buddylist.Buddy;

class NoAnswerAnimationListener implements Animation.AnimationListener {
    final DialerInCallActivity activity;
    final View view;
    /**
     * Alpha animation to play on the no-answer area; it is a different animation from the one
     * passed to the callbacks.
     */
    final AlphaAnimation animation;

    NoAnswerAnimationListener(DialerInCallActivity activity, View view, AlphaAnimation alphaAnimation) {
        this.activity = activity;
        this.view = view;
        animation = alphaAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        activity.noAnswerArea.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.retry_audio_call).setVisibility(View.VISIBLE);

        // HAS_RCSE decides whether the send-audio option and its separator are shown.
        if (activity.formattedUri.hasCapability(Buddy.HAS_RCSE)) {
            activity.findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.dialer_call_no_answer_send_audio_bottom_separator).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.GONE);
            activity.findViewById(R.id.dialer_call_no_answer_send_audio_bottom_separator).setVisibility(View.GONE);
        }

        // this.animation is needed here, because the parameter of the same name is the animation
        // that just ended.
        activity.noAnswerArea.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
