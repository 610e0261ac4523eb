/*
 * Hosts IncomingCallSettingFragment in the panel layout. start opens it for a result with a
 * slide-in transition. onCreate builds the fragment from the saved state and puts it into
 * R.id.panel, and finishWithResult closes it with result code 10.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

/**
 * Shows incoming call setting
 */
public class IncomingCallsSettingActivity extends OblafenFragmentActivity {

	private IncomingCallSettingFragment fragment;

	public static void start(Activity parent, int requestCode) {
		Intent intent = new Intent(parent, IncomingCallsSettingActivity.class);
		parent.startActivityForResult(intent, requestCode);
		parent.overridePendingTransition(R.anim.slide_right_center,
				R.anim.activity_stand_still);
	}

	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.panel);
		// A new fragment is built and committed on every onCreate, replacing whatever the panel
		// held.
		fragment = IncomingCallSettingFragment.newInstance(state);
		launchFragment(fragment, R.id.panel);
	}

	private void launchFragment(Fragment fragment, int id) {
		Log.log("IncomingCallsSettingActivity", ": launchFragment: START");
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(id, fragment);
		fragmentTransaction.commit();
	}

	public void finishWithResult() {
		// Result code 10 carries no data. Leaving any other way gives the caller RESULT_CANCELED.
		setResult(10);
		finish();
	}
}
