/*
 * Reacts to a session state change passed in as an int. State 3 removes video; state 2 moves
 * incoming video from the mini view to the full view, hides outgoing video and refreshes the
 * header; other values do nothing.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.utils.RunnableTask;

import oblafen.mmtel.MMtelSession;
import oblafen.media.VideoInHandle;

class MMtelSessionTask extends RunnableTask
{
	final MMtelSession session;
	final VideoCallActivity activity;
	final int               state;

	MMtelSessionTask( VideoCallActivity activity, MMtelSession session, int state )
	{
		this.activity = activity;
		this.session = session;
		this.state= state;
	}

	@Override public void doRun()
	{
		// The session counts as active unless its own state is 0, 2 or 3. This is read when the
		// task runs, not when it is built.
		boolean active = ( session.getState()!= 0 && session.getState()!= 2 && session.getState()!= 3 );
		if ( state == 3 )
		{
			activity.removeVideo( false, active );
		}
		else if ( state == 2 )
		{
			// The handle taken from the mini view is resumed on the full view only when that view
			// exists.
			VideoInHandle videoInHandle = activity.videoInMiniView.suspend();
			activity.videoInMiniView.setVisibility( View.GONE );
			if ( activity.videoInView != null )
			{
				activity.videoInView.resume( videoInHandle );
			}
			if ( activity.videoOutView != null )
			{
				activity.videoOutView.setVisibility( View.GONE );
			}
			activity.fadeInCallHeader( false, true );
			activity.refreshPendingViews( false, false );
			if ( active )
			{
				BeamDialog.showFullscreenLocalVideoRemovedToast( activity, activity.remoteContact );
			}
		}
	}
}
