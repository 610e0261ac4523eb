/*
 * Adapter for the options picker list. It inflates one row layout per item and caches the row's
 * label in an OptionViewHolder stored as the view's tag. It hides the divider on the row created
 * for the last position.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.technologyservices.cme.R;

class OptionListAdapter extends ArrayAdapter<String> {
    
    private final Context context;
    private final int layoutRes;
    final OptionsPickerFragment fragment;
    
    /**
     * fragment is read for optionsList's count. layoutRes must contain views with the ids option
     * and divider.
     */
    public OptionListAdapter(OptionsPickerFragment fragment, Context context, int layoutRes, String[] values) {
        super(context, layoutRes, values);
        this.fragment = fragment;
        this.context = context;
        this.layoutRes = layoutRes;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    
        OptionViewHolder h;
        
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutRes, null);
            h = new OptionViewHolder();
            h.label = (TextView) convertView.findViewById(R.id.option);
            
            // Compares the position with optionsList's count. With 5 items, only a row inflated
            // for position 4 has its divider set to GONE.
            if (position == fragment.optionsList.getCount() - 1) {
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            
            convertView.setTag(h);
        }
        else {
            // For a recycled row, the holder saved by setTag is reused instead of looking the
            // label up again.
            h = (OptionViewHolder) convertView.getTag();
        }
        
        String data = getItem(position);
        h.label.setText(data);
        return convertView;
    }
}
