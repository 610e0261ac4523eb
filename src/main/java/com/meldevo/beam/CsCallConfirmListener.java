/*
 * Reacts to the buttons of a call confirmation dialog for a stored uri and intent. Positive looks
 * up the contact for the Android uri and sends it an invitation. Negative starts the stored
 * intent; unless OblafenController reports a CS call already active, it first disables the
 * CallActivity alias and schedules ResetCallStateTask to re-enable it 500 ms later. Neutral and
 * cancel only dismiss the dialog.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.meldevo.beam.dialog.DialogCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ShareHelper;
import com.meldevo.utils.Log;

import oblafen.Uri;

final class CsCallConfirmListener implements DialogCallback
{
	final Context context;
	final Uri uri;
	final Intent intent;
	
	CsCallConfirmListener(final Context context, final Uri uri, final Intent intent)
	{
		this.context = context;
		this.uri = uri;
		this.intent = intent;
	}
	
	@Override
	public void onPositive(DialogInterface dialog, int which)
	{
		Log.log("UICommons: placeCsCallDirectly: else");
		// Unlike the other three callbacks, this one leaves the dialog open.
		Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
		ShareHelper.sendInvitationToContact(context, "", contact);
	}
	
	@Override
	public void onNegative(DialogInterface dialog, int which)
	{
		Log.log("UICommons: placeCsCallDirectly: else");
		// When a CS call is already active, the alias is left as it is and the intent starts right
		// away.
		if (!OblafenController.isCsCallActive())
		{
			UiCommons.setCallActivityAliasEnabled(context, false); // disable CallActivity while this one is starting
			// Handler() binds to the calling thread's Looper, so this must run on a thread that
			// has one, such as the UI thread.
			new Handler().postDelayed(new ResetCallStateTask(this), 500); // re-enable CallActivity
		}
		// Started after the alias is disabled, so the 500 ms window covers the launch.
		context.startActivity(intent);
		dialog.dismiss();
	}
	
	@Override
	public void onNeutral(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		dialog.dismiss();
	}
}
