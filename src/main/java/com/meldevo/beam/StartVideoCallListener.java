/*
 * Dialog button handler that starts a video call to the stored number with the stored call type
 * through UiCommons.startVideoCall.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.DialogInterface;

import com.meldevo.portal.controllers.ServiceOfflineException;

import oblafen.mmtel.AlreadyOnCallException;

final class StartVideoCallListener implements DialogInterface.OnClickListener
{
	final Context context;
	final String number;
	final int callType;
	
	StartVideoCallListener(final Context context, final String number, final int callType)
	{
		this.context = context;
		this.number = number;
		this.callType = callType;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		// Both an existing call and an offline service are printed and swallowed, so the click
		// ends without a call and nothing is thrown back to the dialog.
		try
		{
			UiCommons.startVideoCall(context, number, callType);
		}
		catch (AlreadyOnCallException e)
		{
			e.printStackTrace();
		}
		catch (ServiceOfflineException e)
		{
			e.printStackTrace();
		}
	}
}
