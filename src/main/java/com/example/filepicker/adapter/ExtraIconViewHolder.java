/*
 * Caches the thumbnail, secondary icon, title text and badge icon of a FileAdapter row, so binding
 * code can set them without looking them up again.
 */
package com.example.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.technologyservices.cme.R;

class ExtraIconViewHolder extends RecyclerView.ViewHolder{
    /**
     * Kept so code holding only this holder can reach its FileAdapter.
     */
    final FileAdapter adapter;
    ImageView thumbnail;
    ImageView secondaryIcon;
    TextView titleView;
    ImageView badgeIcon;

    public ExtraIconViewHolder(FileAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        thumbnail = view.findViewById(R.id.thumbnail_command);
        secondaryIcon = view.findViewById(R.id.secondary_icon);
        titleView = view.findViewById(R.id.extra_info);
        badgeIcon = view.findViewById(R.id.badge_icon);
    }

}
