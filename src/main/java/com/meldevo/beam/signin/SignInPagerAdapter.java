/*
 * Pager adapter over the list of sign-in pages given by its creator, where a page's position is
 * its index in that list. Returning no saved state means the pager has nothing of its own to
 * restore its pages from. currentPosition is public and starts at 0.
 */
package com.meldevo.beam.signin;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meldevo.utils.Log;

import java.util.List;

public class SignInPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "v";

    /**
     * The list is held by reference rather than copied, so changes to it appear in the next count
     * and position queries once the pager is notified.
     */
    public List<SignInFragment> fragments;
    public int currentPosition;

    public SignInPagerAdapter(FragmentManager fm, List<SignInFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        currentPosition = 0;
        Log.log(TAG);
    }

    @Override
    public Parcelable saveState() {
        // The fragments' state is not saved by the pager.
        return null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, which tells the pager to remove a page no longer in
        // the list; a page listed twice gets its last index.
        int result = -2;
        int count = fragments.size();
        for (int i = 0; i < count; ++i) {
            Fragment f = fragments.get(i);
            if (f == object) {
                result = i;
            }
        }
        Log.log(TAG, " getItemPosition: object=", object, ", position=", result);
        return result;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;
        // Positions outside the list return null.
        if (position > -1 && position < fragments.size()) {
            frag = fragments.get(position);
        }

        Log.log(TAG, " getItem: isSignInLoadingFragment=",(frag instanceof SignInLoadingFragment));
        Log.log(TAG, " getItem: position=", position, ", frag=", frag);
        return frag;
    }
}
