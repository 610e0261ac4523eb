/*
 * Passes a click on a capability row to UserInfoFragment.onActionSelected, with the holder and
 * confirm flag given at construction. CapabilityRowUpdater attaches this when it shows a row.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.Log;

class CapabilityClickListener implements View.OnClickListener
{
	private final UserInfoFragment fragment;
	private final CapabilityHolder holder;
	private final boolean          confirm;

	public CapabilityClickListener( final UserInfoFragment fragment, final CapabilityHolder capabilityHolder, final boolean confirm )
	{
		Log.log( "UserInfoFragment", " ActionListener: capabilityHolder=", capabilityHolder );
		holder        = capabilityHolder;
		this.fragment = fragment;
		this.confirm  = confirm;
	}

	@Override
	public void onClick( View v )
	{
		Log.logToSinks( "UserInfoFragment", ": onClick: action=", holder.target );
		fragment.onActionSelected( holder, confirm );
	}
}
