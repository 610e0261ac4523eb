/*
 * Message dialog callback that does nothing on either the positive or the negative button.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.BeamDialog;

class EmptyMessageCallback implements BeamDialog.MessageCallBack
{
	final ContactPickerFragment fragment;
	EmptyMessageCallback(ContactPickerFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onNegative()
	{
	}

	public void onPositive()
	{
	}
}
