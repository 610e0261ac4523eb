/*
 * Builds each row of a customised list preference for choosing a font: the entry label drawn in
 * that font, a radio button marking the selected entry, and a preview image for the font.
 */
package com.meldevo.beam;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ListPreferenceCustomised;
import com.meldevo.beam.views.ThemeWrapper;
import com.technologyservices.cme.R;

class FontRowCallBack
implements ListPreferenceCustomised.CallBack {
    final SettingsCustomiseJoynAppActivity activity;

    FontRowCallBack(SettingsCustomiseJoynAppActivity act) {
        this.activity = act;
    }

    @Override
    public View createItemView(int index, Object value, Object cValue, boolean iSel) {
        // A new row is inflated on every call, with no parent and no view reuse; value is only
        // displayed, while cValue is the key passed both to getFontForSetting and to the preview
        // lookup.
        View view = ((LayoutInflater)this.activity.getSystemService("layout_inflater")).inflate(R.layout.preference_row, null);
        ((TextView)view.findViewById(R.id.title)).setText(value.toString());
        ((TextView)view.findViewById(R.id.title)).setTypeface(BeamApp.getFontForSetting(this.activity, cValue.toString()));
        ((RadioButton)view.findViewById(R.id.radio)).setChecked(iSel);
        int drawable = ThemeWrapper.getFontPreviewResource(cValue.toString());
        ((ImageView)view.findViewById(R.id.image)).setImageResource(drawable);
        return view;
    }
}
