package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.UiCommons;
import com.technologyservices.cme.R;

/**
 * A row of text tabs that scrolls sideways when the tabs do not fit (or shares the width
 * equally with fixed tabs). The selected tab is underlined; a tap selects a tab and tells the
 * OnTabClickListener its position.
 */
public class SlidingTabLayout extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Told the position of a tapped tab.
     */
    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private OnTabClickListener listener;
    private int selected = -1;
    private boolean fixedTabs;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!isInEditMode()) {
            indicatorPaint.setColor(UiCommons.getThemeColor(context, R.attr.theme_fifth_color));
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /**
     * With fixed tabs every tab gets an equal share of the width and nothing scrolls.
     */
    public void setFixedTabs(boolean fixedTabs) {
        this.fixedTabs = fixedTabs;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        return fixedTabs
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Adds a tab titled with the string resource; the first tab added is selected.
     */
    public void addTab(int titleRes) {
        TextView tab = new TextView(getContext());
        tab.setText(titleRes);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = UiCommons.dpToPx(getContext(), 12);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(this);
        strip.addView(tab, tabLayoutParams());
        if (selected < 0) {
            selectTab(0);
        }
    }

    public int getTabCount() {
        return strip.getChildCount();
    }

    /**
     * Marks the tab at position selected and scrolls it into view, without telling the listener.
     */
    public void selectTab(int position) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        selected = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        View tab = strip.getChildAt(position);
        smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        invalidate();
    }

    public int getSelectedTab() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        int position = strip.indexOfChild(v);
        if (position < 0) {
            return;
        }
        selectTab(position);
        if (listener != null) {
            listener.onTabClicked(position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected >= 0 && selected < strip.getChildCount()) {
            View tab = strip.getChildAt(selected);
            int height = UiCommons.dpToPx(getContext(), 3);
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
