/*
 * Reports a tap on a FileAdapter row to the adapter's itemListener, passing the holder's adapter
 * position read at click time; that position can be RecyclerView.NO_POSITION while the list is
 * changing.
 */
package com.example.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class FolderClickListener implements View.OnClickListener {
    final RecyclerView.ViewHolder holder;
    final FileAdapter adapter;


    FolderClickListener(FileAdapter adapter, RecyclerView.ViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.itemListener.onItemClick(view, holder.getAdapterPosition());
    }
}
