/*
 * Turns an incoming phone-number intent into a call and then closes itself at once. onCreate reads
 * the video flag, whether the action is VIEW, and the number taken from the data URI's
 * scheme-specific part. placeCall runs from onStart when the service is already ready, or later
 * from onServiceReady. It starts a video call, opens the dialer tab for VIEW intents, or places a
 * normal call; on any exception it falls back to a circuit-switched call. A service error also
 * finishes the activity.
 */
package com.meldevo.beam;

import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import oblafen.Uri;

public class CallActivityForAlias extends OblafenActivity {

	private boolean videoCall;
	private String phoneNumber;
	private boolean viewAction;
	/**
	 * Read from the IS_PRECALL_EXTRA extra, default false.
	 */
	private boolean precall = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			precall = intent.getBooleanExtra("IS_PRECALL_EXTRA", false);

			Bundle extras = intent.getExtras();
			videoCall = false;
			if (extras != null) {
				videoCall = extras.getBoolean("videocall", false);
				
				// The platform's video extra is checked only when the app's own "videocall" flag
				// is false.
				if (!videoCall) {
					if (extras.containsKey("com.android.phone.extra.video")) {
						videoCall = extras.getBoolean("com.android.phone.extra.video", false);
					}
				}
				// viewAction stays false when the intent carries no extras.
				viewAction = intent.getAction().equals(Intent.ACTION_VIEW);
			}
			// For example, data "tel:+123" yields "+123".
			phoneNumber = intent.getData().getSchemeSpecificPart();

			Log.log("VoiceCallActivityForAlias: onCreate: intent below");
			Log.logIntent(intent);
			Log.log("VoiceCallActivityForAlias: onCreate: isVideoCall=",
					videoCall, ", phoneNumber=", phoneNumber);
		} catch (Throwable e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (BeamApp.isServiceReady()) {
			placeCall();
		}
	}

	@Override
	public void onServiceReady() {
		Log.logToSinks("ChatActivityForAlias: onServiceReady");
		placeCall();
	}

	private void placeCall() {
		String uri = null;
		try {
			uri = ContactHelper.toSipUri(phoneNumber);
			Log.log("CallActivityForAlias: phoneNumber=" + phoneNumber,
					", uri=", uri);

			if ((videoCall || !BeamApp.getOblafenConfig().videoCallEnabled) && videoCall) {
				boolean videoCallPreferred = BeamApp.getOblafenConfig().videoCallPreferred;
			}
			if (videoCall) {
				UiCommons.startVideoCallChecked(this, uri, 1);
			} else if (viewAction) {
				Intent homeintent = HomeActivityPager.createPhoneNumberIntent(this,
						PagerTab.PagerTabType.TAB_DIALER,
						CallTab.TAB_PHONE, phoneNumber);
				startActivity(homeintent);
			} else {
				UiCommons.placeCallFromActivity(this, new Uri(uri));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.log("CallActivityForAlias: onStart: exception, fall-back to CS call");

			// If the SIP conversion failed, the raw number is dialled as "tel:" plus the number;
			// otherwise the SIP URI is reused.
			String tel = uri == null ? "tel:" + phoneNumber : uri;
			UiCommons.placeCsCall(this, new Uri(tel));
		} finally {
			// Runs after both success and fallback, so the transparent activity never stays open.
			finish();
		}
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.TRANSPARENT;
	}

	@Override
	public boolean isTransparentActivity() {
		return true;
	}

	@Override
	public void onServiceError(int errorCode, String errorText) {
		uiHandler.post(new FinishActivityTask(this));
	}

}
