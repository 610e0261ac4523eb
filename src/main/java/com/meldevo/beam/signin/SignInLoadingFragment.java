/*
 * Loading page of sign-in that shows a dotted circular progress bar. stopAnimation plays the
 * pop-out animation on the bar over a given number of milliseconds. The bar is bound in
 * onCreateView, and the lifecycle overrides only log.
 */
package com.meldevo.beam.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldevo.beam.views.CircularDottedProgressBar;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class SignInLoadingFragment extends SignInFragment {

    CircularDottedProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_loading, container, false);
        Log.log("SignInLoadingFragment", ": onCreateView");
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        Log.log("SignInLoadingFragment", ": init");
        progressBar = (CircularDottedProgressBar)view.findViewById(R.id.progress_bar);
        Log.log("SignInLoadingFragment", ": init loadingAnimation created");
    }

    /**
     * The fill settings keep the bar in the animation's end state after it finishes instead of
     * reverting; the duration overrides the one in the resource, so passing 300 runs it for 300
     * ms.
     */
    public void stopAnimation(int disappearingDurationMs) {
        Log.log("SignInLoadingFragment", ": stopAnimation");
        // Returns when the fragment is detached, because loading the animation needs the activity
        // as a context.
        if (getActivity() == null) {
            return;
        }
        final  Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_out);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(disappearingDurationMs);
        // progressBar is still null if onCreateView has not run.
        if (progressBar != null) {
            progressBar.startAnimation(animation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.log("SignInLoadingFragment", ": onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.log("SignInLoadingFragment", ": onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.log("SignInLoadingFragment", ": onDestroy");
    }
}
