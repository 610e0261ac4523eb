/*
 * Disables each row the VoIP list dialog adds to its list view while the fragment finds no active
 * network, so the options look unavailable offline.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.ViewGroup;

/**
 * Disable elements when no network data
 */

class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    
    final VoipPreferenceClickListener clickListener;
    
    ChildHierarchyListener(VoipPreferenceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Connectivity is checked for each added child, so rows created later follow the state at
        // that moment.
        if (!clickListener.fragment.hasNetworkConnection()) {
            child.setEnabled(false);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }
}
