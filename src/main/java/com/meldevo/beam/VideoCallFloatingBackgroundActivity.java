/*
 * Shows a plain dark, clickable view as a background behind the floating video window. While
 * started it is registered as a telephony listener with the OblafenController. It closes itself
 * when tapped or when the telephony state becomes 0. When the user leaves the screen, the
 * SmartVideoWindow is minimized. Transition animations are cancelled with
 * overridePendingTransition(0, 0) on creation, on finish and on leave hint.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.oblafen.service.flootingwindow.SmartVideoWindow;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.telephony.TelephonyServiceListener;

public class VideoCallFloatingBackgroundActivity extends OblafenActivity implements OnClickListener, TelephonyServiceListener {
	/**
	 * Launches through an implicit action rather than a class, so the activity is resolved from
	 * the manifest's intent filters. NEW_TASK lets any Context start it. NO_HISTORY and
	 * EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents list.
	 */
	public static void launch(Context context) {
		Intent in = new Intent("com.meldevo.beam.SHOW_VIDEO_FLOATING_BG");
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		in.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(in);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.logToSinks("VideoCallFloatingBackgroundActivity: onCreate");
		super.onCreate(savedInstanceState);

		View view = new View(this);

		view.setBackgroundColor(Color.parseColor("#1A1A1A"));
		view.setClickable(true);
		view.setOnClickListener(this);
		
		setContentView(view);
		// Cancels the entry animation, in addition to the NO_ANIMATION launch flag.
		overridePendingTransition(0, 0);
	}

	@Override
	public void finish() {
		super.finish();
		Log.logToSinks("VideoCallFloatingBackgroundActivity: overridePendingTransition");
		// Must come after super.finish() to replace the exit animation.
		overridePendingTransition(0, 0);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so telephony callbacks arrive only while the activity
		// is started.
		OblafenController.getInstance().getListener().addListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onStop() {
		super.onStop();
		OblafenController.getInstance().getListener().removeListener(this);
	}
	
	/**
	 * Minimizes the floating video window when the user leaves.
	 */
	@Override
	public void onUserLeaveHint() {
		Log.logToSinks("VideoCallFloatingBackgroundActivity: onUserLeaveHint");
		// Cancels the transition both before and after the superclass handles the leave hint.
		SmartVideoWindow.minimize(this);
		overridePendingTransition(0, 0);
		super.onUserLeaveHint();
		overridePendingTransition(0, 0);
	}

	/* (non-Javadoc)
	 * @see oblafen.telephony.TelephonyServiceListener#onCallDiverted(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onCallDiverted(String uri, String displayName, String callid) {
	}

	/** {@inheritDoc} */
	@Override
	public void onTelephonyStateChanged(int state) {
		Log.logToSinks("VideoCallFloatingBackgroundActivity: overridePendingTransition");
        // runOnUiThread runs the FinishFloatingTask at once if already on the UI thread, and posts
        // it there otherwise.
        if (state == 0)
        	runOnUiThread(new FinishFloatingTask(this));
	}

	/** {@inheritDoc} */
	@Override
	public void onRemoteCallStateChanged() {
	}

	/** {@inheritDoc} */
 	@Override
	public void onSpeakerStateChanged(boolean speakers, boolean headset) {
	}

	/** {@inheritDoc} */
	@Override
	public void onCallReplaced() {
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// A tap anywhere on the background view closes the activity.
		finish();
	}
}
