/*
 * Applies a video mode to the call screen. Mode 0 removes video; mode 2 hides the incoming views
 * and refreshes the header and pending views; other modes do nothing.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class VideoCallModeTask extends RunnableTask
{
	final VideoCallActivity activity;
	final int               mode;

	VideoCallModeTask( VideoCallActivity activity, int mode )
	{
		this.activity = activity;
		this.mode = mode;
	}

	@Override public void doRun()
	{
		if ( mode == 0 )
		{
			activity.removeVideo( false, true );
		}
		else if ( mode == 2 )
		{
			activity.videoInMiniView.setVisibility( View.GONE );
			// The full incoming view can be absent, so only the mini view is hidden
			// unconditionally.
			if ( activity.videoInView != null )
			{
				activity.videoInView.setVisibility( View.GONE );
			}
			activity.fadeInCallHeader( false, false );
			activity.refreshPendingViews( false, false );
		}
	}
}
