/*
 * Forwards a tap on a history row action to ActivityTracker.handleContactAction, passing the
 * stored number, label and extra, while the display name and uid are read from the Contact at
 * click time, not when the listener is built.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

class ActionClickListener implements View.OnClickListener
{
	final HistoryRowAdapter2	fragment;
	final Contact				controller;
	final String				number;
	final String				label;
	final String				extra;

	ActionClickListener(HistoryRowAdapter2 fragment,
			Contact controller,
			String number,
			String label,
			String extra)
	{
		this.fragment = fragment;
		this.controller = controller;
		this.number = number;
		this.label = label;
		this.extra = extra;
	}

	@Override
	public void onClick(View view)
	{
		// The activity is looked up through the adapter's fragment on every click, and the final
		// false plus the null third argument are passed unchanged.
		ActivityTracker.handleContactAction(this.fragment.fragment.getActivity(),
								this.controller,
								null,
								this.controller.displayName,
								this.number,
								this.controller.getUid(),
								this.label,
								this.extra,
								false);
	}
}
