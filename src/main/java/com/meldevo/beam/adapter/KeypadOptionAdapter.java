package com.meldevo.beam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.technologyservices.cme.R;

import java.util.List;

/**
 * Grid cells of the keypad option picker: the option's icon over its label.
 */
public class KeypadOptionAdapter extends ArrayAdapter<KeypadOption> {

    private final int layoutRes;

    public KeypadOptionAdapter(Context context, int layoutRes, List<KeypadOption> options) {
        super(context, layoutRes, options);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        KeypadOption option = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.keypad_option_icon);
        TextView label = (TextView) view.findViewById(R.id.keypad_option_label);
        if (icon != null) {
            icon.setImageResource(option.iconRes);
        }
        if (label != null) {
            label.setText(option.labelRes);
        }
        return view;
    }
}
