/*
 * Shows the user's conversations as a date-sectioned list that mixes one-to-one chat entries and
 * group chat entries, and lets the user open, delete or block them. Loads start through
 * triggerLoadHistory, which holds at most one LoadContentTask on TaskScheduler at a time, or
 * defers a reload by 1200 ms when history callbacks arrive. loadHistory reads entries, unread
 * counts, participants and the blocked list, filters and sorts them, and builds a new
 * HistoryRowAdapter2, which updateListView installs on the list. The fields historyItems,
 * groupParticipants, unreadCounts and adapter are replaced on each load and read by the click,
 * context menu and delete handlers, which map list positions to items through the adapter.
 * Controller listeners are added in onStart and removed across onPause and onStop, and the host
 * activity must implement Refreshable.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.oblafen.service.OblafenServiceHelper;
import com.meldevo.beam.PinnedHeaderListView.PinnedHeaderListView;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.history2.ChatHistoryLoader;
import com.meldevo.beam.history2.ChatLoader;
import com.meldevo.beam.models.ChatHistoryListItem;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.CustomContextMenu;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.portal.android.views.ContactCache;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ShareHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsMessagingService;
import oblafen.config.UserPreferencesHandler;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryHandler;
import oblafen.im.IsComposingListener;

/**
 * ChatHistoryScreen class It shows list of Chat History (sender's name, last
 * chat message, timestamp) in a Custom ListView. List will be updated when new
 * message has arrived.
 */
