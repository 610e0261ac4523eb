/*
 * Shows a sticker panel with up to five category tabs and passes emoticon, text and custom events
 * from it to the hosting ChatActivity's bottom bar. onCreateView inflates the layout, builds a
 * StickerFragment, hides the tabs whose category has no stickers, and then places the sticker
 * fragment in its container. If the container already holds a StickerFragment, that one is reused
 * instead. A tab click stores the chosen category, highlights its button and tells the sticker
 * fragment to show that category. The fragment can also send backspace key presses to the message
 * input, and it limits how often the max-length toast appears.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.views.StickerFragment.STICKER_TAB_CATEGORY;
import com.meldevo.portal.android.views.MaxLengthInputFilter.MaxLengthInputFilterListener;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class EmoticonFragmentNew extends Fragment implements View.OnClickListener, EmoticonPickerDialogListener, MaxLengthInputFilterListener {

    private Activity activity;
    private GridView emoGrid;
    private View rootView;
    private StickerFragment stickerFragment;
    private RelativeLayout stickerContainer;
    private STICKER_TAB_CATEGORY selectedTab = STICKER_TAB_CATEGORY.sticker1;
    private boolean isStickerVisible = true;
    private long lastMaxLengthToastTime;
    Handler eraseHandler;

    // Sends a backspace and reschedules itself every 40 ms
    static class EraseRunnable implements Runnable
    {
        /**
         * Must be set before the runnable is posted, because run() uses both this fragment and its
         * eraseHandler. Each run posts itself again, so it keeps repeating until it is removed
         * from eraseHandler.
         */
        EmoticonFragmentNew fragment;
        @Override
        public void run() {
            fragment.sendBackspace();
            fragment.eraseHandler.postDelayed(this, 40);
        }
    }

    /**
     * All four flags go into the arguments bundle, but onCreate reads back only isStickerVisible.
     */
    public static EmoticonFragmentNew newInstance(boolean isJoynEmoticonTabVisible, boolean isStickerVisible, boolean isGroupChat, boolean isIntegrated) {
        Log.log("EmoticonFragmentNew", ": newInstance: isJoynEmoticonTabVisible=", isJoynEmoticonTabVisible, ", isStickerVisible=", isStickerVisible, ", isGroupChat=",isGroupChat,", isIntegrated=",isIntegrated);
        EmoticonFragmentNew efn = new EmoticonFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isJoynEmoticonTabVisible", isJoynEmoticonTabVisible);
        bundle.putBoolean("isStickerVisible", isStickerVisible);
        bundle.putBoolean("isGroupChat",isGroupChat);
        bundle.putBoolean("isIntegrated", isIntegrated);

        efn.setArguments(bundle);
        return efn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.log("EmoticonFragmentNew", ": onCreate");
        // getArguments() is null unless the fragment was built with newInstance, and then this
        // line throws.
        isStickerVisible = getArguments().getBoolean("isStickerVisible");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.log("EmoticonFragmentNew", ": onCreateView");
        rootView = inflater.inflate(R.layout.main_emo_sticker_grid_new, container, false);
        activity = getActivity();
        emoGrid = (GridView) rootView.findViewById(R.id.grid);
        // The grid always has six columns, whatever the orientation.
        emoGrid.setNumColumns(6);
        emoGrid.setVisibility(View.VISIBLE);
        stickerContainer = (RelativeLayout) rootView.findViewById(R.id.sticker_frag_container);
        // The orientation is read once, when the view is created.
        stickerFragment = StickerFragment.newInstance(getActivity(), ActivityTracker.isPortraitRotation(activity));
        stickerFragment.setListener(this);
        // Category indices 0 to 4 map to sticker_tab1 to sticker_tab5. An empty category's tab is
        // hidden and gets no click listener, so onClick never receives that id.
        if(stickerFragment.hasStickers(0))
            rootView.findViewById(R.id.sticker_tab1).setOnClickListener(this);
        else
            rootView.findViewById(R.id.sticker_tab1).setVisibility(View.GONE);
        if(stickerFragment.hasStickers(1))
            rootView.findViewById(R.id.sticker_tab2).setOnClickListener(this);
        else
            rootView.findViewById(R.id.sticker_tab2).setVisibility(View.GONE);
        if(stickerFragment.hasStickers(2))
            rootView.findViewById(R.id.sticker_tab3).setOnClickListener(this);
        else
            rootView.findViewById(R.id.sticker_tab3).setVisibility(View.GONE);
        if(stickerFragment.hasStickers(3))
            rootView.findViewById(R.id.sticker_tab4).setOnClickListener(this);
        else
            rootView.findViewById(R.id.sticker_tab4).setVisibility(View.GONE);
        if(stickerFragment.hasStickers(4))
            rootView.findViewById(R.id.sticker_tab5).setOnClickListener(this);
        else
            rootView.findViewById(R.id.sticker_tab5).setVisibility(View.GONE);
        // This runs after the tab checks, so the hasStickers calls above go to the newly built
        // fragment, not to any cached one.
        attachStickerFragment();
        return rootView;
    }

    /**
     * The button highlight comes first, then the category switch. The category switch reaches
     * whichever StickerFragment attachStickerFragment left in the stickerFragment field.
     */
    private void updateTabSelection() {
        refreshSelectedTab();
        stickerFragment.showCategory(selectedTab);
    }

    public void attachStickerFragment() {

        // Skips the attach when the fragment is detached or the activity is finishing. The cast
        // below requires the host to be a FragmentActivity.
        if(activity != null && !activity.isFinishing()) {
            FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
            Fragment cachedFragment = fragmentManager.findFragmentById(stickerContainer.getId());
            if(cachedFragment instanceof StickerFragment) {
                // Reuse the sticker fragment already in the container so tab clicks reach it.
                stickerFragment = (StickerFragment) cachedFragment;
                stickerFragment.setListener(this);
            }
            // A fragment is added only when the container is empty. If the container holds some
            // other kind of fragment, nothing is added or replaced.
            if(cachedFragment == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                int id = stickerContainer.getId();
                fragmentTransaction.add(id, stickerFragment);
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, at the cost of the add possibly not surviving a restore.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the five tab ids do anything here; clicks from any other view are ignored.
        int viewId = view.getId();
        if(viewId == R.id.sticker_tab1){
            selectedTab = STICKER_TAB_CATEGORY.sticker1;
            updateTabSelection();
        }else if(viewId== R.id.sticker_tab2){
            selectedTab = STICKER_TAB_CATEGORY.sticker2;
            updateTabSelection();
        }else if(viewId== R.id.sticker_tab3){
            selectedTab = STICKER_TAB_CATEGORY.sticker3;
            updateTabSelection();
        }else if(viewId == R.id.sticker_tab4){
            selectedTab = STICKER_TAB_CATEGORY.sticker4;
            updateTabSelection();
        }else if(viewId == R.id.sticker_tab5){
            selectedTab = STICKER_TAB_CATEGORY.sticker5;
            updateTabSelection();
        }
    }

    public void clearTabSelection(){
        rootView.findViewById(R.id.sticker_tab1).setSelected(false);
        rootView.findViewById(R.id.sticker_tab2).setSelected(false);
        rootView.findViewById(R.id.sticker_tab3).setSelected(false);
        rootView.findViewById(R.id.sticker_tab4).setSelected(false);
        rootView.findViewById(R.id.sticker_tab5).setSelected(false);

    }
    /**
     * All five tabs are cleared first, so at most one tab button stays selected.
     */
    public void selectTab( int tabID){
        clearTabSelection();
        rootView.findViewById(tabID).setSelected(true);
    }
    public void refreshSelectedTab(){

        switch (selectedTab)
        {
            case sticker1:
                selectTab(R.id.sticker_tab1);
                break;

            case sticker2:
                selectTab(R.id.sticker_tab2);
                break;

            case sticker3:
                selectTab(R.id.sticker_tab3);
                break;

            case sticker4:
                selectTab(R.id.sticker_tab4);
                break;

            case sticker5:
                selectTab(R.id.sticker_tab5);
                break;
        }
    }

    /**
     * Returns the emo_container view from the inflated layout. rootView is null before
     * onCreateView, so this must not be called earlier.
     */
    public View getEmoContainer() {
        return rootView.findViewById(R.id.emo_container);
    }

    @Override
    public void onEmoticonSelected(EmoticonPickerDialog.EmoticonElement emoItem) {
        // Events are forwarded only when the host is a ChatActivity; any other host drops them
        // silently.
        if(activity != null && activity instanceof ChatActivity) {
            //auto collapse when emoticon selected
            ((ChatActivity) activity).bottomBarView.onEmoticonSelected(emoItem);
            ((ChatActivity) activity).collapseOptions();


        }
    }

    @Override
    public void onTextSelected(String text) {
        // Unlike emoticons and custom events, selected text does not collapse the options panel.
        if(activity != null && activity instanceof ChatActivity) {
            ((ChatActivity) activity).bottomBarView.onTextSelected(text);
        }
    }

    @Override
    public void onCustomEvent(int id, Bundle bundle) {
        if(this.activity != null && this.activity instanceof ChatActivity) {
            ((ChatActivity) this.activity).bottomBarView.onCustomEvent(id, bundle);
            //auto collapse when emoticon selected
            ((ChatActivity) activity).collapseOptions();

        }
    }

    @Override
    public void onLimitReached() {

        // This limits the toast to one every 3000 ms. lastMaxLengthToastTime starts at 0, so the
        // first call always shows it. After a toast at time T, a call at T+2000 is skipped and a
        // call at T+3001 shows it again.
        long now = System.currentTimeMillis();
        if( (now-lastMaxLengthToastTime)> 3000)
        {
            ActivityTracker.showToastMessage(getActivity(), getActivity().getString(R.string.chat_max_length_reached), false, true);
            lastMaxLengthToastTime = now;
        }
    }

    public void sendBackspace() {
        // Only an ACTION_DOWN event is sent, with no matching key-up. Each call deletes one
        // character through the input's normal key handling.
        if(activity instanceof ChatActivity) {
            // Each call sends one DEL press to the message input.
            KeyEvent kv = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            ((ChatActivity) activity).bottomBarView.messageInput.dispatchKeyEvent(kv);
        }
    }
}
