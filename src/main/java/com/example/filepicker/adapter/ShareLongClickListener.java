/*
 * Long-press handler for audio rows. When config.showCamera is set, it vibrates, takes the gesture
 * from the parent list and asks selectionTracker.showAudio to preview the item's path, name and
 * formatted size. It shares the adapter's half-second showFolders lock with the other long-press
 * listeners, and ResetShareLockRunnable clears it.
 */
package com.example.filepicker.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.filepicker.utils.FileTypeUtils;

import java.io.IOException;

class ShareLongClickListener implements View.OnLongClickListener {
    final RecyclerView.ViewHolder holder;
    final FileAdapter adapter;

    ShareLongClickListener(FileAdapter adapter, RecyclerView.ViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        // Without a valid position the press is consumed and allItems is never indexed.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return true;
        }
            if (adapter.config.showCamera) {
                try {

                    if (adapter.showFolders) {
                        return false;
                    } else {
                        // ignore further long presses for half a second
                        adapter.showFolders = true;
                        view.postDelayed(new ResetShareLockRunnable(this), 500);
                        ((Vibrator)adapter.context.getSystemService(Context.VIBRATOR_SERVICE))
                                .vibrate(20);
                    }
                    view.getParent().
                            requestDisallowInterceptTouchEvent(true);

                    // showAudio can throw IOException; the exception is printed, and the method
                    // still returns true, so the press counts as handled.
                    adapter.selectionTracker.showAudio(view.getContext(), adapter.config,
                            adapter.allItems.get(holder.getAdapterPosition()).getPath(),
                            adapter.allItems.get(holder.getAdapterPosition()).getName(),
                            FileTypeUtils.formatFileSize(String.valueOf(adapter.allItems.get(holder.getAdapterPosition()).getSize())), view);
                }catch (IOException e){e.printStackTrace();}

            }
            return true;
        }

    }
