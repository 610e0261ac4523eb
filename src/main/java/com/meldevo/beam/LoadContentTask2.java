/*
 * Background content load for the contact picker. Before the load, the list and its empty view are
 * hidden and the progress bar is shown, and loadContent then runs off the UI thread. Afterwards
 * the list is populated only if the fragment is still attached and not stopped, and only once
 * animationPending is set. SlideAnimationEndListener sets that flag and populates the list itself
 * when the slide-in ends.
 */
package com.meldevo.beam;

import android.os.AsyncTask;
import android.view.View;

import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.utils.Log;

class LoadContentTask2 extends AsyncTask<Void, Void, Void>
{
	final ContactPickerFragment fragment;

	LoadContentTask2(ContactPickerFragment fragment) {
		this.fragment = fragment;
	}

	protected void onPreExecute() {
		Log.log("ContactPickerFragment",
				": LoadContentTask: onPreExecute ");

		super.onPreExecute();

		this.fragment.getListView().setVisibility(View.INVISIBLE);
		this.fragment.progressBar.setVisibility(View.VISIBLE);
		this.fragment.getListView().getEmptyView()
				.setVisibility(View.INVISIBLE);
	}

	protected Void doInBackground(Void... params) {
		return loadInBackground(params);
	}

	protected Void loadInBackground(Void... params) {
		try {
			this.fragment.loadContent();
		} catch (Exception e) {
			// A failed load is printed and swallowed, and onPostExecute still runs with whatever
			// content was loaded.
			e.printStackTrace();
		}

		return null;
	}

	protected void finishLoad(Void result) {
		TraceLog.begin("ContactPickerFragment",
				"LoadContentTask: onPostExecute");

		Log.log(
				"ContactPickerFragment",
				": LoadContentTask: onPostExecute: isClosing=",
				Boolean.valueOf(this.fragment.stopped));

		// A detached or stopped fragment returns early, before any views are touched, so the
		// progress bar is left as it is.
		if ((this.fragment.getActivity() == null)
				|| (this.fragment.stopped)) {
			return;
		}

		super.onPostExecute(result);

		// When the slide-in has not ended yet, population is left to SlideAnimationEndListener.
		if (this.fragment.animationPending) {
			this.fragment.populateList();
		}

		TraceLog.end("ContactPickerFragment",
				"LoadContentTask: onPostExecute");
	}

	protected void onPostExecute(Void result) {
		finishLoad(result);
	}
}
