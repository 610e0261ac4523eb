/*
 * Orientation listener for VideoShareActivity. It passes each new rotation to whichever of the
 * call session's incoming, mini and outgoing video views exist, then reports the previous and new
 * rotation to the activity.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.utils.Log;

class VideoOrientationListener2 extends WindowOrientationListener
{
  final VideoShareActivity activity;
  private int lastRotation = 0;
  
  public VideoOrientationListener2(VideoShareActivity videoCallActivity, Context context)
  {
    super(context);
    this.activity = videoCallActivity;
    // Called from the constructor with 0. lastRotation is already 0 by then, so the first surface
    // report is 0 to 0.
    onOrientationChanged(0);
  }
  
	@Override
	public void onOrientationChanged(int rotation) {
		try {
			Log.logToSinks("VideoCallActivity: onOrientationChanged: rotation=", Integer.valueOf(rotation));
			if ((!this.activity.isFinishing()) && (this.activity.callSession != null)) {
				if (this.activity.callSession.videoInView != null) {
					this.activity.callSession.videoInView.onPhoneOrientationChanged(rotation);
				}
				if (this.activity.callSession.videoInMiniView != null) {
					this.activity.callSession.videoInMiniView.onPhoneOrientationChanged(rotation);
				}
				if (this.activity.callSession.videoOutView != null) {
					this.activity.callSession.videoOutView.onPhoneOrientationChanged(rotation);
				}
			}
			// Runs even when the activity is finishing or has no session. If this call throws,
			// lastRotation keeps its old value.
			this.activity.onSurfaceSizeChanged(this.lastRotation, rotation);
			this.lastRotation = rotation;
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
