/*
 * A dialog holding a ViewPager of up to three pages (emoticons, stickers and audio note) with
 * matching tab buttons. Text, emoticons and custom events picked on any page are passed on to the
 * listener the caller sets. The tab flags and the group-chat flag must be set before the view is
 * created and started. onStart rebuilds the page list and the adapter, and onResume shows
 * selectedTab. Tab clicks and page swipes both go through showTab, which moves the pager, switches
 * page visibility and updates the tab buttons.
 */
package com.meldevo.beam.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.beam.AudioRecorderDialog;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

public class EmoticonPickerDialog extends DialogFragment implements OnPageChangeListener, View.OnClickListener, EmoticonPickerDialogListener {

    public enum EMO_TAB {EMOTICON, STICKER, AUDIO_NOTE}
    /**
     * The relay methods call this without a null check, so setListener must be called before the
     * user can pick anything.
     */
    private EmoticonPickerDialogListener listener;
    private MyAdapter adapter;
    private ViewPager pager;
    private EMO_TAB selectedTab = EMO_TAB.EMOTICON;
    /**
     * Both tab flags default to true and are read only in onCreateView and onStart, so changing
     * them later has no effect until the view is rebuilt.
     */
    private boolean showAudioNoteTab = true;
    private boolean showStickerTab = true;
    private boolean isGroupChat =true;
    /**
     * The adapter holds this same list object, so clearing and refilling it in onStart changes
     * what adapter.fragments returns.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public static EmoticonPickerDialog newInstance() {

        EmoticonPickerDialog epd = new EmoticonPickerDialog();
        epd.setArguments(new Bundle());
        return epd;
    }

    public EmoticonPickerDialog() {
    }

    public void setSelectedTab(EMO_TAB tab) {
        selectedTab = tab;
    }

    public void setListener(EmoticonPickerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_all_emoticon, container, false);

        // A tap on the root layout, outside the content, dismisses the dialog in the same way as
        // the close button.
        view.findViewById(R.id.root_layout).setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);

        view.findViewById(R.id.emo_tab_emoticion).setOnClickListener(this);
        view.findViewById(R.id.emo_tab_sticker).setOnClickListener(this);
        view.findViewById(R.id.emo_tab_audio_note).setOnClickListener(this);

        if (!this.showAudioNoteTab) {
            view.findViewById(R.id.emo_tab_audio_note).setVisibility(View.GONE);
        }
        if (!this.showStickerTab) {
            view.findViewById(R.id.emo_tab_sticker).setVisibility(View.GONE);
        }

        // With both optional tabs off only the emoticon page is left, so the whole tab strip is
        // hidden.
        if (!this.showStickerTab && !this.showAudioNoteTab) {

            view.findViewById(R.id.tab_area).setVisibility(View.GONE);
        }

        Log.logToSinks("EmoticonPickerDialog: onCreateView: getDialog()=", getDialog());

        // getDialog() is null when this fragment is shown embedded rather than as a dialog, which
        // is why it is checked.
        if (getDialog() != null) {
            this.getDialog().setCanceledOnTouchOutside(true);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.log("EmoticonPickerDialog: onStart:");

        boolean isPortrait = UiCommons.isPortrait(ActivityTracker.getCurrentActivity());

        // onStart may run again after the dialog was stopped; rebuild the page list from scratch
        fragments.clear();

        // The emoticon page is always added first, at index 0.
        EmoticonFragment frag = EmoticonFragment.newInstance(isPortrait, this.isGroupChat);
        frag.setListener(this);
        fragments.add(frag);

        // When extraTabsEnabled is off, only the emoticon page is built and the tab strip is
        // hidden, whatever the two show flags say.
        if (BeamApp.getInstance().extraTabsEnabled) {
            if (this.showStickerTab) {
                StickerFragment stickerFragment = StickerFragment.newInstance(getActivity(), isPortrait);
                stickerFragment.setListener(this);
                fragments.add(stickerFragment);
            }
            if (this.showAudioNoteTab) {
                AudioRecorderDialog audioFragment = AudioRecorderDialog.newInstance();
                audioFragment.setListener(this);
                fragments.add(audioFragment);
            }
        } else {
            this.getView().findViewById(R.id.tab_area).setVisibility(View.GONE);
        }

        pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);

        // The child fragment manager is used because the pages are nested inside this dialog
        // fragment.
        adapter = new MyAdapter(getChildFragmentManager(), fragments);

        pager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume always follows onStart, so the pager and adapter exist by the time showTab uses
        // them.
        showTab(selectedTab);
    }

    public void setShowAudioNoteTab(boolean showAudioNoteTab) {
        this.showAudioNoteTab = showAudioNoteTab;
    }

    public void setShowStickerTab(boolean showStickerTab) {
        this.showStickerTab = showStickerTab;
    }

    public void setGroupChat(boolean groupChat) {
        isGroupChat = groupChat;
    }

    @Override
    public void onClick(View view) {
        try {
            int viewId = view.getId();
            if (viewId == R.id.close_btn) {

                dismiss();

            } else if (viewId == R.id.emo_tab_emoticion) {

                this.selectedTab = EMO_TAB.EMOTICON;
                showTab(this.selectedTab);

            } else if (viewId == R.id.emo_tab_sticker) {

                this.selectedTab = EMO_TAB.STICKER;
                showTab(this.selectedTab);

            } else if (viewId == R.id.emo_tab_audio_note) {

                this.selectedTab = EMO_TAB.AUDIO_NOTE;
                showTab(selectedTab);

            } else if (viewId == R.id.root_layout) {

                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTabButtons(EMO_TAB selectedTab) {

        try {
            Log.log("EmoticonPickerDialog: setSelectedTab: tab =", selectedTab);

            final View view = getView();

            view.findViewById(R.id.emo_tab_emoticion).setSelected(selectedTab == EMO_TAB.EMOTICON);
            view.findViewById(R.id.emo_tab_sticker).setSelected(selectedTab == EMO_TAB.STICKER);
            view.findViewById(R.id.emo_tab_audio_note).setSelected(selectedTab == EMO_TAB.AUDIO_NOTE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every page in the list must implement EmoticonWrapper, or the cast throws. If no page
     * matches, every page is made INVISIBLE and the pager stays where it is. For example, with
     * extraTabsEnabled off and selectedTab set to STICKER, the only page (emoticons) is hidden.
     */
    private void showTab(EMO_TAB tab) {

        final int count = adapter.fragments.size();
        Log.log("EmoticonPickerDialog: setCurrentPage: tab =", tab, " count =", count);

        EmoticonWrapper emoFrag;
        for (int i = 0; i < count; i++) {
            emoFrag = (EmoticonWrapper) adapter.fragments.get(i);
            Log.log("EmoticonPickerDialog: EmoticonPickerDialog: frag =", emoFrag, " frag.getTab()  =", emoFrag.getTab());
            if (emoFrag.getTab() == tab) {
                Log.log("EmoticonPickerDialog: EmoticonPickerDialog: found");
                pager.setCurrentItem(i);

                emoFrag.setFragmentVisibility(View.VISIBLE);
            } else {
                emoFrag.setFragmentVisibility(View.INVISIBLE);
            }
        }

        updateTabButtons(tab);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // showTab calls setCurrentItem with the index that is already current, and ViewPager does
        // not fire onPageSelected for an unchanged item, so this does not loop.
        Fragment selectedFragment = adapter.getItem(position);
        if (selectedFragment instanceof EmoticonWrapper) {
            selectedTab = ((EmoticonWrapper) selectedFragment).getTab();
            showTab(selectedTab);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTextSelected(String text) {
        listener.onTextSelected(text);
    }

    @Override
    public void onEmoticonSelected(EmoticonElement emoItem) {
        listener.onEmoticonSelected(emoItem);
    }

    @Override
    public void onCustomEvent(int id, Bundle bundle) {
        listener.onCustomEvent(id, bundle);
    }

    /**
     * Returns the fragments already in the shared list rather than creating new ones, and reports
     * its count from that list.
     */
    public static class MyAdapter extends FragmentStatePagerAdapter {

        final ArrayList<Fragment> fragments;

        public MyAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Each pager page implements this, so showTab can match a page to its tab and show or hide it.
     */
    public interface EmoticonWrapper {
        void setFragmentVisibility(int visibility);

        EMO_TAB getTab();
    }

    public static final class EmoticonElement {
        public String name;
        public int resourceId;
        /**
         * Marks an empty grid slot; EmoticonPickerAdapter draws it as an invisible, disabled cell.
         */
        public boolean isPlaceholder;
    }
}
