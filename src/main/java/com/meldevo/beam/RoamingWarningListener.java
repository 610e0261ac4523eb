/*
 * Callback for a roaming warning dialog. Confirming starts the stored intent with the CallActivity
 * alias turned off and posts RoamingCallbackTask to turn it back on 500 ms later.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.meldevo.beam.views.BeamDialog.MessageCallBack;

final class RoamingWarningListener implements MessageCallBack
{
	final Context context;
	final Intent intent;
	
	RoamingWarningListener(final Context context, final Intent intent)
	{
		this.context = context;
		this.intent = intent;
	}
	
	public void onPositive()
	{
		UiCommons.setCallActivityAliasEnabled(context, false); // disable CallActivity while this one is starting
		context.startActivity(intent);
		// Unlike CsCallConfirmListener, this disables the alias unconditionally, and the Handler
		// needs a Looper on the calling thread.
		new Handler().postDelayed(new RoamingCallbackTask(this), 500); // re-enable CallActivity
	}
	
	public void onNegative()
	{}
}
