/*
 * Side-index button handler. With an empty search box it scrolls straight to the entry for the
 * tapped view id. Otherwise it first runs ScrollToPositionTask, which clears the search and
 * reloads before scrolling.
 */
package com.meldevo.beam;

import android.text.TextUtils;
import android.view.View;

class SearchButtonClickListener implements View.OnClickListener
{
	final ContactPickerFragment fragment;

	SearchButtonClickListener(ContactPickerFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		if (TextUtils.isEmpty(this.fragment.searchBox
				.getText())) {
			this.fragment.scrollToPosition(
					v.getId());
		} else {
			new ScrollToPositionTask(this.fragment,
					v.getId()).execute(new Void[0]);
		}
	}
}
