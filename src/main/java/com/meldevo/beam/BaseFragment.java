/*
 * Base class for the out-of-box wizard pages: it holds an accepted flag that subclasses read, plus
 * show and hide hooks that do nothing here.
 */
package com.meldevo.beam;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected boolean alreadyAccepted;

    public void setAccepted(boolean accepted) {
        this.alreadyAccepted = accepted;
    }

    // for implementation by subclasses.
    public void onShown() {}

    public void onHidden(){}

}
