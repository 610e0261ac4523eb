/*
 * Builds each row of a customised list preference for choosing a theme: the entry label, a radio
 * button checked for the selected entry, and that theme's incoming-bubble image as a preview.
 */
package com.meldevo.beam;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldevo.beam.views.ListPreferenceCustomised;
import com.meldevo.beam.views.ThemeWrapper;
import com.technologyservices.cme.R;

class ThemeRowCallBack
implements ListPreferenceCustomised.CallBack {
    final SettingsCustomiseJoynAppActivity activity;

    ThemeRowCallBack(SettingsCustomiseJoynAppActivity act) {
        this.activity = act;
    }

    @Override
    public View createItemView(int position, Object value, Object cValue, boolean iSel) {
        // A new row is inflated on every call, with no parent and no view reuse; value is only
        // displayed, while cValue is the key for the bubble image lookup.
        View view = ((LayoutInflater)this.activity.getSystemService("layout_inflater")).inflate(R.layout.preference_row, null);
        ((TextView)view.findViewById(R.id.title)).setText(value.toString());
        ((RadioButton)view.findViewById(R.id.radio)).setChecked(iSel);
        int drawable = ThemeWrapper.getBubbleIncomingResource(cValue.toString());
        ((ImageView)view.findViewById(R.id.image)).setImageResource(drawable);
        return view;
    }
}
