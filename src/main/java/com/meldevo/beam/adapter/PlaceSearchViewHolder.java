/*
 * Caches the two text views of one address row, made by PlaceSearchAdapter.getView.
 */
package com.meldevo.beam.adapter;

import android.widget.TextView;

class PlaceSearchViewHolder {
    final PlaceSearchAdapter owner;
    TextView firstLine;
    TextView secondLine;

    PlaceSearchViewHolder(PlaceSearchAdapter owner) {
        this.owner = owner;
    }
}
