/*
 * Abstract base for array adapters that also index sections; its constructor passes 0 as the row
 * layout resource.
 */
package com.meldevo.portal.android.views;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

public abstract class AlphaBetaArrayAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {

    private static boolean sectionsEnabled;

    
    protected AlphaBetaArrayAdapter(Context context) {
        super(context, 0);
    }
}
