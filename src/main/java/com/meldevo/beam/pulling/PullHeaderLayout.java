/*
 * Shows the pull-to-refresh header or footer: a label and an arrow image inflated from a layout
 * into this frame. PullToRefreshBase drives it through a pull cycle: onPulling while below the
 * release threshold, onReleaseToRefresh once past it, onRefreshing when the refresh starts, onHide
 * when it resets, and reset when the scroll returns to zero. Each step swaps the label and, where
 * the arrow is shown, flips it with a short rotation. onReleaseToRefresh, onRefreshing and onHide
 * also notify the PullHeaderListener if one is set.
 */
package com.meldevo.beam.pulling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class PullHeaderLayout extends FrameLayout {
	
    private PullHeaderListener listener;
    
    private final ProgressBar progressBar = null;
    private final TextView textView;
    private final ImageView imageView;
    private final Animation flipAnimation;
    private final Animation reverseFlipAnimation;
    
    final boolean arrowVisible;
    final boolean textVisible;

    private String refreshingLabel;
    private String pullLabel;
    private String releaseLabel;

    public PullHeaderLayout(Context context, final int mode, String releaseLabel, String pullLabel, String refreshingLabel ) {
        super(context);
        
        	LayoutInflater inflater = LayoutInflater.from(context);
	        // Inflating with this as root attaches the views to this frame and returns it, so the
	        // lookups below search this layout.
	        final ViewGroup layoutContainer = (ViewGroup) inflater.inflate(R.layout.contact_card_discover_area, this);
	        textView = (TextView) layoutContainer.findViewById(R.id.discovery_text);
	        imageView = (ImageView) layoutContainer.findViewById(R.id.discovery_image);
	        arrowVisible = ActivityTracker.getBooleanResource(context, R.bool.pull_refresh_view_arrow_visible);
	        textVisible = ActivityTracker.getBooleanResource(context, R.bool.pull_refresh_view_text_visible);
	        
	        // INVISIBLE rather than GONE keeps the hidden arrow and text taking up space, so the
	        // header keeps the same height.
	        if (arrowVisible) {
	        	imageView.setVisibility(View.VISIBLE);
	        } else {
	        	imageView.setVisibility(View.INVISIBLE);
	        }
	        
	        if (textVisible) {
	        	textView.setVisibility(View.VISIBLE);
	        } else {
	        	textView.setVisibility(View.INVISIBLE);
	        }
	        
	        final Interpolator linearInterpolator = new LinearInterpolator();
			// Turns the arrow half a turn about its center over 150 ms; fill-after holds the end
			// angle until clearAnimation, and reverseFlipAnimation turns it back from -180 to 0.
			flipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			flipAnimation.setInterpolator(linearInterpolator);
			flipAnimation.setDuration(150);
			flipAnimation.setFillAfter(true);
			
			reverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			reverseFlipAnimation.setInterpolator(linearInterpolator);
			reverseFlipAnimation.setDuration(150);
			reverseFlipAnimation.setFillAfter(true);
	        
	        this.releaseLabel = releaseLabel;
	        this.pullLabel = pullLabel;
	        this.refreshingLabel = refreshingLabel;
        }
    
    public void setListener(PullHeaderListener listener) {
    	this.listener = listener;
    }

    /**
     * Called when the scroll returns to zero: clearing the animation drops any held rotation so
     * the arrow is back at rest, and the label returns to the pull text.
     */
    public void reset() {
       imageView.clearAnimation();
       textView.setText(pullLabel);
    }

    public void onHide(boolean useAnimation) {
        // Arrow visibility here comes from the hide_settings_feedback resource, not from
        // arrowVisible.
        if (ActivityTracker.getBooleanResource(getContext() , R.bool.hide_settings_feedback)) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

		if (listener != null) {
			listener.onReset();
		}

    }

    public void onReleaseToRefresh(boolean isUseAnimation) {
    	Log.logToSinks("LoadingLayout: releaseToRefresh: isUseAnimation=", isUseAnimation);
        if (arrowVisible) {
        	imageView.setVisibility(View.VISIBLE);
        	imageView.clearAnimation();
        	if (isUseAnimation) {
        		imageView.startAnimation(flipAnimation);
        	}
        } else {
        	imageView.setVisibility(View.INVISIBLE);
        }
        
        
        
        if (textVisible) {
        	textView.setVisibility(View.VISIBLE);
        }
        else {
        	textView.setVisibility(View.INVISIBLE);
        }

        // The release label is set whether or not the text is visible.
        textView.setText(releaseLabel);

        if (listener != null) {
            listener.onReleaseToRefresh();
        }
    }

    public void onRefreshing() {
        textView.setText(refreshingLabel);

        if (listener != null) {
            listener.onRefreshing();
        }
    }
    

	/**
	 * The pull label is set even if the text is hidden; the arrow is only animated back when
	 * arrows are enabled and isEnableRotation is true.
	 */
	public void onPulling(boolean isEnableRotation) {
		Log.logToSinks("LoadingLayout: pullToRefresh: isEnableRotation=", isEnableRotation);
		textView.setText(pullLabel);
		
		if (arrowVisible) {
			imageView.clearAnimation();
			if (isEnableRotation) {
				imageView.startAnimation(reverseFlipAnimation);
			}
		}
	}
}
