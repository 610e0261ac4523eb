/*
 * A long press switches off the video call info: it stores the preference as false, hides the
 * debug text, stops FPS tracking and resets the tap count. Returning false leaves the event
 * unconsumed.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.app.AppPreferences;

class VideoInfoLongClickListener implements View.OnLongClickListener
{
	final VideoCallActivity activity;

	VideoInfoLongClickListener( VideoCallActivity activity)
	{
		this.activity = activity;
	}

	@Override public boolean onLongClick( View v )
	{
		AppPreferences.putBoolean( activity.getContext(), "PREF_DISPLAY_VIDEOCALL_INFO", false );
		activity.refreshDebugText( false );
		activity.stopDebugFPS();
		activity.debugTapCount = 0;
		return false;
	}
}
