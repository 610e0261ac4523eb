/*
 * Row views cached by OptionArrayAdapter: the option's icon and its label.
 */
package com.meldevo.beam.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class OptionViewHolder {
    public ImageView icon;
    public TextView label;
}
