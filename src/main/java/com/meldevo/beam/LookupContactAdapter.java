/*
 * Draws each matched contact in the lookup drop-down as a row. The name and the number are each
 * prefixed with UiCommons.getLtrMark, and the row has a call button that selects that contact and
 * places a call to it.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldevo.beam.views.ChatTextView;
import com.meldevo.portal.controllers.ContactDetails;
import com.technologyservices.cme.R;

// Array adapter for the drop down list.
class LookupContactAdapter extends ArrayAdapter<ContactDetails> {
	final PhoneLookupHelper	owner;

	LookupContactAdapter(PhoneLookupHelper owner,
			Context context, int listItemLayout, final KeypadFragment ownerFragment) {
		super(context, listItemLayout);
		this.owner = owner;
		this.ownerFragment = ownerFragment;
	}

	final KeypadFragment	ownerFragment;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// Rows are recycled: a new one is inflated only when no convertView is supplied. Inflating
		// with a null parent means the row's root gets no layout params from a parent.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lookup_contact_row, null);

		}

		final ContactDetails contact = getItem(position);

		final ChatTextView nameView = (ChatTextView) convertView
				.findViewById(R.id.name);
		nameView.setText(UiCommons.getLtrMark()
				+ contact.name);

		final TextView phoneView = (TextView) convertView
				.findViewById(R.id.phone);
		phoneView.setText(UiCommons.getLtrMark()
				+ contact.number);

		// A fresh listener is attached on every bind, so a recycled row's button always acts on
		// the contact now at this position rather than the one it showed before.
		convertView.findViewById(R.id.call_btn).setOnClickListener(
				new CallButtonClickListener(this, contact));

		return convertView;
	}
}
