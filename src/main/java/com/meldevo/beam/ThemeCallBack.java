/*
 * Builds one row view for each entry of a ListPreferenceCustomised list in
 * SettingsCustomiseJoynAppActivity. Each row has the entry title, a radio button checked for the
 * current choice and a preview image that ThemeWrapper.getThemePreviewResource picks from the
 * entry value.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldevo.beam.views.ListPreferenceCustomised;
import com.meldevo.beam.views.ThemeWrapper;
import com.technologyservices.cme.R;

/**
 * UI callback handler for selecting application theme settings
 * 
 */
class ThemeCallBack implements ListPreferenceCustomised.CallBack 
{
    final SettingsCustomiseJoynAppActivity activity;
    ThemeCallBack(SettingsCustomiseJoynAppActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public View createItemView(int itemPosition, Object itemTitle, Object itemValue, boolean selected)
    {
        View v;
        
        LayoutInflater vi = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so each call makes a new row. Unlike ChatThemeCallBack, the
        // title keeps the row's default typeface.
        v = vi.inflate(R.layout.preference_row, null);
        ((TextView)v.findViewById(R.id.title)).setText(itemTitle.toString());
        ((RadioButton)v.findViewById(R.id.radio)).setChecked(selected);
        
        int drawableId = ThemeWrapper.getThemePreviewResource(itemValue.toString());
        ((ImageView)v.findViewById(R.id.image)).setImageResource(drawableId);
        return v;
    }
}
