/*
 * Sets the show-when-locked and dismiss-keyguard flags and finishes at once in onCreate, so
 * launching it raises a window over the lock screen only momentarily.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.meldevo.utils.Log;

public class DummyActivity extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.log("DummyActivity: onCreate");

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		finish();
	}
}
