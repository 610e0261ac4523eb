/*
 * Opens SignInServiceActivity with the arguments false and true, but only when the fragment's root
 * view exists.
 */
package com.meldevo.beam;

import android.view.View;

class SignInClickListener implements View.OnClickListener
{
	final ChatHistoryScreen fragment;

	SignInClickListener(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		if (this.fragment.rootView != null)
		{
			SignInServiceActivity.start(this.fragment.getActivity(), false, true);
		}
	}
}
