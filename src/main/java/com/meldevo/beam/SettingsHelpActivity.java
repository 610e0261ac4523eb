package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

/**
 * Help entry of the settings: opens the operator's help page (config "help.url") in the browser;
 * without one the About screen is shown.
 */
public class SettingsHelpActivity {

	public static void launch(Context context) {
		String helpUrl = OblafenController.isConnected() ? OblafenController.getInstance().getConfig("help.url") : null;
		Log.logToSinks("SettingsHelpActivity: helpUrl=", helpUrl);
		if (!TextUtils.isEmpty(helpUrl)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(helpUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			AboutActivity.launch(context);
		}
	}
}
