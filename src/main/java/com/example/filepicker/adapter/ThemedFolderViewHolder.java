/*
 * Looks up a folder row's title, subtitle, date, thumbnail, icon container and extra text views,
 * and styles them for the configured theme once, at creation. BLACK gives the container the round
 * button background and the title colorThird. WHITE uses the white round background and
 * colorFirst. Any other theme keeps the layout's own styling.
 */
package com.example.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.filepicker.ColorIds;
import com.technologyservices.cme.R;
import com.example.filepicker.Theme;

class ThemedFolderViewHolder extends  RecyclerView.ViewHolder{
    TextView titleView;
    TextView subtitleView;
    TextView dateView;
    ImageView thumbnail;
    RelativeLayout container;
    TextView extraView;
    final FileAdapter adapter;


    public ThemedFolderViewHolder(FileAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        dateView = view.findViewById(R.id.date);
        thumbnail = view.findViewById(R.id.thumbnail);
        container = view.findViewById(R.id.icon_container);
        extraView = view.findViewById(R.id.extra_info);

        // Styling happens once per created holder rather than on each bind, so recycled rows keep
        // it without extra work.
        if (adapter.config.theme == Theme.BLACK) {
            container.setBackground(adapter.context.getResources().getDrawable(R.drawable.background_round_button));
            titleView.setTextColor(adapter.context.getResources().getColor(ColorIds.colorThird));

        } else if (adapter.config.theme == Theme.WHITE) {
            container.setBackground(adapter.context.getResources().getDrawable(R.drawable.background_round_button_white));
            titleView.setTextColor(adapter.context.getResources().getColor(ColorIds.colorFirst));
        }
    }
}
