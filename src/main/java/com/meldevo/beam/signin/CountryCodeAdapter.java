/*
 * Adapter that shows each country item string as two text fields: the code part in the first and
 * the name part in the second, reusing any row the list hands back for recycling.
 */
package com.meldevo.beam.signin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.technologyservices.cme.R;

import java.util.List;

public class CountryCodeAdapter extends ArrayAdapter<String> {

    final CountryCodePickerFragment picker;

    public CountryCodeAdapter(CountryCodePickerFragment picker, Context context, int resource, List objects) {
        super(context, resource, objects);
        this.picker = picker;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the layout params on the row layout's root are
            // not applied.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.country_code_picker_row,
                    null);
        }

        String country = getItem(position);
        // Each item must hold at least one " - " separator; for an item such as "+971 - Name - 5",
        // the code is "+971", the name is "Name", and the trailing index part is not shown.
        String code = country.split(" - ")[0];
        String name = country.split(" - ")[1];

        if (country != null) {

            TextView tv1 = (TextView) convertView.findViewById(R.id.text1);
            TextView tv2 = (TextView) convertView.findViewById(R.id.text2);
            tv1.setText(code);
            tv2.setText(name);
        }

        return convertView;
    }

}
