/*
 * Shows the emoticon grid as the EMOTICON page of EmoticonPickerDialog, with a category bar and an
 * optional extra tab. newInstance stores the orientation flag and the optional-tab flag as
 * arguments, and onCreate reads them. onCreateView builds and sets up the views, and onStart fills
 * the grid through reloadEmoticons, which tab clicks also call. Tapped emoticons go to the
 * listener and are appended as "name-resourceId" lines to the USER_PREF_FAVORITE_EMOTICONS
 * preference. Whether that stored preference exists decides if the favorites tab is shown and
 * which category is current.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldevo.avatar.NotificationsHelper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.NameCount;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EmoticonFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, EmoticonPickerDialog.EmoticonWrapper {
    private View rootView;
    private EmoticonPickerAdapter adapter;
    private EmoticonPickerDialogListener listener;
    private Activity activity;
    private boolean jointTabVisible;
    private boolean landscape;
    /**
     * Holds the stored favorites text plus every line added since the view was created. Each save
     * writes all of it back.
     */
    private StringBuilder favoritesBuilder;
    private String favoritesPref;

    private final boolean enabled = true;

    // UI data
    private EmoticonFragment$EMOTICON_TAB currentTab = EmoticonFragment$EMOTICON_TAB.ALL;
    private EmoticonFragment$EMOTICON_TAB_CATEGORY currentCategory = EmoticonFragment$EMOTICON_TAB_CATEGORY.emojiFavorite;



    /**
     * Use this instead of the bare constructor. onCreate reads both flags from the arguments and
     * would fail on a fragment that has none.
     */
    public static EmoticonFragment newInstance(boolean landscape,
                                               boolean jointTabVisible) {
        EmoticonFragment fragment = new EmoticonFragment();

        Bundle args = new Bundle();
        args.putBoolean("orientation", landscape);
        args.putBoolean("isJoynEmoticonTabVisible", jointTabVisible);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getBoolean defaults to false, so a missing key means portrait and a hidden optional tab.
        landscape = bundle.getBoolean("orientation");
        jointTabVisible = bundle.getBoolean("isJoynEmoticonTabVisible");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.emo_gridview, container, false);
        // Preferences are read and written through the activity tracked by ActivityTracker, not
        // through getActivity().
        activity = ActivityTracker.getCurrentActivity();
        favoritesBuilder = new StringBuilder();
        favoritesPref = PreferencesController.getPreference(
                activity, "USER_PREF_FAVORITE_EMOTICONS", null);
        // A non-null stored value shows the favorites tab and its separator and, further down,
        // makes favorites the current category. With no stored value both views are hidden and
        // emoji1 becomes current.
        if (favoritesPref != null) {
            favoritesBuilder.append(favoritesPref);
            rootView.findViewById(R.id.emoji_tab_favorite).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.emoji_tab_favorite_sep).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.emoji_tab_favorite).setVisibility(
                    View.GONE);
            rootView.findViewById(R.id.emoji_tab_favorite_sep).setVisibility(
                    View.GONE);
        }
        GridView gridView = (GridView) rootView.findViewById(R.id.grid);
        // Landscape uses 4 columns and portrait uses 6.
        gridView.setNumColumns(landscape ? 4 : 6);
        gridView.setOnItemClickListener(this);

        // UI initialization and listeners.
        rootView.findViewById(R.id.emo_tab_all).setOnClickListener(this);
        rootView.findViewById(R.id.emo_tab_joyn).setOnClickListener(this);
        rootView.findViewById(R.id.emo_tab_turkcell).setOnClickListener(this);

        // When the optional-tab flag is false, that tab's button and its separator are removed,
        // and the current tab stays ALL.
        if (!jointTabVisible) {
            rootView.findViewById(R.id.emo_tab_joyn).setVisibility(View.GONE);
            rootView.findViewById(R.id.emo_tab_joyn_sep).setVisibility(View.GONE);

            // fall back to the "All" tab
            currentTab = EmoticonFragment$EMOTICON_TAB.ALL;

        }

        // Hide the tab bar and show the category bar
        rootView.findViewById(R.id.emoticon_tabs).setVisibility(
                View.GONE);
        // The tab bar is hidden and the category bar is shown on every creation, whatever the
        // flags above.
        rootView.findViewById(R.id.emoticon_tabs_category).setVisibility(
                View.VISIBLE);

        if (favoritesPref != null) {
            currentCategory = EmoticonFragment$EMOTICON_TAB_CATEGORY.emojiFavorite;
        } else {
            currentCategory = EmoticonFragment$EMOTICON_TAB_CATEGORY.emoji1;
        }

        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
        // enabled is a constant true, so the grid is rebuilt on each start. onStart runs after
        // onCreateView, so rootView is set by then.
        if (enabled) {
            reloadEmoticons();
        }
    }

    @Override
    public EmoticonPickerDialog.EMO_TAB getTab() {
        return EmoticonPickerDialog.EMO_TAB.EMOTICON;
    }

    @Override
    public void setFragmentVisibility(int visibility) {
    }

    public void setListener(EmoticonPickerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.logToSinks("EmoticonViewAllActivity: onItemSelected: postion :",
                position);

        EmoticonPickerDialog.EmoticonElement emoticonElement = adapter.getItem(position);
        // Placeholder cells, and taps made before setListener, are ignored and nothing is saved.
        // Otherwise the text goes to the listener and the whole favorites text is written back.
        // Tapping the same emoticon again adds the same line again.
        if (!emoticonElement.isPlaceholder && listener != null) {
            listener.onTextSelected(emoticonElement.name);
            favoritesBuilder.append(emoticonElement.name);
            favoritesBuilder.append("-");
            favoritesBuilder.append(emoticonElement.resourceId);
            favoritesBuilder.append("\n");
            PreferencesController.setPreference(activity,
                    "USER_PREF_FAVORITE_EMOTICONS", favoritesBuilder.toString());
        }

    }

    private void reloadEmoticons() {
        // default behaviour

        ArrayList<NameCount> emoticons = new ArrayList<NameCount>();

        //Control duplicate MasterList.
        int size = NotificationsHelper.stickers.size();
        // When entries share a resourceId, only the first name seen is kept. For example, (a,7),
        // (b,7), (c,9) give a(7) and c(9).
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
        Log.logToSinks("EmoticonViewAllActivity: init() list size: ",
                emoticons.size());
        // The first reload creates the adapter. Later reloads clear and refill that same instance,
        // so onItemClick reads the adapter that is bound to the grid.
        if (adapter == null) {
            adapter = new EmoticonPickerAdapter(getActivity(),
                    R.layout.view_all_emoticon_row, tempList);
        } else {
            adapter.clear();
            for (EmoticonPickerDialog.EmoticonElement element : tempList) {
                adapter.add(element);
            }
        }

        GridView gridView = (GridView) rootView.findViewById(R.id.grid);
        gridView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        view.getId();
        reloadEmoticons();
    }
}
