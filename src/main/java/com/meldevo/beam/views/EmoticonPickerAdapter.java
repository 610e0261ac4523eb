/*
 * Renders each EmoticonElement as an image cell, reusing row views through a holder kept in the
 * view's tag. Placeholder items keep their grid slot but show an empty, disabled cell.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.List;

public class EmoticonPickerAdapter extends ArrayAdapter<EmoticonPickerDialog.EmoticonElement> {

    private final Context context;

    public EmoticonPickerAdapter(Context context, int resourceID, List<EmoticonPickerDialog.EmoticonElement> objects) {
        super(context, resourceID, objects);
        Log.logToSinks("EmoticonPickerAdapter", ": EmoticonPickerAdapter : context=", context, ", textViewResourceId=",resourceID,", objects=",objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final EmoticonElementHolder holder;

        if (convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent means the layout params declared on the row's root are
            // not applied.
            convertView = layoutInflater.inflate(R.layout.view_all_emoticon_row, null);

            holder = new EmoticonElementHolder();
            holder.emoticonImage = (ImageView) convertView.findViewById(R.id.emoticon_btn);
            holder.emoticonLayout = (RelativeLayout) convertView.findViewById(R.id.emoticon_layout);
            // The holder is stored in the tag so that recycled views skip the findViewById
            // lookups.
            convertView.setTag(holder);

        } else {
            // view already defined, retrieve view holder
            holder = (EmoticonElementHolder) convertView.getTag();
        }

        EmoticonPickerDialog.EmoticonElement item = getItem(position);

        // A recycled view keeps whatever state it last had, so both branches set enabled, image
        // and visibility. Otherwise a cell reused from a placeholder would stay hidden and
        // disabled.
        if(item.isPlaceholder) {
            holder.emoticonLayout.setEnabled(false);
            holder.emoticonImage.setImageResource(0);
            holder.emoticonImage.setVisibility(View.INVISIBLE);
        } else {
            holder.emoticonLayout.setEnabled(true);
            holder.emoticonImage.setImageResource(item.resourceId);
            holder.emoticonImage.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    final static class EmoticonElementHolder {
        public ImageView emoticonImage;
        public RelativeLayout emoticonLayout;
    }
}
