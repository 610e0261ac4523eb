/*
 * Owns one static MediaSession that captures media buttons while enabled. enable creates it if
 * needed and activates it; disable deactivates it and drops the reference, so the next enable
 * builds a fresh session. keyDown and longPressed hold the press state that MediaButtonCallback
 * reads and writes, reset on every update.
 */
package com.meldevo.beam.receiver;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Build;

import com.meldevo.utils.Log;

public class MissedCallNotifier {
	/**
	 * Used both as the log prefix and as the media session tag.
	 */
	final static String TAG = "a";

	/**
	 * The singleton media session that handles media button presses.
	 */

	private static MediaSession mediaSession;
	static boolean keyDown;
	static boolean longPressed;

	public static void enable(Context context) {
		Log.log(TAG + ": enabling");
		updateSession(context, true);
	}

	public static void disable(Context context) {
		Log.log(TAG + ": disabling");
		// disable swallows every exception, while enable lets them reach its caller.
		try {
			updateSession(context, false);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Synchronized on the class so concurrent enable and disable calls cannot create two sessions
	 * or clear one during setup.
	 */
	private static synchronized void updateSession(Context context, boolean build) {
		// MediaSession exists only from API 21, so on older devices both calls do nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			keyDown = false;
			longPressed = false;
			if (mediaSession == null) {
				Log.log(TAG + ": mMediaSession is null, creating it");
				mediaSession = new MediaSession(context, TAG);
				mediaSession.setActive(true);
				mediaSession.setCallback(new MediaButtonCallback(context));

				try {
					// 0x10000 is the hidden exclusive global priority flag
					mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | 0x10000);
				} catch (Exception e) {
					e.printStackTrace();
					// If the combined flags are rejected, the session still handles media buttons
					// with the plain flag.
					mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
				}
			}
			mediaSession.setActive(build);
			if (!build)
				mediaSession = null;
		}
	}
}
