/*
 * Shows emoticons in a six-column grid and reports each tap to an EmoticonPickerDialogListener.
 * Each tap also appends a "name-resourceId" line to the USER_PREF_FAVORITE_EMOTICONS preference.
 * The builder is seeded from the stored value in onCreateView, so every save writes the whole
 * accumulated text back. onCreateView needs fragment arguments and calls loadCategory, which
 * creates the adapter that onItemClick reads. setListener must be called before taps count.
 */
package com.meldevo.beam.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.NameCount;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EmoFragment extends Fragment implements AdapterView.OnItemClickListener {
    private EmoticonPickerDialogListener listener;
    private EmoticonPickerAdapter adapter;
    private GridView gridView;
    private StringBuilder favoritesBuilder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.emo_grid_new, container, false);
        favoritesBuilder = new StringBuilder();
        String favoritesPref = PreferencesController.getPreference(
                getActivity(), "USER_PREF_FAVORITE_EMOTICONS", null);

        if (favoritesPref != null) {
            favoritesBuilder.append(favoritesPref);
        }
        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setNumColumns(6);
        gridView.setOnItemClickListener(this);

        Bundle bundle = getArguments();
        // isFavoriteFirst opens the favorites category; when it is missing or false, the grid
        // opens on emoji1. getArguments() must not be null here.
        EmoFragment$EMOTICON_TAB_CATEGORY category = bundle.getBoolean("isFavoriteFirst", false) ? EmoFragment$EMOTICON_TAB_CATEGORY.emojiFavorite
                : EmoFragment$EMOTICON_TAB_CATEGORY.emoji1;
        loadCategory(category);

        return view;

    }

    public void setListener(EmoticonPickerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.logToSinks("EmoFragment", ": onItemSelected: postion :", position);
        EmoticonPickerDialog.EmoticonElement emoticonElement = adapter.getItem(position);
        // Placeholder cells, and taps made while there is no listener, are ignored, and nothing is
        // saved for them. Tapping the same emoticon again appends the same line again.
        if (!emoticonElement.isPlaceholder && listener != null) {
            listener.onTextSelected(emoticonElement.name);
            favoritesBuilder.append(emoticonElement.name);
            favoritesBuilder.append("-");
            favoritesBuilder.append(emoticonElement.resourceId);
            favoritesBuilder.append("\n");
            PreferencesController.setPreference(getActivity(),
                    "USER_PREF_FAVORITE_EMOTICONS", favoritesBuilder.toString());
        }
    }


    public void loadCategory(EmoFragment$EMOTICON_TAB_CATEGORY category) {



        ArrayList<NameCount> emoticons = new ArrayList<NameCount>();

        //Control duplicate MasterList.
        int size = emoticons.size();

        // Elements are deduplicated by resourceId, and the first name seen is kept. For example,
        // entries (a,7), (b,7), (c,9) give a grid of a(7) and c(9).
        HashMap<Integer, String> controlDuplicates = new HashMap<Integer, String>(size);
        ArrayList<EmoticonPickerDialog.EmoticonElement> tempList = new ArrayList<EmoticonPickerDialog.EmoticonElement>(size);
        for (NameCount element : emoticons) {
            EmoticonPickerDialog.EmoticonElement newElement = new EmoticonPickerDialog.EmoticonElement();
            newElement.resourceId = element.count;
            newElement.name = element.name;
            if (!controlDuplicates.containsKey(newElement.resourceId)) {
                controlDuplicates.put(newElement.resourceId, newElement.name);
                tempList.add(newElement);
            }
        }

        // Each call replaces the previous adapter with a new one, built on the application context
        // rather than the fragment's activity.
        adapter = new EmoticonPickerAdapter(
                ActivityTracker.getAppContext(),
                R.layout.view_all_emoticon_row, tempList);

        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
