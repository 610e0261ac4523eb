/*
 * Shows a frameless dialog that lists country entries passed in as strings, lets the user filter
 * them with a search field, and lets them pick one. newInstance stores the list in the arguments
 * bundle under "list", and onCreateView reads it back from there. Each entry's two halves around "
 * - " are swapped, the rows are sorted and handed to CountryCodeAdapter. Search, back-button and
 * row taps go to small listener objects that hold this fragment, and the row listener also
 * receives the arguments bundle.
 */
package com.meldevo.beam.signin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Iterator;

public class CountryCodePickerFragment extends DialogFragment {
    CountryCodeAdapter adapter;
    private ImageView backButton;
    ListView listView;
    private SearchView searchView;
    TextView titleView;

    public static CountryCodePickerFragment newInstance(ArrayList<String> list) {
        CountryCodePickerFragment countrypickerdialog = new CountryCodePickerFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("list", list);
        countrypickerdialog.setArguments(args);
        return countrypickerdialog;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog frame, so the inflated layout supplies its own title and
        // back button.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.signin_country_list_fragment, null);
        this.listView = (ListView) rootView.findViewById(R.id.listView1);
        this.searchView = (SearchView) rootView.findViewById(R.id.searchView1);
        this.backButton = (ImageView) rootView.findViewById(R.id.back_button);
        this.titleView = (TextView) rootView.findViewById(R.id.title);
        Bundle bundle = getArguments();
        // Relies on the arguments set by newInstance; the list is read back under the same "list"
        // key.
        ArrayList<String> countryList = bundle.getStringArrayList("list");
        ArrayList<String> countryNames = new ArrayList<>();
        Iterator<String> it = countryList.iterator();
        while (it.hasNext()) {
            String country = it.next();
            // Each entry must contain " - ". An entry "A - B" becomes "B - A". Without the
            // separator, index 1 throws ArrayIndexOutOfBoundsException. Parts after a second
            // separator are dropped.
            countryNames.add(country.split(" - ")[1] + " - " + country.split(" - ")[0]);
        }
        this.adapter = new CountryCodeAdapter(this, getActivity(), R.layout.country_code_picker_row, countryNames);
        // Sorting happens after the swap, so rows are ordered by what used to be the second part,
        // using case-sensitive String.compareTo.
        this.adapter.sort(new CountryNameComparator(this));
        this.listView.setAdapter(this.adapter);
        this.searchView.setOnCloseListener(new SearchCloseListener(this));
        this.searchView.setOnSearchClickListener(new SearchClickListener(this));
        this.searchView.setOnQueryTextListener(new SearchQueryListener(this));
        this.backButton.setOnClickListener(new DismissClickListener(this));
        this.listView.setOnItemClickListener(new CountryItemClickListener(this, bundle));
        return rootView;
    }
}
