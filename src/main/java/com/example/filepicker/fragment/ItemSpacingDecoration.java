/*
 * Adds a fixed bottom offset under a RecyclerView's final item and sets zero offsets on every
 * other item, recomputed each time the view is laid out.
 */
package com.example.filepicker.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemSpacingDecoration extends RecyclerView.ItemDecoration{
    private int spacing;

    public ItemSpacingDecoration(int spacing) {
        super();
        this.spacing = spacing;
    }

    // Only the last item gets bottom spacing.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemCount = state.getItemCount();

        int itemPosition = parent.getChildAdapterPosition(view);

        // itemCount comes from the state, so with 5 items only adapter position 4 gets the
        // spacing; a view with no adapter position (-1) never matches.
        if(itemCount > 0 && itemPosition == itemCount - 1) {
            outRect.set(0, 0, 0, spacing);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
