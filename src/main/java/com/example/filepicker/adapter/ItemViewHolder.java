/*
 * Holds the icon, name and count views of one FilePickerAdapter row. They are looked up once at
 * creation, so onBindViewHolder can fill them for whatever position the holder is reused at.
 */
package com.example.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.technologyservices.cme.R;

class ItemViewHolder extends RecyclerView.ViewHolder{
    ImageView icon;
    TextView nameView;
    TextView countView;
    final FilePickerAdapter adapter;


    public ItemViewHolder(FilePickerAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        icon = view.findViewById(R.id.thumbnail_command);
        nameView = view.findViewById(R.id.name_text);
        countView = view.findViewById(R.id.count_text);
    }

}
