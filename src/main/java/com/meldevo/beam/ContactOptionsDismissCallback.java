/*
 * Callback passed to the contact card's delete flow. Whatever the outcome, success, failure or
 * cancel, it slides the options menu away.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ContactActionCallback;

class ContactOptionsDismissCallback implements ContactActionCallback
{
	final 	ContactMoreOptionsFragment fragment;
	ContactOptionsDismissCallback(ContactMoreOptionsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onSuccess()
	{
		this.fragment.hideWithAnimation();
	}

	public void onFailure()
	{
		this.fragment.hideWithAnimation();
	}

	public void onCancel()
	{
		this.fragment.hideWithAnimation();
	}
}
