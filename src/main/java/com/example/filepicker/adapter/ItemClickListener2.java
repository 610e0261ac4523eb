/*
 * Reports a tap on a FileAdapter row to the adapter's itemListener, passing the holder's position
 * at click time; its body matches FolderClickListener.
 */
package com.example.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemClickListener2 implements View.OnClickListener {
    final RecyclerView.ViewHolder holder;
    final FileAdapter adapter;

    ItemClickListener2(FileAdapter adapter, RecyclerView.ViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.itemListener.onItemClick(view, holder.getAdapterPosition());
    }
}
