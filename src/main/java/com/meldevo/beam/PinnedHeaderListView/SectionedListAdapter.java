/*
 * Abstract ArrayAdapter that lays sections out as one flat list, giving each section one header
 * position followed by its rows, while subclasses supply counts, items, ids and views. Section of
 * a position, row within the section, per-section row counts, section start positions, section
 * titles, total count and section count are each cached lazily on first use. notifyDataSetChanged
 * and notifyDataSetInvalidated clear every cache before notifying observers, so a subclass must
 * call one of them after its data changes or old counts keep being served. The same layout also
 * backs the SectionIndexer and pinned-header lookups.
 */
package com.meldevo.beam.PinnedHeaderListView;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedListAdapter<T> extends ArrayAdapter<T> implements
		SectionIndexer, PinnedHeaderAdapter {

	/**
	 * Header and row types are both 0, but getItemViewType adds getRowViewTypeCount to header
	 * types, so with one row type headers report type 1 and rows type 0.
	 */
	private static final int sectionViewType = 0;
	private static final int rowViewType = 0;

	/**
	 * Keyed by flat position and filled by getSectionForPosition and getRowInSection respectively.
	 */
	private final SparseArray<Integer> positionToSection = new SparseArray<Integer>();
	private final SparseArray<Integer> positionToRow = new SparseArray<Integer>();
	/**
	 * Keyed by section index: row counts from computeRowCount, and start positions found by
	 * getPositionForSection.
	 */
	private final SparseArray<Integer> rowCountCache = new SparseArray<Integer>();
	private final SparseArray<Integer> sectionPositionCache = new SparseArray<Integer>();
    private final List<Object> sectionTitles = new ArrayList<Object>();
	/**
	 * -1 marks a value not yet computed; both go back to -1 on every notify call.
	 */
	private int cachedCount = -1;
	private int cachedSectionCount = -1;

	public SectionedListAdapter(Context context, int resource, List<T> items) {
		super(context, resource, items);
	}

	/**
	 * Caches are cleared before super notifies observers, so any query made in response sees fresh
	 * counts.
	 */
	@Override
	public void notifyDataSetChanged() {
		positionToSection.clear();
		positionToRow.clear();
		rowCountCache.clear();
		sectionPositionCache.clear();
        sectionTitles.clear();
		cachedCount = -1;
		cachedSectionCount = -1;
		super.notifyDataSetChanged();
	}

	/**
	 * Same reset as notifyDataSetChanged, followed by the invalidation notice.
	 */
	@Override
	public void notifyDataSetInvalidated() {
		positionToSection.clear();
		positionToRow.clear();
		rowCountCache.clear();
        sectionPositionCache.clear();
        sectionTitles.clear();
		cachedCount = -1;
		cachedSectionCount = -1;
		super.notifyDataSetInvalidated();
	}

	@Override
	public final int getCount() {
		// Each section adds its rows plus one header; sections with 2 and 3 rows give (2+1)+(3+1)
		// = 7 positions.
		if (cachedCount >= 0) return cachedCount;

		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCachedRowCount(i) + 1; // Add extra 1 for section header
		}
		cachedCount = count;
		return count;
	}

	@Override
	public final T getItem(int position) {
		// For a header position getRowInSection yields -1, which is passed on as is, so getRow and
		// getRowId receive row -1 for headers.
		int section = getSectionForPosition(position);
		int row = getRowInSection(position);
		return getRow(section, row);
	}

	@Override
	public final long getItemId(int position) {
		int section = getSectionForPosition(position);
		int row = getRowInSection(position);
		return getRowId(section, row);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Headers come from the subclass's getSectionView; rows are given their section and their
		// index within it.
		if (isSectionHeader(position)) {
			return getSectionView(getSectionForPosition(position), convertView,
					parent);
		} else {
			return getRowView(getSectionForPosition(position),
					getRowInSection(position), convertView, parent);
		}
	}

	@Override
	public final int getItemViewType(int position) {
		// Header types are placed after every row type so the two ranges do not overlap; with the
		// defaults a header gets 1 + 0 = 1.
		if (isSectionHeader(position)) {
			return getRowViewTypeCount()
					+ getSectionViewType(getSectionForPosition(position));
		}
		return getRowViewType(getSectionForPosition(position),
				getRowInSection(position));
	}

	@Override
	public final int getViewTypeCount() {
		// Defaults give 1 + 1 = 2; a subclass returning more row or section types must raise the
		// matching count.
		return getSectionViewTypeCount() + getRowViewTypeCount();
	}

	@Override
	public final int getSectionForPosition(int position) {
		// get from cache
		Integer cached = positionToSection.get(position);
		if (cached != null) return cached.intValue();

		// Walks sections adding each one's header and rows; with row counts 2 and 3, section 0
		// covers positions 0 to 2 and section 1 covers 3 to 6, so position 4 gives section 1.
		int offset = 0;

		for (int i = 0; i < getSectionCount(); i++) {
			int nextOffset = getCachedRowCount(i) + offset + 1; // Add extra 1 for section header
			if (position >= offset && position < nextOffset) {
				positionToSection.put(position, i);
				return i;
			}

			offset = nextOffset;
		}
		// A position past the last section falls back to section 0 and is not cached.
		return 0;
	}

	public int getRowInSection(int position) {
		// get from cache
		Integer cached = positionToRow.get(position);
		if (cached != null) return cached.intValue();

		int offset = 0;

		for (int i = 0; i < getSectionCount(); i++) {
			int nextOffset = getCachedRowCount(i) + offset + 1; // Add extra 1 for section header
			if (position >= offset && position < nextOffset) {
				// Removes the section start and its header: in the example above, position 4 gives
				// 4 - 3 - 1 = 0, the first row, and header position 3 gives -1.
				int pos = position - offset - 1;
				positionToRow.put(position, pos);
				return pos;
			}

			offset = nextOffset;
		}
		// A position past the last section falls back to row 0 and is not cached.
		return 0;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		// Not cached: walks section start positions until one equals or passes position; with
		// counts 2 and 3, headers sit at 0 and 3.
		int offset = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			if (position == offset) {
				return true;
			} else if (position < offset) {
				return false;
			}

			offset += getCachedRowCount(i) + 1;
		}

		return false;
	}

	public int getRowViewTypeCount() {
		return 1;
	}


	public int getSectionViewTypeCount() {
		return 1;
	}

	public int getRowViewType(int section, int row) {
		return rowViewType;
	}

	@Override
	public int getSectionViewType(int section) {
		return sectionViewType;
	}

	/**
	 * Each section's count is computed once and kept until the next notify call.
	 */
	private int getCachedRowCount(int section) {
		// Get from cache
		Integer count = rowCountCache.get(section);
		if (count != null) return count.intValue();

		int rowCount = computeRowCount(section);
		rowCountCache.put(section, rowCount);
		return rowCount;

	}

	/**
	 * Computed once and kept until the next notify call.
	 */
	private int getSectionCount() {
		if (cachedSectionCount >= 0) return cachedSectionCount;

		cachedSectionCount = computeSectionCount();
		return cachedSectionCount;

	}

	/**
	 * Subclass hooks for counts; as they are read through the caches, each runs at most once per
	 * section, or once for the section count, per data change.
	 */
	public abstract int computeRowCount(int section);

	public abstract int computeSectionCount();

	/**
	 * Also called with row -1 for a header position, as traced in getRowInSection.
	 */
	public abstract T getRow(int section, int row);

	public abstract long getRowId(int section, int row);

	public abstract View getRowView(int section, int row, View convertView,
			ViewGroup parent);

	public abstract View getSectionView(int section, View convertView,
			ViewGroup parent);

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Get from cache
        Integer position = sectionPositionCache.get(sectionIndex);
        if (position != null) return position.intValue();
        Log.log("SectionedBaseAdapter: getPositionForSection:  sectionIndex = ", sectionIndex);

        // Reads cachedSectionCount and rowCountCache directly rather than through the compute
        // paths, so they should already be filled, as getCount does; with counts 2 and 3, section
        // 1 starts at 2 + 1 = 3.
        position = 0;
        int section = 0;
        boolean found = false;
        for (; section < cachedSectionCount; section++) {
            if (sectionIndex == section) {
                found = true;
                break;
            }
            position += rowCountCache.get(section) + 1;
        }
        Log.log("SectionedBaseAdapter: getPositionForSection:  position = ", position, " found =", found);
        sectionPositionCache.put(sectionIndex, position);

        return position;
    }

    @Override
    public Object[] getSections() {
        // Titles are fetched through getSectionTitle once per data change, and a new array copy is
        // returned on every call.
        if (sectionTitles.isEmpty()) {
            int num = getSectionCount();
            for (int i=0; i<num; i++) {
                Log.log("SectionedBaseAdapter: getSections:  mSectionCache.get(i) = ", positionToSection.get(i), " i =", i);
                sectionTitles.add(getSectionTitle(i));
            }
        }
        return sectionTitles.toArray(new Object[sectionTitles.size()]);
    }
}
