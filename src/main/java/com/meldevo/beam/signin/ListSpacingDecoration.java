/*
 * Adds a fixed gap below each RecyclerView item by setting only the bottom offset. The value is
 * used as pixels: PermissionsFragment passes 10, giving a 10-pixel gap under every row.
 */
package com.meldevo.beam.signin;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public ListSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.bottom = spacing;
    }

}
