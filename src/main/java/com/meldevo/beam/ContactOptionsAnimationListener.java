/*
 * Runs when the options menu's slide-out animation ends. It first performs the queued action,
 * except delete, which already ran before the hide. It then pops the back stack and removes the
 * fragment.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

class ContactOptionsAnimationListener implements Animation.AnimationListener
{
	final ContactMoreOptionsFragment fragment;

	ContactOptionsAnimationListener(ContactMoreOptionsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onAnimationEnd(Animation animation)
	{
		if (this.fragment.pendingAction != ContactAction.deleteContact)
		{
			this.fragment.performPendingAction();
		}
		// getActivity is null once the fragment is detached, and the back-stack pop and removal
		// are skipped in that case.
		if (this.fragment.getActivity() != null)
		{
			this.fragment.getActivity().getSupportFragmentManager()
				.popBackStack();
			this.fragment.getActivity().getSupportFragmentManager()
				.beginTransaction().remove(this.fragment).commit();
		}
	}

	public void onAnimationRepeat(Animation animation)
	{
	}

	public void onAnimationStart(Animation animation)
	{
	}
}
