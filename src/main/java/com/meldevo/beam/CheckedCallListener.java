/*
 * Dialog button handler that, when clicked, starts a video call to the stored number with the
 * stored call type.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.DialogInterface;

import com.meldevo.portal.controllers.ServiceOfflineException;

import oblafen.mmtel.AlreadyOnCallException;

final class CheckedCallListener implements DialogInterface.OnClickListener
{
	final Context context;
	final String number;
	final int callType;
	
	CheckedCallListener(final Context context, final String number, final int callType)
	{
		this.context = context;
		this.number = number;
		this.callType = callType;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		try
		{
			// The checked variant goes through UiCommons.startVideoCallChecked instead of
			// startVideoCall.
			UiCommons.startVideoCallChecked(context, number, callType);
		}
		catch (AlreadyOnCallException e)
		{
			// Both an existing call and an offline service are printed and swallowed, so the click
			// ends without a call and no exception reaches the dialog.
			e.printStackTrace();
		}
		catch (ServiceOfflineException e)
		{
			e.printStackTrace();
		}
	}
}
