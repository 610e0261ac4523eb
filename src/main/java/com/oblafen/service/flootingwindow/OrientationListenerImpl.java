/*
 * Forwards device rotation changes to the call screen's outgoing video and both incoming video
 * views, each only when its view and handle are non-null. It then posts a size change from the
 * previously seen rotation to the new one and stores the new value. The screen is weakly held, so
 * events arriving after it is collected are only logged.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;

class OrientationListenerImpl extends WindowOrientationListener {
	
	/**
	 * Last rotation passed on; it starts at 0, so the first event is treated as a change from 0.
	 */
	private int rotation = 0;
	
	private final WeakReference<VideoCallScreen> screenRef;
	
	public OrientationListenerImpl(VideoCallScreen screen){
		super(screen.context);
	
		this.screenRef = new WeakReference<VideoCallScreen>(screen);
	}
	
	@Override
	public void onOrientationChanged(int rotation) {
		
		Log.logToSinks("VideoCallActivity: onOrientationChanged: rotation=",rotation);
		VideoCallScreen activity = this.screenRef.get();
		if(activity != null) {
		
			if(activity.videoOut != null){
				
				VideoOut2 videoOut = activity.videoOut.getVideoOut();
				if(videoOut != null){
					
					videoOut.onPhoneOrientationChanged(rotation);
				}
			}
			if(activity.miniVideoIn != null){
				
				VideoInHandle videoIn = activity.miniVideoIn.getVideoIn();
				if(videoIn != null){
					
					videoIn.onPhoneOrientationChanged(rotation);
				}
			}
			if(activity.mainVideoIn != null){
				
				VideoInHandle videoIn = activity.mainVideoIn.getVideoIn();
				if(videoIn != null){
					
					videoIn.onPhoneOrientationChanged(rotation);
				}
			}
			
			activity.postSizeChange(this.rotation,rotation);
			this.rotation = rotation;
		}
	}
}
