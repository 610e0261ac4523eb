/*
 * Pager adapter that serves wizard pages straight from the activity's fragments list. Position i
 * returns entry i, so the list order is the page order and the list size is the page count.
 */
package com.meldevo.beam;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class OutTheBoxPagerAdapter extends FragmentStatePagerAdapter {
    final OutTheBoxActivity activity;

    public OutTheBoxPagerAdapter(OutTheBoxActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int i) {
        return activity.fragments.get(i);
    }

    @Override
    public int getCount() {
        return activity.fragments.size();
    }
}
