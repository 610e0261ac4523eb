/*
 * Polls the call health every three seconds and drives the network quality banner on the video
 * call screen. A fine call shows the high-quality icon for about three seconds, then stops polling
 * and fades the banner out. A medium or poor call shows the matching icon with glowing text that
 * repeats endlessly, and polling continues. The task reposts itself on the activity's refresh
 * handler and holds the activity weakly. The first-visible timestamp kept between runs is what
 * ends the fine-health display. Whenever the banner is shown, the mini video area is pushed below
 * it so the two do not overlap.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.lang.ref.WeakReference;

import oblafen.mmtel.MMtelSession;

class QualityIndicatorTask extends RunnableTask {
    /**
     * Time the fine-health banner was first shown, with 0 meaning not yet shown. It is reset to 0
     * whenever health is not fine, which restarts the three-second window.
     */
    private long lastVisibleTime;
    private final WeakReference<VideoCallActivity> activityRef;

    public QualityIndicatorTask(VideoCallActivity activity) {
        this.activityRef = new WeakReference<VideoCallActivity>(activity);
    }

    @Override
    public void doRun() {
        if (activityRef != null) {
            VideoCallActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    // A missing session or a finishing activity hides the banner and stops polling
                    // instead of reading a call that is gone.
                    if (null != activity.voiceSession && !activity.isFinishing()) {
                        // Cleared on each run so that a fade-out still running from before does
                        // not play over a banner being shown again.
                        activity.networkIssueArea.clearAnimation();
                        int callHealth = activity.voiceSession.getCallHealth();
                        Log.logToSinks("VideoCallActivity: RefreshQualityAreaRunnable: callHealth=", callHealth);
                        if (callHealth == MMtelSession.CALL_HEALTH_FINE) {
                            activity.networkIssueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quality_high, 0);
                            activity.networkIssueText.clearAnimation();
                            activity.networkIssueArea.setVisibility(View.VISIBLE);
                            moveBelowQualityArea(activity);
                            // The first fine run stamps the time and polls again. Elapsed time
                            // must exceed 3000 ms for the fade, so a run landing at exactly 3000
                            // ms after the stamp reposts once more.
                            if (lastVisibleTime == 0) {
                                lastVisibleTime = System.currentTimeMillis();
                                activity.refreshHandler.postDelayed(this, 3000);
                            } else if (System.currentTimeMillis() - lastVisibleTime > 3000) {
                                // This branch does not repost, so the fade is the last step for a
                                // fine call until polling is started again.
                                activity.stopRefreshQualityArea();
                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
                                animation.setAnimationListener(new AnimationListenerHideWhenOver(activity.networkIssueArea));
                                activity.networkIssueArea.startAnimation(animation);
                            } else {
                                activity.refreshHandler.postDelayed(this, 3000);
                            }
                        } else {
                            lastVisibleTime = 0;
                            activity.networkIssueArea.setVisibility(View.VISIBLE);
                            moveBelowQualityArea(activity);
                            int iconID;
                            // Any health other than fine or medium gets the low icon.
                            if (callHealth == MMtelSession.CALL_HEALTH_MEDIUM) {
                                iconID = R.drawable.icon_quality_medium;
                            } else {
                                iconID = R.drawable.icon_quality_low;
                            }
                            activity.networkIssueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconID, 0);

                            // The glow animation is loaded once and then reused. Resetting it and
                            // setting reverse mode with infinite repeat on each run keeps the text
                            // pulsing.
                            if (activity.transitionAnimation == null) {
                                activity.transitionAnimation = AnimationUtils.loadAnimation(activity, R.anim.glow);
                            }
                            activity.transitionAnimation.reset();
                            activity.transitionAnimation.setRepeatMode(Animation.REVERSE);
                            activity.transitionAnimation.setRepeatCount(Animation.INFINITE);
                            activity.networkIssueText.startAnimation(activity.transitionAnimation);
                            activity.refreshHandler.postDelayed(this, 3000);
                        }
                    } else {
                        Log.logToSinks("VideoCallActivity: RefreshQualityAreaRunnable: voiceSession is null or finishing activity");
                        activity.networkIssueArea.setVisibility(View.GONE);
                        activity.stopRefreshQualityArea();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.stopRefreshQualityArea();
                }
            }
        }
    }

    /**
     * Moves the mini video area down so its top sits at the banner's bottom edge when the two
     * overlap. For example, a banner at y 40 with height 60 has its bottom at 100. A mini video at
     * y 80 then moves to 100, while one at y 120 stays put.
     */
    private void moveBelowQualityArea(VideoCallActivity activity) {
        // Only applies while the banner is visible; both callers set it to VISIBLE just before.
        if (activity.networkIssueArea.getVisibility() == View.VISIBLE) {
            float miniVideoTop = activity.miniVideoArea.getY();
            float qualityAreaBottom = activity.networkIssueArea.getY() + activity.networkIssueArea.getHeight();
            if (miniVideoTop <= qualityAreaBottom) {
                activity.miniVideoArea.setY(qualityAreaBottom);
            }
        }
    }
}
