/*
 * Shows the call history as a list grouped by day and places a call when a row is tapped.
 * loadCallHistory runs on a background thread: it pulls entries through callLogLoader into
 * history, groups them by day, and posts the groups to the handler, where showCallLogList creates
 * or updates the RecentCallAdapter. When call-log tabs are enabled, each tab stands for a
 * CALL_LOG_FILTER value stored in PortalSettings; a tab click writes that value and reloads the
 * list with it. The options menu, the popup menu and the long-press context menu all share item
 * ids, and each selection goes through handleMenuItem, which reads the pressed row from
 * selectedMenuItem. Lifecycle callbacks decide whether to reload: onStart compares the last load
 * time with the call-log timestamp, and onResume registers the event listener that onPause
 * removes.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.github.clans.fab.FloatingActionMenu;
import com.oblafen.service.OblafenServiceHelper;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.history.CallLogLoader;
import com.meldevo.beam.receiver.NetworkChangeListener;
import com.meldevo.beam.receiver.NetworkStateReceiver;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.CustomContextMenu;
import com.meldevo.beam.views.RecentCallAdapter;
import com.meldevo.beam.views.SlidingTabLayout;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import oblafen.ConnectionStateListener;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.AlreadyOnCallException;

/**
 * Besides the list, this class serves as the host's page, menu and contact-picker callback target,
 * so many interface methods below are present with empty bodies or fixed return values.
 */
public class RecentCallsFragment extends ListFragment implements View.OnClickListener, ContactListener, NetworkChangeListener, ContactsActionListener, HomeMenuHost, ActivityHost, CompletionListener, ConnectionStateListener
{

    static final Object LOCK = new Object();
    static String TAG = "po";
    private static String TAB_ARG = "EXTRA_TAB";
    private static String PHONE_NUMBER_ARG = "EXTRA_PHONE_NUMBER";
    private final String PREF_DRAWER_OPEN_KEY = "com.meldevo.beam.PREF_IS_DRAWER_OPEN";
    /**
     * Duration in milliseconds for both the show and hide banner slides built in createAnimations.
     */
    private final int ANIM_DURATION = 525;
    /**
     * One loader for the fragment's whole life; after each fetch, loadCallHistory reads its
     * getMoreAvailable() to decide whether to append a load-more placeholder row.
     */
    final CallLogLoader callLogLoader = new CallLogLoader();
    View syncBanner;
    View emptyView;
    RecentCallAdapter adapter;
    SlidingTabLayout tabLayout;
    TimerTask refreshTimer;
    /**
     * Set to true for the whole run of loadCallHistory and set back in its finally block, so it is
     * false again even when the fetch throws.
     */
    boolean loadingHistory = false;
    CallTab currentTab = CallTab.TAB_RECENT_CALL;
    /**
     * Created on the first load and then reused: a non-refresh load clears it and a refresh load
     * appends to it. The same instance is handed to a new RecentCallAdapter, so the adapter and
     * this field share one list.
     */
    List<CallLogHistoryEntry> history;
    SlidingTabLayout.OnTabClickListener tabClickListener = new TabClickListener(this);
    /**
     * Set to true in onStop and back to false at the end of onStart.
     */
    boolean stopped;
    /**
     * Saved state of the call log list, restored by restoreListState()
     */
    private Parcelable listState;
    private SharedPreferences prefs;
    private boolean attached;
    private SoundPool soundPool;
    /**
     * Decided in onStart and read in onResume; when false, onResume skips listener registration,
     * the emergency check and the lastLoadTime stamp.
     */
    private boolean shouldLoad = true;
    ProgressBar progressBar;
    private ListView callLogList;
    private Uri selectedUri;
    /**
     * Maps a CALL_LOG_FILTER value to the position of its tab; setupTabs fills it, and
     * onTabClicked and refreshCurrentTab translate through it in both directions.
     */
    private HashMap<Integer, Integer> tabFilterIds;
    private Uri hdVoiceUri;
    /**
     * Guards loadRequested and attached, which onAttach and onDetach read and write.
     */
    Object stateLock = new Object();
    boolean loadRequested = false;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed the
     * fragment; loadCallHistory uses it to move results from the background thread back to that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Milliseconds at the last onResume that loaded; onStart compares it with the call-log
     * timestamp to decide whether a new load is needed.
     */
    private long lastLoadTime = 0;
    /**
     * The last item chosen in the options or context menu; handleMenuItem reads its menu info to
     * find the long-pressed row.
     */
    MenuItem selectedMenuItem = null;
    private Animation showBannerAnimation;
    Animation hideBannerAnimation;
    /**
     * Scroll positions indexed by CALL_LOG_FILTER value: column 0 is the list position and column
     * 1 the pixel offset passed to setSelectionFromTop. With 100 rows, any filter value from 0 to
     * 99 has a slot.
     */
    int[][] tabScrollPositions = new int[100][2];

    public RecentCallsFragment()
    {
    }

    /**
     * The empty bundle carries no tab, so onCreate falls back to TAB_RECENT_CALL.
     */
    public static RecentCallsFragment newInstance()
    {
        return newInstanceWithArgs(new Bundle());
    }

    public static RecentCallsFragment newInstanceForTab(CallTab tab)
    {
        Bundle args = new Bundle();
        args.putSerializable(TAB_ARG, tab);
        return newInstanceWithArgs(args);
    }

