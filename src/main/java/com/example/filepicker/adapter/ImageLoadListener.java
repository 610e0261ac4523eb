package com.example.filepicker.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Glide request listener that marks items whose image failed to load.
 */
class ImageLoadListener implements com.bumptech.glide.f.d<Drawable> {
    final int position;
    final FileAdapter adapter;

    ImageLoadListener(FileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean a(@Nullable GlideException e, Object model, com.bumptech.glide.f.a.h<Drawable> target, boolean isFirstResource) {
        // This uses the position captured when the view was bound. If the list changed since then,
        // a different item may be flagged, or the call may throw.
        adapter.markLoadFailed(adapter.items.get(position));
        return false;
    }

    /**
     * Success needs no action, and returning false lets Glide set the resource as usual.
     */
    @Override
    public boolean a(Drawable resource, Object model, com.bumptech.glide.f.a.h<Drawable> target,
            com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
        return false;
    }
}
