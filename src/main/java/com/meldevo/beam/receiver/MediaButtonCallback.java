/*
 * Turns media-button key events into broadcasts, using static flags shared with MissedCallNotifier
 * to tell a long press from a short one.
 */
package com.meldevo.beam.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import com.meldevo.utils.Log;

/**
 * This is the callback that broadcasts Intents when a short or long media button press is detected.
 */

final class MediaButtonCallback extends MediaSession.Callback {
	final Context context;

	MediaButtonCallback(Context context) {

		super();
		this.context = context;
	}

	@Override
	public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
		Log.log(MissedCallNotifier.TAG + ": onMediaButtonEvent");
		final KeyEvent ke = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (ke != null) {
			final int action = ke.getAction();
			Log.log(MissedCallNotifier.TAG + ": onMediaButtonEvent: action=", action);
			// The long-press flag arrives on repeated ACTION_DOWN events, so it is only acted on
			// in the repeat branch below.
			boolean isLongPress = (ke.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0;
			if (action == KeyEvent.ACTION_DOWN) {
				if (ke.getRepeatCount() == 0) {
					// initial keydown
					MissedCallNotifier.keyDown = true;
					MissedCallNotifier.longPressed = false;
				} else if (MissedCallNotifier.keyDown && !MissedCallNotifier.longPressed && isLongPress) {
					Log.log(MissedCallNotifier.TAG + ": onMediaButtonEvent: isLongPress=", isLongPress);
					MissedCallNotifier.longPressed = true;
					context.sendBroadcast(new Intent("ACTION_MEDIA_BUTTON_LONG_PRESS"));
				}
			} else {
				// An UP after a long press sends nothing, so one press yields either the long or
				// the short broadcast, not both.
				if (!MissedCallNotifier.longPressed && ke.getAction() == KeyEvent.ACTION_UP) {
					Log.log(MissedCallNotifier.TAG + ": onMediaButtonEvent: short press");
					// The short-press intent is addressed explicitly to OblafenReceiver; the
					// long-press intent names no target class.
					context.sendBroadcast(new Intent("ACTION_MEDIA_BUTTON_SHORT_PRESS").setClass(context, OblafenReceiver.class));
				}
			}
			// True marks the event as handled; a missing key event returns false so default
			// handling can proceed.
			return true;
		} else {
			return false;
		}
	}
}
