/*
 * Polls a video call screen's session health every 3000 ms and drives the network-issue indicator
 * from it. With no session, the area is hidden and polling stops. Health 1 shows a steady
 * high-quality icon; any other value shows a glowing medium or low icon. The task reposts itself
 * through the root view until health has stayed good for more than three seconds, then cancels the
 * poll and fades the area out. The screen is weakly held, so once it is collected the task does
 * nothing and stops reposting. lastGoodTime is the only state carried from one run to the next.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.lang.ref.WeakReference;

class CallHealthTask extends RunnableTask {
	
	/**
	 * Weak so that a pending repost does not keep a finished screen alive.
	 */
	private final WeakReference<VideoCallScreen> screenRef;
	/**
	 * Start of the current run of good readings in epoch millis; 0 means there has been no good
	 * reading since the last bad one.
	 */
	private long lastGoodTime;
	
	public CallHealthTask(VideoCallScreen screen) {
		this.screenRef = new WeakReference<VideoCallScreen>(screen);
	}
	
	@Override
	public void doRun() {
		VideoCallScreen activity = this.screenRef.get();
		if(activity != null) {
			try {
			
				if (activity.session == null){
					
					Log.logToSinks("VideoCallActivity: RefreshQualityAreaRunnable: voiceSession is null or finishing activity");
					activity.networkIssueArea.setVisibility(View.GONE);
					activity.cancelCallHealthPoll();
				} else {
					int callHealth;
					
					activity.networkIssueArea.clearAnimation();
					callHealth = activity.session.getCallHealth();
					Log.logToSinks("VideoCallActivity: RefreshQualityAreaRunnable: callHealth=", callHealth);
					
					if (callHealth == 1) { // good quality
						
						// unglow
						activity.networkIssueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quality_high, 0);
						activity.networkIssueText.clearAnimation();
						activity.networkIssueArea.setVisibility(View.VISIBLE);
						// Example: a good reading at t=0 records the time and reposts. The run at
						// about 3000 ms usually sees an elapsed time not yet over 3000 and reposts
						// again. The area fades out on a later run, around 6000 ms.
						if (this.lastGoodTime == 0) {
							
							this.lastGoodTime = System.currentTimeMillis();
							activity.rootView.postDelayed(this, 3000);
						} else if (System.currentTimeMillis() - this.lastGoodTime > 3000) {
							// stop watching quality
							activity.cancelCallHealthPoll();
							final Animation animation = AnimationUtils.loadAnimation(
									activity.context, R.anim.fadeout);
							animation.setAnimationListener(new AnimationListenerHideWhenOver(
									activity.networkIssueArea));
							activity.networkIssueArea.startAnimation(animation);
						} else {
							activity.rootView.postDelayed(this, 3000);
						}
					} else { // bad quality
						this.lastGoodTime = 0; // reset good timer
						activity.networkIssueArea.setVisibility(View.VISIBLE);
						// Health 2 maps to the medium icon; every other non-1 value, such as 0 or
						// 3, maps to the low icon.
						final int resId = 
								(callHealth == 2) ? R.drawable.icon_quality_medium : R.drawable.icon_quality_low;
						activity.networkIssueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
						
						// glow
						if (activity.glowAnimation == null) {
							
							activity.glowAnimation = AnimationUtils.loadAnimation(activity.context, R.anim.glow);
						}
						// Resetting lets the shared glow animation restart from its first frame on
						// every bad poll.
						activity.glowAnimation.reset();
						activity.glowAnimation.setRepeatMode(Animation.REVERSE);
						activity.glowAnimation.setRepeatCount(Animation.INFINITE);
						activity.networkIssueText.startAnimation(activity.glowAnimation);
						
						// continue watching
						activity.rootView.postDelayed(this, 3000);
					}
				}
			}catch(Exception e){
				
				// Any failure cancels polling, so a broken session does not keep rescheduling the
				// same error every three seconds.
				e.printStackTrace();
				activity.cancelCallHealthPoll();
			}
		}
	}
	
}
