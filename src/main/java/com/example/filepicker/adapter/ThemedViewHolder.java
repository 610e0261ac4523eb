/*
 * Caches the views of a FileAdapter row and styles them once for the theme when the holder is
 * created. The thumbnail is tinted with config.spanCount as its color. Under BLACK the container
 * gets the round button background and the title colorThird; under WHITE it gets the white round
 * background and colorFirst.
 */
package com.example.filepicker.adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.filepicker.ColorIds;
import com.technologyservices.cme.R;
import com.example.filepicker.Theme;

class ThemedViewHolder extends  RecyclerView.ViewHolder{
    TextView titleView;
    TextView subtitleView;
    TextView dateView;
    ImageView thumbnail;
    RelativeLayout container;
    TextView extraView;
    final FileAdapter adapter;


    public ThemedViewHolder(FileAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        dateView = view.findViewById(R.id.date);
        thumbnail = view.findViewById(R.id.thumbnail);
        container = view.findViewById(R.id.icon_container);
        extraView = view.findViewById(R.id.extra_info);

        // SRC_ATOP paints the tint only over the thumbnail's own pixels and leaves its transparent
        // areas clear.
        thumbnail.setColorFilter(adapter.config.spanCount, PorterDuff.Mode.SRC_ATOP);

        if (adapter.config.theme == Theme.BLACK) {
            container.setBackgroundColor(adapter.context.getResources().getColor(ColorIds.colorFirst));
            titleView.setTextColor(adapter.context.getResources().getColor(ColorIds.colorThird));
            container.setBackground(adapter.context.getResources().getDrawable(R.drawable.background_round_button));

        } else if (adapter.config.theme == Theme.WHITE) {
            container.setBackground(adapter.context.getResources().getDrawable(R.drawable.background_round_button_white));
            titleView.setTextColor(adapter.context.getResources().getColor(ColorIds.colorFirst));
        }

    }

}
