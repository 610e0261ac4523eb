/*
 * A Glide request listener for image grid cells: when a load fails, it flags the item at the
 * bind-time position as failed, so later clicks on it show a toast. Returning false from both
 * callbacks lets Glide go on to set the error or loaded drawable itself.
 */
package com.example.filepicker.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener<Drawable> {
    final int position;
    final FileAdapter adapter;

    ImageLoadListener(FileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        adapter.markLoadFailed(adapter.items.get(position));
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
            DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
