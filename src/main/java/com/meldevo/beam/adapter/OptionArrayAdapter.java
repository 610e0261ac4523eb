/*
 * Shows a list of ChatOption values, each row made of an icon and a label taken from the option's
 * resource ids. getView inflates the layout given to the constructor only for new rows. It keeps
 * the row's two views in an OptionViewHolder stored as the row tag, so recycled rows skip the view
 * lookups.
 */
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

public class OptionArrayAdapter extends ArrayAdapter<ChatOption> {

    private Context context;
    private int layoutResId;

    public OptionArrayAdapter(Context context, int layoutResourceId, List<ChatOption> options) {
        super(context, layoutResourceId, options);
        this.context = context;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int i, View view, ViewGroup vwGroup) {
        OptionViewHolder holder;
        View row = view;
        // The layout passed in must contain option_icon and option_text, because the holder reads
        // both.
        if(row == null) {
            LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(layoutResId, null);

            holder = new OptionViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.option_icon);
            holder.label = (TextView) row.findViewById(R.id.option_text);

            row.setTag(holder);
        } else {
            holder = (OptionViewHolder) row.getTag();
        }

        ChatOption option = getItem(i);

        // Icon and label are both set on every bind, so a recycled row never keeps the previous
        // option's content.
        holder.icon.setImageResource(option.getIconRes());
        holder.label.setText(option.getLabelRes());
        return row;
    }
}
