/*
 * Runs on the UI thread to push the latest lookup matches into the drop-down adapter and the
 * keypad's result area. Every match goes into the adapter, while the visible text lists each
 * distinct name once, separated by commas. The counter shows the full match count, duplicates
 * included.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Map;

class LookupResultUpdater implements Runnable {
	final PhoneLookupHelper	owner;

	LookupResultUpdater(PhoneLookupHelper owner) {

		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.adapter.clear();

		final StringBuilder nameBuffer = new StringBuilder();
		// Null matches, which lookup sets when the dial string is empty, count as zero and lead to
		// the hidden state below.
		final int size = (this.owner.matches == null) ? 0
				: this.owner.matches.size();

		final Map<String, String> linkMap = new HashMap<String,String>();

		Log.log(KeypadFragment.TAG,
				" LookUpPhoneNumberTask: setLookUpName: count=", size);
		for (int i = 0; i < size; ++i) {
			// Skip duplicate names.
			if (!linkMap
					.containsKey(this.owner.matches.get(i).name)) {
				if (nameBuffer.length() > 0) {
					nameBuffer.append(", ");
				}
				nameBuffer.append(this.owner.matches.get(i).name);
				linkMap.put(
						this.owner.matches.get(i).name,
						this.owner.matches.get(i).name);
			}
			this.owner.adapter
					.add(this.owner.matches.get(i));
		}
		this.owner.adapter.notifyDataSetChanged();

		final String resultName = nameBuffer.toString();

		// Example: matches named Ann, Bob and Ann give the text "Ann, Bob" but a counter of 3.
		// With no matches, the area is hidden, its click handler is removed and the drop-down is
		// closed.
		if ((resultName == null) || (resultName.length() == 0)) {
			this.owner.owner.lookupContactText
					.setVisibility(View.INVISIBLE);
			this.owner.owner.lookupCounterArea
					.setVisibility(View.INVISIBLE);
			this.owner.owner.lookupCounterArea
					.setOnClickListener(null);
			this.owner.hideDropDown();
		} else {
			this.owner.owner.lookupContactText
					.setVisibility(View.VISIBLE);
			this.owner.owner.lookupContactText
					.setText(resultName);
			this.owner.owner.lookupCounterArea
					.setVisibility(View.VISIBLE);
			this.owner.owner.lookupCounter
					.setText(String.valueOf(size));
			this.owner.owner.lookupCounterArea
					.setOnClickListener(new DropDownClickListener(this));
		}

	}

}
