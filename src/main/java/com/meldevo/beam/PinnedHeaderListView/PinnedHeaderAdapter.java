package com.meldevo.beam.PinnedHeaderListView;

import android.view.View;
import android.view.ViewGroup;

/**
 * Data that PinnedHeaderListView needs in order to pin section headers.
 */
public interface PinnedHeaderAdapter {

	/**
	 * Zero means nothing is pinned.
	 */
	public int getCount();

	/**
	 * Return if the specified position represents a section header or not
	 */
	public boolean isSectionHeader(int position);

    /**
     * Returns the view to use as a section header
     */
	public View getSectionView(int section, View convertView, ViewGroup parent);

    /**
     * Used by SectionedListAdapter.getSections to build the index titles.
     */
    public Object getSectionTitle(int section);

	/**
	 * Get the section for the given position
	 */
	public int getSectionForPosition(int position);

    /**
     * Returns the view type of the header of the given section
     */
    public int getSectionViewType(int section);

}
