package com.meldevo.beam;

import android.content.Context;
import android.content.DialogInterface;

import com.meldevo.portal.controllers.ServiceOfflineException;

import oblafen.Uri;
import oblafen.mmtel.AlreadyOnCallException;

/**
 * Places the call once the blocked number has been unblocked from the dialog.
 */
final class BlockedCallListener implements DialogInterface.OnClickListener
{
	final Context context;
	final Uri uri;

	BlockedCallListener(final Context context, final Uri uri)
	{
		this.context = context;
		this.uri = uri;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		try
		{
			// The number is unblocked by now, so the call goes on through the usual pre-call checks.
			UiCommons.placeCallAfterVideoCheck(context, uri);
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
