package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

/**
 * Shows a video player in full screen
 */
public class VideoPlayerActivity extends OblafenFragmentActivity implements VideoPlayerFragmentListener {
	private VideoPlayerFragment panelFragment;
	private boolean finishOnCallEnd;

	/**
	 * Launch video player in full screen.
	 * @param context {@link android.content.Context} used to start this view
	 * @param remoteUri String for the URI to open.
     * @param finishOnCallEnd close VideoPlayer after the call ends
	 */
	public static void launch(Context context, String remoteUri, boolean finishOnCallEnd) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		// The URI travels as intent data and the call-end flag as an extra, which defaults to
		// false when absent.
		intent.setData(Uri.parse(remoteUri));
        intent.putExtra("EXTRA_FINISH_ON_CALL_END", finishOnCallEnd);
		context.startActivity(intent);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panel);

        Intent intent = getIntent();

        finishOnCallEnd = intent.getBooleanExtra("EXTRA_FINISH_ON_CALL_END", false);

		// A new fragment is created on every onCreate, even after recreation. replace() then swaps
		// out whatever fragment the panel already holds.
		panelFragment = VideoPlayerFragment.newInstance(savedInstanceState);
		launchFragment(panelFragment, R.id.panel);
	}
	
	/** Launch fragment via the FragmentManager.
	 * @param in {@link android.support.v4.app.Fragment} to launch
	 * @param container resource ID of the container to store the fragment */
	private void launchFragment(Fragment in, int container) {
		Log.log("VideoPlayerActivity", ": launchFragment: START");
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(container, in);
		trans.commit();
	}

	/** {@inheritDoc} */
	@Override
	public WindowType getWindowType() {
		return WindowType.FULLSCREEN;
	}

	/**
	 * Handle end call
	 * - Finish activity if it was launched to finish on call end
	 */
	@Override
	public void onPhoneCallTerminated() {
		// Exceptions are only printed, so call-end handling never crashes the player.
		try
		{
            Log.logToSinks("VideoPlayerActivity: onPhoneCallTerminated: isFinishOnCallEnd=", finishOnCallEnd);
			// Nothing is posted once the activity is already finishing. The finish is posted to
			// the UI handler rather than called in place.
			if (finishOnCallEnd && !isFinishing())
			{
				uiHandler.post(new VideoPlayerFinishTask(this));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
