/*
 * On click, hides the remove-video dialog first, then removes video through the activity with its
 * first flag set.
 */
package com.meldevo.beam;

import android.view.View;

class VideoCallShowListener implements View.OnClickListener
{
	final VideoCallActivity activity;

	VideoCallShowListener( VideoCallActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick( View v )
	{
		activity.hideRemoveVideoDialog();
		activity.removeVideo( true, false );
	}
}
