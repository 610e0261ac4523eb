/*
 * Reacts to the end of a video session by choosing what the video call screen shows, based on the
 * activity's session flags and the response code. If a session was created, or creation was
 * requested and a positive code came back, it shows a terminated message for 10000 ms. Otherwise
 * it either finishes the activity with a result or shows the ended text for 2500 ms. The activity
 * is held weakly, so a task that runs after the activity is gone only logs the code.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.lang.ref.WeakReference;

class SessionTerminatedTask extends RunnableTask {

    SessionTerminatedTask(int responseCode, VideoCallActivity activity) {
        this.responseCode = responseCode;
        this.activityRef = new WeakReference<VideoCallActivity>(activity);
    }

    private final int responseCode;
    private final WeakReference<VideoCallActivity> activityRef;

    @Override
    public void doRun() {
        Log.log("VideoCallActivity: OnSessionTerminatedTask: response code :", responseCode);
        if (activityRef != null) {
            VideoCallActivity activity = activityRef.get();
            if(activity != null) {
                // && binds tighter than ||, so this reads sessionCreated ||
                // (createSessionRequested && responseCode > 0). For example, a created session
                // with code 0 still takes this branch, but a session that was only requested with
                // code 0 does not.
                if (activity.sessionCreated || activity.createSessionRequested && responseCode > 0) {
                    Log.log("VideoCallActivity: OnSessionTerminatedTask: log1");
                    // With native integration, the no-answer message is always shown together with
                    // a share-failed toast; the busy code gets no separate message on this path.
                    if (activity.nativeIntegration) {
                        Log.log("VideoCallActivity: OnSessionTerminatedTask: log2");
                        activity.showVideoTerminatedUI(activity.getString(R.string.video_call_fullscreen_no_answer), true, 10000);
                        ActivityTracker.showToastMessage(activity, activity.getString(R.string.video_call_fullscreen_share_failed), true, false);
                    } else {
                        Log.log("VideoCallActivity: OnSessionTerminatedTask: log3");
                        String msgEnded = activity.getString(R.string.video_call_fullscreen_no_answer);
                        // 486: remote side busy
                        if(responseCode == 486) {
                            msgEnded = activity.getString(R.string.video_call_fullscreen_user_busy);
                        }
                        activity.showVideoTerminatedUI(msgEnded, true, 10000);
                    }
                } else {
                    Log.log("VideoCallActivity: OnSessionTerminatedTask: log6");
                    // An activity started for a result returns a result instead of showing the
                    // ended screen.
                    if ( activity.isForResult ) {
                        Log.log("VideoCallActivity: OnSessionTerminatedTask: log7");
                        activity.finishWithResult(true);
                    } else {
                        Log.log("VideoCallActivity: OnSessionTerminatedTask: log8");
                        activity.showVideoTerminatedUI(activity.endedText, true, 2500);
                    }
                }
            }
        }
    }

}
