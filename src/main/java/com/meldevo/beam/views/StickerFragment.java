/*
 * Shows a grid of stickers chosen by category and reports taps on them to a listener. The sticker
 * lists are loaded up front into five per-category lists, and `showCategory` turns one of them
 * into picker elements for a shared `StickerPickerAdapter`, dropping repeated resource ids but
 * keeping every GIF entry. The first category is shown once the hosting activity is created, and
 * later tab switches refill the same adapter. The orientation flag travels through the fragment
 * arguments and is read back in `onCreate`.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldevo.avatar.NotificationsHelper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.NameCount;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerFragment extends Fragment implements AdapterView.OnItemClickListener {

  private GridView gridView;

  private boolean landscape;

  private EmoticonPickerDialogListener listener;

  private StickerPickerAdapter adapter;

  /**
   * Five lists, indexed 0 to 4 in load order; each entry's count is used as a drawable resource
   * id, or -2 for a GIF named by its name.
   */
  private ArrayList<ArrayList<NameCount>> categories;

  private View rootView;


  /**
   * Returns false while categories is null; catId must be a valid index 0 to 4, or the list lookup
   * throws.
   */
  public boolean hasStickers(final int catId) {
    return (categories != null) ? (categories.get(catId).size() > 0) : false;
  }

  /**
   * Loads the stickers with the given context right away, so categories is filled before the
   * fragment is attached.
   */
  public static StickerFragment newInstance(final Context context, final boolean landscape) {

    final StickerFragment f = new StickerFragment();
    final Bundle args = new Bundle();
    args.putBoolean("orientation", landscape);

    f.setArguments(args);
    f.loadStickers(context);
    return f;
  }


  /**
   * Replaces categories with a new list each time; the index order must match the order
   * `showCategory` maps enum values to.
   */
  private void loadStickers(final Context context) {
    Log.log("StickerFragment", " init: context=", context);
    categories = new ArrayList<>();
    categories.add(0, NotificationsHelper.loadFoxStickers(context));
    categories.add(1, NotificationsHelper.loadJellyStickers(context));
    categories.add(2, NotificationsHelper.loadPenguinStickers(context));
    categories.add(3, NotificationsHelper.loadBirdStickers(context));
    categories.add(4, NotificationsHelper.loadNewYearStickers(context));
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Relies on the arguments set by `newInstance`.
    landscape = getArguments().getBoolean("orientation");
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    Log.log("StickerFragment", " onCreateView");
    rootView = inflater.inflate(R.layout.sticker_gridview, container, false);
    gridView = (GridView) rootView.findViewById(R.id.grid);
    final int columns = (landscape) ? 2 : 2;
    gridView.setNumColumns(columns);
    gridView.setOnItemClickListener(this);
    return rootView;
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);

    Log.log("StickerFragment", " onAttach");
  }

  @Override
  public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Log.log("StickerFragment", " onActivityCreated");
    // Runs after `onCreateView`, so the grid and rootView already exist when the first category is
    // shown.
    showCategory(STICKER_TAB_CATEGORY.sticker1);
  }

  public void setListener(final EmoticonPickerDialogListener listener) {
    this.listener = listener;
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    Log.logToSinks("StickerFragment", " onItemClick: position=", position);
    // The adapter is created by `showCategory`.
    final EmoticonPickerDialog.EmoticonElement item = adapter.getItem(position);

    // Placeholder cells ignore taps, and with no listener set a tap only gets logged.
    if (!item.isPlaceholder) {
      if (listener != null)
        listener.onEmoticonSelected(item);
    }
  }


  /**
   * Builds the element list for one category, swaps it into the adapter and binds the adapter to
   * the grid.
   */
  public void showCategory(final STICKER_TAB_CATEGORY category) {
    try {
      Log.log("StickerFragment", " refreshAdapter");
      ArrayList<NameCount> list = null;

      // Covers an instance built without `newInstance`, such as one the system recreates, where
      // categories is still empty or null.
      if ((getActivity() != null) && ((categories == null) || (categories.size() == 0))) {
        loadStickers(getActivity());
      }

      if (category == STICKER_TAB_CATEGORY.sticker1) {
        list = categories.get(0);

      } else if (category == STICKER_TAB_CATEGORY.sticker2) {
        list = categories.get(1);

      } else if (category == STICKER_TAB_CATEGORY.sticker3) {
        list = categories.get(2);

      } else if (category == STICKER_TAB_CATEGORY.sticker4) {
        list = categories.get(3);

      } else if (category == STICKER_TAB_CATEGORY.sticker5) {
        list = categories.get(4);
      }

      // Only the keys matter here: it records which resource ids have already been added.
      final HashMap<Integer, String> uniqueCounter = new HashMap<>(list.size());

      final ArrayList<EmoticonPickerDialog.EmoticonElement> uniqueList = new ArrayList<>(list.size());

      for (final NameCount q : list) {
        final EmoticonPickerDialog.EmoticonElement el = new EmoticonPickerDialog.EmoticonElement();
        el.resourceId = q.count;
        el.name = q.name;

        // For counts [5, 5, -2, -2, 7] the result is 5, -2, -2, 7, since each GIF entry skips the
        // duplicate check.
        if (el.resourceId == -2) {
          //This is a GIF, let's add it regardless
          uniqueList.add(el);
          continue;
        }

        // Skip stickers whose resource id was already added
        if (!uniqueCounter.containsKey(el.resourceId)) {
          uniqueCounter.put(el.resourceId, el.name);
          uniqueList.add(el);
        }
      }


      Log.logToSinks("StickerFragment", " refreshAdapter: list.size=", list.size());
      // The first call hands uniqueList to a new adapter; later calls reuse that adapter and
      // replace its contents.
      if (adapter == null) {
        adapter = new StickerPickerAdapter(ActivityTracker.getContext(), R.layout.view_all_sticker_row, uniqueList);

      } else {
        adapter.clear();
        adapter.addAll(uniqueList);
      }

      // Looks the grid up again from rootView with the same column count and click listener as
      // `onCreateView`.
      if (gridView == null) {
        gridView = (GridView) rootView.findViewById(R.id.grid);
        final int columns = (landscape) ? 2 : 2;
        gridView.setNumColumns(columns);
        gridView.setOnItemClickListener(this);
      }

      gridView.setAdapter(adapter);
      adapter.notifyDataSetChanged();

    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Declaration order matches the category indices 0 to 4 used by `showCategory`.
   */
  public enum STICKER_TAB_CATEGORY {
    sticker1,
    sticker2,
    sticker3,
    sticker4,
    sticker5
  }
}
