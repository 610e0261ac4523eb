/*
 * Hosts a VideoRecorderFragment in the panel container and is started for a result, with a list of
 * URIs in the EXTRA_URIS extra. The fragment decides the outcome through the listener callbacks
 * setResultAndFinish and close. It is also offered the back key before the activity.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

/**
 * Hosts the video recorder fragment.
 */
public class VideoRecorderActivity extends OblafenFragmentActivity implements VideoRecorderFragmentListener {
	private VideoRecorderFragment recorderFragment;

	/**
	 * The caller gets the outcome in its onActivityResult under reqCode.
	 */
	public static void launch(Activity context, int reqCode, ArrayList<String> uriToAttach)
	{
		Intent intent = new Intent(context, VideoRecorderActivity.class);
		intent.putStringArrayListExtra("EXTRA_URIS", uriToAttach);
		context.startActivityForResult(intent, reqCode);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panel);

		// The saved state is handed to the fragment factory.
		recorderFragment = VideoRecorderFragment.newInstance(savedInstanceState);
		launchFragment(recorderFragment, R.id.panel);
	}

	/** Launch fragment via the FragmentManager.
	 * @param in {@link android.support.v4.app.Fragment} to launch
	 * @param container resource ID of the container to store the fragment */
	private void launchFragment(Fragment in, int container) {
		Log.log("VideoRecorderActivity", ": launchFragment: START");
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// replace keeps at most one fragment in the container.
		trans.replace(container, in);
		trans.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes to the fragment first and is consumed only if the fragment handles it.
		// Otherwise, and for every other key, default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recorderFragment.handleKey(keyCode))
				result = true;
		}

		return result ? true : super.onKeyDown(keyCode, event);
	}

	/** {@inheritDoc} */
	@Override
	public void setResultAndFinish(int result, Intent data) {
		// With no data, only the result code is set.
		if (data != null)
			setResult(result, data);
		else
			setResult(result);
		
		finish();
	}

	/** {@inheritDoc} */
	@Override
	public void close() {
		finish();
	}

}
