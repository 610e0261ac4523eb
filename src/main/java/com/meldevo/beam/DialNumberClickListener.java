/*
 * Starts a contact action for a number in a history row. When the stored name is non-empty, the
 * displayed name comes from the row's name view and the uid is empty. Otherwise the contact's
 * displayName is sent with a null uid. In both cases the stored name is passed as the label, and
 * any exception is printed and swallowed.
 */
package com.meldevo.beam;

import android.text.TextUtils;
import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

class DialNumberClickListener implements View.OnClickListener
{
	final HistoryRowAdapter2			adapter;
	final String						name;
	final Contact						contact;
	final HistoryRowHolder2			holder;
	final String						number;
	final String						extra;

	DialNumberClickListener(HistoryRowAdapter2 adapter,
			String name,
			Contact contact,
			HistoryRowHolder2 holder,
			String number,
			String extra)
	{
		this.adapter = adapter;
		this.name = name;
		this.contact = contact;
		this.holder = holder;
		this.number = number;
		this.extra = extra;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// Example: a name of "Work" sends the row text as the display name and "" as the uid,
			// while a null or "" name sends contact.displayName and null.
			if (!TextUtils.isEmpty(this.name))
			{
				ActivityTracker.handleContactAction(this.adapter.fragment.getActivity(),
										this.contact,
										null,
										this.holder.name.getText().toString(),
										this.number,
										"",
										this.name,
										this.extra,
										false);
			}
			else
			{
				ActivityTracker.handleContactAction(this.adapter.fragment.getActivity(),
										this.contact,
										null,
										this.contact.displayName,
										this.number,
										null,
										this.name,
										this.extra,
										false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
