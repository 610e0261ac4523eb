/*
 * Click handler for the load-more placeholder row: it removes that entry from the adapter, then
 * calls the fragment's runInBackground with true.
 */
package com.meldevo.beam.views;

import android.view.View;

import com.meldevo.beam.CallLogHistoryEntry;

class RecentCallAdapter$2 implements View.OnClickListener {
	final RecentCallAdapter adapter;
	final CallLogHistoryEntry entry;
	
	RecentCallAdapter$2(RecentCallAdapter this$0, CallLogHistoryEntry entry){
		this.adapter = this$0;
		this.entry = entry;
	}
	
	@Override
	public void onClick(View v) {
		// The Context-only adapter constructor leaves fragment null, so in that mode clicks do
		// nothing.
		if (adapter.fragment != null) {
				adapter.remove(entry);
				adapter.fragment.runInBackground(true);
		}
	}
}
