/*
 * Caches a picker row's label, number and blocked icon views.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

class UriPickerRowHolder {
    TextView numberNameView;
    TextView numberView;
    View blockedIconView;
}
