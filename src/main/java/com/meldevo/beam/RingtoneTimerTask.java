/*
 * Timer task that checks on the timer thread that the incoming-call fragment and its activity
 * still exist and that the call service reports state 2. If so, it posts ShowCallUiTask to the UI
 * thread to start the ringtone.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class RingtoneTimerTask extends TimerTask {

	/**
	 * A weak reference, so a pending timer does not keep a closed fragment alive. If the fragment
	 * has been collected, run returns early.
	 */
	private final WeakReference<IncomingVoiceCallFragment> fragmentRef;

	public RingtoneTimerTask(final IncomingVoiceCallFragment fragment) {
		this.fragmentRef = new WeakReference<IncomingVoiceCallFragment>(
				fragment);
	}

	@Override
	public void run() {
		try {
			Log.log("IncomingVoiceCallFragment: PlayIncomingRingTone: run = ");
			final IncomingVoiceCallFragment fragment = this.fragmentRef.get();
			if (fragment == null) {
				return;
			}
			final Activity activity = fragment.getActivity();
			if (activity == null) {
				return;
			}
			final boolean isRTLayout = !activity.isFinishing();
			final Context applicationContext = activity.getApplicationContext();
			final Contact callerContactFinal = fragment.callerContact;
			final int callState = VoiceCallHandler.getCallService()
					.getCallState();
			// Nothing is posted while the activity is finishing or while ActivityTracker reports a
			// blocking state.
			if ((callState == 2) && isRTLayout) {
				if (!ActivityTracker.isBlockingState(ActivityTracker
						.getCurrentState())) {
					activity.runOnUiThread(new ShowCallUiTask(
							this,
							fragment,
							applicationContext,
							callerContactFinal));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
