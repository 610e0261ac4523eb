/*
 * Long-press handler for image and video rows. For an available item with config.showCamera set,
 * it takes the shared showFolders lock for half a second, vibrates, claims the gesture from the
 * parent list and asks selectionTracker for an image or video preview built from the item's path
 * and the row's thumbnail. For unavailable items it shows a short toast with the
 * Permission_Message string instead.
 */
package com.example.filepicker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.technologyservices.cme.R;

class ThumbnailLongClickListener implements View.OnLongClickListener {
    final RecyclerView.ViewHolder holder;
    final FileAdapter adapter;

    ThumbnailLongClickListener(FileAdapter adapter, RecyclerView.ViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }


    /**
     * Using the Vibrator needs the VIBRATE permission; the annotation silences the lint check for
     * it.
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean onLongClick(View view) {
        // Unlike the path and share listeners, a missing position returns false here, which leaves
        // the press unconsumed.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }
        if (!adapter.allItems.get(holder.getAdapterPosition()).isUnavailable()) {
            if (adapter.config.showCamera) {
                if (adapter.showFolders) {
                    return false;
                } else {
                    // ignore further long presses for half a second
                    adapter.showFolders = true;
                    view.postDelayed(new ResetThumbnailLockRunnable(this), 500);
                    ((Vibrator)adapter.context.getSystemService(Context.VIBRATOR_SERVICE))
                            .vibrate(20);
                }
                view.getParent().
                        requestDisallowInterceptTouchEvent(true);
                // View type 1 gets an image preview and type 3 a video preview; any other type
                // still takes the lock and vibrates but shows nothing.
                switch (holder.getItemViewType()) {
                    case 1:
                        adapter.selectionTracker
                                .showImage(view.getContext(),
                                        (ImageView)view.findViewById(R.id.thumbnail_command),
                                        adapter.allItems.get(holder.getAdapterPosition()).getPath());
                        break;
                    case 3:
                        adapter.selectionTracker
                                .showVideo(view.getContext(),
                                        (ImageView)view.findViewById(R.id.thumbnail_command),
                                        adapter.allItems.get(holder.getAdapterPosition()).getPath());
                        break;
                }
            }
        } else {
            Toast.makeText(
                    adapter.context,
                    adapter.context.getResources().getString(R.string.Permission_Message),
                    Toast.LENGTH_SHORT).show();
        }
            // Every path ends by returning false, so this listener never reports a long press as
            // consumed.
            return false;
        }
    }
