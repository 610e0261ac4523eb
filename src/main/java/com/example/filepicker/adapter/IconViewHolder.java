/*
 * Caches the thumbnail, secondary icon and title views of a FileAdapter row and keeps a reference
 * back to the adapter. It matches ExtraIconViewHolder, minus the badge icon.
 */
package com.example.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.technologyservices.cme.R;

class IconViewHolder extends RecyclerView.ViewHolder{
    final FileAdapter adapter;
    ImageView thumbnail;
    ImageView secondaryIcon;
    TextView titleView;


    public IconViewHolder(FileAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        thumbnail = view.findViewById(R.id.thumbnail_command);
        secondaryIcon = view.findViewById(R.id.secondary_icon);
        titleView = view.findViewById(R.id.extra_info);

    }

}
