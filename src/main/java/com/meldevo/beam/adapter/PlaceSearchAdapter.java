/*
 * Backs an address autocomplete list. Typed text goes through the filter from getFilter, which
 * asks the Geocoder for matching Address objects and stores them in addresses. The adapter then
 * shows each address as one or two lines. Count and items come from addresses, not from
 * ArrayAdapter's own list, so addresses must be set by a filter pass before getCount is called.
 */
package com.meldevo.beam.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.technologyservices.cme.R;

import java.util.List;

public class PlaceSearchAdapter extends ArrayAdapter implements Filterable {

    /**
     * Replaced as a whole by PlaceSearchFilter.publishResults; rows, count and getItem all read
     * from it.
     */
    List<Address> addresses;
    Geocoder geocoder;

    private LayoutInflater inflater;

    /**
     * Returns the Address at the position rather than an element of ArrayAdapter's internal list.
     */
    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    public PlaceSearchAdapter(Context context) {
        super(context, -1);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        geocoder = new Geocoder(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Address address = getAddress(position);

        PlaceSearchViewHolder holder;

        // A recycled view is reused only when its tag is a PlaceSearchViewHolder; any other view
        // is replaced by a fresh inflation.
        if (convertView != null && (convertView.getTag() instanceof PlaceSearchViewHolder)) {
            holder = (PlaceSearchViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.places_search_item, null);
            holder = new PlaceSearchViewHolder(this);
            holder.firstLine = (TextView) convertView.findViewById(R.id.places_search_first_line);
            holder.secondLine = (TextView) convertView.findViewById(R.id.places_search_second_line);
            convertView.setTag(holder);
        }

        holder.firstLine.setText(address.getAddressLine(0));
        // getMaxAddressLineIndex is the highest line index, so a value above 0 means a second line
        // exists. At index 0 the second line is cleared, so a recycled row does not keep old text.
        if (address.getMaxAddressLineIndex() > 0) {
            holder.secondLine.setText(address.getAddressLine(1));
        } else {
            holder.secondLine.setText("");
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    public Address getAddress(int position) {
        return addresses.get(position);
    }

    /**
     * A new filter is made on each call, and every such filter writes to this adapter's addresses.
     */
    @Override
    public Filter getFilter() {
        return new PlaceSearchFilter(this);
    }

}
