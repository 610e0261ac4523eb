/*
 * Callback for a warning dialog shown before a call. Confirming opens VideoCallActivity and
 * creates a session for the stored number, call type and message; declining does nothing.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.views.BeamDialog.MessageCallBack;

import oblafen.mmtel.AlreadyOnCallException;

final class PreCallWarningListener implements MessageCallBack
{
	final Context context;
	final String number;
	final int callType;
	final String message;
	
	PreCallWarningListener(final Context context, final String number, final int callType, final String message)
	{
		this.context = context;
		this.number = number;
		this.callType = callType;
		this.message = message;
	}

	@Override
	public void onPositive()
	{
		try
		{
			// If a call is already in progress this throws; the exception is printed and the
			// confirm then has no effect.
			VideoCallActivity.showAndCreateSession(context, number, callType, false, message);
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