    /**
     * onCreate calls getArguments().getSerializable without a null check, so every instance needs
     * an arguments bundle, which these factories always set.
     */
    private static RecentCallsFragment newInstanceWithArgs(Bundle args)
    {
        RecentCallsFragment result = new RecentCallsFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        TraceLog.begin(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        Serializable tab = arguments.getSerializable(TAB_ARG);

        // Each new fragment writes filter 9 and saves it. When setupTabs then runs
        // refreshCurrentTab, the "all" tab at position 0 is selected, whatever filter was stored
        // before.
        if (PortalSettings.getInstance() != null)
        {
            //All call types should be displayed
            PortalSettings.getInstance().set("CALL_LOG_FILTER", String.valueOf(9));
            PortalSettings.getInstance().save();
        }

        // A missing tab argument means the recent-calls tab; otherwise the stored Serializable is
        // cast back to CallTab.
        currentTab = tab == null ? CallTab.TAB_RECENT_CALL : (CallTab) tab;
        Log.log(TAG, ":onCreate: curTab =", currentTab, " tab=", tab);
        // Registered here and removed in onDestroy, so the fragment gets network changes for its
        // whole created life.
        NetworkStateReceiver.addListener(this);

        // Created here so the map already exists when onCreateView calls setupTabs to fill it.
        tabFilterIds = new HashMap<Integer, Integer>();
        TraceLog.end(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TraceLog.begin(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.keypad_screen_extended, container, false);

        setupListView(view);
        // Builds the banner animations before any refreshSyncBanner call, because showSyncBanner
        // starts showBannerAnimation directly.
        createAnimations();
        View keypadMainLayout = view.findViewById(R.id.keypad_main_layout);
        if (keypadMainLayout != null)
        {
            // A resource id of 0 means the theme gives no keypad background, and then the layout's
            // own background is left unchanged.
            int backgroundResourceId = ThemeWrapper.getKeypadBackgroundResource(view.getContext(), 0);
            if (backgroundResourceId != 0)
            {
                keypadMainLayout.setBackgroundResource(backgroundResourceId);
            }
        }

        progressBar = (ProgressBar) view.findViewById(R.id.call_log_progressBar);
        emptyView = view.findViewById(R.id.keypad_empty_list_text);
        // The preferences file is named after this class's canonical name and is private to the
        // app.
        prefs = getActivity().getSharedPreferences(getClass().getCanonicalName(), Context.MODE_PRIVATE);
        syncBanner = view.findViewById(R.id.imap_syncing_banner);
        boolean isOpen = prefs.getBoolean(PREF_DRAWER_OPEN_KEY, true);
        Log.log(TAG, " onCreateView: isOpen=", isOpen);
        // Without call-log tabs, tabLayout stays null and tabFilterIds stays empty, so
        // refreshCurrentTab has no positions to look up.
        if (BeamApp.getInstance().callLogTabsEnabled)
        {
            setupTabs(view);
        }
        TraceLog.end(TAG, "onCreateView");
        return view;
    }

    /**
     * The empty text is shown only when a loaded history holds zero entries. A history that has
     * not been loaded yet (null) hides it just like a non-empty one.
     */
    final void updateEmptyText()
    {
        Log.log(TAG, ": handleEmptyTextVisibility");
        if (history != null)
        {
            Log.log(TAG, ": handleEmptyTextVisibility: history.size=", history.size());
            if (history.size() == 0)
            {
                emptyView.setVisibility(View.VISIBLE);
            }
            else
            {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            Log.log(TAG, ": handleEmptyTextVisibility: history is null");
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the keypad as a new fragment with slide-in and slide-out animations; when the host is
     * not an OblafenFragmentActivity, nothing happens.
     */
    private void openPanel()
    {
        KeypadFragment keypadFragment = KeypadFragment.newInstance();
        if (getActivity() instanceof OblafenFragmentActivity)
        {
            ((OblafenFragmentActivity) getActivity()).showFragment(keypadFragment, R.anim.slide_bottom_center, R.anim.slide_center_bottom);
        }
    }

    /**
     * Tab positions are assigned in insertion order, and tabFilterIds maps each CALL_LOG_FILTER
     * value to its tab index. With oblafenService enabled this gives 9→0, 13→1, 10→2, 11→3, 12→4.
     * Without it, 9→0, 10→1, 11→2, 12→3. Any code that turns a tab position into a filter must go
     * through this map, never through a fixed index.
     */
    private void setupTabs(View view)
    {
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setFixedTabs(true);
        tabLayout.setOnTabClickListener(tabClickListener);

        // The tab count is read before addTab, so it equals the index the new tab will take; for
        // the first tab the count is 0, which maps filter 9 to position 0.
        tabFilterIds.put(9, tabLayout.getTabCount());
        tabLayout.addTab(R.string.dialog_all);

        // This tab exists only with oblafenService, and when it is added every later tab moves one
        // position to the right.
        if (BeamApp.getOblafenConfig().oblafenService)
        {
            tabFilterIds.put(13, tabLayout.getTabCount());
            tabLayout.addTab(R.string.enriched_call_priority_important);
        }

        tabFilterIds.put(10, tabLayout.getTabCount());
        tabLayout.addTab(R.string.call_history_row_missed_call);

        tabFilterIds.put(11, tabLayout.getTabCount());
        tabLayout.addTab(R.string.outgoing);

        tabFilterIds.put(12, tabLayout.getTabCount());
        tabLayout.addTab(R.string.incoming);

        // With the map filled, this selects the tab for the stored filter and starts a reload
        // through onTabClicked and changeFilter.
        refreshCurrentTab();
    }

    /**
     * Reverse lookup from tab position to filter by scanning the map's entries. Values are unique
     * because each comes from a different tab count, so HashMap order does not matter. Example
     * without oblafenService: position 1 finds the entry 10→1 and applies filter 10. If no entry
     * matches, nothing changes.
     */
    void onTabClicked(int position)
    {
        Log.log(TAG, ": onTabClickListener: onTabClicked: position=", position);
        Set<Map.Entry<Integer, Integer>> entrySet = tabFilterIds.entrySet();
        Iterator<Map.Entry<Integer, Integer>> iterator = entrySet.iterator();

        while (iterator.hasNext())
        {
            Map.Entry<Integer, Integer> entry = iterator.next();
            if (entry.getValue() == position)
            {
                changeFilter(entry.getKey());
                break;
            }
        }
    }

    /**
     * Saves the filter so that loadCallHistory and isReloadNeeded read the new value, then reloads
     * without restoring a scroll position.
     */
    private void changeFilter(int filter)
    {
        Log.log(TAG, ": changeFilter: filter=", filter);

        if (PortalSettings.getInstance() != null)
        {
            PortalSettings.getInstance().set("CALL_LOG_FILTER", String.valueOf(filter));
            PortalSettings.getInstance().save();
        }
        refreshCallLogList(false);
    }

    /**
     * Reloads the list for the stored filter. When fromPause is true, it also tries to restore the
     * scroll position saved for that filter.
     */
    void refreshCallLogList(boolean fromPause)
    {
        Log.log(TAG, ": refreshCallLogList");
        int currentFilterState = PortalSettings.getInstance().getInt("CALL_LOG_FILTER");
        Log.log(TAG, ": refreshCallLogList: currentFilterState = " + currentFilterState);

        // This does nothing until an adapter exists, so the first load has to come from
        // loadRecentCall or runInBackground.
        reloadCallLogList();

        if (fromPause)
        {
            try
            {
                // The scroll row is chosen by filter value, not by tab position; for example,
                // filter 10 reads tabScrollPositions[10]. Any failure here is printed and the list
                // stays where it is.
                int currentPage = PortalSettings.getInstance().getInt("CALL_LOG_FILTER");
                //should retrieve previous position 
                callLogList.setSelectionFromTop(tabScrollPositions[currentPage][0], tabScrollPositions[currentPage][1]);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /*
     * Reloads the call log in the background when an adapter already exists
     */
    private void reloadCallLogList()
    {
        // ReloadCallLogTask is started only when an adapter exists; without one, only the trace
        // markers run.
        TraceLog.begin(TAG, "reloadCallLogList");
        Log.log(TAG, ": reloadCallLogList:", " adapter=", adapter);
        if (adapter != null)
        {
            TraceLog.step(TAG, "reloadCallLogList", "step1");
            Log.logToSinks(TAG, ": reloadCallLogList: reload list");
            new ReloadCallLogTask(this).execute();
        }
        TraceLog.end(TAG, "reloadCallLogList");
    }

    /**
     * Restores the list's saved instance state when one is held; any exception from the ListView
     * is printed and ignored.
     */
    final void restoreListState()
    {
        try
        {
            if (listState != null)
            {
                callLogList.onRestoreInstanceState(listState);
            }
        }
        catch (Throwable ignore)
        {
            ignore.printStackTrace();
        }

    }

    /**
     * Switches between the progress bar and the list, and does nothing until both views exist.
     * Both directions make the incoming view fully transparent first and then fade it to opaque
     * over 100 ms after a 300 ms delay.
     */
    void setListVisible(boolean isVisible)
    {
        Log.log(TAG, " handleListVisibility: isVisible=", isVisible);
        if (progressBar != null && callLogList != null)
        {
            if (isVisible)
            {
                // clearAnimation stops any view animation that is still running, so it cannot
                // override the visibility set next.
                progressBar.clearAnimation();
                progressBar.setVisibility(View.INVISIBLE);
                callLogList.clearAnimation();
                callLogList.setVisibility(View.VISIBLE);
                callLogList.setAlpha(0.0f);
                callLogList.animate().alpha(1.0f).setDuration(100).setStartDelay(300);
            }
            else
            {
                progressBar.clearAnimation();
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setAlpha(0.0f);
                progressBar.animate().alpha(1.0f).setStartDelay(300).setDuration(100);
                callLogList.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows progress and starts a full load: runInBackground(false) passes refresh=false, which
     * clears history before fetching.
     */
    final void loadRecentCall()
    {
        Log.log(TAG, ": loadRecentCall");
        setListVisible(false);
        runInBackground(false);
        HomeActivityPager activity = (HomeActivityPager) getActivity();
        // The missed-call notification is cleared only when this fragment is the page the pager is
        // showing.
        if (activity != null && activity.getCurrentPage() instanceof RecentCallsFragment)
        {
            BeamNotifications.clearMissedCallNotification(getActivity());
        }

        //refresh the selected tab 
        if (BeamApp.getInstance().callLogTabsEnabled)
        {
            // With tabs enabled, this reselects the stored filter's tab, which also calls
            // reloadCallLogList; that call starts a task only if an adapter already exists.
            refreshCurrentTab();
        }
    }

    @Override
    public void onDestroy()
    {
        // The sound pool is released once and then set to null, so a second onDestroy skips the
        // release.
        super.onDestroy();
        if (soundPool != null)
        {
            try
            {
                soundPool.release();
                soundPool = null;
            }
            catch (Throwable ignore)
            {
                ignore.printStackTrace();
            }
        }
        // Removes the listener added in onCreate.
        NetworkStateReceiver.removeListener(this);
    }

    /**
     * Sets up the ListView with a transparent selector and no dividers.
     */
    private void setupListView(View layout)
    {
        callLogList = (ListView) layout.findViewById(android.R.id.list);
        callLogList.setSelector(R.drawable.transparent);
        callLogList.setDivider(null);
        callLogList.setEmptyView(emptyView);

        // Registering the list makes a long press call onCreateContextMenu with the row's
        // AdapterContextMenuInfo.
        registerForContextMenu(callLogList);
    }

    public void markAllAsRead()
    {
        Log.log(TAG, ": markAllAsRead");
        // Marking runs on its own thread instead of the UI thread. The runnable takes the
        // application context from ActivityTracker, so it does not need this fragment to stay
        // attached.
        new Thread(new MarkAllAsReadRunnable(this)).start();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        Log.log(TAG, " onAttach: loadRecentCallRequested=", loadRequested);

        // A pending load request is handled once: the async reload starts and the flag is cleared
        // while stateLock is held, so later attaches do not start it again.
        synchronized (stateLock)
        {
            if (loadRequested)
            {
                Log.log(TAG, " onAttach: reloading");
                reloadCallHistoryAsync();
                loadRequested = false;
            }
        }


        Log.log(TAG, " onAttach: completed");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Written under stateLock, the same lock onAttach uses for loadRequested.
        synchronized (stateLock)
        {
            attached = false;
        }
    }

    @Override
    public void onResume()
    {
        TraceLog.begin(TAG, "onResume");
        super.onResume();
        Log.log(TAG, ":onResume: continueLoading=", shouldLoad);
        // When onStart decided the data is current, this whole block is skipped, including
        // listener registration.
        if (shouldLoad)
        {
            UiCommons.checkRegisteredState(ActivityTracker.getCurrentContext(), this);
            // Paired with removeListener in onPause, so events reach the fragment only while it is
            // resumed.
            OblafenController.getInstance().getEventDispatcher().addListener(this);
            try
            {
                Log.log(TAG, " onResume: isEmergencyCallingFlagSet=", ActivityTracker.isEmergencyCallingFlagSet(), ", showEmergencyDialogAfterCall=", BeamApp.getInstance().showEmergencyDialogAfterCall);
                // The flag is cleared before the dialog is shown, so the warning appears once per
                // emergency call even if the fragment resumes again.
                if (ActivityTracker.isEmergencyCallingFlagSet())
                {
                    Log.log(TAG, " onResume: last call was emergency, show warning");
                    ActivityTracker.setEmergencyCallingFlag(false);
                    if (BeamApp.getInstance().showEmergencyDialogAfterCall)
                    {
                        OutTheBoxActivity.showEmergenciesSpecialties(getActivity());
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // This timestamp is compared in the next onStart with the call-log timestamp, for
            // example 1000 against 1500, to decide on a reload.
            lastLoadTime = Calendar.getInstance().getTimeInMillis();
        }

        // The sync banner is refreshed on every resume while the call history store is active,
        // whether or not data was loaded.
        if (OblafenController.getInstance().isCallHistoryStoreActive())
        {
            refreshSyncBanner();
        }

        TraceLog.end(TAG, "onResume");
    }

    /**
     * Posts the refresh to the fragment's handler rather than running it in the caller's frame.
     */
    final void scheduleRefresh()
    {
        handler.post(new RefreshTask(this));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (getActivity() instanceof HomeActivityPager)
        {
            // With a handled result in HomeActivityPager, loading happens only if the call log
            // changed after the last load. Example: lastLoadTime 1000 and timestamp 1500 give
            // shouldLoad true, while a timestamp of 900 gives false. Any other host always loads.
            boolean uptodate = ((HomeActivityPager) getActivity()).resultHandled;
            if (uptodate)
            {
                //load only if the call log changed after the last load
                shouldLoad = lastLoadTime < OblafenServiceHelper.getCallLogTimestamp(getActivity());
                if (!shouldLoad)
                    Log.log("KeypadScreenExtended : data up-to-date, fragment will not load data");
            }
            else
            {
                shouldLoad = true;
            }
        }
        else
            shouldLoad = true;
        // Cleared after shouldLoad is decided, pairing with onStop.
        stopped = false;
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
        Log.log("KeypadScreenExtended onClick");
        // Any click on a view wired to this listener hides the soft keyboard.
        ActivityTracker.hideKeyboardForActivity(getActivity());
    }

    /**
     * RefreshAdapterTask is posted only when ActivityTracker has a UI handler; otherwise this does
     * nothing.
     */
    final void refreshDelayed()
    {
        if (ActivityTracker.getUiHandler() != null)
            ActivityTracker.getUiHandler().postAtTime(new RefreshAdapterTask(this), 500);
    }

    /**
     * Clears the missed-call notification and refreshes the pager tabs, but only while the
     * fragment still has a view.
     */
    final void refreshTab()
    {
        View localView = getView();

        //check if we have a valid view
        Log.log(TAG, ":refreshTab: view = ", localView, " curTab =", currentTab);

        //only update the ui if there is a valid view 
        if (localView != null)
        {
            // The notification is cleared before the pager tabs are refreshed.
            BeamNotifications.clearMissedCallNotification(getActivity());
            if (getActivity() instanceof HomeActivityPager)
            {
                ((HomeActivityPager) getActivity()).refreshPagerTabs();
            }
        }
    }

    @Override
    public void onComplete()
    {
        Log.log(TAG, ": onCallRefreshEvent");
        //refresh the call list
        scheduleRefresh();
        if (ActivityTracker.getUiHandler() != null)
        {
            ActivityTracker.getUiHandler().post(new RefreshTask2(this));
        }
    }

    @Override
    public void onPause()
    {
        Log.log("KeypadScreenExtended onPause");
        super.onPause();
        // Removal is unconditional, even when onResume skipped adding the listener because
        // shouldLoad was false.
        OblafenController.getInstance().getEventDispatcher().removeListener(this);

        // The refresh timer is cancelled and dropped only in tab mode; the null check lets
        // repeated pauses pass.
        if (BeamApp.getInstance() != null && BeamApp.getInstance().callLogTabsEnabled)
        {

            if (refreshTimer != null)
            {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

    /**
     * Runs LoadCallHistoryTask on the TaskScheduler, passing onPause through.
     */
    public void runInBackground(final boolean onPause)
    {
        TaskScheduler.execute(new LoadCallHistoryTask(this, onPause));
    }

    /**
     * You must call this method inside a bg thread
     */
    void loadCallHistory(final boolean refresh)
    {
        // Marks a load in progress until the finally block below.
        loadingHistory = true;
        try
        {
            Log.log(TAG, ":loadCallHistoryFetch: callLogLoader=", callLogLoader);
            try
            {
                // Three cases: the first call creates the list; refresh=false clears it for a
                // fresh load; refresh=true keeps it, so new entries are appended after the current
                // ones.
                if (history == null)
                {
                    history = new ArrayList<CallLogHistoryEntry>();
                }
                else if (!refresh)
                {
                    history.clear();
                }

                if (BeamApp.getInstance().callLogTabsEnabled)
                {
                    int currentFilterState = PortalSettings.getInstance().getInt("CALL_LOG_FILTER");
                    Log.log(TAG, " : loadCallHistoryFetch: currentFilterState=", currentFilterState);

                    // The last entry shown serves as the paging cursor: the loader is asked for
                    // entries after it. A cleared or new list passes null, so the fetch starts
                    // from the newest entry.
                    CallLogHistoryEntry lastEntry = history.size() > 0 ? history.get(history.size() - 1) : null;

                    history.addAll(callLogLoader.getCallLogHistoryByFilter(getActivity(), currentFilterState, lastEntry != null ? lastEntry.entry : null));
                }
                else
                {
                    // Without tabs, the loader receives the whole current history list along with
                    // the content resolver.
                    history.addAll(callLogLoader.getCallLogHistory(getActivity().getContentResolver(), history));
                }

                // When the loader reports more entries and the last row is not already a
                // placeholder, a flagged entry wrapping an empty HistoryEntry is appended as the
                // load-more row.
                if (callLogLoader.getMoreAvailable() && !history.get(history.size() - 1).flagged)
                {
                    CallLogHistoryEntry logHistoryEntry = new CallLogHistoryEntry(new HistoryEntry());
                    logHistoryEntry.flagged = true;
                    history.add(logHistoryEntry);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            //group the entries by day
            final SparseArray<List<CallLogHistoryEntry>> callsByDay = new SparseArray<List<CallLogHistoryEntry>>();
            final ArrayList<String> days = new ArrayList<String>();

            // Each load creates its own formatter, so the background thread never shares a
            // SimpleDateFormat with another thread.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            LinkedHashMap<String, List<CallLogHistoryEntry>> callsByDateMap = new LinkedHashMap<String, List<CallLogHistoryEntry>>();

            for (CallLogHistoryEntry callLogHistoryEntry : history)
            {
                // Rows are grouped by calendar day in the default time zone, formatted as
                // year-month-day.
                String format = simpleDateFormat.format(new Date(callLogHistoryEntry.entry.timestamp));

                List<CallLogHistoryEntry> list = callsByDateMap.get(format);
                if (list == null)
                {
                    list = new ArrayList<CallLogHistoryEntry>();
                }
                list.add(callLogHistoryEntry);

                if (callLogHistoryEntry.flagged)
                {
                    //use an empty string for the load more wrapper. a flagged entry is used as an indicator to load more entries when scroll
                    format = "";
                }
                callsByDateMap.put(format, list);
            }

            // LinkedHashMap keeps keys in first-insertion order, so group indices follow history
            // order. For example, entries from two days give indices 0 and 1, with days.get(0)
            // holding the first day's key.
            int i = 0;
            Set<String> keySet = callsByDateMap.keySet();
            for (String string : keySet)
            {
                callsByDay.put(i, callsByDateMap.get(string));
                days.add(string);
                i++;
            }
            Log.log("KeypadScreenExtended loadCallHistoryFetch: history.size=", history.size(), " isAttached=", attached);
            // Adapter and view work must not run on this background thread, so the grouped data is
            // handed to ShowCallLogListRunnable on the handler.
            handler.post(new ShowCallLogListRunnable(this, refresh, callsByDay, days));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Reset in finally so that an exception during grouping still clears the loading flag.
            loadingHistory = false;
        }
    }

    /**
     * Creates or updates the adapter with the grouped data.
     */
    void showCallLogList(boolean refresh, final SparseArray<List<CallLogHistoryEntry>> callsByDay, final ArrayList<String> days)
    {
        Log.log(TAG, ": loadCallLogList");

        // A refresh with an existing adapter updates its data in place. Otherwise a new adapter is
        // built over the shared history list, which replaces the ListView's adapter and resets its
        // click listener.
        if (refresh && adapter != null)
        {
            adapter.updateData(callsByDay, days);
        }
        else
        {
            adapter = new RecentCallAdapter(this, R.layout.call_history_new_row, history, callsByDay, days);
            callLogList.setAdapter(adapter);
            callLogList.setOnItemClickListener(new CallLogItemClickListener(this));
        }

    }

    /**
     * Opens the contact picker through the HomeActivityPager host with this fragment as the
     * callback.
     */
    private void openContactPicker()
    {
        ContactPickerBuilder cpBuilder = new ContactPickerBuilder();
        cpBuilder.filter = 8;
        cpBuilder.selectMode = 1;
        // 424 is matched again in onActivityResult to handle the picked contact.
        cpBuilder.requestCode = 424;
        cpBuilder.forceTitle = 5;
        ((HomeActivityPager) getActivity()).showContactPicker(this, cpBuilder);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.log(TAG, " onActivityResult: requestCode:", requestCode, " ,selectedUri:", selectedUri);

        // Only successful results are handled: for 424 the first picked uri is passed to
        // editContact together with selectedUri, and this requires both to be non-null.
        if (resultCode == (Activity.RESULT_OK))
        {
            if (requestCode == 424)
            {
                // For 424, the result data and its picker list are read without a null check.
                ArrayList<Uri> parcelableArrayListExtra = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                if (selectedUri != null && parcelableArrayListExtra.get(0) != null)
                {
                    UiCommons.editContact(getActivity(), parcelableArrayListExtra.get(0), selectedUri);
                }
            }
        }

        // Codes 425 and 426 are results for creating and editing a
        // contact. Without returned data, only an info dialog is shown.
        if (requestCode == 425 && resultCode == Activity.RESULT_OK)
        {
            // With no returned data, only an info dialog is shown; with data, the Android contact
            // uri is mapped to a card id and the contact's home page opens only if a card id is
            // found.
            if (data == null)
            {
                ActivityTracker.showDialog(ActivityTracker.getCurrentContext(), getActivity().getString(R.string.dialog_info), getActivity().getString(R.string.chat_new_contact_created), true);
            }
            else
            {
                String cardID = ContactHelper.getUidForAndroidUri(getActivity().getContentResolver(), data.getData());
                if (cardID != null)
                {
                    HomeActivityPager.startWithContact(getActivity(), cardID);
                }
            }

        }

        // 426 follows the same pattern as 425 but opens the contact card activity instead.
        if (requestCode == 426 && resultCode == Activity.RESULT_OK)
        {
            if (data == null)
            {
                ActivityTracker.showDialog(ActivityTracker.getCurrentContext(), getActivity().getString(R.string.dialog_info), getActivity().getString(R.string.chat_contact_modified), true);
            }
            else
            {
                String cardID = ContactHelper.getUidForAndroidUri(getActivity().getContentResolver(), data.getData());
                if (cardID != null)
                {
                    ContactCardActivity.start(getActivity(), cardID);
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, final View v, int position, long id)
    {
        try
        {
            // The tapped row is read from the adapter; rows whose entry has no remote uri are
            // ignored.
            final CallLogHistoryEntry entry = (CallLogHistoryEntry) adapter.getItem(position);
            Log.log(TAG, ":onItemClick : entry.entry.remoteUri=", entry.entry.remoteUri, ", adapter.getItem(position)", adapter.getItem(position));

            if (entry.entry.remoteUri == null)
            {
                Log.log(TAG, ":onItemClick : null uri, ignore");
            }
            else
            {
                // crtUri carries the display name and is used for the contact lookup, while
                // crtUriEx holds only the address and is the one that gets dialled.
                Uri crtUri = new Uri(entry.entry.remoteUri, entry.entry.remoteDisplayName);
                Uri crtUriEx = new Uri(entry.entry.remoteUri);

                // The IMS route is possible only when the contact has a uri with the capability
                // value passed here; otherwise hdVoiceUri is null.
                Contact contact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), crtUri);
                hdVoiceUri = ContactHelper.findUriWithCap(getActivity().getContentResolver(), contact, crtUriEx, 6144);
                Log.log(TAG, ":onItemClick : uriHDVoice=", hdVoiceUri, ", eamApp.getStackConfig().isWiFiCallingEnabled=", BeamApp.getOblafenConfig().wifiCallingEnabled);
                // Route choice in this order: provisioningManager means a CS call,
                // wifiCallingEnabled means a WiFi call, and otherwise IMS only if hdVoiceUri was
                // found. When none applies, the tap places no call.
                if (BeamApp.getOblafenConfig().provisioningManager)
                {
                    placeCall(CallAction.ACTION_CALL_CS, crtUriEx);
                }
                else if (BeamApp.getOblafenConfig().wifiCallingEnabled)
                {
                    placeCall(CallAction.ACTION_CALL_WIFI, crtUriEx);
                }
                else if (hdVoiceUri != null)
                {
                    placeCall(CallAction.ACTION_CALL_IMS, crtUriEx);
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Dispatches on the action; any action other than WiFi, IMS or CS is ignored.
     */
    public void placeCall(CallAction callAction, Uri uri)
    {
        if (callAction == CallAction.ACTION_CALL_WIFI)
        {
            callOverWifi(uri);
        }
        else if (callAction == CallAction.ACTION_CALL_IMS)
        {
            callOverIms(uri);
        }
        else if (callAction == CallAction.ACTION_CALL_CS)
        {
            UiCommons.placeCsCall(getActivity(), uri);
        }
    }

    /**
     * An existing call shows the already-on-call message, and an offline service shows the offline
     * dialog instead of placing the call.
     */
    public void callOverWifi(Uri uri)
    {
        try
        {
            UiCommons.placeWiFiOrCsCall(getActivity(), uri);
        }
        catch (AlreadyOnCallException ex)
        {
            ex.printStackTrace();
            ActivityTracker.showAlreadyOnCallMessage();
        }
        catch (ServiceOfflineException e)
        {
            BeamDialog.showServiceOfflineDialog(getActivity());
        }
    }

    /**
     * Passes only the address part of the uri to the HD call screen and maps the same two
     * exceptions to the same messages.
     */
    public void callOverIms(final Uri uri)
    {
        try
        {
            DialerInCallActivity.placeHdCall(getActivity(), uri.getAddress(), 1);
        }
        catch (AlreadyOnCallException ex)
        {
            ex.printStackTrace();
            ActivityTracker.showAlreadyOnCallMessage();
        }
        catch (ServiceOfflineException e)
        {
            BeamDialog.showServiceOfflineDialog((Context) getActivity());
        }
    }

    /**
     * Item ids shared by the options menu, the popup menu and the context menu: 1 about, 2
     * settings, 3 clear all, 10 view contact, 11 new contact, 12 add to existing contact, 20
     * delete entry. The ids 10, 11, 12 and 20 need the long-pressed row, which is taken from
     * selectedMenuItem's context info. Options-menu items carry no context info, so no row is
     * looked up for them.
     */
    public boolean handleMenuItem(int id)
    {
        Log.log(TAG, ": onOptionsItemSelected: ListPopupWindow.Step.2");
        Log.log(TAG, ": onOptionsItemSelected: id=", id, ", selectedItem=", selectedMenuItem);
        CallLogHistoryEntry callLogHistoryEntry = null;
        try
        {
            // The row is looked up only when the chosen item carries context-menu info, as
            // long-press items do; the position indexes the adapter.
            if (selectedMenuItem != null && selectedMenuItem.getMenuInfo() != null)
            {
                int position = ((AdapterView.AdapterContextMenuInfo) selectedMenuItem.getMenuInfo()).position;
                callLogHistoryEntry = (CallLogHistoryEntry) adapter.getItem(position);
                Log.log(TAG, ": onOptionsItemSelected: item.getTitle=", selectedMenuItem.getTitle(), ", position=", position, ", callLogHistoryEntry=", callLogHistoryEntry);
            }

            // Ids 1, 2 and 3 ignore the row; 10, 11 and 20 use the entry resolved above, and 12
            // opens the picker, whose result is handled in onActivityResult.
            if (1 == id)
            {
                AboutActivity.launch(getActivity());
            }
            else if (2 == id)
            {
                BeamSettingsActivity.start(getActivity(), false);
            }
            else if (3 == id)
            {
                confirmClearAll();
            }
            else if (10 == id)
            {
                Contact contact = BeamApp.getContactCache().get(callLogHistoryEntry.entry.remoteUri);
                HomeActivityPager.startWithContact(getActivity(), contact.getUid());
            }
            else if (id == 11)
            {
                Contact contact = BeamApp.getContactCache().get(callLogHistoryEntry.entry.remoteUri);
                Uri mUri = new Uri(callLogHistoryEntry.entry.remoteUri);
                UiCommons.createNewContact(getActivity(), contact, mUri);
            }
            else if (12 == id)
            {
                openContactPicker();
            }
            else if (20 == id)
            {
                // Deleting a row clears the missed-call notification and starts three refreshes: a
                // reload of the list, a delayed adapter refresh and a scheduled refresh. Between
                // these, the message-store copy is deleted when the message store is enabled.
                int numDeleted = HistoryHandler.deleteCallHistoryForCallLogEntry(getActivity().getContentResolver(), callLogHistoryEntry);
                Log.log(TAG, ": onOptionsItemSelected: deleted=", numDeleted);

                BeamNotifications.clearMissedCallNotification(getActivity());
                reloadCallLogList();
                refreshDelayed();

                // The copy held in the message store is deleted only when the store is enabled and
                // returns an instance.
                if (BeamApp.getOblafenConfig().messageStoreEnabled)
                {
                    if (OblafenController.getInstance().getMessageStore(getContext()) != null)
                    {
                        OblafenController.getInstance().getMessageStore(getContext()).deleteMessage(callLogHistoryEntry.entry.remoteUri, callLogHistoryEntry.entry.messageId);
                    }
                }
                scheduleRefresh();
            }
            // Every id, including an unknown one, reports the selection as handled; only a
            // ClassCastException while reading the menu info returns false.
            return true;
        }
        catch (ClassCastException ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.log(TAG, ": onOptionsItemSelected: ListPopupWindow.Step.3");
        Log.log(TAG, " onOptionsItemSelected: item=", item);
        // Stored before dispatch so handleMenuItem reads this item's menu info and not that of an
        // earlier context-menu item.
        selectedMenuItem = item;
        return handleMenuItem(item.getItemId());
    }

    /**
     * Asks for confirmation before clearing the history.
     */
    private void confirmClearAll()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(getActivity(), R.string.chat_history_delete, 0));

        // The dialog cannot be cancelled by back or outside taps, so the user has to choose Yes or
        // No.
        builder.setMessage(getActivity().getString(R.string.keypad_menu_option_clear_all_confirmation)).setCancelable(false).setPositiveButton(getActivity().getString(R.string.dialog_yes), new ClearAllConfirmListener(this)).setNegativeButton(getActivity().getString(R.string.dialog_no), new CancelDialogListener(this));

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Finds the tab for the stored filter and goes through onTabClicked, which writes the same
     * filter again and reloads the list.
     */
    private void refreshCurrentTab()
    {
        Log.log(TAG, " : refreshCurrentTabImmediately : ");
        int filter = PortalSettings.getInstance().getInt("CALL_LOG_FILTER");
        if (tabFilterIds != null)
        {
            // The looked-up position is unboxed directly, and a position of -1 is skipped.
            int position = tabFilterIds.get(filter);

            //ignore the invalid position
            if (position != -1)
                onTabClicked(position);
        }
    }

    @Override
    public void onBuddyStateChanged(boolean changed, Uri uri, int state)
    {
        Log.log(TAG, ": onServiceCapsUpdated: uri=", uri);
    }

    @Override
    public void onBuddiesUpdated(Buddy[] buddies)
    {
        Log.log(TAG, ": onBuddiesModified: buddies=", buddies);
    }

    @Override
    public void onWatchersUpdated(Watcher[] watchers)
    {
        Log.log(TAG, ": onWatcherUpdate: watchers=", watchers);
    }

    /**
     * When the service becomes ready, the list is refreshed twice: once through the handler and
     * once through the delayed adapter refresh.
     */
    @Override
    public void onServiceReady()
    {
        Log.log(TAG, ": onServiceReady");
        scheduleRefresh();
        refreshDelayed();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt from scratch on every call, so items never pile up. getPopupWindow
        // calls this too, which keeps the popup and the options menu alike.
        menu.clear();


        // Clear all (id 3) is offered only while the adapter has rows; Settings (2) is always
        // added, and About (1) only when the app enables it.
        if (adapter != null && adapter.getCount() > 0)
        {
            menu.add(Menu.NONE, 3, Menu.NONE, ActivityTracker.getCurrentContext().getString(R.string.keypad_menu_option_clear_all));
        }

        menu.add(Menu.NONE, 2, Menu.NONE, ActivityTracker.getCurrentContext().getString(R.string.contacts_menu_title_settings));

        if (BeamApp.getInstance().showAboutMenu)
        {
            menu.add(Menu.NONE, 1, Menu.NONE, ActivityTracker.getCurrentContext().getString(R.string.about_title));
        }
    }

    @Override
    public boolean prepareMenu(Menu menu)
    {
        Log.log(TAG, "onCreateOptionsMenu: menu=", menu);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only long presses on the call list build a menu; other views get none.
        boolean isSameView = v == callLogList;

        Log.logToSinks("keypadScreenExtended: onCreateContextMenu: v == callLogList ? ", isSameView);
        if (isSameView)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;
            CallLogHistoryEntry historyEntry = (CallLogHistoryEntry) adapter.getItem(position);
            // Placeholder rows and missing entries produce no header and no items.
            if (historyEntry != null && !historyEntry.flagged)
            {
                String remoteUri = historyEntry.entry.remoteUri;
                Contact contact = BeamApp.getContactCache().get(remoteUri);
                // On a cache miss with a selectedUri, the contact is looked up by that uri and
                // stored in the cache under the row's remote uri.
                if (contact == null && selectedUri != null)
                {
                    contact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), selectedUri);
                    BeamApp.getContactCache().storeContact(remoteUri, contact);
                }
                String displayName = null;
                // Display-name fallbacks: the contact's name when configured and found, then the
                // uri's username, then the localized unknown-contact string for null or empty
                // names.
                if (BeamApp.getOblafenConfig().useContactDisplayName && contact != null)
                {
                    displayName = contact.displayName;
                }

                Uri uri = new Uri(remoteUri);

                if (displayName == null)
                {
                    displayName = uri.getUsername();
                }

                Log.log(TAG, ":onCreateContextMenu: username=", displayName);

                if (displayName == null || displayName.length() == 0)
                {
                    displayName = getActivity().getResources().getString(R.string.contact_unknown);
                }
                setMenuHeader(menu, displayName);

                // Private or unknown numbers get only the delete item, because adding or viewing a
                // contact does not apply to them.
                boolean isUnknownPrivateNumber = ActivityTracker.isUnknownContact(uri);

                Log.log(TAG, ":onCreateContextMenu: isUnknownPrivateNumber=", isUnknownPrivateNumber);

                if (isAdded() && getActivity() != null)
                {
                    String[] mitems;
                    int[] mids;

                    // With no contact or a local one, the items are new contact (11), add to
                    // existing (12) and delete (20); a contact that is not local gets view contact
                    // (10) and delete (20).
                    if ((contact == null || contact.isLocal))
                    {
                        if (isUnknownPrivateNumber)
                        {
                            mitems = new String[]{getActivity().getString(R.string.chat_history_menu_item2)};
                            mids = new int[]{20};
                        }
                        else
                        {
                            mitems = new String[]{getActivity().getString(R.string.chat_new_contact_item1), getActivity().getString(R.string.chat_new_contact_item2), getActivity().getString(R.string.chat_history_menu_item2)};
                            mids = new int[]{11, 12, 20};
                        }
                    }
                    else
                    {
                        if (isUnknownPrivateNumber)
                        {
                            mitems = new String[]{getActivity().getString(R.string.chat_history_menu_item2)};
                            mids = new int[]{20};
                        }
                        else
                        {
                            mitems = new String[]{getActivity().getString(R.string.contacts_menu_item1), getActivity().getString(R.string.chat_history_menu_item2)};
                            mids = new int[]{10, 20};
                        }
                    }

                    // The loop index is the item order, so items appear in the order of the
                    // arrays.
                    for (int i = 0; i < mitems.length; i++)
                    {
                        menu.add(Menu.NONE, mids[i], i, mitems[i]);
                    }
                }
            }
        }
    }

    /**
     * Shows the given text as the context-menu header.
     */
    private void setMenuHeader(ContextMenu menu, String mHeader)
    {
        Spannable headerSS = new SpannableString(mHeader);

        int mSecondColor = getActivity().getResources().getColor(R.color.skin_second_color);
        // The span covers the whole header text and uses the skin's second color.
        headerSS.setSpan(new ForegroundColorSpan(mSecondColor), 0, mHeader.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.setHeaderTitle(headerSS);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Log.log(TAG, ": onContextItemSelected: ListPopupWindow.Step.5");
        Log.log(TAG, " onContextItemSelected: item: ", item, " itemId=", item.getItemId());
        // Stored first so handleMenuItem can read the long-pressed row's position from this item.
        selectedMenuItem = item;
        return handleMenuItem(item.getItemId());
    }

    /**
     * Reacts only when the page becomes visible; a page being hidden needs no work here.
     */
    @Override
    public void setActive(Context c, boolean visible)
    {
        try
        {
            Log.log(TAG, ":onVisible: isVisible = ", visible, ", curTab=", currentTab);
            //the fragment become the current tab  
            if (visible)
            {
                // VisibleTask runs 300 ms later on the main handler; any exception while posting
                // is printed.
                ActivityTracker.getMainHandler().postDelayed(new VisibleTask(this), 300);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts LoadTabStateTask; onAttach uses this for a pending load request.
     */
    public void reloadCallHistoryAsync()
    {
        new LoadTabStateTask(this).execute();
    }

    /**
     * Checks whether the call list has to be reloaded
     */
    final boolean isReloadNeeded()
    {
        // An adapter that is missing or empty always needs a load.
        boolean isReload = !(adapter != null && adapter.getCount() > 0);
        if (!isReload)
        {
            //if this is a different incoming call than the most recent call in the list load
            if (BeamApp.getInstance() != null && BeamApp.getInstance().callLogTabsEnabled && callLogLoader != null)
            {
                // In tab mode, the newest entry for the current filter is compared with the first
                // row of the first group.
                CallLogHistoryEntry mostRecentEntry = callLogLoader.getCallLogEntryByFilterForSelf(getActivity(), OblafenController.getInstance().getSelfUri(), PortalSettings.getInstance().getInt("CALL_LOG_FILTER"), null);
                // Any missing piece forces a reload, and so does a newer newest entry. Example:
                // newest timestamp 2000 against a shown 1500 reloads, while equal timestamps do
                // not.
                isReload = mostRecentEntry == null || mostRecentEntry.entry == null || adapter == null || adapter.getEntry(0, 0) == null || adapter.getEntry(0, 0).entry == null || mostRecentEntry.entry.timestamp > adapter.getEntry(0, 0).entry.timestamp;
            }
            else
            {
                HistoryEntry mostRecentEntry = CallLogLoader.getLastCallEntry(getActivity().getContentResolver());
                // Without tabs, the same check uses the last call entry from the content resolver.
                isReload = mostRecentEntry == null || adapter == null || adapter.getEntry(0, 0) == null || adapter.getEntry(0, 0).entry == null || mostRecentEntry.timestamp > adapter.getEntry(0, 0).entry.timestamp;
            }
        }
        Log.log(TAG, ":isReloadRecentCallList: isReload=" + isReload);
        return isReload;
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.keypad_top_bar_recent);
    }

    /**
     * Builds the overflow popup from the same items as the options menu, showing only their
     * titles.
     */
    @Override
    public ListPopupWindow getPopupWindow()
    {
        Log.log(TAG, ": getMenu: ListPopupWindow.Step.1");
        ListPopupWindow listPopupWindow = UiCommons.createPopupWindow(getActivity());
        final CustomContextMenu menu = new CustomContextMenu();
        // Filling a CustomContextMenu through onPrepareOptionsMenu gives the popup the same items
        // and conditions as the options menu.
        onPrepareOptionsMenu(menu);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (CustomContextMenu.CustomMenuItem menuItem : menu.items)
        {

            Map<String, Object> contact = new HashMap<String, Object>();
            contact.put("title", menuItem.title);
            items.add(contact);
        }

        ListAdapter adapter = new SimpleAdapter(getActivity(), items, R.layout.context_popup_menu_item, new String[]{"title"}, new int[]{android.R.id.text1});

        listPopupWindow.setAdapter(adapter);
        // The listener receives the menu so it can map a clicked popup position back to the item
        // id.
        listPopupWindow.setOnItemClickListener(new PopupMenuItemClickListener(this, menu, listPopupWindow));
        return listPopupWindow;
    }

    /**
     * The floating menu is not used for items; attaching it opens the keypad panel.
     */
    @Override
    public void attachMenu(FloatingActionMenu fab_menu)
    {
        openPanel();
    }

    @Override
    public int getMenuHeight(Context context)
    {
        return R.drawable.floating_keypad;
    }

    public void onActionStarted()
    {

    }

    public void onItemSelected(int position)
    {

    }

    public void onItemValueSelected(int position, String value)
    {

    }

    public void onItemValuesSelected(int position, String primaryValue, String secondaryValue)
    {

    }

    public void onValueSelected(String value)
    {

    }

    @Override
    public void onEndUserMessage(EndUserMessage mess)
    {

    }

    @Override
    public void onEndUserConfirmation(EndUserConfirmation mess)
    {

    }

    public void onItemLongClicked(int position)
    {

    }

    public void onItemValueLongClicked(int position, String arg)
    {

    }

    public void onItemRemoved(int position)
    {

    }

    public void onActionFinished()
    {

    }

    /**
     * Back presses are not consumed here, so the host handles them.
     */
    public boolean consumesBackPress()
    {
        return false;
    }

    public void onMenuOpened()
    {

    }

    public void onMenuClosed()
    {

    }

    public void onPageEntered()
    {

    }

    @Override
    public void onLeave()
    {

    }

    public void onSearchOpened()
    {

    }

    public void onSearchClosed()
    {

    }

    /**
     * The host is told to show the floating button for this page.
     */
    public boolean showsFloatingMenu()
    {
        return true;
    }

    public int getBadgeCount()
    {
        return 0;
    }

    public boolean hasSearch()
    {
        return false;
    }

    @Override
    public Context getContext()
    {
        return null;
    }

    @Override
    public void setupMenu(Context c, FloatingActionMenu mFloatingMenu)
    {

    }

    @Override
    public void setActionListener(ContactsRefreshCallback callback)
    {

    }

    public void onScrolledToTop()
    {

    }

    /**
     * The banner follows the IS_CALL_HISTORY_SYNCING preference: shown while it is true and hidden
     * otherwise. The first-sync flag is only logged.
     */
    public void refreshSyncBanner()
    {
        boolean firstTimeSync = PreferencesController.getBooleanPreference(getActivity(), "USER_PREF_FIRST_CALL_HISTORY_IMAP_SYNC", true);
        Log.log(TAG, ": refreshCallHistoryStoreSyncBanner: isFirstTimeSync=", firstTimeSync, ", isMessageStoreInDebugMode=", false);

        boolean isCallHistoryStoreSyncing = PreferencesController.getBooleanPreference(getActivity(), "IS_CALL_HISTORY_SYNCING", false);
        Log.log(TAG, ": refreshCallHistoryStoreSyncBanner: isCallHistorySyncing=", isCallHistoryStoreSyncing);

        // The two checks are exclusive, so each call either shows or hides the banner, never both.
        if (isCallHistoryStoreSyncing)
        {
            showSyncBanner();
        }

        if (!isCallHistoryStoreSyncing)
        {
            hideSyncBanner();
        }
    }

    /**
     * Shows the sync banner with its slide-in animation.
     */
    private void showSyncBanner()
    {
        Log.log(TAG, ": showMessageStoreSyncBanner");
        if (syncBanner != null)
        {
            // The slide-in starts only when the banner is not already visible, so repeated
            // refreshes do not restart it.
            if (syncBanner.getVisibility() != View.VISIBLE)
            {
                syncBanner.setVisibility(View.VISIBLE);
                syncBanner.startAnimation(showBannerAnimation);
            }
        }
    }

    /**
     * Hiding waits one second before StartAnimationRunnable runs on the handler.
     */
    private void hideSyncBanner()
    {
        Log.log(TAG, ": hideMessageStoreSyncBanner");
        handler.postDelayed(new StartAnimationRunnable(this), 1000);
    }

    /**
     * Both WiFi-calling and connection-state changes post the same RefreshAdapterTask, and only
     * when a UI handler exists.
     */
    @Override
    public void onWiFiCallingChanged(boolean isActive)
    {
        Log.log(TAG, ":onWifiCallingStateChange: is active =", isActive);
        if (ActivityTracker.getUiHandler() != null)
        {
            ActivityTracker.getUiHandler().post(new RefreshAdapterTask(this));
        }
    }

    @Override
    public void onStateChanged()
    {
        if (ActivityTracker.getUiHandler() != null)
        {
            ActivityTracker.getUiHandler().post(new RefreshAdapterTask(this));
        }
    }

    /**
     * Builds the banner's show and hide animations.
     */
    public void createAnimations()
    {
        // Slides the banner in from one full height above its place, -100 percent of its own
        // height, down to its layout position.
        showBannerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showBannerAnimation.setInterpolator(new DecelerateInterpolator());
        showBannerAnimation.setDuration(ANIM_DURATION);

        // Slides the banner from its layout position up by its full height; both animations use
        // ANIM_DURATION and decelerate.
        hideBannerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        hideBannerAnimation.setInterpolator(new DecelerateInterpolator());
        hideBannerAnimation.setDuration(ANIM_DURATION);

        // The listener sets the banner to GONE when the hide slide ends.
        hideBannerAnimation.setAnimationListener(new HideBannerAnimationListener(this));
    }


    /**
     * The host's refresh request is a normal reload with no scroll restore.
     */
    @Override
    public void refresh()
    {
        refreshCallLogList(false);
    }

    /**
     * Marks every unread call in the history as read, off the UI thread, and clears the missed
     * call notification.
     */
    static class MarkAllAsReadRunnable implements Runnable
    {
        final RecentCallsFragment owner;

        MarkAllAsReadRunnable(RecentCallsFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void run()
        {
            // Without an application context, the runnable does nothing and the notification
            // stays.
            Context context = ActivityTracker.getAppContext();
            if (context != null)
            {
                HistoryHandler.markCallsAsRead(context.getContentResolver(), OblafenController.getInstance().getSelfUri());
                BeamNotifications.clearMissedCallNotification(context);
            }
        }
    }

    /**
     * Shows the grouped call log on the fragment's handler thread.
     */
    static class ShowCallLogListRunnable implements Runnable
    {
        final RecentCallsFragment owner;
        final boolean refresh;
        final SparseArray<List<CallLogHistoryEntry>> callsByDay;
        final ArrayList<String> days;

        /**
         * Holds the grouped results built by loadCallHistory until run() executes on the handler.
         */
        ShowCallLogListRunnable(RecentCallsFragment owner, boolean refresh, SparseArray<List<CallLogHistoryEntry>> callsByDay, ArrayList<String> days)
        {
            this.owner = owner;
            this.refresh = refresh;
            this.callsByDay = callsByDay;
            this.days = days;
        }

        @Override
        public void run()
        {
            // Views are touched only while the fragment is still added to an activity. The order
            // is adapter first, then empty text, then list visibility, so the list fades in with
            // data in place.
            if (owner.isAdded() && owner.getActivity() != null)
            {
                owner.showCallLogList(refresh, callsByDay, days);
                owner.updateEmptyText();
                owner.setListVisible(true);
            }
        }
    }

    /**
     * A click on a call-log row is handled as a list item click of the fragment.
     */
    static class CallLogItemClickListener implements AdapterView.OnItemClickListener
    {
        final RecentCallsFragment owner;

        CallLogItemClickListener(RecentCallsFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The parent is cast to ListView before the call, so the fragment handles the row like
            // a ListFragment item click.
            owner.onListItemClick((ListView) parent, view, position, id);
        }
    }

    /**
     * Takes the sync banner away once its hide animation has run.
     */
    static class HideBannerAnimationListener implements Animation.AnimationListener
    {
        final RecentCallsFragment owner;

        HideBannerAnimationListener(RecentCallsFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        /**
         * GONE, unlike INVISIBLE, also releases the banner's layout space once it has slid out.
         */
        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (owner.syncBanner != null)
            {
                owner.syncBanner.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }
}
