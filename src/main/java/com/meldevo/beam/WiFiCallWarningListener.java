package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.views.BeamDialog.MessageCallBack;
import com.meldevo.portal.controllers.ServiceOfflineException;

import oblafen.Uri;
import oblafen.mmtel.AlreadyOnCallException;

/**
 * Places the Wi-Fi (or CS) call once the user confirms the pre-call warning.
 */
final class WiFiCallWarningListener implements MessageCallBack
{
	final Context context;
	final Uri uri;

	WiFiCallWarningListener(final Context context, final Uri uri)
	{
		this.context = context;
		this.uri = uri;
	}

	@Override
	public void onPositive()
	{
		try
		{
			// An offline service or an existing call is only logged.
			UiCommons.placeWiFiOrCsCall(context, uri);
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
