/*
 * Dialog callback that, on confirm, starts a video call of type 1 to the stored uri's string
 * through UiCommons.startVideoCall; declining does nothing.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.views.BeamDialog.MessageCallBack;
import com.meldevo.portal.controllers.ServiceOfflineException;

import oblafen.Uri;
import oblafen.mmtel.AlreadyOnCallException;

final class VideoCallDialogListener implements MessageCallBack
{
	final Context context;
	final Uri uri;
	
	VideoCallDialogListener(final Context context, final Uri uri)
	{
		this.context = context;
		this.uri = uri;	
	}
	
	@Override
	public void onPositive()
	{
		// The same call as VideoCallCheckListener but through the MessageCallBack interface; both
		// failure types are printed and swallowed.
		try
		{
			UiCommons.startVideoCall(context, uri.getUriString(), 1);
		}
		catch (ServiceOfflineException e)
		{
			e.printStackTrace();
		}
		catch (AlreadyOnCallException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onNegative()
	{}
}
