/*
 * Sets per-item offsets for a grid RecyclerView so that columns have equal gaps between them and
 * no outer margin. The integer remainder of the width is shared between neighbouring items. The
 * leftEdgePending flag carries state from a row's first item to the item after it, so the offsets
 * assume getItemOffsets runs for a row's items left to right.
 */
package com.example.filepicker.preview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration{
    private int spanCount;
    private int spacing;
    private boolean leftEdgePending = false;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        // Example with width 1000, spacing 10 and 4 columns: totalSpacing is 30 and childWidth is
        // 970/4 = 242, because the integer division happens before the float cast; leftOver is
        // then 250 - 242 = 8.
        int totalSpacing = spacing * (spanCount - 1);
        float childWidth = (parent.getWidth() - totalSpacing) / (spanCount);
        int itemWidth = (int) childWidth;
        int leftOver = parent.getWidth() / spanCount - itemWidth;
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();

        // The first row gets no top gap, and every later row is separated from the one above by
        // spacing.
        if(position < spanCount) outRect.top = 0;
        else outRect.top = spacing;

        // For the example, the four columns get left/right offsets of 0/8, 2/5, 5/2 and 8/0, so
        // each gap adds up to 10.
        if((position) % spanCount == 0){
            outRect.left = 0;
            outRect.right = leftOver;
            leftEdgePending = true;
        }
        else if((position + 1)%spanCount == 0) {
            leftEdgePending = false;
            outRect.right = 0;
            outRect.left = leftOver;
        }
        else if(leftEdgePending){
            leftEdgePending = false;
            outRect.left = spacing-leftOver;
            if((position+2) % spanCount == 0) outRect.right = spacing - leftOver;
            else outRect.right = spacing/2;
        }
        else {
            if ((position + 2) % spanCount == 0) {
                leftEdgePending = false;
                outRect.left = spacing / 2;
                outRect.right = spacing - leftOver;
            }
            else {
                leftEdgePending = false;
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
        outRect.bottom = 0;
    }
}
