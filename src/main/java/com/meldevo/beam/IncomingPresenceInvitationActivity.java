/*
 * Activity that inflates the panel layout and puts a newly built invitation fragment into it, then
 * finishes itself when the listener's close callback is called.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class IncomingPresenceInvitationActivity
		extends OblafenFragmentActivity
		implements IncomingPresenceListener {

	private IncomingPresenceInvitationFragment invitationFragment;

	public static Intent newIntent(Context context) {
		return new Intent(context, IncomingPresenceInvitationActivity.class);
	}

	public static void start(Context context) {
		Intent intent = newIntent(context);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.panel);
		// The saved-state bundle, null on a first launch, goes to the fragment factory, and a new
		// fragment is built on every onCreate, including recreation.
		invitationFragment = IncomingPresenceInvitationFragment.newInstance(bundle);
		launchFragment(invitationFragment, R.id.panel);
	}

	private void launchFragment(Fragment fragment, int target) {
		Log.log("IncomingPresenceInvitationActivity", ": launchFragment: START");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Replace rather than add, so any fragment already in the panel container is swapped out
		// instead of stacked.
		ft.replace(target, fragment);
		ft.commit();
	}

	@Override
	public void close() {
		finish();
	}
	
}
