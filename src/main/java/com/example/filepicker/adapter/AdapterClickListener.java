/*
 * Forwards a tap on a FilePickerAdapter row to the adapter's listener, passing the holder's
 * position read at click time, which can be RecyclerView.NO_POSITION during a layout change.
 */
package com.example.filepicker.adapter;

import android.view.View;

class AdapterClickListener implements View.OnClickListener {
    final ItemViewHolder holder;
    final FilePickerAdapter adapter;

    AdapterClickListener(FilePickerAdapter adapter, ItemViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onItemClick(view, holder.getAdapterPosition());
    }
}
