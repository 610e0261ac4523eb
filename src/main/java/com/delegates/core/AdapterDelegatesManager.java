package com.delegates.core;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.delegates.adapter.AdapterDelegate;

/**
 * Holds the AdapterDelegates of an adapter, each under its view type, and hands the adapter's
 * calls to the right one. Delegates are asked in the order of their view types.
 *
 * @param <T> the type of the adapter's data set
 */
public class AdapterDelegatesManager<T> {

    private final SparseArrayCompat<AdapterDelegate<T>> delegates = new SparseArrayCompat<AdapterDelegate<T>>();

    /**
     * Registers delegate under viewType; a delegate already under that type is replaced.
     */
    public AdapterDelegatesManager<T> addDelegate(int viewType, @NonNull AdapterDelegate<T> delegate) {
        delegates.put(viewType, delegate);
        return this;
    }

    /**
     * The view type of the first delegate that takes the item at position.
     *
     * @throws IllegalArgumentException when no delegate takes it
     */
    public int getItemViewType(@NonNull T items, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isSectionHeader(items, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No AdapterDelegate takes the item at position " + position);
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDelegate(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder) {
        getDelegate(holder.getItemViewType()).bindViewHolder(items, position, holder);
    }

    private AdapterDelegate<T> getDelegate(int viewType) {
        AdapterDelegate<T> delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new IllegalArgumentException("No AdapterDelegate for view type " + viewType);
        }
        return delegate;
    }
}
