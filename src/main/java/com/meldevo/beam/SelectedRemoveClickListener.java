/*
 * Remove-button handler that reads the bound position from the adapter's items at click time. It
 * asks the activity to unselect that file, passing the clicked view cast to ImageView.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;

class SelectedRemoveClickListener implements View.OnClickListener{
	 final SelectedFilesAdapter mAdapter;
	 final int mPosition;

	SelectedRemoveClickListener(SelectedFilesAdapter adapter, int position) {
		this.mAdapter = adapter;
		this.mPosition = position;
	}

	@Override
	public void onClick(View view) {
		mAdapter.activity.toggleUnselectItem((ImageView)view, mAdapter.items.get(mPosition));
	}

}
