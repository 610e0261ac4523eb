/*
 * Holds the views of one permission row: its title, its status text and the clickable row layout.
 * They are looked up once when PermissionAdapter creates the holder, and the creating adapter is
 * kept as well.
 */
package com.meldevo.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.technologyservices.cme.R;

class PermissionViewHolder extends RecyclerView.ViewHolder {
    protected TextView title;
    protected TextView status;
    protected RelativeLayout row;
    final PermissionAdapter adapter;

    public PermissionViewHolder(PermissionAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        title = view.findViewById(R.id.title_row_item_permission);
        status = view.findViewById(R.id.status_row_item_permission);
        row = view.findViewById(R.id.row_item_permission);
    }
}
