/*
 * Opens the activity's picture preview for the bound item only when its type is 11. It passes the
 * application context, path, name, date and description; other types ignore the click.
 */
package com.meldevo.beam;

import android.view.View;

class SelectedItemClickListener implements View.OnClickListener{
	 final SelectedFilesAdapter adapter;
	 final BeamFile item;

	SelectedItemClickListener(SelectedFilesAdapter adapter, BeamFile item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		if(item.getType() == 11){

			adapter.activity.showPicturePreview(adapter.context.getApplicationContext()
					, item.path, item.getName(), item.getDate(), item.getDescription());
		}
	}

}
