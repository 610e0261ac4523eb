/*
 * Chooses how a call screen reacts to a terminated session, given a response code. While a session
 * is being created, or a create is pending with a positive code, it shows the no-answer terminated
 * UI for 10000 ms. Under native integration it also shows a share-failed toast. Otherwise it
 * either finishes with a removed result or shows the ended message for 2500 ms.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.lang.ref.WeakReference;

class ResponseStatusTask extends RunnableTask {

	private final WeakReference<VideoCallScreen> screenRef;
	private final int responseCode;
	
	ResponseStatusTask(int responseCode, VideoCallScreen screen){
		this.responseCode = responseCode;
		this.screenRef = new WeakReference<>(screen);
	}
	
	@Override
	public void doRun() {
		
		Log.log("VideoCallActivity: OnSessionTerminatedTask: response code :", this.responseCode);
		VideoCallScreen activity = this.screenRef.get();
		if(activity != null) {
		
			// A code of 0 or less with only a pending create goes to the ended branch. Example:
			// code 0 with createSessionPending true and sessionCreating false.
			if(activity.sessionCreating || (activity.createSessionPending && this.responseCode > 0)){
				Log.log("VideoCallActivity: OnSessionTerminatedTask: log1");
				if(activity.nativeIntegration){
					Log.log("VideoCallActivity: OnSessionTerminatedTask: log2");
					activity.showVideoTerminatedUI(activity.context.getString(R.string.video_call_fullscreen_no_answer), true, 10000L);
					ActivityTracker.showToastMessage(
							activity.context, activity.context.getString(R.string.video_call_fullscreen_share_failed), true, false);
				}else{
					Log.log("VideoCallActivity: OnSessionTerminatedTask: log3");
					activity.showVideoTerminatedUI(activity.context.getString(R.string.video_call_fullscreen_no_answer), true, 10000L);
				}
			}else{
				Log.log("VideoCallActivity: OnSessionTerminatedTask: log6");
				if(activity.returnResult){
					Log.log("VideoCallActivity: OnSessionTerminatedTask: log7");
					activity.finishWithRemovedResult(true);
				}else{
					Log.log("VideoCallActivity: OnSessionTerminatedTask: log8");
					activity.showVideoTerminatedUI(activity.endedMessage, true, 2500L);
				}
			}
		}
	}

}
