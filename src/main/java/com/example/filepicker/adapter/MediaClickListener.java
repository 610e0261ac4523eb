/*
 * Handles clicks on image grid cells by reading the holder's current adapter position. It forwards
 * the click to the adapter's item listener for items that loaded, and shows the unsupported-file
 * toast for items whose image load failed.
 */
package com.example.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.example.filepicker.StringResIds;

class MediaClickListener implements View.OnClickListener {
    final RecyclerView.ViewHolder holder;
    final FileAdapter adapter;

    MediaClickListener(FileAdapter adapter, RecyclerView.ViewHolder holder) {


        this.adapter = adapter;
        this.holder = holder;


    }

    @Override
    public void onClick(View v) {

        // NO_POSITION occurs while the holder is being removed or the data has changed but not yet
        // been laid out; such clicks are ignored.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)

            return;


        if (!adapter.items.get(holder.getAdapterPosition()).isFailed())

            adapter.itemListener.onItemClick(v, holder.getAdapterPosition());

        else

            Toast.makeText(adapter.context,
                    adapter.context.getResources().getString(StringResIds.unsupportedMessage),
                    Toast.LENGTH_SHORT).show();
    }
}
