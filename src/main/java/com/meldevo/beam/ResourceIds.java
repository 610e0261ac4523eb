package com.meldevo.beam;

import com.technologyservices.cme.R;

/**
 * Resource ids that library-style views read without naming the app's R class.
 */
public final class ResourceIds {
    /** headerEnabled (index 0), pullBackgroundColor (index 1). */
    public static final int[] pullToRefreshAttrs = R.styleable.PullToRefresh;

    private ResourceIds() {
    }
}
