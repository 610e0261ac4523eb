package com.delegates.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Draws one kind of row of a RecyclerView whose items are of mixed kinds. The
 * AdapterDelegatesManager asks each delegate whether the item at a position is its kind.
 *
 * @param <T> the type of the adapter's data set
 */
public interface AdapterDelegate<T> {

    /**
     * Whether the item at position is of the kind this delegate draws.
     */
    boolean isSectionHeader(@NonNull T items, int position);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void bindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder);
}
