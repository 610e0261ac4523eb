/*
 * Row cache that holds the label TextView, so recycled list rows skip the findViewById lookup.
 */
package com.meldevo.beam;

import android.widget.TextView;

class OptionViewHolder {
    TextView label;
}
