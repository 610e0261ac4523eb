package com.meldevo.beam.PinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;

import java.util.List;

/**
 * List whose current section header stays pinned to the top and is pushed up by the next section
 * header as it arrives.
 */
public class PinnedHeaderListView extends AutoScrollListView implements
		AbsListView.OnScrollListener {

    private int currentSection = 0;
	private boolean headerVisible = true;
	
	private AbsListView.OnScrollListener externalScrollListener;
	private com.meldevo.beam.PinnedHeaderListView.PinnedHeaderAdapter adapter;
	private int widthMode;
	private int heightMode;
	
	/*
	 * The current section View to display at top of ListView
	 */
	private View headerView;
	private int pinnedSection = 0;
	private float headerOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The list always reports scrolling to itself; the overridden setOnScrollListener only
		// stores an external listener, which is forwarded every event.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headerView = null;
		if (adapter != null) {
			// The adapter must implement PinnedHeaderAdapter or this cast throws.
			this.adapter = (com.meldevo.beam.PinnedHeaderListView.PinnedHeaderAdapter) adapter;
			super.setAdapter(adapter);
		}
	}

	/**
	 * When scrolling, it will update the current Header View, and move the header View at the correct position
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.log("PinnedHeaderListView: onScroll");
		// Update other OnScrollListeners
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}

		// Sanity check
		if (adapter == null || adapter.getCount() == 0 || !headerVisible) {
			headerView = null;
			headerOffset = 0;
			// If no header is shown, tell each visible view to show itself
			for (int j = firstVisibleItem; j < firstVisibleItem+visibleItemCount; j++) {
				View child = getChildAt(j);
				if (child != null) {
					child.setVisibility(View.VISIBLE);
				}
			}
			return;
		}

		// While ListView header views are still on screen, no section header is pinned.
		if (firstVisibleItem < getHeaderViewsCount()) {
			// The header is above the first item
			headerView = null;
			headerOffset = 0;
			// Tell each visible view to show itself
			for (int j = firstVisibleItem; j < firstVisibleItem+visibleItemCount; j++) {
				View child = getChildAt(j);
				if (child != null) {
					child.setVisibility(View.VISIBLE);
				}
			}
			return;
		}

		// Adjust position for the headerview(ListView.addHeaderView) if there is one
		firstVisibleItem -= getHeaderViewsCount();

		// Update the header view to reflect the current visible section
		int section = adapter.getSectionForPosition(firstVisibleItem);
		int viewType = adapter.getSectionViewType(section);
		// The last header view is reused only if the new section has the same header view type;
		// otherwise the adapter inflates a fresh one.
		final View oldView = (currentSection == viewType) ? headerView : null;
		headerView = obtainHeaderView(section, oldView);
		currentSection = viewType;
		headerOffset = 0;

		// Measure and layout the new header
		layoutHeader(headerView);

		// find the next header view further down in the visible list and collide with that one
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if (adapter.isSectionHeader(i)) {
				View nextSectionHeaderView = getChildAt(i-firstVisibleItem);
				if (nextSectionHeaderView != null) {
					float end = nextSectionHeaderView.getTop();
					if (headerView.getMeasuredHeight() >= end && end > 0) {
				        headerOffset = end - nextSectionHeaderView.getHeight();
				        nextSectionHeaderView.setVisibility(View.VISIBLE);
				    } else if (end <= 0)
						nextSectionHeaderView.setVisibility(View.INVISIBLE);
					else
					    nextSectionHeaderView.setVisibility(View.VISIBLE);
				}
			}
		}

		Log.log("PinnedHeaderListView: onScroll: invalidate");
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Any drag or fling closes the soft keyboard.
			ActivityTracker.hideKeyboardForActivity(ActivityTracker
					.getCurrentActivity());
		}
		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Gets a header view and configures it to stick to the top of the
	 * {@link PinnedHeaderListView}. If a View is recycled it will update the
	 * content of that view by calling
	 * {@link com.meldevo.beam.PinnedHeaderListView.PinnedHeaderAdapter#getSectionView(int, View, ViewGroup)} with the section index
	 *
	 * @param section
	 *            the section whose header is shown
	 * @param oldView
	 *            a previously used View
	 * @return the header view for the section
	 */
	private View obtainHeaderView(final int section, final View oldView) {

		// A new section, or having no old view, forces a relayout because the header height may
		// differ.
		boolean shouldLayout = section != pinnedSection || oldView == null;
		View view = oldView;

		if (adapter != null) {
			view = adapter.getSectionView(section, oldView, this);

			if (shouldLayout) {
				// a new section, thus a new header. We must layout it since its
				// height might change
				layoutHeader(view);
				pinnedSection = section;
			}
		}
		return view;
	}

	/**
	 * Measures only when a layout is requested, using the list width and the width mode kept from
	 * onMeasure.
	 */
	private void layoutHeader(View header) {
		try {
			if (header.isLayoutRequested()) {
				int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
						widthMode);
				ViewGroup.LayoutParams params = header.getLayoutParams();
				int heightSpec;
				// A positive fixed height is measured exactly; wrap or match heights are measured
				// unbounded, so the header takes its natural height.
				if (params != null && params.height > 0) {
					heightSpec = MeasureSpec.makeMeasureSpec(params.height,
							MeasureSpec.EXACTLY);
				} else {
					heightSpec = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
				}
				// Default params are set so later measurements find params.
				if (params == null) {
					header.setLayoutParams(new AbsListView.LayoutParams(0, 0));
				}
				header.measure(widthSpec, heightSpec);
				header.layout(0, 0, header.getMeasuredWidth(),
						header.getMeasuredHeight());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		long start = System.currentTimeMillis();
		// The rows are drawn first so the pinned header is painted over them.
		super.dispatchDraw(canvas);
		if (adapter == null || !headerVisible || headerView == null) {
			return;
		}

		// The header offset is zero or negative; save and restore keep the translation and clip
		// from affecting later drawing.
		int saveCount = canvas.save();
		canvas.translate(0, headerOffset);
		canvas.clipRect(0, 0, getWidth(), headerView.getMeasuredHeight());
		headerView.draw(canvas);
		canvas.restoreToCount(saveCount);
		Log.logToSinks((Object) "PinnedHeaderListView: dispatchDraw [PERF]: ",
				System.currentTimeMillis() - start);
	}

	/**
	 * Stores the caller's listener instead of replacing this list as the real listener.
	 */
	@Override
	public void setOnScrollListener(
			android.widget.AbsListView.OnScrollListener l) {
		externalScrollListener = l;
	}

	/**
	 * Remembers the measure modes used to lay out the pinned header
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		widthMode = MeasureSpec.getMode(widthMeasureSpec);
		heightMode = MeasureSpec.getMode(heightMeasureSpec);
	}

	/**
	 * Base of the sectioned adapters shown in this list. A subclass gives the sections (their
	 * count, header view and item) and the rows of each section (their count, view, item and id);
	 * this class lays them out as one flat list: each section's header row followed by its rows.
	 */
	public static abstract class PinnedHeaderAdapter<T> extends ArrayAdapter<T>
			implements com.meldevo.beam.PinnedHeaderListView.PinnedHeaderAdapter {

		private static final int VIEW_TYPE_HEADER = 0;
		private static final int VIEW_TYPE_ROW = 1;

		public PinnedHeaderAdapter(Context context, int resource, List<T> objects) {
			super(context, resource, objects);
		}

		public abstract int getSectionCount();

		public abstract int getCountForSection(int section);

		public abstract Object getSection(int section);

		public abstract Object getSubItem(int section, int position);

		public abstract long getSubItemId(int section, int position);

		public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

		public abstract View getHeaderView(int section, View convertView, ViewGroup parent);

		@Override
		public int getCount() {
			int count = 0;
			for (int section = 0; section < getSectionCount(); section++) {
				count += getCountForSection(section) + 1;
			}
			return count;
		}

		/**
		 * The section of a flat position and the row in it; row -1 is the section's header.
		 */
		private int[] locate(int position) {
			int start = 0;
			for (int section = 0; section < getSectionCount(); section++) {
				int size = getCountForSection(section) + 1;
				if (position < start + size) {
					return new int[] { section, position - start - 1 };
				}
				start += size;
			}
			return new int[] { -1, -1 };
		}

		@SuppressWarnings("unchecked")
		@Override
		public T getItem(int position) {
			int[] at = locate(position);
			if (at[0] < 0) {
				return null;
			}
			// A section's header row holds no item: the lists' callers take null for it.
			return (T) (at[1] < 0 ? null : getSubItem(at[0], at[1]));
		}

		@Override
		public long getItemId(int position) {
			int[] at = locate(position);
			return at[0] < 0 || at[1] < 0 ? -1 : getSubItemId(at[0], at[1]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] at = locate(position);
			return at[1] < 0 ? getHeaderView(at[0], convertView, parent)
					: getItemView(at[0], at[1], convertView, parent);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
		}

		@Override
		public boolean isSectionHeader(int position) {
			int[] at = locate(position);
			return at[0] >= 0 && at[1] < 0;
		}

		@Override
		public View getSectionView(int section, View convertView, ViewGroup parent) {
			return getHeaderView(section, convertView, parent);
		}

		@Override
		public Object getSectionTitle(int section) {
			return getSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return Math.max(locate(position)[0], 0);
		}

		@Override
		public int getSectionViewType(int section) {
			return VIEW_TYPE_HEADER;
		}
	}
}
