package com.stickyheaders.core;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows are grouped under headers: rows with the same header id, next to each
 * other, share one header, drawn by StickyHeaderDecoration.
 */
public interface StickyHeaderAdapter {

    /**
     * The header id of the row at position; a negative id means the row has no header.
     */
    long getHeaderId(int position);

    RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent);

    void bindHeaderText(RecyclerView.ViewHolder holder, int position);
}
