/*
 * Holds the title text view of a sticky section header, created and bound by
 * SearchResultsAdapter's header methods.
 */
package com.meldevo.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.technologyservices.cme.R;

class HeaderViewHolder extends RecyclerView.ViewHolder {

    TextView title;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.title);
    }
}
