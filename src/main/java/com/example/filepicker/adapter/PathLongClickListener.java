/*
 * Long-press handler for document rows. When config.showCamera is set, it vibrates briefly, takes
 * the touch stream from the parent and asks the adapter's selectionTracker to show the item's
 * path, name, size, and added and modified dates. The adapter's showFolders flag acts as a shared
 * half-second lock: this handler sets it and ResetPathLockRunnable clears it.
 */
package com.example.filepicker.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.filepicker.utils.FileTypeUtils;

class PathLongClickListener implements View.OnLongClickListener {
    final RecyclerView.ViewHolder holder;
    final FileAdapter adapter;

    PathLongClickListener(FileAdapter adapter, RecyclerView.ViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        // A holder whose item is being removed or not yet laid out has no position; returning true
        // consumes the press without indexing allItems.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return true;
        }
        if (adapter.config.showCamera) {
            if (adapter.showFolders) {
                return false;
            } else {
                // ignore further long presses for half a second
                adapter.showFolders = true;
                view.postDelayed(new ResetPathLockRunnable(this), 500);
                ((Vibrator)adapter.context
                        .getSystemService(Context.VIBRATOR_SERVICE))
                        .vibrate(20);
            }
            // Stops the parent list from intercepting the ongoing gesture, so a scroll cannot
            // cancel the preview while the finger stays down.
            view.getParent().
                    requestDisallowInterceptTouchEvent(true);
            adapter.selectionTracker.showDocument(view.getContext(), adapter.config,
                    "Path: "+adapter.allItems.get(holder.getAdapterPosition()).getPath(),
                    adapter.allItems.get(holder.getAdapterPosition()).getName(),
                    FileTypeUtils.formatFileSize(String.valueOf(adapter.allItems.get(holder.getAdapterPosition()).getSize())),
                    adapter.formatDate(adapter.allItems.get(holder.getAdapterPosition()).getDateAdded()).toUpperCase(),
                    adapter.formatDate(adapter.allItems.get(holder.getAdapterPosition()).getDateModified()).toUpperCase(),view);
        }
        return true;
    }
}
