/*
 * Clears the search, reloads the picker's contacts in the background, rebuilds the adapter and
 * then scrolls to the side-index entry that was tapped. onPreExecute empties the search box and
 * filterText and swaps the list for the progress bar. loadContent runs off the UI thread, and
 * applyResults rebuilds the side index and adapter on the UI thread. It then posts
 * ScrollToPositionRunnable so that the scroll works on the rebuilt list.
 */
package com.meldevo.beam;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class ScrollToPositionTask extends AsyncTask<Void, Void, Void>
{
	final ContactPickerFragment fragment;
	/**
	 * The id of the tapped index view, which is handed on to scrollToPosition.
	 */
	final int viewId;

	public ScrollToPositionTask(
			ContactPickerFragment fragment,
			int viewId) {
		this.fragment = fragment;
		this.viewId = viewId;
	}

	protected void onPreExecute() {
		Log.log("ContactPickerFragment",
				", ScrollToPositionAsyncTask: onPreExecute");

		// Clearing the text first means the reload and the scroll both work on the unfiltered
		// list.
		this.fragment.searchBox.setText("");
		this.fragment.filterText = "";

		this.fragment.getListView().setVisibility(View.INVISIBLE);
		this.fragment.progressBar.setVisibility(View.VISIBLE);
	}

	protected Void doInBackground(Void... params) {
		return loadInBackground(params);
	}

	protected Void loadInBackground(Void... params) {
		// There is no try here, unlike LoadContentTask2, so an exception from loadContent
		// propagates out of doInBackground.
		this.fragment.loadContent();

		return null;
	}

	protected void applyResults(Void result) {
		TraceLog.begin("ContactPickerFragment",
				"ScrollToPositionAsyncTask: onPostExecute");

		super.onPostExecute(result);

		this.fragment.updateSideIndex();

		// When builder.forceTitle is 4, the empty view is given a group-chat message.
		if (this.fragment.builder.forceTitle == 4) {
			((TextView) this.fragment.getListView().getEmptyView())
					.setText("No group chat found!");
		}

		this.fragment.progressBar.setVisibility(View.INVISIBLE);

		// With null entries, only the empty view is shown. No adapter is set and the list stays
		// invisible.
		if (this.fragment.entries == null) {
			this.fragment.getListView().getEmptyView()
					.setVisibility(View.VISIBLE);
		} else {
			boolean duplicatesRemoved;

			// When builder.filter is 8, duplicate numbers are kept. Any other value strips them,
			// and the adapter is told which of the two happened.
			if (this.fragment.builder.filter != 8) {
				this.fragment.entries = this.fragment
						.removeDuplicateNumbers(this.fragment.entries);
				duplicatesRemoved = true;
			} else {
				duplicatesRemoved = false;
			}

			// The row layout includes presence only when presence is enabled in the app
			// configuration.
			int rowLayout = BeamApp.getOblafenConfig().presenceEnabled
					? R.layout.contact_picker_row_with_presence
					: R.layout.contact_picker_row;

			Log.log(
					"ContactPickerFragment",
					", ScrollToPositionAsyncTask: contactPickerBuilder.typePicker=",
					Integer.valueOf(this.fragment.builder.typePicker));

			// The adapter is built over the fragment's entries, section titles, sectioned entries
			// and avatar cache. Its last argument is true only when typePicker is 3.
			this.fragment.contactAdapter = new ContactPickerRowAdapter(
					this.fragment.getActivity(), rowLayout,
					this.fragment.entries, this.fragment.sectionTitles,
					this.fragment.sectionedEntries, this.fragment.avatarCache,
					duplicatesRemoved,
					this.fragment.builder.typePicker == 3);

			this.fragment.contactAdapter
					.setPickerBuilder(this.fragment.builder);
			this.fragment.contactAdapter.setInChatMaps(this.fragment.preselectedUris,
					this.fragment.selectedEntries);
			this.fragment.contactAdapter.setSelectionMode(this.fragment.capsEnabled,
					this.fragment.serviceCapsMask, false);

			if (this.fragment.builder.showMyself) {
				this.fragment.contactAdapter.setMySelfEntry(this.fragment.myselfEntry);
			}

			this.fragment.setListAdapter(this.fragment.contactAdapter);
			this.fragment.getListView().setVisibility(View.VISIBLE);
		}
		// The search box is made visible whether or not entries were loaded.
		this.fragment.searchBox.setVisibility(View.VISIBLE);

		// The scroll is posted instead of called directly, so it runs after the new adapter is in
		// place.
		this.fragment.listView.post(new ScrollToPositionRunnable(this));

		TraceLog.end("ContactPickerFragment",
				"ScrollToPositionAsyncTask: onPostExecute");
	}

	protected void onPostExecute(Void result) {
		applyResults(result);
	}
}
