package com.meldevo.beam;

import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.meldevo.ContactEntry;
import com.meldevo.utils.RunnableTask;

import java.util.ArrayList;

/**
 * Refills the existing adapter from fragment.entries while keeping the list's scroll position.
 */
class RefreshListRunnable extends RunnableTask 
{
	final ContactPickerFragment fragment;
	RefreshListRunnable(ContactPickerFragment fragment)
	{
		this.fragment = fragment;
	}

	public void doRun() 
	{

		ListView listView = this.fragment.getListView();
		// Saved before the adapter is cleared and reset; restoring it afterwards stops the list
		// jumping back to the top.
		Parcelable state = listView.onSaveInstanceState();
		
		// Once populateList has bound it, the adapter's list is fragment.entries itself: the entries
		// move to a copy first, or clear() would empty them and a search would then find no one.
		this.fragment.entries = new ArrayList<ContactEntry>(this.fragment.entries);
		this.fragment.contactAdapter.clear();

		// A null entries throws here.
		for (ContactEntry entry : this.fragment.entries) {
			this.fragment.contactAdapter.add(entry);
		}

		// Selection state and picker settings are applied again each time, after the rows are
		// rebuilt.
		this.fragment.contactAdapter
				.setPickerBuilder(this.fragment.builder);
		this.fragment.contactAdapter.setInChatMaps(this.fragment.preselectedUris,
				this.fragment.selectedEntries);
		this.fragment.contactAdapter.setSelectionMode(this.fragment.capsEnabled,
				this.fragment.serviceCapsMask, false);

		if (this.fragment.builder.showMyself) {
			this.fragment.contactAdapter.setMySelfEntry(this.fragment.myselfEntry);
		}

		// Setting the adapter resets the scroll, so the state is restored after this.
		this.fragment.setListAdapter(this.fragment.contactAdapter);

		listView.onRestoreInstanceState(state);

		this.fragment.getListView().setVisibility(View.VISIBLE);

	}
}
