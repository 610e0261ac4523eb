/*
 * GridView that measures itself at the full height of its content instead of a bounded height, so
 * every row is laid out, as needed when it sits inside a scrolling parent.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoResizeGridView extends GridView {

    public AutoResizeGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public AutoResizeGridView(Context context, AttributeSet attrs, int defStyle){
        super( context, attrs, defStyle);
    }


    public AutoResizeGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits.
        // Shifting MAX_VALUE right by 2 gives the largest such size, and AT_MOST lets the grid
        // take as much as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
