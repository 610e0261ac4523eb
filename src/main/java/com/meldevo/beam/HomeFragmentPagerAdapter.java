/*
 * Serves the home pager's pages from a list of fragments that the caller passes in and that other
 * classes read through the public field. Pages are looked up by index, and getItemPosition finds a
 * fragment by identity, so the pager drops pages that are no longer in the list. addFragment
 * changes the list and notifies the pager. clearFragments only empties it. currentPosition is
 * stored for callers; the adapter itself never changes it after construction.
 */
package com.meldevo.beam;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.meldevo.utils.Log;

import java.util.LinkedList;

/**
 * A custom adapter for the home activity pager. This is a wrapper class around
 * a FragmentStatePagerAdapter
 */

class HomeFragmentPagerAdapter extends
    FragmentStatePagerAdapter {
	public int currentPosition;
	/**
	 * The same list object the constructor receives, so changes made through it by others also
	 * change the pages.
	 */
	public LinkedList<Fragment> fragments;

	/**
	 * Returns no adapter state, so the pager has no saved page state to give back when it is
	 * restored.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int position) {
		this.currentPosition = position;
	}

	/**
	 * Constructor
	 */

	public HomeFragmentPagerAdapter(FragmentManager fm,
	    LinkedList<Fragment> frags) {
		super(fm);
		fragments = frags;
		currentPosition = 0;
		Log.log(new Object[] {"HomeActivityPager: MyAdapter: "});
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */

	@Override
	public int getCount() {
		return fragments.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */

	@Override
	public Fragment getItem(int pos) {
		Fragment fr = null;
		// An index outside the list returns null instead of throwing.
		if (pos > -1 && pos < fragments.size()) {
			fr = fragments.get(pos);
		}
		Log.log("HomeActivityPager: MyAdapter: getItem: position=", pos,
		    ", frag=", fr);
		return fr;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItemPosition(
	 *      java.lang.Object)
	 */

	@Override
	public int getItemPosition(Object object) {
		int size = fragments.size();
		// POSITION_NONE makes the pager remove that page on the next data change.
		int position = PagerAdapter.POSITION_NONE;
		for (int p = 0; p < size; p++) {
			// Compared by identity; if the same fragment is in the list twice, the later index is
			// returned.
			if (fragments.get(p) == object) {
				position = p;
			}
		}
		Log.log("HomeActivityPager: MyAdapter: getItemPosition: object=",
		    object, ", position=", position);
		return position;
	}

	public void clearFragments() {
		Log.log(new Object[] {"HomeActivityPager: MyAdapter: removeAll:"});
		// The pager is not notified here, so it keeps its old pages until notifyDataSetChanged is
		// called.
		this.fragments.clear();
	}

	/**
	 * Method to add the fragment
	 *
	 * @param p_Frag -
	 *            fragment to be added
	 */
	public void addFragment(int position, Fragment p_Frag) {
		// Any position from 0 to size - 1 inserts before the fragment there; anything else,
		// including size or -1, appends. With 3 fragments, position 1 becomes the new second page
		// and position 5 becomes the fourth.
		if (position > -1 && position < fragments.size()) {
			fragments.add(position, p_Frag);
		} else {
			fragments.add(p_Frag);
		}
		this.notifyDataSetChanged();
	}
}