public class ChatHistoryScreen extends ListFragment implements
        View.OnClickListener, ContactListener,
        ContactsActionListener, HomeMenuHost, ActivityHost,
        CompletionListener, RcsGroupChatListener, HistoryListener, IsComposingListener
{
    private static final String TAG = "ChatHistoryScreen";
    /**
     * Set when loaded data still awaits display; onStart calls refreshUiData instead of showing
     * the progress bar while it is true, and refreshUiData clears it only once a view exists.
     */
    boolean isDataPendingDisplay;
    /**
     * The host activity, cast in onAttach; delete paths and refreshCallback call
     * refreshTabIndicators on it after the history changes.
     */
    Refreshable historyCallback;

    /**
     * Starts true so setProgressVisible can show the bar before the first load; loadHistory sets
     * it true on entry and false in its finally block, so it is false after any load, failed or
     * not.
     */
    private boolean isLoadingHistory = true;

    /**
     * Sorted list items from the last loadHistory run, null until a load reaches that step;
     * deleteAllJoynConversations walks it to delete each message store conversation.
     */
    private List<ChatHistoryListItem> historyItems;

    /**
     * Length in milliseconds of both sync banner slides built in createAnimations.
     */
    private final int animationDuration = 525;
    View syncBanner;
    private Animation showBannerAnimation;
    private Animation hideBannerAnimation;

    /**
     * Participants per group session id, from HistoryHandler.getGroupParticipantsMap;
     * openGroupChat and getGroupChatTitle look up sessions here and treat a missing key as no
     * participants.
     */
    HashMap<String, List<GroupChatParticipantEntry>> groupParticipants;
    /**
     * Group entries recorded by a message-store load because they had no preview text; a later
     * load without the message-store flag drops groups with these session ids from the list.
     */
    private List<GroupChatEntry> groupChatEntries;
    /**
     * Unread message count per remote URI, refreshed on each load; getUnreadMsgCount returns 0 for
     * a missing URI or while this is null.
     */
    private Map<String, Integer> unreadCounts;
    final ConcurrentHashMap<String, String> contactMap = new ConcurrentHashMap<String, String>();

    private final ChatHistoryLoader historyLoader = new ChatHistoryLoader();
    /**
     * Orders historyItems before they are split into date sections, so the section order follows
     * this order.
     */
    private final Comparator<Object> historyComparator = new HistoryTimeComparator(
            this);
    /**
     * Set by onServiceReady and cleared by reloadIfServiceReady once that method has started a
     * load.
     */
    private boolean isServiceReady;

    /**
     * Rebuilt on every loadHistory run and installed on the list by updateListView;
     * getHistoryAdapter returns it, and it is null before the first load.
     */
    HistoryRowAdapter2 adapter;

    /**
     * List position of the row whose context menu was opened last; onContextItemSelected resolves
     * the chosen action against this position.
     */
    private int selectedPosition = -1;

    /**
     * Compared with the contacts timestamp in shouldReloadContacts; a value older than that
     * timestamp means contact data changed since the last load.
     */
    long lastLoadTime;
    private boolean isStopped;

    View rootView;

    ProgressBar progressBar;
    private final View.OnClickListener clickListener = new SignInClickListener(
            this);
    /**
     * Scroll state captured by saveListState before a new adapter is set and applied again by
     * restoreListState.
     */
    private Parcelable listState;
    /**
     * Scheduled by triggerLoadHistory(true) to run 1200 ms later.
     */
    private Runnable delayedLoadTask = new ResetFlagRunnable(this);
    /**
     * True while a delayed reload is pending; triggerLoadHistory(true) schedules nothing more
     * while it stays true.
     */
    boolean isReloadScheduled;
    /**
     * Non-null while a load task is held; triggerLoadHistory starts a new task only while this is
     * null.
     */
    LoadContentTask loadTask;

    public ChatHistoryScreen()
    {
        super();

    }

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads the
     * arguments.
     */
    public static ChatHistoryScreen newInstance()
    {
        return createInstance(new Bundle());
    }

    private static ChatHistoryScreen createInstance(Bundle args)
    {
        ChatHistoryScreen fragment = new ChatHistoryScreen();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casts the host to Refreshable up front, so a host without that interface fails here with a
     * ClassCastException naming the host rather than later during a delete.
     */
    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        Log.debug(TAG, " onAttach");
        try
        {
            // The host activity must implement Refreshable. Delete and refresh paths call refreshTabIndicators
            // on it.
            historyCallback = (Refreshable) activity;
        }
        catch (ClassCastException ex)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement ChatHistoryScreenCallBack");
        }
    }

    /**
     * Starts the first history load once the activity exists, because triggerLoadHistory needs
     * getActivity() to be non-null to create its task.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        triggerLoadHistory(false);
    }

    /**
     * Enables this fragment's options menu so onCreateOptionsMenu and onPrepareOptionsMenu are
     * called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    /**
     * Inflates the layout, registers the list for context menus, wires the empty-state button and
     * builds the empty-state subtitle from three strings, where only the middle one is colored
     * with the theme color and bolded. With parts A, B and C the text reads "A B C" with only B
     * highlighted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.info(TAG, ": onCreateView");
        TraceLog.begin(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.chat_history_screen_extended, container, false);
        ListView list = (ListView) rootView.findViewById(android.R.id.list);
        // Without this registration, long presses on rows would not reach onCreateContextMenu.
        registerForContextMenu(list);
        UiCommons.attachClickListener(getActivity(), this);
        list.setSelector(R.drawable.transparent);
        // ////NO MESSAGE START////////
        TextView noMessageBtn = (TextView) rootView.findViewById(R.id.chat_history_no_message_btn);
        if (noMessageBtn != null)
        {
            noMessageBtn.setOnClickListener(this);
        }

        TextView noMessageSubtitleTxt = (TextView) rootView
                .findViewById(R.id.chat_history_no_message_subtitle);

        if (noMessageSubtitleTxt != null)
        {
            SpannableString subtitle1 = new SpannableString(
                    getString(R.string.chat_history_no_message_subtitle1));
            Spannable subtitle2 = new SpannableString(
                    getString(R.string.chat_history_no_message_subtitle2));
            SpannableString subtitle3 = new SpannableString(
                    getString(R.string.chat_history_no_message_subtitle3));
            ForegroundColorSpan fcs = new ForegroundColorSpan(
                    UiCommons.getThemeColor(getActivity(), R.attr.theme_fifth_color));
            StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
            // The spans cover the middle part from 0 to its length, so the spaces that concat adds
            // around it stay unstyled.
            subtitle2.setSpan(fcs, 0, subtitle2.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            subtitle2.setSpan(bss, 0, subtitle2.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            noMessageSubtitleTxt.setText(TextUtils.concat(subtitle1, " ", subtitle2, " ", subtitle3));
        }
        // ///NO MESSAGE END/////////

        progressBar = (ProgressBar) rootView.findViewById(R.id.chat_history_progressBar);
        // The banner and its animations must exist before refreshSyncBanner runs in onResume,
        // which is why createAnimations is called here.
        syncBanner = rootView.findViewById(R.id.imap_syncing_banner);
        createAnimations();
        TraceLog.end(TAG, "onCreateView");
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Registers the three controller listeners each time the fragment starts, then either shows
     * data that was loaded while stopped or shows the progress bar for a load that is still
     * running.
     */
    @Override
    public void onStart()
    {
        TraceLog.begin(TAG, "onStart");
        super.onStart();
        isStopped = false;

        Log.debug(TAG, " onStart: isContactInfoUpdated=",
                BeamApp.getInstance().contactInfoUpdated, " activity=", getActivity());
        Log.debug(TAG, ": onStart");
        OblafenController.getInstance().getListener().addListener((HistoryListener) this);
        OblafenController.getInstance().getListener().addListener((IsComposingListener) this);
        OblafenController.getInstance().getListener().addListener((RcsGroupChatListener) this);
        Log.debug(TAG, " onStart: isDataLoadedButNotDisplayed=", isDataPendingDisplay);
        if (isDataPendingDisplay)
        {
            refreshUiData();
        }
        else
        {
            setProgressVisible(true);
        }
        TraceLog.end(TAG, "onStart");
    }

    /**
     * Returns true when contacts changed after the last load, comparing lastLoadTime with the
     * stored contacts timestamp. Example: lastLoadTime 1000 and timestamp 1500 gives true and also
     * clears the whole contact cache, so callers get that side effect; equal values give false and
     * leave the cache alone.
     */
    private boolean shouldReloadContacts(Context context)
    {

        long lastUpdate = OblafenServiceHelper.getContactsTimestamp(context);
        Log.debug(TAG, " isNeedToReloadContact: lastTimestampLoadData=", lastLoadTime,
                " lastUpdate=", lastUpdate);
        boolean continueLoading = lastLoadTime < lastUpdate;
        if (continueLoading)
        {
            BeamApp.getContactCache().clearAll();
        }
        else
        {
            Log.debug(TAG, " data up-to-date, fragment will not load data");
        }
        Log.debug(TAG, " isNeedToReloadContact: continueLoading=", continueLoading);
        return continueLoading;
    }

    /**
     * Removes only the history listener here; the composing and group chat listeners are removed
     * in onPause.
     */
    @Override
    public void onStop()
    {
        Log.debug(TAG, ": onStop");
        super.onStop();
        OblafenController.getInstance().getListener().removeListener((HistoryListener) this);
        isStopped = true;
    }

    /**
     * Refreshes the sync banner when the message store is enabled, and reloads once if the
     * CHAT_ENTRY_WAS_DELETED preference is set; the flag is reset to false right after, so the
     * next resume does not reload again.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (OblafenController.getInstance().isMessageStoreEnabled())
        {
            refreshSyncBanner();
        }
        if (PreferencesController.getBooleanPreference(getActivity(),
                "CHAT_ENTRY_WAS_DELETED",
                false))
        {
            Log.info(TAG, ": onResume entryWasDeleted - triggerLoadHistory");
            reloadHistory();
            PreferencesController.setPreference(getActivity(),
                    "CHAT_ENTRY_WAS_DELETED", false);
        }
    }

    /**
     * Called when the screen becomes visible. When contacts changed or the app marks contact info
     * as updated, it starts a load, reinstalls the current adapter and schedules
     * LoadRcsUrisTimerTask at once on the shared timer.
     */
    private void reloadContactsIfNeeded(Context context)
    {
        Log.debug(TAG, ": reloadContactIfNeed: isContactInfoUpdated=",
                BeamApp.getInstance().contactInfoUpdated);
        TraceLog.begin(TAG, "reloadContactIfNeed");
        if (shouldReloadContacts(context) || BeamApp.getInstance().contactInfoUpdated)
        {
            triggerLoadHistory(false);
            updateListView(true);
            TaskScheduler.getTimer()
                    .schedule(new LoadRcsUrisTimerTask(this, this), 0);
        }
        TraceLog.end(TAG, "reloadContactIfNeed");
    }

    /**
     * Records that the service is ready and, with an activity attached, checks at once whether a
     * load is needed; without an activity the flag simply stays set.
     */
    @Override
    public void onServiceReady()
    {
        Log.debug("ChatHistoryActivity: onServiceReady: isContactInfoUpdated=",
                BeamApp.getInstance().contactInfoUpdated, " context=", getActivity());
        isServiceReady = true;
        if (getActivity() != null)
        {
            reloadIfServiceReady(getActivity());
        }
    }

    /**
     * By Java precedence this reads (isServiceReady and contacts changed) or contactInfoUpdated,
     * so the updated-contact flag alone also starts a load, and isServiceReady is cleared in
     * either case.
     */
    private void reloadIfServiceReady(Context context)
    {
        if ((isServiceReady && shouldReloadContacts(getActivity())) || BeamApp.getInstance().contactInfoUpdated)
        {
            triggerLoadHistory(false);
            isServiceReady = false;
        }
    }

    /**
     * Only shows the bar; a false argument does nothing here. The show step is posted to
     * ActivityTracker's handler and is skipped when no load is in progress, the bar is not
     * inflated yet or no handler exists.
     */
    synchronized void setProgressVisible(boolean isShow)
    {
        Log.debug(TAG, " controlProgressBar: isShow=", isShow, " isLoadingHistory=",
                isLoadingHistory, " progressBar=", progressBar);
        if (isShow && isLoadingHistory && progressBar != null)
        {
            Handler handler = ActivityTracker.getHandler();
            if (handler != null)
            {
                handler.post(new ShowViewTask(this));
            }
        }
    }

    /**
     * Clears first so that rebuilding the menu does not duplicate the items onCreateOptionsMenu
     * already added.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();
        populateOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.debug(TAG, "onCreateOptionsMenu: menu=", menu);
        populateOptionsMenu(menu);
    }

    /**
     * Adds items by numeric id that handleMenuItem dispatches on: 7 for delete all, only when the
     * adapter holds rows; 2 for settings, always; 1 for about, only when showAboutMenu is set.
     */
    private void populateOptionsMenu(Menu menu)
    {
        if (getHistoryAdapter() != null && getHistoryAdapter().getCount() > 0)
        {
            menu.add(
                    0,
                    7,
                    0,
                    getActivity().getString(
                            R.string.chat_history_option_menu_del_all_msg));
        }
        menu.add(
                0,
                2,
                0,
                getActivity().getString(
                        R.string.contacts_menu_title_settings));
        if (BeamApp.getInstance().showAboutMenu)
        {
            menu.add(
                    0,
                    1,
                    0,
                    ActivityTracker.getCurrentActivity()
                            .getString(R.string.about_title));
        }
    }

    /**
     * Maps menu ids to actions and reports every id as handled, even unknown ones. Ids 3 and 4
     * both open the group chat picker, and ids 3 to 6 are not added by populateOptionsMenu.
     */
    public boolean handleMenuItem(int id) {
        Log.debug(TAG, ": onOptionsItemSelected: id=", id);

        // MENU ABOUT
        if (1 == id) {
            AboutActivity.launch(getActivity());
            // MENU SETTINGS
        } else if (2 == id) {
            BeamSettingsActivity.start(getActivity(), false);
        } else if (3 == id) {
            createGroupChat();
        } else if (4 == id) {
            createGroupChat();
        } else if (5 == id) {
            pickBlockedContacts();
        } else if (6 == id) {
            showDeleteJunkConfirmation();
        } else if (7 == id) {
            showDeleteAllConfirmation();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.debug(TAG, ": onOptionsItemSelected: item=", item);
        int id = item.getItemId();
        return handleMenuItem(id);

    }

    /**
     * Asks before deleting every conversation; ConfirmClickListener2 handles the yes button, and
     * setCancelable(false) keeps the back key from dismissing the dialog.
     */
    private void showDeleteAllConfirmation()
    {
        Log.debug(TAG, " showDeleteAllMsgConfirmationDialog");

        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setTitle(DialogHelper.buildTitleSpannableFromResources(
                getActivity(), R.string.chat_history_delete, 0));

        alert.setMessage(getActivity()
                .getString(
                        R.string.chat_history_option_menu_del_all_msg_conf))
                .setCancelable(false)
                .setPositiveButton(
                        getActivity().getString(
                                R.string.dialog_yes),
                        new ConfirmClickListener2(this))
                .setNegativeButton(
                        getActivity().getString(
                                R.string.dialog_no),
                        new DismissDialogClickListener(this));
        // Create alert dialog and show it
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Deletes all conversations, refreshes the tab indicators, starts a reload and runs onResume
     * to refresh the banner and the deleted-entry flag. Any exception, including one from
     * historyItems being null before the first load, is caught and only printed.
     */
    final void deleteAllMessages()
    {
        Log.debug(TAG, " deleteAllMessages");
        try
        {
            boolean deleteJoyn = true;

            Log.debug(TAG, " deleteAllMessages: deleteJoyn=", deleteJoyn);
            deleteAllJoynConversations();
            historyCallback.refreshTabIndicators();
            reloadHistory();
            onResume();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Public entry for a reload without delay; the request is ignored while loadTask is set.
     */
    public void reloadHistory()
    {
        triggerLoadHistory(false);
    }

    /**
     * Does nothing unless attached to an activity. The banner follows only
     * IS_MESSAGE_HISTORY_SYNCING; the first-sync preference is read but only written to the log.
     */
    public void refreshSyncBanner()
    {
        if (!isAdded() || getActivity() == null)
        {
            return;
        }

        boolean isFirstTimeSync = PreferencesController.getBooleanPreference(
                getActivity(), "USER_PREF_FIRST_IMAP_SYNC", true, true);
        Log.debug(TAG, ": refreshMessageStoreSyncBanner: isFirstTimeSync=",
                isFirstTimeSync, ", isMessageStoreInDebugMode=", false);
        boolean isMessageHistorySyncing = UserPreferencesHandler.getBooleanSetting(
                getActivity(), "IS_MESSAGE_HISTORY_SYNCING", false);
        Log.debug(TAG, ": refreshMessageStoreSyncBanner: isMessageHistorySyncing=",
                isMessageHistorySyncing);
        if (isMessageHistorySyncing)
        {
            showSyncBanner();
        }
        if (!isMessageHistorySyncing)
        {
            hideSyncBanner();
        }
    }

    /**
     * Shows and slides the banner in only when it is not already visible, so repeated refreshes do
     * not restart the animation; the list runs the same animation so both move together.
     */
    private void showSyncBanner()
    {
        Log.debug(TAG, ": showMessageStoreSyncBanner");
        if (syncBanner != null && syncBanner.getVisibility() != View.VISIBLE)
        {
            syncBanner.setVisibility(View.VISIBLE);
            syncBanner.startAnimation(showBannerAnimation);
            getListView().startAnimation(showBannerAnimation);
        }
    }

    /**
     * Plays the slide-up only when the banner is visible and does not change visibility itself;
     * that is left to the listener set on hideBannerAnimation in createAnimations.
     */
    private void hideSyncBanner()
    {
        Log.debug(TAG, ": hideMessageStoreSyncBanner");
        if (syncBanner != null && syncBanner.getVisibility() == View.VISIBLE)
        {
            syncBanner.startAnimation(hideBannerAnimation);
            getListView().startAnimation(hideBannerAnimation);
        }
    }

    /**
     * With delay false, starts one LoadContentTask unless one is already held in loadTask or no
     * activity is attached. With delay true, only the first request schedules delayedLoadTask
     * after 1200 ms; three history callbacks 100 ms apart give one scheduled task, since
     * isReloadScheduled is already true for the second and third.
     */
    private void triggerLoadHistory(boolean delay)
    {
        Log.debug(TAG, " triggerLoadHistory: delay=", delay);
        if (!delay)
        {
            if (loadTask == null)
            {
                if (getActivity() != null)
                {
                    setProgressVisible(true);
                    loadTask = new LoadContentTask(this, getActivity());
                    Log.info(TAG, ": triggerLoadHistory");
                    TaskScheduler.execute(loadTask, 0);
                }
            }
            else
            {
                Log.info(TAG, ": triggerLoadHistory: ignore, already running");
            }
        }
        else if (!isReloadScheduled)
        {
            isReloadScheduled = true;
            TaskScheduler.schedule(delayedLoadTask, 1200);
        }
    }

    /**
     * Deletes all history rows through the content resolver, then each listed conversation from
     * the message store, then the session history, and finally cancels all notifications this app
     * has shown. historyItems must hold a completed load, because it is iterated without a null
     * check.
     */
    private void deleteAllJoynConversations()
    {
        Log.debug(TAG, " deleteAllJoynConversations");
        int chatHistoryResult = HistoryHandler.deleteAllJoynConversations(getActivity()
                .getContentResolver());

        Log.debug(TAG, " deleteAllJoynConversations: chatHistoryResult=",
                chatHistoryResult);

        Iterator<ChatHistoryListItem> iterator = historyItems
                .iterator();
        while (iterator.hasNext())
        {
            deleteMessageStoreConversation(iterator.next());
        }

        HistoryHandler.deleteSessionHistory(getActivity()
                .getContentResolver());

        NotificationManager notificationManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Shows delete JUNK MESSAGE confirmation dialog
     */
    private void showDeleteJunkConfirmation()
    {
        // The yes button uses ClearHistoryClickListener and the no button NoopDialogClickListener;
        // the back key cannot dismiss the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setTitle(DialogHelper.buildTitleSpannableFromResources(
                getActivity(), R.string.chat_history_delete, 0));

        alert.setMessage(getActivity()
                .getString(
                        R.string.chat_history_option_menu_delete_junk_conf))
                .setCancelable(false)
                .setPositiveButton(
                        getActivity().getString(
                                R.string.dialog_yes),
                        new ClearHistoryClickListener(this))
                .setNegativeButton(
                        getActivity().getString(
                                R.string.dialog_no),
                        new NoopDialogClickListener(this));
        // Create alert dialog and show it
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Update ListView after new content has been loaded
     */
    void updateListView(boolean isServiceReady)
    {
        // Returns early before onCreateView or after the view is gone. The scroll state is saved
        // before setAdapter and applied after, so replacing the adapter keeps the position. A true
        // argument always shows the list, even with no rows; otherwise the empty-state layout
        // appears when the adapter is null or empty.
        View rootView = getView();
        if (rootView == null)
        {
            return;
        }
        ListView list = (ListView) rootView
                .findViewById(android.R.id.list);
        if (list != null)
        {
            saveListState();
            list.setAdapter(adapter);
            restoreListState();
        }
        if (isServiceReady)
        {
            toggleEmptyView(false);
        }
        else if (adapter != null && adapter.getCount() > 0)
        {
            toggleEmptyView(false);
        }
        else
        {
            // Hide list view and show only no message info view
            toggleEmptyView(true);
        }
    }

    /**
     * The plain chat_history_no_message text stays GONE in both states; only the empty-state
     * layout and the list switch. The list becomes INVISIBLE rather than GONE, so it keeps its
     * layout space. A view must exist, because getView() is used without a check.
     */
    private void toggleEmptyView(boolean show)
    {

        TextView noMessage = (TextView) getView().findViewById(
                R.id.chat_history_no_message);

        LinearLayout noMessage_ui = (LinearLayout) getView().findViewById(
                R.id.chat_history_no_message_ui);
        ListView list = (ListView) getView().findViewById(
                android.R.id.list);

        if (show)
        {
            // SHOW NO MESSAGE UI
            noMessage.setVisibility(View.GONE);
            noMessage_ui.setVisibility(View.VISIBLE);
            list.setVisibility(View.INVISIBLE);
        }
        else
        {
            // HIDE NO MESSAGE UI
            noMessage.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            noMessage_ui.setVisibility(View.GONE);
        }

    }

    /**
     * Any failure while applying the saved state is printed and ignored, so it never stops the
     * adapter swap in updateListView.
     */
    private void restoreListState()
    {
        try
        {
            if (listState != null)
            {
                if (getView() != null)
                {
                    ListView list = (ListView) getView().findViewById(
                            android.R.id.list);
                    list.onRestoreInstanceState(listState);
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the previous state when there is no view, so a later restore uses the last position
     * that was saved.
     */
    private void saveListState()
    {
        if (getView() != null)
        {
            ListView list = (ListView) getView().findViewById(
                    android.R.id.list);
            listState = list.onSaveInstanceState();
        }
    }

    final PinnedHeaderListView.PinnedHeaderAdapter<ChatHistoryListItem> getHistoryAdapter()
    {
        return adapter;
    }

    /**
     * Opens the tapped row: group items open their group session, one-to-one types 0, 8, 11 and 13
     * open a chat with the remote URI, and type 10 status entries open the group they name; other
     * types do nothing. onContextItemSelected also calls this with null views and the saved
     * position.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        try
        {
            PinnedHeaderListView.PinnedHeaderAdapter<ChatHistoryListItem> adapter = getHistoryAdapter();
            Log.debug(TAG + " onItemClick");

            ChatHistoryListItem item = adapter
                    .getItem(position);

            if (item.isGroupChat)
            {
                openGroupChat(item.groupChatEntry);
            }
            else
            {
                HistoryEntry entry = item.chatEntry;
                Log.info(TAG, ": onListItemClick: type=", entry.type,
                        ", sns=", entry.errorCode);
                if (entry.type == HistoryEntry.TYPE_0
                        || entry.type == HistoryEntry.TYPE_8
                        || entry.type == HistoryEntry.TYPE_11
                        || entry.type == HistoryEntry.TYPE_13)
                {
                    ChatActivity.showChat(getActivity(), new Uri(
                            entry.remoteUri, entry.remoteDisplayName));
                }
                else if (entry.type == HistoryEntry.TYPE_10)
                {
                    openGroupChatFromEntry(entry);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the participants from comma-separated URIs in remoteUri and display names split on ",
     * ", pairing them by position; content2 carries the session id. Example: remoteUri "a,b,c"
     * with names "A, B" gives a with A, b with B and c without a name.
     */
    private void openGroupChatFromEntry(HistoryEntry entry)
    {
        String sessionId = entry.content2;
        Log.debug(TAG, ": onGroupChatStatusEntryClick: sessionId=",
                sessionId);
        ArrayList<Uri> participants = new ArrayList<Uri>(10);
        String[] uriList = entry.remoteUri.split(",");
        String[] displayNames = null;
        if (entry.remoteDisplayName != null)
        {
            try
            {
                displayNames = entry.remoteDisplayName.split(", ");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        int index = 0;
        for (String contactId : uriList)
        {
            Uri uri = new Uri(contactId);
            if ((displayNames != null) && (index < displayNames.length))
            {
                uri.displayName = displayNames[index++];
            }
            participants.add(uri);
        }

        for (Uri uri : participants)
        {
            Log.debug(TAG, ": onGroupChatStatusEntryClick: uri=", uri.getUriString(),
                    ", name=", uri.displayName);
        }

        ChatActivity.startGroupChat(getActivity(), participants, sessionId);
    }

    /**
     * Group rows take participants from groupParticipants by session id; with no entry the chat
     * starts with an empty list. isBroadcast equal to 1 starts a broadcast, and any other value a
     * normal group.
     */
    private void openGroupChat(GroupChatEntry entry)
    {
        String sessionId = entry.sessionId;
        boolean isBroadcast = entry.isBroadcast == 1;
        Log.debug(TAG, ": onGroupChatStatusEntryClick: sessionId=",
                sessionId);
        ArrayList<Uri> participants = new ArrayList<Uri>(10);
        List<GroupChatParticipantEntry> list = groupParticipants.get(sessionId);
        if (list != null)
        {
            for (GroupChatParticipantEntry participantEntry : list)
            {
            	Uri uri = new Uri(participantEntry.uri, participantEntry.displayName);
                participants.add(uri);
            }
        }

        for (Uri uri : participants)
        {
            Log.debug(TAG, ": onGroupChatStatusEntryClick: uri=", uri.getUriString(),
                    ", name=", uri.displayName);
        }
        ChatActivity.startBroadcast(getActivity(), participants, sessionId, isBroadcast);
    }

    /**
     * The no-message button sends an invitation regardless of settings. After that, when neither
     * chat nor group chat is enabled, every click, that button included, shows the not-available
     * dialog; otherwise the two floating buttons open their pickers and the home action menu
     * button is hidden.
     */
    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        Log.debug(TAG + " onClick");

        if (viewId == R.id.chat_history_no_message_btn)
        {
            String user = ContactHelper.getUserId(OblafenController.getInstance().getLocalUserUri());
            ShareHelper.sendInvitation(getContext(), user);
        }

        if (isChatEnabled())
        {
            if (viewId == R.id.chat_history_screen_fab_chat)
            {
                openNewChatPicker();
            }
            else if (viewId == R.id.chat_history_screen_fab_group_chat)
            {
                openGroupChatPicker();
            }
            if (getActivity() instanceof HomeActivityPager)
            {
                ((HomeActivityPager) getActivity()).getActionMenu().hideMenuButton(true);
            }
        }
        else
        {
            BeamDialog.showFeatureNotAvailableDialog(ActivityTracker.getCurrentActivity());
        }
    }

    /**
     * Opens the contact picker in single-select mode with request code 1100, which
     * onActivityResult turns into a one-to-one chat with the first picked contact. The activity
     * must be a HomeActivityPager, as it is cast without a check.
     */
    public void openNewChatPicker()
    {
        ContactPickerBuilder builder = new ContactPickerBuilder();
        builder.filter = 4;
        builder.selectMode = 1;
        builder.requestCode = 1100;
        builder.additionalInfo = "EXTRA_NEW_CHAT";
        builder.forceTitle = 10;
        builder.showTabs = false;
        ((HomeActivityPager) getActivity()).showContactPicker(this, builder);
    }

    /**
     * Same as openNewChatPicker but with selectMode 0 and newChatMode 1; with selectMode 0,
     * onActivityResult opens a group chat when more than one contact is picked.
     */
    public void openGroupChatPicker()
    {
        ContactPickerBuilder builder = new ContactPickerBuilder();
        builder.filter = 4;
        builder.selectMode = 0;
        builder.requestCode = 1100;
        builder.newChatMode = 1;
        builder.additionalInfo = "EXTRA_NEW_CHAT";
        builder.forceTitle = 10;
        builder.showTabs = false;
        ((HomeActivityPager) getActivity()).showContactPicker(this, builder);
    }

    /**
     * True when either one-to-one or group messaging is enabled in the config.
     */
    private boolean isChatEnabled()
    {
        return BeamApp.getOblafenConfig().imEnabled ||
                BeamApp.getOblafenConfig().groupChatEnabled;
    }

    /**
     * Uses filter 6 and newChatMode 2, and allows multiple selection only when group chat is
     * enabled, so without group chat the result always leads to a one-to-one chat. Nothing happens
     * unless the host is a HomeActivityPager.
     */
    private void createGroupChat()
    {
        Log.debug(TAG, " createGroupChat");
        ContactPickerBuilder builder = new ContactPickerBuilder();
        builder.filter = 6;
        if (BeamApp.getOblafenConfig().groupChatEnabled)
        {
            builder.selectMode = 0;
        }
        else
        {
            builder.selectMode = 1;
        }
        builder.requestCode = 1100;
        builder.newChatMode = 2;
        builder.additionalInfo = "EXTRA_NEW_CHAT";
        if (getActivity() instanceof HomeActivityPager)
        {
            ((HomeActivityPager) getActivity()).showContactPicker(this, builder);
        }
    }

    /**
     * Opens a multi-select picker with request code 256, preselecting the URIs that are already
     * blocked. Any failure, such as a missing chat service, is printed and the picker is not
     * shown.
     */
    private void pickBlockedContacts()
    {
        try
        {
            ContactPickerBuilder builder = new ContactPickerBuilder();
            builder.filter = 4;
            builder.selectMode = 0;
            builder.requestCode = 256;
            builder.showTabs = false;
            String[] blockedContacts = ((RcsMessagingService) OblafenController
                    .getInstance().getService2("chat"))
                    .getBlockedList();
            if (blockedContacts != null && blockedContacts.length > 0)
            {
                ArrayList<Uri> selectedList = new ArrayList<Uri>(
                        blockedContacts.length);
                for (String item : blockedContacts)
                {
                    Uri uri = new Uri(item);
                    selectedList.add(uri);
                }
                builder.preselected = selectedList;

            }
            builder.forceTitle = 3;
            if (getActivity() instanceof HomeActivityPager)
            {
                ((HomeActivityPager) getActivity()).showContactPicker(this, builder);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the two picker request codes and ignores cancelled results. For 1100, a group chat
     * opens only when selectMode was 0 and more than one contact came back; selectMode 0 with one
     * contact opens a one-to-one chat with its address converted to a SIP URI. For 256, each
     * returned URI is added to the blocked list, and a reload runs when at least one was added.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Log.debug(TAG,
                ": onActivityResult: requestCode =", requestCode,
                " resultCode =", resultCode, " data=", data);

        try
        {
            if (1100 == requestCode)
            {
                if (resultCode != Activity.RESULT_OK)
                {
                    return;
                }
                ArrayList<Uri> list = data
                        .getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                ContactPickerBuilder builder = (ContactPickerBuilder) data
                        .getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");

                String groupChatSubject = data
                        .getStringExtra("EXTRA_GROUP_CHAT_SUBJECT");
                if (list != null)
                {
                    int size = list.size();
                    boolean isGroupChat = builder.selectMode == 0;
                    Log.info(TAG, ": onActivityResult: isGroupChat=",
                            isGroupChat, ", size=", size,
                            ", builder.selectMode=", builder.selectMode);
                    if (size < 1)
                    {
                        return;
                    }
                    if (isGroupChat && size > 1)
                    {
                        ChatActivity.showGroupChatWithSubject(
                                getActivity(), list, groupChatSubject, 2);
                    }
                    else
                    {
                        Uri uri = new Uri(ContactHelper.toSipUri(
                                list.get(0).getAddress()));
                        ChatActivity.showChat(getActivity(), uri);
                    }
                }
            }
            else if (256 == requestCode)
            {
                if (resultCode != Activity.RESULT_OK)
                {
                    return;
                }
                ArrayList<Uri> list = data
                        .getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");

                if (list != null)
                {
                    RcsMessagingService service = (RcsMessagingService) OblafenController
                            .getInstance().getService2("chat");
                    int index = 0;
                    for (Uri item : list)
                    {
                        service.addBlockedUri(item.getUriString());
                        index++;
                    }
                    if (index > 0)
                    {
                        triggerLoadHistory(false);
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the chat history (sender's name, last chat message, time) and
     * fills the adapter with it.
     */
    synchronized void loadHistory(Context context, boolean isMessageStore)
    {
        // Synchronized on the fragment, so two loads never overlap, nor a load and
        // setProgressVisible. Failures in the body are printed, isLoadingHistory is reset in the
        // finally block, and the adapter is replaced only when the load gets that far.
        TraceLog.begin(TAG, "loadHistory");
        isLoadingHistory = true;
        historyLoader.loadAccount();

        Log.debug(TAG, " loadHistory context=", context);
        try
        {
            // Stays null when the chat service is missing or fails, which skips the blocked-URI
            // pass below.
            String[] blacklist = null;
            try
            {
                RcsMessagingService service = (RcsMessagingService) OblafenController
                        .getInstance().getService2("chat");
                if (service != null)
                {
                    blacklist = service.getBlockedList();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            String localUri = OblafenController.getInstance().getLocalUserUri();

            unreadCounts = HistoryHandler.getUnreadCountMap(
                    context.getContentResolver(), localUri);
            // Retrieve all the history message
            List<HistoryEntry> historyList = historyLoader.getAllHistory(context);
            List<HistoryEntry> chatHistory = new ArrayList<HistoryEntry>();
            List<GroupChatEntry> groupChatHistory = HistoryHandler.getAllGroupChatEntries(
                    context.getContentResolver(), localUri);
            // A message-store load resets the recorded groups and refills them further down. Any
            // other load removes groups whose session id an earlier message-store load recorded; a
            // recorded session s1 removes the group entry for s1 from groupChatHistory.
            if (isMessageStore)
            {
                groupChatEntries = new ArrayList<GroupChatEntry>();
            }
            else
            {
                List<GroupChatEntry> list = new ArrayList<GroupChatEntry>();
                for (GroupChatEntry entry : groupChatEntries)
                {
                    for (GroupChatEntry e : groupChatHistory)
                    {
                        if (entry.sessionId.equals(e.sessionId))
                        {
                            list.add(e);
                        }
                    }
                }
                Log.debug(TAG, " loadHistory removing ",
                        groupChatEntries.size(), " group conversations");
                groupChatHistory.removeAll(list);
            }

            groupParticipants = HistoryHandler.getGroupParticipantsMap(
                    context.getContentResolver(), localUri);

            // Only entries that filterHistory accepts reach chatHistory, and the blocked-URI pass
            // works on that list.
            filterHistory(context, historyList, chatHistory);
            if (blacklist != null)
            {
                try
                {
                    // Compares each blocked URI with an entry's remoteUri by exact string match,
                    // so an entry whose URI is written differently stays in the list.
                    for (String blockedUri : blacklist)
                    {
                        int historySize = chatHistory.size();
                        boolean found = false;
                        int index = 0;
                        while (index < historySize)
                        {
                            HistoryEntry entry = chatHistory.get(index);
                            String uri = entry.remoteUri;
                            if (blockedUri != null && blockedUri.equals(uri))
                            {
                                chatHistory.remove(entry);
                                found = true;
                            }
                            index++;
                            if (found)
                            {
                                break;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            Log.info(TAG,
                    ": loadHistory: size after blacklist: chatHistorys = ",
                    chatHistory.size(), " groupHistorys = ",
                    groupChatHistory.size());

            // Group chat
            for (int i = groupChatHistory.size() - 1; i > -1; i--)
            {
                // Each group entry gets its unread count in extra1, set only when above 0, and the
                // time of its latest message in extra2; the reverse order of the loop has no
                // effect on the result.
                GroupChatEntry entry = groupChatHistory.get(i);

                final int unreadCount = getGroupUnreadCount(context, entry.sessionId);
                if (unreadCount > 0)
                {
                    entry.extra1 = String.valueOf(unreadCount);
                }
                Log.debug(TAG, ": loadHistory: entry.data1=", entry.extra1,
                        ", unreadCount=", unreadCount, ", e.sessionId=",
                        entry.sessionId);
                long tmpTime = HistoryHandler
                        .getLatestTimestamp(context.getContentResolver(), entry.sessionId,
                                localUri);
                Log.debug(TAG, ": loadHistory: xxxxxxxxxxx timestamp = ",
                        new Date(tmpTime).toString());
                // A result of -1 from getLatestTimestamp means there is no last message, so
                // the entry's own timestamp is used. getSectionTitle parses extra2 with
                // Long.valueOf, so it must always hold a numeric string.
                if (tmpTime != -1)
                {
                    entry.extra2 = String.valueOf(tmpTime);
                }
                else
                {
                    entry.extra2 = String.valueOf(entry.timestamp);
                }
            }

            // One-to-one items are added before group items; the sort below decides the final
            // order.
            historyItems = new ArrayList<ChatHistoryListItem>();

            Log.debug(TAG, ": loadHistory: adding ",
                    chatHistory.size(), " 1-1 chat to genericHistorys");
            for (HistoryEntry e : chatHistory)
            {
                ChatHistoryListItem item = new ChatHistoryListItem(
                        e);
                historyItems.add(item);
            }
            Log.debug(TAG, ": loadHistory: adding ",
                    groupChatHistory.size(), " group chat to genericHistorys");
            for (GroupChatEntry e : groupChatHistory)
            {
                ChatHistoryListItem item = new ChatHistoryListItem(
                        e);
                historyItems.add(item);
            }
            Collections.sort(historyItems, historyComparator);

            // Only the first page of items gets its contact data loaded here
            int firstPageSize = Math.min(30,
                    historyItems.size());
            // Loads contact data for at most the first 30 sorted items: with 45 items, 0 to 29 are
            // loaded here and 30 to 44 are not, and with 12 items all 12 are loaded. A failure on
            // one item is printed and the loop goes on.
            for (int i = 0; i < firstPageSize; i++)
            {
                try
                {
                    ChatHistoryListItem item = historyItems.get(i);
                    item.loadData(context, this);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            Log.info(TAG, ": loadHistory: genericHistorys size=",
                    historyItems.size());

            // Groups items by section title in a LinkedHashMap, which keeps first-appearance
            // order. Sorted items a, b, c titled Today, Today, Yesterday give sectionList [Today,
            // Yesterday] and listMapping 0 to [a, b], 1 to [c]. An item whose title appeared
            // earlier joins that earlier section, even when other sections came between.
            ArrayList<String> sectionList = new ArrayList<String>();
            LinkedHashMap<String, List<ChatHistoryListItem>> map = new LinkedHashMap<String, List<ChatHistoryListItem>>();

            for (ChatHistoryListItem item : historyItems)
            {
                String key = getSectionTitle(item);

                List<ChatHistoryListItem> itemList = map.get(key);
                if (itemList == null)
                {
                    itemList = new ArrayList<ChatHistoryListItem>();
                }
                itemList.add(item);
                map.put(key, itemList);
            }

            SparseArray<List<ChatHistoryListItem>> listMapping = new SparseArray<List<ChatHistoryListItem>>();
            int index = 0;
            for (String key : map.keySet())
            {
                listMapping.put(index, map.get(key));
                sectionList.add(key);
                index++;
            }

            // The adapter receives the flat list together with the section titles and the
            // index-to-items mapping, both of which index the same sections.
            adapter = new HistoryRowAdapter2(this, context,
                    R.layout.chat_history_row, historyItems, sectionList, listMapping);

            // Latest group chat message per session id, used below to decide which groups have a
            // preview.
            adapter.historyEntries = HistoryHandler
                    .getGroupChatMessageMap(context.getContentResolver(), OblafenController
                            .getInstance().getLocalUserUri());

            // For a message-store load, each group with no latest message or an empty preview is
            // recorded in groupChatEntries by matching its list item, so the next load without the
            // flag leaves that group out.
            if (isMessageStore)
            {
                for (GroupChatEntry entry : groupChatHistory)
                {
                    HistoryEntry historyEntry = null;
                    if (adapter.historyEntries != null)
                    {
                        historyEntry = adapter.historyEntries.get(entry.sessionId);
                    }
                    String preview = "";
                    if (historyEntry != null)
                    {
                        preview = getPreviewText(context, historyEntry);
                    }
                    if (historyEntry == null || preview.isEmpty())
                    {
                        for (ChatHistoryListItem item : historyItems)
                        {
                            if (item.groupChatEntry != null && item.groupChatEntry.equals(entry))
                            {
                                groupChatEntries.add(item.groupChatEntry);
                                break;
                            }
                        }
                    }
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            isLoadingHistory = false;
            TraceLog.end(TAG, "loadHistory");
        }
    }

    /**
     * Group items use the numeric extra2 set during the load, one-to-one items use the entry's day
     * or date, and an item of neither kind gets an empty title, which forms its own section.
     */
    private String getSectionTitle(ChatHistoryListItem item)
    {
        Context context = ActivityTracker.getAppContext();
        if (item.isGroupChat)
        {
            return UiCommons.formatHistoryDate(context,
                    Long.valueOf(item.groupChatEntry.extra2));
        }
        else if (item.chatEntry != null)
        {
            return UiCommons.getHistoryEntryDayOrDate(
                    ActivityTracker.getAppContext(),
                    item.chatEntry);
        }
        return "";
    }

    /**
     * Does nothing without a host callback; errors thrown by the host are printed and ignored.
     */
    public void refreshCallback()
    {
        if (historyCallback != null)
        {
            try
            {
                historyCallback.refreshTabIndicators();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filters the history of all kinds and adds the chat entries to
     * chatHistory.
     */
    public void filterHistory(Context context, List<HistoryEntry> historyList, List<HistoryEntry> chatHistory)
    {
        // Appends to the caller's chatHistory instead of returning a list, and a null historyList
        // leaves it unchanged. Pending entries are skipped, types 0, 8, 11 and 13 are kept, type
        // 10 is kept only with errorCode 10, and every other entry is dropped; kept entries stay
        // in historyList order.
        if (historyList == null)
        {
            return;
        }
        Log.debug(TAG, " filterHistory: entries=", historyList.size());
        try
        {
            Iterator<HistoryEntry> iteratorLogs = historyList.iterator();
            while (iteratorLogs.hasNext())
            {
                HistoryEntry entry = iteratorLogs.next();
                Log.debug(TAG, ": filterHistory: isOutgoing=" + entry.outgoing + " id ",
                        entry.messageId, ", extra ", entry.pending,
                        ",  entry.msgType =", entry.type, " entry.content2=", entry.content2);
                if (entry.pending)
                {
                    Log.debug(TAG, ": filterHistory: found unexpected junk message: ", entry.rowId);
                }
                else if (entry.type == HistoryEntry.TYPE_0
                        || entry.type == HistoryEntry.TYPE_8
                        || entry.type == HistoryEntry.TYPE_11
                        || entry.type == HistoryEntry.TYPE_13)
                {
                    Log.debug(TAG, ": filterHistory: 2 isOutgoing=" + entry.outgoing + " id ",
                            entry.messageId, ", extra ", entry.pending,
                            ", entry.content2=", entry.content2, ", entry.msgType =", entry.type);
                    chatHistory.add(entry);
                }
                else if (entry.type == HistoryEntry.TYPE_10 && entry.errorCode == 10)
                {
                    Log.debug(TAG, ": filterHistory: detecte group SMS");
                    chatHistory.add(entry);

                }

            }

            Log.debug(TAG, ": filterHistory: chatHistory size=", chatHistory == null ? 0 : chatHistory.size());
            for (HistoryEntry entry : chatHistory)
            {
                Log.debug(TAG, ": filterHistory: chatHistory =", chatHistory == null ? 0 : chatHistory.size(),
                        " entry.remoteUri = ", entry.remoteUri);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only valid for one-to-one items, since it reads chatEntry.remoteUri; a URI missing from
     * unreadCounts gives 0.
     */
    public int getUnreadCount(ChatHistoryListItem item)
    {
        return getUnreadMsgCount(item.chatEntry.remoteUri);
    }

    /**
     * True only for a non-null entry whose rowId is 0; onCreateContextMenu then offers the delete
     * item.
     */
    private boolean shouldShowDeleteOptions(HistoryEntry entry)
    {
        boolean show = false;
        if (entry != null)
        {
            Log.debug(TAG, ": showDeleteOptions, entry.rowId=", entry.rowId);
            if (entry.rowId == 0)
            {
                show = true;
            }
        }
        return show;
    }

    /**
     * Returns whether a ChatLoader for the entry's remote URI reports history, and false for a
     * null entry; onCreateContextMenu offers delete when this is true.
     */
    private boolean isEntryBlocked(HistoryEntry entry)
    {
        if (entry != null)
        {
            ChatLoader loader = new ChatLoader(this.getActivity(), new Uri(entry.remoteUri));
            loader.setRemoteUri(new Uri(entry.remoteUri));
            if (loader != null)
            {
                return loader.hasHistory();
            }
        }
        return false;
    }

    /**
     * Builds the row's context menu with item ids 0, 1, 2 in array order, which
     * onContextItemSelected maps back to actions. Group rows always get open and delete,
     * one-to-one rows get delete only when shouldShowDeleteOptions or isEntryBlocked holds, and
     * the contact item is appended when contactDetailsEnabled is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        String[] menuItems = new String[]{};
        PinnedHeaderListView.PinnedHeaderAdapter<ChatHistoryListItem> adapter = getHistoryAdapter();
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        Log.info(TAG, ": onCreateContextMenu: v == list ? ", v == listView);
        if (v == listView)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ChatHistoryListItem item = adapter.getItem(info.position);
            if (item != null)
            {
                if (item.isGroupChat)
                {
                    setMenuHeader(menu, getGroupChatTitle(item.groupChatEntry));

                    if (BeamApp.getOblafenConfig().contactDetailsEnabled)
                    {
                        menuItems = new String[]{
                                getActivity().getString(R.string.chat_history_menu_item1),
                                getActivity().getString(R.string.chat_history_menu_item2),
                                getActivity().getString(R.string.contacts_menu_item6)};
                    }
                    else
                    {
                        menuItems = new String[]{getActivity().getString(R.string.chat_history_menu_item1),
                                getActivity().getString(R.string.chat_history_menu_item2)};
                    }
                }
                else
                {
                    HistoryEntry entry = item.chatEntry;
                    // Only types 8 and 0 use the contact name as header and type 10 a fixed title;
                    // other types get no header.
                    if (entry.type == HistoryEntry.TYPE_8 || entry.type == HistoryEntry.TYPE_0)
                    {
                        if (getActivity() != null)
                        {
                            setMenuHeader(menu,
                                    getContactDisplayName(getActivity(), entry.remoteUri, entry.remoteDisplayName));
                        }
                    }
                    else if (entry.type == HistoryEntry.TYPE_10)
                    {
                        setMenuHeader(menu, getActivity().getString(R.string.chat_history_context_menu_title));
                    }

                    if (shouldShowDeleteOptions(entry) || isEntryBlocked(entry))
                    {
                        if (BeamApp.getOblafenConfig().contactDetailsEnabled)
                        {
                            menuItems = new String[]{
                                    getActivity().getString(R.string.chat_history_menu_item1),
                                    getActivity().getString(R.string.chat_history_menu_item2),
                                    getActivity().getString(R.string.contacts_menu_item6)};
                        }
                        else
                        {
                            menuItems = new String[]{
                                    getActivity().getString(R.string.chat_history_menu_item1),
                                    getActivity().getString(R.string.chat_history_menu_item2)};
                        }
                    }
                    else
                    {
                        if (BeamApp.getOblafenConfig().contactDetailsEnabled)
                        {
                            menuItems = new String[]{
                                    getActivity().getString(R.string.chat_history_menu_item1),
                                    getActivity().getString(R.string.contacts_menu_item6)};
                        }
                        else
                        {
                            menuItems = new String[]{
                                    getActivity().getString(R.string.chat_history_menu_item1)};
                        }
                    }
                }
            }
            // Stored even when the item is null, in which case the menu gets no items.
            selectedPosition = info.position;
            for (int i = 0; i < menuItems.length; i++)
            {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    /**
     * Colors the whole title with skin_second_color; the title must be non-null, since its length
     * sets the span end.
     */
    private void setMenuHeader(ContextMenu menu, String title)
    {

        Spannable span = new SpannableString(title);
        int skinSecondColor = getActivity().getResources().getColor(R.color.skin_second_color);
        span.setSpan(new ForegroundColorSpan(skinSecondColor), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.setHeaderTitle(span);
    }

    /**
     * Prefers the subject. Otherwise it takes the adapter's participant text, falling back to the
     * generic group chat name when that is empty, and passes it with the participants' URIs to
     * adapter.getContactNames. Any failure, such as a null adapter, yields the context menu title.
     */
    private String getGroupChatTitle(GroupChatEntry entry)
    {
        if (!TextUtils.isEmpty(entry.subject))
        {
            return entry.subject;
        }
        try
        {
            StringBuilder text = new StringBuilder();
            List<GroupChatParticipantEntry> list = groupParticipants.get(entry.sessionId);
            int participantSize = list == null ? 0 : list.size();
            List<Uri> participantList = new ArrayList<Uri>();
            String groupChatTitle = adapter.getParticipantsText(getActivity(), entry);
            if (groupChatTitle == null || groupChatTitle.length() == 0)
            {
                groupChatTitle = getActivity().getString(R.string.chat_history_row_name_group_chat);
            }
            for (int i = 0; i < participantSize; i++)
            {
                GroupChatParticipantEntry item = list.get(i);
                participantList.add(new Uri(item.uri));
            }
            groupChatTitle = adapter.getContactNames(groupChatTitle, participantList);
            return groupChatTitle;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return getActivity().getString(R.string.chat_history_context_menu_title);
    }

    /**
     * A "tel:invalid" URI with a display name returns that name without a lookup; otherwise the
     * found contact's name is used, or the contact_unknown string when no contact is found.
     */
    static String getContactDisplayName(Context context, String remoteUri, String displayName)
    {
        if ("tel:invalid".equals(remoteUri)
                && displayName != null)
        {
            return displayName;
        }
        Contact contact = getContact(context, remoteUri, displayName);
        if (contact == null)
        {
            return context.getString(R.string.contact_unknown);
        }
        return contact.displayName;
    }

    /**
     * Returns the preview text shown in the list for the given history entry.
     */
    public static String getPreviewText(Context context,
                                        HistoryEntry entry)
    {
        if (entry == null)
        {
            return "";
        }
        // Types 11 and 13 map to fixed strings, type 0 returns the message text itself, and types
        // not handled below return an empty string.
        if (entry.type == HistoryEntry.TYPE_11)
        {
            // LOCATION MESSAGE
            return context.getString(R.string.chat_history_row_msg_location);
        }
        else if (entry.type == HistoryEntry.TYPE_13)
        {
            return context.getString(R.string.beamdialog_incoming_location_request_title);
        }
        else if (entry.type == HistoryEntry.TYPE_8)
        {
            // extraFlags 5 or 6 mark a failed transfer and 1, 2, 3 or 7 one in progress, while
            // pending entries show the blocked text before either check. A completed outgoing
            // non-sticker transfer reads the outgoing string, a newline, then the file label.
            boolean isFileTransferError = entry.extraFlags == 5
                    || entry.extraFlags == 6;

            boolean isInProgress = entry.extraFlags == 1
                    || entry.extraFlags == 3
                    || entry.extraFlags == 2
                    || entry.extraFlags == 7;

            StringBuilder status = new StringBuilder(50);
            if (entry.pending)
            {
                status.append(context.getString(R.string.chat_history_blocked));
            }
            else if (isFileTransferError)
            {

                status.append(UiCommons.getFileTransferErrorTitle(context, entry));
            }
            else if (isInProgress)
            {
                // Transfering
                if (entry.outgoing)
                {
                    if (UiCommons.isStickerEntry(entry))
                    {
                        status.append(context.getString(R.string.chat_history_outgoing_transfering_sticker));
                    }
                    else
                    {
                        status.append(context.getString(R.string.chat_history_outgoing_transfering));
                    }
                }
                else
                {
                    if (UiCommons.isStickerEntry(entry))
                    {
                        status.append(context.getString(R.string.chat_history_incoming_transfering_sticker));
                    }
                    else
                    {
                        status.append(context.getString(R.string.chat_history_incoming_transfering));
                    }
                }
            }
            else
            {

                if (entry.outgoing)
                {
                    if (UiCommons.isStickerEntry(entry))
                    {
                        status.append(context.getString(R.string.chat_history_outgoing_sticker));
                    }
                    else
                    {
                        status.append(context.getString(R.string.chat_history_outgoing));
                    }
                }
                else
                {
                    if (UiCommons.isStickerEntry(entry))
                    {
                        status.append(context.getString(R.string.chat_history_incoming_sticker));
                    }
                    else
                    {
                        status.append(context.getString(R.string.chat_history_incoming));
                    }
                }
            }

            // Stickers show only the status line; other files add the preview label on a second
            // line.
            if (!UiCommons.isStickerEntry(entry))
            {
                status.append('\n');

                String data = UiCommons.getFileTransferPreviewLabel(context, entry.content);
                status.append(data);
            }
            return status.toString();
        }
        else if (entry.type == HistoryEntry.TYPE_0)
        {
            return entry.content;
        }
        else if (entry.type == HistoryEntry.TYPE_9)
        {
            // Prefixes the sender name unless the lookup returned the unknown-contact string; name
            // X and text Hi give "X: Hi".
            String name = getContactDisplayName(context, entry.remoteUri, entry.remoteDisplayName);
            if (context.getString(R.string.contact_unknown).equals(name))
            {
                return entry.content;
            }
            return name + ": " + entry.content;
        }
        else if (entry.type == HistoryEntry.TYPE_10)
        {
            // Type 10 status lines are built by UiCommons from the entry and the resolved sender
            // name.
            String remoteUri = entry.remoteUri;
            String displayName = entry.remoteDisplayName;
            String name = getContactDisplayName(context, remoteUri, displayName);
            return UiCommons.buildHistoryStatusText(entry, name);
        }

        return "";
    }

    /**
     * Looks in the contact cache first, then in the contacts provider through ContactHelper, and
     * stores a provider hit in the cache under the given URI so later calls for that URI skip the
     * provider. Returns null when neither source has the contact.
     */
    public static Contact getContact(Context context, String uri, String displayName)
    {
        Log.debug(TAG, " getContact: uri=", uri, ", displayName=",
                displayName);
        boolean foundInCache = false;
        ContactCache cache = BeamApp.getContactCache();
        Contact contact = null;
        if (cache != null)
        {
            contact = cache.getContact(uri);
            if (contact != null)
            {
                foundInCache = true;
            }
        }
        if (contact == null)
        {
            ContentResolver cr = context.getContentResolver();
            Uri contactUri = new Uri(uri, displayName);
            contact = ContactHelper.getContactByAndroidUri(cr, contactUri);
            if (contact != null)
            {
                BeamApp.getContactCache().putContact(uri, contact);
            }
        }
        Log.debug(TAG, " getContact: contact=", contact == null ? null : contact.displayName,
                ", foundInCache=", foundInCache);
        return contact;
    }

    /**
     * Item ids follow array order from onCreateContextMenu. Id 1 deletes unless its title is the
     * contact item, which happens when the array holds only open and contact; id 2 is always the
     * contact item. A non-deletable row with contact details enabled gets open and contact, so id
     * 1 opens the contact. Always returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Log.debug(TAG, " onContextItemSelected: item: ", item,
                " itemId=", item.getItemId());
        int itemId = item.getItemId();
        PinnedHeaderListView.PinnedHeaderAdapter<ChatHistoryListItem> adapter = getHistoryAdapter();
        if (adapter != null)
        {
            if (itemId == 0)
            {
                onListItemClick(null, null, selectedPosition, 0);
            }
            else if (itemId == 1)
            {
                ChatHistoryListItem selectedItem = adapter.getItem(selectedPosition);
                if (!item.toString().equals(getActivity().getResources().getString(R.string.contacts_menu_item6)))
                {
                    deleteListItem(selectedItem);

                }
                else if (BeamApp.getOblafenConfig().contactDetailsEnabled)
                {
                    openContact(selectedItem);
                }
            }
            else if (itemId == 2 && BeamApp.getOblafenConfig().contactDetailsEnabled)
            {
                ChatHistoryListItem selectedItem = adapter.getItem(selectedPosition);
                openContact(selectedItem);
            }
        }

        return true;
    }

    /**
     * Group rows open group details named by subject or participant text; other rows open contact
     * details for the item's contact and remote URI.
     */
    private void openContact(ChatHistoryListItem item)
    {
        if (item.isGroupChat)
        {
            String name = !TextUtils.isEmpty(item.groupChatEntry.subject) ?
                    item.groupChatEntry.subject : adapter.getParticipantsText(getActivity(), item.groupChatEntry);
            ActivityTracker
                    .showGroupDetails(getActivity(), item.groupChatEntry.sessionId, name);
        }
        else
        {
            ActivityTracker
                    .showContactDetails(getActivity(), item.contact,
                            item.chatEntry.remoteUri);
        }
    }

    /**
     * Performs the same steps as openContact.
     */
    private void editContact(ChatHistoryListItem item)
    {
        if (item.isGroupChat)
        {
            String name = !TextUtils.isEmpty(item.groupChatEntry.subject) ?
                    item.groupChatEntry.subject : adapter.getParticipantsText(getActivity(), item.groupChatEntry);
            ActivityTracker
                    .showGroupDetails(getActivity(), item.groupChatEntry.sessionId, name);
        }
        else
        {
            ActivityTracker
                    .showContactDetails(getActivity(), item.contact,
                            item.chatEntry.remoteUri);
        }
    }

    /**
     * Group rows go to the group delete dialog and others to the one-to-one dialog, which is never
     * opened in blocked mode from here.
     */
    private void deleteListItem(ChatHistoryListItem item)
    {
        if (item.isGroupChat)
        {
            Log.debug(TAG, " deleteListItemConversation: isGroupChat");
            confirmDeleteGroup(item);
        }
        else
        {
            Log.debug(TAG, " deleteListItemConversation: other");
            confirmDelete(item, false);
        }
    }

    /**
     * Shows a non-cancellable confirmation; DeleteEntryClickListener receives the item for the
     * positive button.
     */
    private void confirmDeleteGroup(ChatHistoryListItem item)
    {
        Log.debug(TAG, ": deleteConversation GroupChatEntry entry.remoteUri = ",
                item.groupChatEntry.remoteNumber);
        String message = getActivity().getString(R.string.chat_history_del_sel_group);
        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setTitle(DialogHelper.buildTitleSpannableFromResources(
                getActivity(), R.string.chat_history_delete, 0));

        alert.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        getActivity().getString(
                                R.string.chat_history_delete),
                        new DeleteEntryClickListener(this,
                                item))
                .setNegativeButton(
                        getActivity().getString(
                                R.string.bottom_bar_back),
                        new CancelDialogClickListener(this));
        // Create alert dialog and show it
        AlertDialog dialog = alert.create();
        dialog.show();

    }

    /**
     * Picks the message by mode: blocked text when isBlocked, group text for group items,
     * otherwise the delete-all text; ConfirmDeleteClickListener receives both the item and the
     * flag.
     */
    private void confirmDelete(ChatHistoryListItem item, boolean isBlocked)
    {
        Log.debug(TAG, ": AtaDeleteDetection : deleteConversation HistoryEntry entry.remoteUri = ",
                item.chatEntry.remoteUri);
        boolean isGroupChat = item.isGroupChat;

        String message;
        if (isBlocked)
        {
            message = getActivity().getString(R.string.chat_history_del_all_blocked);
        }
        else if (isGroupChat)
        {
            message = getActivity().getString(R.string.chat_history_del_sel_group);
        }
        else
        {
            message = getActivity().getString(R.string.chat_history_del_all);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setTitle(DialogHelper.buildTitleSpannableFromResources(
                getActivity(), R.string.chat_history_delete, 0));

        alert.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        getActivity().getString(
                                R.string.chat_history_delete),
                        new ConfirmDeleteClickListener(this,
                                item, isBlocked))
                .setNegativeButton(
                        getActivity().getString(
                                R.string.bottom_bar_back),
                        new CloseDialogClickListener(this));
        // Create alert dialog and show it
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * For one-to-one types 0, 8, 11 and 13 it deletes only junk or all messages with the remote
     * URI, and removes the message store conversation only when rows were deleted; junk mode with
     * 0 rows deleted keeps it. For type 10 it deletes the status entries of the session in
     * content2. In every case the row leaves the adapter, the tabs refresh and all notifications
     * are cancelled.
     */
    void deleteHistory(ChatHistoryListItem item, boolean isJunk)
    {
        HistoryEntry delEntry = item.chatEntry;
        Log.debug(TAG, ": deleteHistory: delEntry.remoteUri = ",
                delEntry.remoteUri, ", deleteJunkOnly=", isJunk);

        PinnedHeaderListView.PinnedHeaderAdapter<ChatHistoryListItem> adapter = getHistoryAdapter();
        if (delEntry.type == HistoryEntry.TYPE_0
                || HistoryEntry.TYPE_8 == delEntry.type
                || delEntry.type == HistoryEntry.TYPE_11
                || delEntry.type == HistoryEntry.TYPE_13)
        {
            if (isJunk)
            {
                int rowsDeleted = HistoryHandler.deleteAllJunkMessagesWithUser(
                        getActivity().getContentResolver(),
                        delEntry.remoteUri);
                Log.debug(TAG, ": deleteHistory: deleteAllJunkMessagesWithUser: deletedRows= ",
                        rowsDeleted);
                if (rowsDeleted > 0)
                {
                    deleteMessageStoreConversation(item);
                }
            }
            else
            {
                int chatHistoryResult = HistoryHandler.deleteAllChatHistoryForBuddy(
                        getActivity().getContentResolver(), delEntry.remoteUri);
                Log.debug(TAG, ": deleteHistory: deleteAllChatHistoryForBuddy:  deletedRows= ",
                        chatHistoryResult);
                if (chatHistoryResult > 0)
                {
                    deleteMessageStoreConversation(item);
                }
            }
        }
        else if (delEntry.type == HistoryEntry.TYPE_10)
        {
            HistoryHandler.deleteGroupStatusEntries(
                    getActivity().getContentResolver(), delEntry.content2);
        }
        historyCallback.refreshTabIndicators();
        adapter.remove(item);
        adapter.notifyDataSetChanged();
        NotificationManager notificationManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Group items use the session id as key; others strip every "sip:" and "tel:" from the remote
     * URI, so "sip:+1555@host" becomes "+1555@host". Without a message store manager nothing
     * happens, and errors are printed.
     */
    final void deleteMessageStoreConversation(ChatHistoryListItem chatHistoryListItem)
    {
        Log.debug(TAG, ": deleteMessageStoreConversation: chatHistoryListItem=", chatHistoryListItem);
        try
        {
            String remoteUri = chatHistoryListItem.isGroupChat ? chatHistoryListItem.groupChatEntry.sessionId
                    : chatHistoryListItem.chatEntry.remoteUri.replace("sip:", "").replace("tel:", "");
            if (OblafenController.getInstance().getMessageStoreManager(getContext()) != null)
            {
                OblafenController.getInstance().getMessageStoreManager(getContext())
                        .deleteConversation(remoteUri);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts RefreshContactsTask to the UI handler; when there is no handler the completion is
     * dropped.
     */
    @Override
    public void onComplete()
    {
        if (ActivityTracker.getHandler() != null) {
            ActivityTracker
                    .getHandler().post(new RefreshContactsTask(this));
        }
    }

    /**
     * Each new or updated entry asks for a delayed reload, so a burst of events collapses into one
     * load 1200 ms after the first; the return value passes on the entry's visible flag.
     */
    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry)
    {
        triggerLoadHistory(true);
        return entry.visible;
    }

    @Override
    public void onHistoryEntryUpdated(HistoryEntry entry)
    {
        triggerLoadHistory(true);
    }

    /**
     * Returns 0 when counts are not loaded yet or the URI has no count.
     */
    private int getUnreadMsgCount(String remoteUri)
    {
        int unreadChatMsg = 0;
        if (unreadCounts != null)
        {
            try
            {
                Integer count = unreadCounts.get(remoteUri);

                if (count != null)
                {
                    unreadChatMsg = count;
                }
                Log.debug(TAG, ": getUnreadMsgCount unreadChatMsg = ");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return unreadChatMsg;
    }


    /**
     * Posts NotifyAdapterTask to the UI handler; buddies must be non-null, since its length is
     * logged.
     */
    @Override
    public void onBuddiesUpdated(Buddy[] buddies)
    {
        Log.debug(TAG, " onBuddiesChanged: buddies count=" + buddies.length);
        ActivityTracker
                .getHandler().post(new NotifyAdapterTask(this));
    }

    /**
     * Removes the composing and group chat listeners added in onStart; the history listener is
     * removed in onStop.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        Log.debug(TAG, " onPause");
        OblafenController.getInstance().getListener().removeListener((IsComposingListener) this);
        OblafenController.getInstance().getListener().removeListener((RcsGroupChatListener) this);
    }


    /**
     * Becoming visible checks whether contacts changed; hiding does nothing.
     */
    @Override
    public void setActive(Context context, boolean visible)
    {
        Log.debug(TAG, " onVisible: isVisible=", visible, " rootView=",
                rootView);
        if (visible)
        {
            reloadContactsIfNeeded(context);
        }
    }

    /**
     * Not used
     */
    @Override
    public void setActionListener(ContactsRefreshCallback actionListener)
    {
    }

    @Override
    public void onWatchersUpdated(Watcher[] watchers)
    {
        Log.debug(TAG, " onWatcherUpdate:  watchers=",
                watchers == null ? null : watchers.toString());
    }

    public void onTapRefresh()
    {
        Log.debug(TAG, " onTapRefresh");
    }

    /**
     * The update is posted to ActivityTracker's handler as a ComposingUpdateTask rather than
     * applied on the calling thread.
     */
    @Override
    public void onIsComposingUpdate(String sessionId, String senderUri, String displayName, boolean isComposing)
    {
        Log.debug(TAG, " Composing:  onIsComposingUpdate: sessionId= ", sessionId, ", senderUri=", senderUri,
                ", displayName=", displayName, ", isComposing=", isComposing);
        ActivityTracker.getHandler().post(new ComposingUpdateTask(this, senderUri, displayName, isComposing));
    }

    /**
     * Uses getActivity().runOnUiThread instead of the shared handler, so the fragment must be
     * attached when this arrives.
     */
    @Override
    public void onComposing(String contribId, String[] composers)
    {
        Log.debug(TAG, " Composing:  onComposing: contribId = ", contribId, ", composers size =",
                composers != null ? composers.length : 0);
        getActivity().runOnUiThread(new ComposersUpdateTask(this, contribId, composers));
    }

    /**
     * Fills a menu supplied by the host with the same items as the options menu and always reports
     * it as prepared.
     */
    @Override
    public boolean prepareMenu(Menu menu)
    {
        populateOptionsMenu(menu);
        return true;
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.home_chat_history_text);
    }

    @Override
    public void onBuddyStateChanged(boolean loggedIn, Uri uri, int version)
    {

    }

    /**
     * Builds the options items into a CustomContextMenu through onPrepareOptionsMenu, then shows
     * their titles as rows of a popup list; ContextMenuItemClickListener receives the menu and the
     * popup to act on a selection.
     */
    @Override
    public ListPopupWindow getPopupWindow()
    {
        Log.debug("ChatHistoryScreen", ": getMenu");
        ListPopupWindow popupMenu = UiCommons.createPopupWindow(getActivity());
        CustomContextMenu root = new CustomContextMenu();
        onPrepareOptionsMenu(root);
        List<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
        for (CustomContextMenu.CustomMenuItem customMenuItem : root.items)
        {
            HashMap<String, String> menuItem = new HashMap<String, String>();
            menuItem.put("title", customMenuItem.title);
            Log.debug("ChatHistoryScreen",
                    ": getMenu: customMenuItem.title=",
                    customMenuItem.title);
            menuItems.add(menuItem);
        }

        ListAdapter adapter = new SimpleAdapter(getActivity(), menuItems,
                R.layout.context_popup_menu_item,
                new String[]{"title"},
                new int[]{android.R.id.text1});
        popupMenu.setAdapter(adapter);
        popupMenu.setOnItemClickListener(new ContextMenuItemClickListener(
                this, root, popupMenu));
        return popupMenu;
    }

    public boolean isVisibleInMenu()
    {
        return true;
    }

    /**
     * With group chat enabled the floating menu expands to offer both buttons; otherwise the
     * one-to-one picker opens directly.
     */
    @Override
    public void attachMenu(FloatingActionMenu menu) {
        boolean isEnabled = BeamApp.getOblafenConfig().groupChatEnabled;
        if (isEnabled) {
            menu.toggle(true);
        } else {
            openNewChatPicker();
        }
    }

    /**
     * Creates the two gray floating buttons whose ids onClick checks, and adds the group button
     * before the chat button.
     */
    @Override
    public void setupMenu(Context context, FloatingActionMenu menu) {
        FloatingActionButton createChat = new FloatingActionButton(context);
        createChat.setId(R.id.chat_history_screen_fab_chat);
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
                R.drawable.floating_chat, null);
        createChat.setImageDrawable(drawable);
        createChat.setColorNormal(Color.GRAY);
        createChat.setColorPressed(Color.GRAY);
        createChat.setButtonSize(1);

        FloatingActionButton chatParticipants = new FloatingActionButton(context);
        chatParticipants.setId(R.id.chat_history_screen_fab_group_chat);
        drawable = ResourcesCompat.getDrawable(context.getResources(),
                R.drawable.floating_group_chat, null);
        chatParticipants.setImageDrawable(drawable);
        chatParticipants.setColorNormal(Color.GRAY);
        chatParticipants.setColorPressed(Color.GRAY);
        chatParticipants.setButtonSize(1);

        createChat.setOnClickListener(this);
        chatParticipants.setOnClickListener(this);

        menu.addMenuButton(chatParticipants);
        menu.addMenuButton(createChat);
    }

    /**
     * Returns 0 while the controller is not ready or when the query throws.
     */
    private int getGroupUnreadCount(Context context, String sessionId)
    {
        if (OblafenController.isReady())
        {
            try
            {
                return HistoryHandler.getUnreadCountForGroup(context.getContentResolver(), sessionId,
                        OblafenController.getInstance().getLocalUserUri());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public int getMenuHeight(Context context) {
        return R.drawable.floating_create_chat;
    }

    public void onReset() {

    }

    public int getPendingCount() {
        return 0;
    }

    @Override
    public void refresh() {

    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * The message, connectivity and group chat callbacks below do nothing; this screen reloads
     * from the history callbacks instead.
     */
    @Override
    public void onChatMessageSucceeded(String msgId, String session) {
    }

    @Override
    public void onChatMessageFailed(String msgId, String session, int sns) {
    }

    @Override
    public void onConnectivityChange(final String serviceId, final int status) {

    }


    @Override
    public void onParticipantChange(String sessionId, String uri, int status, int isAdmin) {

    }

    @Override
    public void onGroupChatEntryUpdated(final GroupChatEntry entry) {
    }

    @Override
    public void onGroupMessage(String senderUri, String senderName, String receivers, String text, String sessionid, int status) {

    }

    @Override
    public void onNewGroupChat(String sessionId, String subject, String[] participants, int isBroadcast) {

    }

    public void onResumeSync() {
    }

    public void onPauseSync() {

    }

    /**
     * Posts HideLoadingTask only when a view exists; without one, isDataPendingDisplay keeps its
     * value so onStart can try again.
     */
    final void refreshUiData()
    {
        Log.debug(TAG, " refreshUiData: getView=", getView());
        if (getView() != null)
        {
            ActivityTracker
                    .getHandler()
                    .post(new HideLoadingTask(this));
            isDataPendingDisplay = false;
        }
    }

    /**
     * Creates the slide in/slide out animations of the sync banner
     */
    public void createAnimations()
    {
        // Both animations move vertically by the view's own height: show from -1.0 to 0 and hide
        // from 0 to -1.0, decelerating over 525 ms. Only the hide animation gets a listener,
        // HideViewAnimationListener2.
        showBannerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        showBannerAnimation.setInterpolator(new DecelerateInterpolator());
        showBannerAnimation.setDuration(animationDuration);

        hideBannerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

        hideBannerAnimation.setInterpolator(new DecelerateInterpolator());
        hideBannerAnimation.setDuration(animationDuration);
        hideBannerAnimation.setAnimationListener(new HideViewAnimationListener2(this));
    }


    public void onUnreadChanged(int count)
    {

    }

    public void onTypingChanged(int typingType, String username)
    {

    }

}
