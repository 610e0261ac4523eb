/*
 * Hides the remove-video dialog on click and leaves the video itself unchanged.
 */
package com.meldevo.beam;

import android.view.View;

class VideoCallHideListener implements View.OnClickListener
{
	final VideoCallActivity activity;

	VideoCallHideListener( VideoCallActivity activity)
	{
		this.activity = activity;
	}

	@Override public void onClick( View v )
	{
		activity.hideRemoveVideoDialog();
	}
}
