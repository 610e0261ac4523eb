/*
 * Dialog button handler that starts a video call of type 1 to the stored uri's string form through
 * UiCommons.startVideoCall.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.DialogInterface;

import com.meldevo.portal.controllers.ServiceOfflineException;

import oblafen.Uri;
import oblafen.mmtel.AlreadyOnCallException;

final class VideoCallCheckListener implements DialogInterface.OnClickListener
{
	final Context context;
	final Uri uri;
	
	VideoCallCheckListener(final Context context, final Uri uri)
	{
		this.context = context;
		this.uri = uri;	
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// An offline service or an existing call is printed and swallowed, and the click then has
		// no effect.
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
}
