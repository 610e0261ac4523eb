/*
 * Builds one row view for each entry of a ListPreferenceCustomised list in SettingsChatActivity.
 * Each row shows the entry title drawn in the font that its value selects through
 * BeamApp.getFontForSetting, a radio button checked for the current choice, and a preview image
 * from ThemeWrapper.getFontPreviewResource.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ListPreferenceCustomised;
import com.meldevo.beam.views.ThemeWrapper;
import com.technologyservices.cme.R;

/**
 * callback handler for chat setting menu
 * 
 */
class ChatThemeCallBack implements ListPreferenceCustomised.CallBack 
{
    final SettingsChatActivity activity;
    
    ChatThemeCallBack(SettingsChatActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public View createItemView(int itemPosition, Object itemTitle, Object itemValue, boolean selected)
    {
        View v;
        
        LayoutInflater vi = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so each call returns a new row and no view is reused between
        // items.
        v = vi.inflate(R.layout.preference_row, null);
        ((TextView)v.findViewById(R.id.title)).setText(itemTitle.toString());
        ((TextView)v.findViewById(R.id.title)).setTypeface(BeamApp.getFontForSetting(this.activity, itemValue.toString()));
        ((RadioButton)v.findViewById(R.id.radio)).setChecked(selected);
        
        int drawableId = ThemeWrapper.getFontPreviewResource(itemValue.toString());
        ((ImageView)v.findViewById(R.id.image)).setImageResource(drawableId);
        return v;
    }
}
