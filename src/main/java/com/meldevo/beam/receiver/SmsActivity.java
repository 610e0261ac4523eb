/*
 * Handles a SENDTO intent by parsing an sms: or smsto: address, validating it and opening the chat
 * with that contact, then finishing; a bad or absent address shows an error alert instead. When
 * chat and SMS are both disabled in config, it only shows an info alert.
 */
package com.meldevo.beam.receiver;

import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.net.URLDecoder;

import oblafen.Uri;

/**
 * This is an activity which handles behavior when the user chooses the Beam client to send an Sms message.
 */

public class SmsActivity extends OblafenActivity {

	@Override
	public WindowType getWindowType() {
		return WindowType.DIALOG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri destination = null;

		try {
			// Blocked only when both are off; either one being enabled lets the request through.
			if (!BeamApp.getOblafenConfig().chatEnabled && !BeamApp.getOblafenConfig().smsEnabled) {
				ActivityTracker.showAlertDialog(this, getString(R.string.dialog_info),
						getString(R.string.smsactivity_chat_disabled), true);
				return;
			}

			Intent intent = getIntent();
			// Any other action leaves destination null and ends in the invalid-number alert.
			if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
				try {
					String addr = parseSmsNumber(intent);
					destination = new Uri(addr);
					ContactHelper.validateUri(destination);
					Log.log("SmsActivity: loadSelectedBuddy: from SMS intent = " + destination);
				} catch (InvalidNumberException ignored) {
					ignored.printStackTrace();
					destination = null;
				}
			}

			if (destination != null) {
				ChatActivity.showChat(this, destination);
				// finish is called only after a chat opens or in the catch below; the alert paths
				// leave the activity to host the dialog.
				finish();
			} else {
				ActivityTracker.showAlertDialog(this, getString(R.string.dialog_error),
						getString(R.string.smsactivity_invalid_phone), true);
			}
		} catch (Throwable t) {
			// Any unexpected failure is logged and the activity closes.
			t.printStackTrace();
			finish();
		}
	}

	/**
	 * Example: data "smsto:%2B15551234" decodes to "smsto:+15551234", the prefix is stripped to
	 * "+15551234", and that is normalized.
	 */
	private String parseSmsNumber(Intent intent) throws InvalidNumberException {
		String rawUrl = URLDecoder.decode(intent.getDataString());
		String addr = null;

		if (rawUrl == null)
			throw new InvalidNumberException();

		// Prefixes match case-sensitively; any other scheme leaves addr null and throws below.
		if (rawUrl.startsWith("sms:"))
			addr = rawUrl.substring("sms:".length());
		else if (rawUrl.startsWith("smsto:"))
			addr = rawUrl.substring("smsto:".length());

		if (addr != null)
			addr = ContactHelper.normalizeNumber(addr);

		// Also reached if normalizeNumber returns null.
		if (addr == null)
			throw new InvalidNumberException();

		return addr;
	}

}
