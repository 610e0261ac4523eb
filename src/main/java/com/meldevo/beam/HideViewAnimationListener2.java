/*
 * When the hide animation ends, sets the fragment's sync banner to GONE, skipping the call if it
 * already is; start and repeat events are ignored.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener2 implements	Animation.AnimationListener
{
	final ChatHistoryScreen	fragment;

	HideViewAnimationListener2(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animation anim)
	{
	    if (this.fragment.syncBanner.getVisibility() != View.GONE)
	    	this.fragment.syncBanner.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation anim) {}

	@Override
	public void onAnimationStart(Animation anim) {}
}
