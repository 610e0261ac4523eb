/*
 * Looks up a file row's icon and label once, so FileListAdapter can reuse them from the row's tag.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.technologyservices.cme.R;

//List row holder
class RowViewHolder {

    public ImageView icon;
    public TextView label;

    public RowViewHolder(View view) {
        icon = (ImageView) view.findViewById(R.id.icon);
        label = (TextView) view.findViewById(R.id.contact_row_name);
    }
}
