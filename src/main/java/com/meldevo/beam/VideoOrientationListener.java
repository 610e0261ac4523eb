/*
 * Forwards device rotation changes to the video call screen. Each change goes to the outgoing
 * video and to both incoming video views so their video handles can adjust. The activity then
 * animates its controls from the previous rotation to the new one. The activity is held weakly,
 * and the last rotation is kept between calls.
 */
package com.meldevo.beam;

import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;

class VideoOrientationListener extends WindowOrientationListener {
    public VideoOrientationListener(VideoCallActivity activity) {
        super(activity.getApplicationContext());
        this.activityRef = new WeakReference<VideoCallActivity>(activity);
    }

    /**
     * Starts at 0, so the first control animation runs from 0 to the first reported rotation.
     */
    private int lastRotation = 0;
    private final WeakReference<VideoCallActivity> activityRef;

    @Override
    public void onOrientationChanged(int rotation) {
        Log.logToSinks("VideoCallActivity: onOrientationChanged: rotation=", rotation);
        if (activityRef != null) {
            VideoCallActivity activity = activityRef.get();
            if (activity != null) {
                // Video handles are only told about the rotation while the activity is not
                // finishing, but the control animation below runs either way.
                if (!activity.isFinishing()) {
                    if (activity.videoOutView != null) {
                        VideoOut2 videoOut = activity.videoOutView.getVideoOut();
                        if (videoOut != null) {
                            videoOut.onPhoneOrientationChanged(rotation);
                        }
                    }
                    if (activity.videoInMiniView != null) {
                        VideoInHandle videoIn = activity.videoInMiniView.getVideoIn();
                        if (videoIn != null) {
                            videoIn.onPhoneOrientationChanged(rotation);
                        }
                    }
                    if (activity.videoInView != null) {
                        VideoInHandle videoIn = activity.videoInView.getVideoIn();
                        if (videoIn != null) {
                            videoIn.onPhoneOrientationChanged(rotation);
                        }
                    }
                }

                // Runs before lastRotation is updated, so it receives both the old and the new
                // value.
                activity.runControlAnimation(lastRotation, rotation);
                // Only updated while the activity is still reachable, so a rotation seen after it
                // is gone leaves the stored start point unchanged.
                lastRotation = rotation;
            }
        }
    }
}
