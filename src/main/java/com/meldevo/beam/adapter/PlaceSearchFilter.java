/*
 * Runs geocoder lookups for PlaceSearchAdapter. performFiltering, which Filter runs on a worker
 * thread, asks for up to 10 addresses matching the typed text. publishResults, which runs on the
 * UI thread, hands the list to the adapter and then refreshes or invalidates it.
 */
package com.meldevo.beam.adapter;

import android.location.Address;
import android.widget.Filter;

import java.io.IOException;
import java.util.List;

class PlaceSearchFilter extends Filter {

    final PlaceSearchAdapter owner;

    PlaceSearchFilter(PlaceSearchAdapter owner) {
        this.owner = owner;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null) {
            try {
                List<Address> found = owner.geocoder.getFromLocationName(constraint.toString(), 10);
                results.values = found;
                results.count = found.size();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // A null constraint or a failed lookup leaves values null, so the previous addresses stay
        // in place.
        if (results != null && results.values != null) {
            owner.addresses = (List<Address>) results.values;
        }
        // With count 0 the list is invalidated instead of refreshed.
        if (results != null && results.count > 0) {
            owner.notifyDataSetChanged();
        } else {
            owner.notifyDataSetInvalidated();
        }
    }
}
