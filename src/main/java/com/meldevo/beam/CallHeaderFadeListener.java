/*
 * When an animator ends, this applies the call header's final visibility and starts the given
 * alpha animation on the header. It also sets the contact name and header text to black and clears
 * the contact area background. The start, cancel and repeat callbacks do nothing.
 */
package com.meldevo.beam;

import android.animation.Animator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.meldevo.beam.views.FontTextView;
import com.technologyservices.cme.R;

/**
 * Listener for call header fade in/out
 */
class CallHeaderFadeListener implements Animator.AnimatorListener
{
	final VideoCallActivity activity;
	final View              view;
	final boolean           visible;
	final AlphaAnimation    animation;

	CallHeaderFadeListener( VideoCallActivity activity,
		View callHeaderView,
		boolean callHeaderVisible,
		AlphaAnimation fadeTransition )
	{
		this.activity         = activity;
		this.view             = callHeaderView;
		this.visible          = callHeaderVisible;
		this.animation        = fadeTransition;
	}

	@Override public void onAnimationStart( Animator animation )
	{
	}

	@Override public void onAnimationEnd( Animator animation )
	{
		// The flag is fixed at construction: true gives VISIBLE, and false gives GONE, which also
		// frees the header's layout space.
		view.setVisibility( visible ? View.VISIBLE : View.GONE );
		view.startAnimation( this.animation );
		((FontTextView)activity.findViewById( R.id.contact_name )).setTextColor( Color.BLACK );
		((TextView)activity.findViewById( R.id.dialer_call_header_text )).setTextColor( Color.BLACK );
		// Resource id 0 removes the background entirely.
		activity.contactArea.setBackgroundResource( 0 );
	}

	@Override public void onAnimationCancel( Animator animation )
	{
	}

	@Override public void onAnimationRepeat( Animator animation )
	{
	}
}
