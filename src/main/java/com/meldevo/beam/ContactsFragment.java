/*
 * Shows the device's contacts in a list split into letter sections, filtered by the persisted
 * "CONTACT_FILTER" setting (all, favorites, RCS-capable and a few others). Lifecycle callbacks and
 * buddy, watcher and tab events all end in triggerContactListReload, which keeps at most one
 * pending RefreshBuddiesRunnable under REFRESH_LOCK. The load path runs through loadContactList,
 * which reads, caches and sorts the contacts, and then loadAdapter. loadAdapter groups rows into
 * sections, records each section's header position and rebuilds the side index that
 * displayListItem uses to scroll. Row long-presses open a context menu (open, edit, delete,
 * favorite, block), and a discovery area shows how many cached contacts are in pendingContacts.
 * adapter, sectionTitles and sectionIndexMap are replaced together under ADAPTER_LOCK, so readers
 * take the same lock.
 */
package com.meldevo.beam;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.oblafen.service.OblafenServiceHelper;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.ContactListCache;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.views.AutoResizeTextView;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.CustomContextMenu;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.beam.views.RepeatAnimationListener;
import com.meldevo.beam.views.SlidingTabLayout;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactComparator;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyledStringBuilder;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.config.StackConfig;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;

/**
 * A single instance receives buddy, watcher, history, tab, key and editor events through these
 * interfaces, and most data-changing callbacks funnel into triggerContactListReload rather than
 * reloading directly.
 */
public class ContactsFragment extends ListFragment implements View.OnClickListener, View.OnKeyListener,
        TextView.OnEditorActionListener, ContactListener, ContactsActionListener, HomeMenuHost,
        SlidingTabLayout.OnTabClickListener, BuddyListListener, ActivityHost, CompletionListener, HistoryListener {


    /**
     * Prefix passed to every Log and TraceLog call in this class.
     */
    static final String TAG = "hx";

    /**
     * Maps a section title such as "A" to the adapter position of that section's header row;
     * rebuilt by each loadAdapter and read by displayListItem under ADAPTER_LOCK.
     */
    private HashMap<String, Integer> sectionIndexMap;
    /**
     * Section titles in display order, shared by the side index views (child i shows title i) and
     * by displayListItem's index-to-letter lookup.
     */
    private ArrayList<String> sectionTitles;

    /**
     * ListView state captured by saveListState and reapplied by restoreListState; it stays null
     * until the first save.
     */
    private Parcelable listState;
    /**
     * One row per filter value, read from "CONTACT_FILTER" in onPause: element 0 is the first
     * visible position and element 1 is that row's top offset in pixels. Only filter values 0 to 9
     * fit.
     */
    int[][] scrollPositions = new int[10][2];
    final HashMap<String, String> contactIdMap = new HashMap<String, String>();

    /**
     * Replaced on every hideDimmedOverlay call after the previous timer is cancelled, so only the
     * latest hide request can fire.
     */
    private Timer hideOverlayTimer;
    /**
     * Receives refresh() from notifyCallback whenever changeFilter stores a new filter; it may be
     * null.
     */
    private ContactsRefreshCallback callback;

    /**
     * sectionCount is set by buildSideIndex and divides the index height in displayListItem.
     * lastSectionIndex stops the letter fade from restarting while the touch stays in the same
     * section.
     */
    private int sideIndexHeight, sectionCount, lastSectionIndex;

    /**
     * Row position saved when the context menu opens, because onContextItemSelected reads the
     * contact from this field rather than from the menu info; it is -1 before any menu has opened.
     */
    private int contextMenuPosition = -1;
    /**
     * Compared with the service's contacts timestamp in checkLoadingNeeded; a smaller value means
     * the list is out of date.
     */
    long lastUpdateTimestamp;

    private LinearLayout sideIndexScroller;

    // data
    private MarkerInterface contactsSource;
    /**
     * Replaced as a whole by loadAdapter on every load, so references held elsewhere go stale
     * after a reload.
     */
    ContactListAdapter adapter;
    /**
     * rcsOnly comes from isOblafenOptionsEnabled in initViews; when true, loadContactList treats
     * filter 4 as filter 0 and getEmptyText skips the RCS message. When initialized is true,
     * onStart returns before registering or loading.
     */
    private boolean rcsOnly, initialized;
    /**
     * stopped is set in onStop and cleared at the end of onStart; tabClicked records that the user
     * picked a filter tab.
     */
    boolean stopped, tabClicked;
    /**
     * Starts true so the first lifecycle pass loads; checkLoadingNeeded recomputes it, and
     * onStart, onResume and refreshTabsIfNeeded only act while it holds.
     */
    private boolean continueLoading = true;

    // view
    View anchorView;
    private CustomEditText searchField;
    private SlidingTabLayout filterTabs;
    private RelativeLayout searchCapArea;
    private TextView searchCapCount;
    View dimmedOverlay;
    private TextView dimmedOverlayCharacter;
    private View loadingView;
    private RelativeLayout alphabar;

    // presence
    boolean rcsEnabled;
    /**
     * Keys are contact uids in normal mode and contact ids in bulk mode; a key's presence marks
     * the contact as RCS-capable for the context menu and counts toward the discovery area number.
     */
    HashMap<Object, Object> pendingContacts = new HashMap<Object, Object>();
    private final Vector<String> pendingUris = new Vector<String>(10);

    /**
     * Character buffer handed to the discovery text view; later calls to showSearchArea overwrite
     * it in place when the new text is no longer than it.
     */
    private char[] searchCapText;
    final Handler handler = new Handler();

    /**
     * Time of the last posted poll refresh, used to hold onContactPollingChanged to one post per
     * 700 ms except when polling drops to 0.
     */
    private long lastPollTimestamp;
    /**
     * When set, the discovery area and polling updates are skipped, RCS contacts are read through
     * the bulk-mode helper, and pendingContacts is keyed by contact id.
     */
    boolean bulkMode;

    /**
     * Guarded by REFRESH_LOCK.
     */
    RefreshBuddiesRunnable refreshTask;
    private static long DEFAULT_DELAY_MS = 300;
    /**
     * Static, so all instances share it; it guards only the check-and-create of refreshTask in
     * triggerContactListReload.
     */
    static final Object REFRESH_LOCK = new Object();
    /**
     * Vertical strip that buildSideIndex fills with one weighted text view per section; its height
     * sets the touch-to-section mapping.
     */
    LinearLayout sideIndex;

    /**
     * One runnable reused for every poll post; its polling field is overwritten before each post,
     * so a pending post sees the latest value.
     */
    private final RefreshSearchAreaRunnable pollRunnable = new RefreshSearchAreaRunnable(this);
    /**
     * Static lock that keeps a rebuild in loadAdapter and a sectionIndexMap lookup in
     * displayListItem from interleaving.
     */
    private static final Object ADAPTER_LOCK = new Object();

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * remain.
     */
    public ContactsFragment() {
    }

    /**
     * Creates the fragment with an empty arguments Bundle. The contacts source is only set on the
     * field, so a fragment the framework recreates from arguments starts without it.
     */
    public static ContactsFragment newInstance(MarkerInterface contactsSource) {
        return newInstanceWithArgs(new Bundle(), contactsSource);
    }

    private static ContactsFragment newInstanceWithArgs(Bundle args, MarkerInterface contactsSource) {
        ContactsFragment fragment = new ContactsFragment();
        fragment.setArguments(args);
        fragment.setContactsSource(contactsSource);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Service timestamps are initialised before anything else; setHasOptionsMenu makes the
        // host call onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        Log.log("ContactsView: onCreate view = " + this);
        super.onCreate(savedInstanceState);
        OblafenServiceHelper.setDefaultTimestamps(getContext());
        setHasOptionsMenu(true);
    } // end onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.contacts, container, false);
        Log.log("onCreateView ");
        // initViews must run first: applyThemeColor below reads dimmedOverlayCharacter, which
        // initViews assigns.
        initViews(view);
        // Retrieve screen size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);


        ArrayList<Contact> contactList = new ArrayList<Contact>(100);
        // Placeholder adapter over an empty list with no sections, so adapter is non-null before
        // the first load; loadAdapter later replaces it with a sectioned one.
        adapter = new ContactListAdapter(this, this.getActivity(), R.layout.contacts_row, null, null, contactList);

        searchCapArea = (RelativeLayout) view.findViewById(R.id.contacts_cap_area);
        // Long-pressing a row now calls onCreateContextMenu with AdapterContextMenuInfo for that
        // row.
        registerForContextMenu((ListView) view.findViewById(android.R.id.list));
        hideEmptyText();
        applyThemeColor();
        return view;
    }

    @Override
    public void setActionListener(ContactsRefreshCallback actionListener) {
        this.callback = actionListener;
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.refresh();
        }

    }

    /**
     * getCurrent picks the drawable for the current state, and the cast requires it to be a
     * GradientDrawable; its fill becomes the theme's second colour.
     */
    private void applyThemeColor() {
        int color = UiCommons.getThemeColor(getContext(), R.attr.theme_second_color);
        GradientDrawable wrapper = (GradientDrawable) dimmedOverlayCharacter.getBackground().getCurrent();
        wrapper.setColor(color);
    }

    public void setContactsSource(MarkerInterface contactsSource) {
        this.contactsSource = contactsSource;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Handles three cases: a positive count with an empty area inflates the layout and starts the
     * glow animation; a positive count with an inflated area rewrites the "remaining" text; zero
     * or less tears the area down. Nothing happens before the area exists or in bulk mode.
     */
    void showSearchArea(int searchinCount) {
        boolean isShow = false;
        Log.log(TAG, ": showSearchArea: searchinCount=", searchinCount);
        if (searchCapArea == null || bulkMode) {
            return;
        }

        if (searchinCount > 0) {
            isShow = true;
        }

        int count = searchCapArea.getChildCount();
        Log.log(TAG, ": showSearchArea: isShow=", isShow, " count=", count);

        if (isShow) {
            // An area with no children has not been inflated yet, so this is the first time it is
            // shown.
            if (count < 1) {
                LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With attachToRoot true, inflate returns searchCapArea itself, so the lookups
                // below search the whole area.
                View areaView = inflater.inflate(R.layout.contact_discovery_layout, searchCapArea, true);
                ImageView contactSearchGlowImage = (ImageView) areaView.findViewById(R.id.contact_search_cap_animation_glow);
                searchCapCount = (TextView) areaView.findViewById(R.id.contacts_search_cap_count);
                TextView descText = (TextView) areaView.findViewById(R.id.contact_discovery_dec_text);
                TextView descTextRemaining = (TextView) areaView.findViewById(R.id.contact_discovery_dec_text_remaining);
                String appName = this.getActivity().getString(R.string.app_name);

                descText.setText(this.getActivity().getString(R.string.contacts_search_cap_desc, appName));
                String txt = this.getActivity().getString(R.string.contacts_search_cap_desc_remaining,
                        String.valueOf(searchinCount));
                // The text is kept as a char array so later updates can overwrite the same buffer
                // instead of allocating a new one.
                searchCapText = txt.toCharArray();
                descTextRemaining.setText(searchCapText, 0, searchCapText.length);
                Activity at = ActivityTracker.getCurrentActivity();
                Animation multiColorAnimation = AnimationUtils.loadAnimation(at, R.anim.active_call_glow);
                multiColorAnimation.setAnimationListener(new RepeatAnimationListener(contactSearchGlowImage));
                contactSearchGlowImage.startAnimation(multiColorAnimation);

                // searchCapCount was assigned just above; updateDiscoveryCapCount returns early
                // without it.
                updateDiscoveryCapCount();

                // A click on the area reaches onClick under contacts_cap_area, which switches to
                // the RCS filter when that filter is allowed.
                searchCapArea.setOnClickListener(this);
            } else {
                TextView descTextRemaining = (TextView) searchCapArea.findViewById(R.id.contact_discovery_dec_text_remaining);
                if (descTextRemaining != null) {
                    String old = descTextRemaining.getText().toString();
                    String newText = this.getActivity().getString(R.string.contacts_search_cap_desc_remaining, String.valueOf(searchinCount));
                    Log.log(TAG, ": showSearchArea: newText=", newText);

                    char[] newTextChar = newText.toCharArray();
                    // In-place update only when the new text fits. For example, a 20-character
                    // buffer and an 18-character new text copy 18 characters and turn the last 2
                    // into spaces; longer text replaces the buffer with a new array.
                    if (searchCapText != null && newTextChar.length <= searchCapText.length) {
                        try {
                            int index = 0;
                            for (int length = newTextChar.length; index < length; index++) {
                                char c = newTextChar[index];

                                searchCapText[index] = c;
                            }
                            // Pad the remaining length with spaces
                            while (index < searchCapText.length) {

                                searchCapText[index++] = ' ';
                            }

                        } catch (Exception e) {
                            // If the in-place copy throws, the view is given the plain string
                            // instead.
                            Log.log(TAG, ": showSearchArea: exception: ", e);
                            descTextRemaining.setText(newText);
                        }
                    } else {
                        descTextRemaining.setText(newTextChar, 0, newTextChar.length);
                        searchCapText = newTextChar;
                    }
                    // The view is invalidated so it redraws after the buffer it displays was
                    // changed in place.
                    descTextRemaining.invalidate();
                }
            }

        } else {
            // Clearing these makes updateDiscoveryCapCount return early and makes the next show
            // build a fresh buffer.
            searchCapCount = null;
            searchCapText = null;

            if (count > 0) {
                ImageView contactSearchGlowImage = (ImageView) searchCapArea
                        .findViewById(R.id.contact_search_cap_animation_glow);
                // The glow animation is stopped before its view is removed. After removeAllViews
                // the child count is 0, so the next positive count inflates again.
                contactSearchGlowImage.clearAnimation();
                contactSearchGlowImage.setAnimation(null);
                searchCapArea.removeAllViews();
                searchCapArea.setOnClickListener(null);
            }
        }

    } // end showSearchArea

    /**
     * Counts the contacts in the cached filter-0 list whose uid is a key of pendingContacts and
     * writes the number into the count view. For example, 50 cached contacts with 3 matching uids
     * show "3", even if pendingContacts holds other keys. Without a cached list, the map size is
     * used.
     */
    private void updateDiscoveryCapCount() {
        Log.log(TAG, " updateDiscoveryCapCount");
        if (bulkMode) {
            Log.log(TAG, " updateDiscoveryCapCount: ignore bulk mode");

            return;
        }
        // The count needs an inflated area and the count view set by showSearchArea.
        if (searchCapArea.getChildCount() <= 0 || searchCapCount == null) {
            return;
        }

        int newCount = 0;
        if (pendingContacts != null) {

            ContactListCache cache = BeamApp.getInstance().getTaskIdHolder();
            // Only the list cached under filter 0 (all contacts) is used, whatever filter is
            // active.
            List<Contact> list = cache.load(0);
            if (list == null) {
                newCount = pendingContacts.size();
            } else if (pendingContacts.size() > 0) {
                TraceLog.begin(TAG, "updateDiscoveryCapCount.filter");

                for (Contact contact : list) {
                    if (!bulkMode) {
                        if (pendingContacts.containsKey(contact.uid)) {
                            newCount++;
                        }
                    } else {
                        if (pendingContacts.containsKey(contact.contactId)) {
                            newCount++;
                            break;
                        }
                    }
                }
                TraceLog.end(TAG, "updateDiscoveryCapCount.filter");

            } else {
                // An empty pendingContacts map gives 0 here.
                newCount = pendingContacts.size();
            }
        }

        String countText = String.valueOf(newCount);
        searchCapCount.setText(countText);

    }

    /**
     * Looks up the overlay, index and loading views. The side index scroller and the alphabar
     * start invisible until loadAdapter and displayListItem show them.
     */
    private void initViews(View view) {
        UiCommons.attachClickListener(this.getActivity(), this);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float xDpi = dm.xdpi;
        float yDpi = dm.ydpi;
        Log.log(TAG, ": onCreate xDpi=" + xDpi + " yDpi=" + yDpi + "density=" + dm.densityDpi);

        ListView contactList = (ListView) view.findViewById(android.R.id.list);
        // A transparent selector drawn on top leaves rows without a visible press highlight.
        contactList.setSelector(R.drawable.transparent);
        contactList.setDrawSelectorOnTop(true);
        // This flag decides whether filter 4 is downgraded to 0 in loadContactList.
        rcsOnly = OblafenController.getInstance().isOblafenOptionsEnabled();

        sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);
        sideIndexScroller = (LinearLayout) view.findViewById(R.id.sideIndexScroller);
        sideIndexScroller.setVisibility(View.INVISIBLE);
        alphabar = (RelativeLayout) view.findViewById(R.id.alphabar);
        alphabar.setVisibility(View.INVISIBLE);
        dimmedOverlay = view.findViewById(R.id.dimmed_overlay);
        dimmedOverlayCharacter = (TextView) view.findViewById(R.id.dimmed_overlay_character);
        loadingView = view.findViewById(R.id.progressbar_loading);
        // The filter tabs are only built when the app enables them.
        if (BeamApp.getInstance().showFilterTabs) {
            initTabs(view);
        }
    }

    /**
     * Tabs 0, 1 and 2 stand for stored filter values 0, 1 and 4; the same mapping is used in
     * onTabClicked and in menu ids 5 to 7. A stored value without a tab, such as 5 or 8, leaves
     * the selection unchanged.
     */
    private void initTabs(View view) {
        // filters & attach to listview
        filterTabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        filterTabs.setVisibility(View.VISIBLE);
        filterTabs.addTab(R.string.contacts_filter_all_text);
        filterTabs.addTab(R.string.contacts_filter_favorites_text);
        filterTabs.addTab(R.string.contacts_filter_rcs_text);
        filterTabs.setOnTabClickListener(this);
        int currentState = PortalSettings.getInstance().getInt("CONTACT_FILTER");
        switch (currentState) {
            case 0:
                filterTabs.selectTab(0);
                break;
            case 1:
                filterTabs.selectTab(1);
                break;

            case 4:
                filterTabs.selectTab(2);
                break;

            default:
                break;
        }
    }

    /**
     * Loading is needed when the service's contacts timestamp is newer than lastUpdateTimestamp or
     * is 0. For example, 1000 against 1500 gives true and 1500 against 1500 gives false. Without
     * an activity it returns false and leaves continueLoading as it was.
     */
    public boolean checkLoadingNeeded() {
        if (getActivity() != null) {
            long timestamp = OblafenServiceHelper.getContactsTimestamp(getActivity());
            continueLoading = (lastUpdateTimestamp < timestamp) || (timestamp == 0);

            Log.log(TAG, ": continueLoading=", continueLoading, ", lastUpdateTimestamp=", timestamp);
            return continueLoading;
        }
        return false;
    }

    @Override
    public void onStart() {
        TraceLog.begin(TAG, "onStart");
        Log.log(TAG, ": onStart");

        super.onStart();
        // The result is stored in continueLoading, which the branches below and onResume read.
        checkLoadingNeeded();
        if (!continueLoading) {
            Log.log(TAG, ": data up-to-date, fragment will not load data");
        }
        if (continueLoading) {
            if (initialized) {
                return;
            } else {
                // Registration is undone in onStop, so listener callbacks only arrive between
                // start and stop.
                OblafenController.getInstance().getListener().register(this);

                // Stored filter values are corrected before the reload so the reload reads a valid
                // filter.
                applyFilterDefaults();
                // Not immediate: the refresh is posted with a 1000 ms delay and coalesced with any
                // other pending request.
                triggerContactListReload(false, true);
                if (BeamApp.isServiceReady()) {
                    refreshTabsIfNeeded(false);
                }
            }
        }
        stopped = false;
        TraceLog.end(TAG, "onStart");
    }

    /**
     * Resets filter 4 to 0 when the configuration disables the RCS filter, and resets filter 5 to
     * 0 in every case; each change is saved at once.
     */
    private void applyFilterDefaults() {
        StackConfig oblafenConfig = BeamApp.getOblafenConfig();

        if (oblafenConfig != null && oblafenConfig.rcsFilterDisabled
                && PortalSettings.getInstance().getInt("CONTACT_FILTER") == 4) {
            PortalSettings.getInstance().set("CONTACT_FILTER", String.valueOf(0));
            PortalSettings.getInstance().save();

        }

        if (PortalSettings.getInstance().getInt("CONTACT_FILTER") == 5) {
            PortalSettings.getInstance().set("CONTACT_FILTER", String.valueOf(0));
            PortalSettings.getInstance().save();
        }
    }

    /**
     * Called with true from onServiceReady and with false from onStart. When true and the RCS
     * filter is active, it reloads again because that filter's list and sort depend on service
     * state read in loadContactList.
     */
    private void refreshTabsIfNeeded(boolean loadFavoriteWithoutRcsSupport) {
        if (continueLoading) {
            if (loadFavoriteWithoutRcsSupport
                    && PortalSettings.getInstance().getInt("CONTACT_FILTER") == 4) {
                triggerContactListReload(false, true);
            }

            rcsEnabled = OblafenController.isRcs4PresenceMode();
        }
    }

    @Override
    public void onResume() {
        TraceLog.begin(TAG, "onResume");
        super.onResume();

        // Skipped in bulk mode or when the data is already up to date.
        if (!bulkMode && continueLoading) {
            Log.log(TAG, ": onResume");
            if (BeamApp.isServiceReady()) {
                // ResumeDelayRunnable runs 700 ms later on the tracker's handler, and only if the
                // service is ready now.
                ActivityTracker.getHandler().postDelayed(new ResumeDelayRunnable(this), 700);
            }
            // A letter overlay left showing from a side index drag is hidden on return.
            dimmedOverlay.setVisibility(View.INVISIBLE);

        }
        TraceLog.end(TAG, "onResume");
    }

    @Override
    public void onPause() {
        TraceLog.begin(TAG, "onPause");
        Log.log(TAG, ": onPause");
        super.onPause();
        // The current filter value is the row index into scrollPositions; this needs getView() to
        // be non-null. For example, first visible position 12 with top -35 under favorites stores
        // {12, -35} in row 1.
        int filterContact = PortalSettings.getInstance().getInt("CONTACT_FILTER");

        int firstVisiblePos = ((ListView) getView().findViewById(android.R.id.list)).getFirstVisiblePosition();
        scrollPositions[filterContact][0] = firstVisiblePos;
        View v = ((ListView) getView().findViewById(android.R.id.list)).getChildAt(0);
        scrollPositions[filterContact][1] = (v == null) ? 0 : v.getTop();
        // The list state is saved only for a fragment that is not initialized.
        if (!initialized) {
            saveListState();
        }
        TraceLog.end(TAG, "onPause");
    }

    @Override
    public void onStop() {
        Log.log(TAG, ": onStop");
        super.onStop();
        // Pairs with the register call in onStart so no listener events arrive while stopped.
        OblafenController.getInstance().getListener().unregister(this);
        stopped = true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice, since onCreateOptionsMenu has already
        // added them and showOverflowMenu also calls this method.
        menu.clear();
        addMenuItems(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addMenuItems(menu);
    }

    /**
     * Item id 2 is settings and id 1 is about, shown only when the app enables it;
     * handleMenuAction dispatches on these same ids.
     */
    private void addMenuItems(Menu menu) {
        menu.add(Menu.NONE, 2, 0, ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_title_settings));
        if (BeamApp.getInstance().showAboutMenu) {
            menu.add(Menu.NONE, 1, 0, ActivityTracker.getCurrentActivity().getString(R.string.about_title));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuAction(item.getItemId());
    }

    /**
     * Ids 1 and 2 open about and settings. Id 4 opens the system insert-contact screen. Ids 5, 6
     * and 7 select the tab and store filters 0, 1 and 4. It returns true for every id, including
     * unknown ones.
     */
    public boolean handleMenuAction(int id) {
        if (1 == id) {
            AboutActivity.launch(getActivity());
        } else if (2 == id) {
            BeamSettingsActivity.start(getActivity(), false);
        } else if (4 == id) {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra("finishActivityOnSaveCompleted", true);
            // Started from the current activity, so the result is delivered to that activity's
            // onActivityResult; launchAddContact uses the fragment's own startActivityForResult
            // instead.
            ActivityTracker.getCurrentActivity().startActivityForResult(intent, 102);
        } else if (5 == id) {
            // all contacts
            filterTabs.selectTab(0);
            changeFilter(0);
        } else if (6 == id) {
            // favorite
            filterTabs.selectTab(1);
            changeFilter(1);
        } else if (7 == id) {
            // rcs
            filterTabs.selectTab(2);
            changeFilter(4);
        }
        return true;
    }

    /**
     * Reloads only when the capability bits changed, for example from 0 to 3, and no overlay
     * fragment is showing. For another buddy with nonzero caps, the event is also forwarded to any
     * open contact card or user info fragment.
     */
    @Override
    public void onBuddyStateChanged(boolean isMyself, Uri buddyProfile, int prevServiceCaps) {
        // caps is updated

        Log.log(TAG, ": onServiceCapsUpdated: isMyself = ", isMyself, " uri = ", buddyProfile);
        Log.log(TAG, ": onServiceCapsUpdated: uri.serviceCaps = ", buddyProfile.serviceCaps, " oldCap = ", prevServiceCaps);

        if (buddyProfile.serviceCaps != prevServiceCaps && !UiCommons.isOverlayFragmentShown()) {
            triggerContactListReload(false, true);
        }
        if (!isMyself) {
            if (buddyProfile.serviceCaps != 0) {
                if (getFragmentManager() != null) {

                    List<Fragment> presentFragments = getFragmentManager().getFragments();
                    if (presentFragments != null) {
                        for (Fragment aFragment : presentFragments) {

                            if (aFragment instanceof ContactCardFragment) {
                                ContactCardFragment fragment = (ContactCardFragment) aFragment;
                                fragment.onBuddyStateChanged(isMyself, buddyProfile, prevServiceCaps);
                            }
                            if (aFragment instanceof UserInfoFragment) {
                                UserInfoFragment fragment = (UserInfoFragment) aFragment;
                                fragment.onBuddyStateChanged(isMyself, buddyProfile, prevServiceCaps);
                            }

                        }
                    }

                }

            }
        }
    }

    /**
     * Resolves the long-pressed row only for this list with adapter menu info, and remembers its
     * position for onContextItemSelected. Menu ids equal array indexes. An editable contact gets
     * open, edit, delete, favorite toggle and, when the feature check passes and the contact has
     * RCS, block; a read-only contact gets open and possibly block.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.log(TAG, ": onCreateContextMenu: ");
        Contact contact = null;

        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo
                && v == (ListView) getView().findViewById(android.R.id.list)) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            contact = (Contact) adapter.getItem(info.position);
            contextMenuPosition = info.position;

        }

        if (contact != null) {
            boolean hasRcs = false;

            // hasRcs is looked up by contact id in bulk mode and by uid otherwise, matching how
            // pendingContacts is keyed.
            if (bulkMode) {
                if (pendingContacts != null) {
                    hasRcs = pendingContacts.containsKey(contact.contactId);
                }
            } else {
                if (pendingContacts != null) {
                    hasRcs = pendingContacts.containsKey(contact.uid);
                }

            }

            String[] menuItems = null;

            String fTwoItem = null;
            // The favorite label reflects the current state, so the same id 3 both adds and
            // removes.
            if (ContactHelper.isFavorite(ActivityTracker.getCurrentActivity().getContentResolver(), contact)) {
                fTwoItem = ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item4_remove);

            } else {
                fTwoItem = ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item4_add);
            }

            String blockStr = null;
            if (ContactHelper.isBlocked(getActivity(), contact)) {
                blockStr = ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item_unblock);
            } else {
                blockStr = ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item_block);
            }

            // Read-only contacts omit edit, delete and favorite, so id 1 means block there and
            // edit for editable contacts.
            if (contact.readOnly) {

                if (UiCommons.isFeatureDisabled() && hasRcs) {
                    menuItems = new String[]{ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item1), blockStr};
                } else {
                    menuItems = new String[]{ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item1)};
                }
            } else {
                if (UiCommons.isFeatureDisabled() && hasRcs) {
                    menuItems = new String[]{ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item1),
                            ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item2),
                            ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item3), fTwoItem, blockStr};
                } else {
                    menuItems = new String[]{ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item1),
                            ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item2),
                            ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item3), fTwoItem};
                }
            }

            if (contact != null && contact.displayName != null) {
                // The header shows the display name coloured across its full length.
                int color = getActivity().getResources().getColor(R.color.skin_second_color);
                Spannable spannable = new SpannableString(contact.displayName);
                spannable.setSpan(new ForegroundColorSpan(color), 0, contact.displayName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                menu.setHeaderTitle(spannable);
            }

            // Item id and order are both the index, and onContextItemSelected relies on that.
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    /**
     * Reads the contact at contextMenuPosition, not from the item's menu info. For a read-only
     * contact, id 0 opens and id 1 blocks or unblocks. Otherwise ids 0 to 4 open, edit, confirm
     * delete, toggle favorite and block, as built in onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        int itemId = item.getItemId();
        Log.log(TAG, ": onContextItemSelected: ");
        Contact contact = null;

        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            if (adapter != null) {
                contact = (Contact) adapter.getItem(contextMenuPosition);
            }

        }
        if (contact.readOnly) {
            if (itemId == 0) {
                // onListItemClick only uses the position, so null views are passed.
                onListItemClick(null, null, contextMenuPosition, 0);
            } else if (itemId == 1) {
                blockOrUnblockContact(contact);
            }
        } else {
            if (itemId == 0) {
                onListItemClick(null, null, contextMenuPosition, 0);
            } else if (itemId == 1) {
                if (contact != null) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    // The edit target is built by appending the contact id to the contacts content
                    // URI.
                    android.net.Uri uri = android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(contact.contactId));
                    intent.setData(uri);
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    // Request code 101 is handled in onActivityResult, which opens the edited
                    // contact's card.
                    ActivityTracker.getCurrentActivity().startActivityForResult(intent, 101);
                }
            } else if (itemId == 2) {
                confirmDeleteContact(contact);
            } else if (itemId == 3) {
                boolean removed = toggleFavorite(contact);
                // Passes true when the contact was added to favorites and false when it was
                // removed.
                reloadContactList(!removed);
            } else if (itemId == 4) {
                blockOrUnblockContact(contact);
            }
        }

        return true;
    }

    /**
     * Reads the blocked state and flips it, then asks for an immediate, not delayed, reload so row
     * icons update.
     */
    private void blockOrUnblockContact(Contact contact) {
        Log.log("ContactsScreen blockUnblockContact isContactBlocked:" + ContactHelper.isBlocked(getActivity(), contact));
        if (ContactHelper.isBlocked(getActivity(), contact)) {
            Log.log("ContactsScreen blockUnblockContact contact has been unblocked.");
            ContactHelper.unblockContact(getActivity(), contact);
        } else {
            ContactHelper.blockContact(getActivity(), contact);
            Log.log("ContactsScreen blockUnblockContact contact has been blocked.");
        }
        triggerContactListReload(true, true);
    }

    /**
     * Toggles the favorite state; returns true when the contact was removed from favorites.
     */
    private boolean toggleFavorite(Contact contact) {
        // Without an activity nothing changes and false is returned; otherwise a toast reports the
        // new state.
        boolean removed = false;
        if (getActivity() != null) {
            // checked is the new favorite state, the inverse of the stored one.
            boolean checked = !ContactHelper.isFavorite(getActivity().getContentResolver(), contact);
            ContactHelper.setFavorite(getActivity().getContentResolver(), contact, checked);
            String message = null;
            if (checked) {
                message = ActivityTracker.getCurrentActivity().getString(R.string.contact_card_favorite_added);
            } else {
                message = ActivityTracker.getCurrentActivity().getString(R.string.contact_card_favorite_removed);
                removed = true;
            }
            ActivityTracker.showToast(getContext(), message, true, true);
        }
        return removed;
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, only by its buttons; the positive
     * button gives the contact to ContactDialogCancelListener.
     */
    private void confirmDeleteContact(final Contact contact) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker.getCurrentActivity());
        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(ActivityTracker.getCurrentActivity(),
                R.string.contacts_delete_title, 0));
        // The contact's display name fills the placeholder in the delete description resource.
        builder.setMessage(String.format(ActivityTracker.getCurrentActivity().getString(R.string.contacts_delete_desc),
                contact.displayName));
        builder.setCancelable(false);
        builder.setPositiveButton(ActivityTracker.getCurrentActivity().getString(R.string.contacts_delete),
                new ContactDialogCancelListener(this, contact));
        builder.setNegativeButton(ActivityTracker.getCurrentActivity().getString(R.string.dialog_cancel),
                new DialogCancelListener2(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes the contact and then clears the whole contact cache, so no filter reuses a list that
     * still holds it, before reloading. Any failure logs the stack trace and shows an error alert.
     */
    void deleteContact(final Contact contact) {

        try {

            ContactHelper.deleteBuddy(getActivity().getContentResolver(), contact);
            BeamApp.getInstance().getTaskIdHolder().clear();
            reloadContactList(false);

        } catch (Exception e) {
            e.printStackTrace();
            ActivityTracker.showAlert(getActivity().getString(R.string.dialog_error),
                    ActivityTracker.getCurrentActivity().getString(R.string.contacts_delete_failed));
        }
    }

    /**
     * Does nothing when no state was saved or the view is gone; any Throwable from restoring is
     * caught and printed.
     */
    final void restoreListState() {
        try {
            if (this.listState != null && this.getView() != null) {
                ((ListView) getView().findViewById(android.R.id.list)).onRestoreInstanceState(this.listState);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Needs the fragment view to exist, since it looks up the list directly.
     */
    private void saveListState() {
        listState = ((ListView) getView().findViewById(android.R.id.list)).onSaveInstanceState();
    }

    /**
     * Under filter 4 without rcsOnly: no search text gives the RCS message with the network name,
     * and search text gives "no results". Filters 1 and 5 give the plain empty message. Other
     * filters choose between empty and no results by search text. A null search field counts as no
     * search text.
     */
    final String getEmptyText() {
        String emptyText = null;
        int currentFilterState = PortalSettings.getInstance().getInt("CONTACT_FILTER");
        if (4 == currentFilterState && !rcsOnly) {
            emptyText = (this.searchField != null) ? this.searchField.getText().toString().trim() : null;
            if (TextUtils.isEmpty(emptyText)) {
                String rcsServiceName = UiCommons.getNetworkName(getDisplayContext());
                emptyText = String.format(getActivity().getString(R.string.contacts_empty_rcs), rcsServiceName);
            } else {
                emptyText = getActivity().getString(R.string.contacts_empty_results);
            }
        } else if (1 == currentFilterState) {
            emptyText = getActivity().getString(R.string.contacts_empty);

        } else if (5 == currentFilterState) {
            emptyText = getActivity().getString(R.string.contacts_empty);
        } else {
            emptyText = (this.searchField != null) ? this.searchField.getText().toString().trim() : null;
            emptyText = TextUtils.isEmpty(emptyText) ? getActivity().getString(R.string.contacts_empty)
                    : getActivity().getString(R.string.contacts_empty_results);
        }
        return emptyText;
    }

    /**
     * Falls back from the activity to the view's context to the application, so the loaders below
     * still have a context after the fragment detaches.
     */
    private Context getDisplayContext() {
        FragmentActivity current = getActivity();
        if (current != null) {
            return current;

        } else {
            View view = getView();
            if (view != null) {
                return view.getContext();
            }
        }
        return BeamApp.getInstance();
    }

    /**
     * Reads the filter and downgrades 4 to 0 under rcsOnly. Loads filter 4 as RCS contacts, 1 and
     * 5 by type, 8 by the "Business" organization and anything else as all. Stores the list in the
     * cache under the filter actually used, schedules the RCS map load, then sorts. It returns
     * null when there is no application instance.
     */
    final ArrayList<Contact> loadContactList() {

        TraceLog.begin(TAG, "getContactList_OnBackgroundThread");
        ArrayList<Contact> contactList = null;
        BeamApp beamApp = null;
        int currentFilterState = PortalSettings.getInstance().getInt("CONTACT_FILTER");
        beamApp = BeamApp.getInstance();
        if (beamApp == null) {
            Log.log(TAG, ": getContactList_OnBackgroundThread: beamApp is null. returning!");
            return null;
        }
        ContactListCache cache = beamApp.getTaskIdHolder();
        // With rcsOnly, the RCS filter shows all contacts, and the list is cached under 0.
        if (4 == currentFilterState && rcsOnly) {
            currentFilterState = 0;
        }

        cache.load(currentFilterState);

        Log.log(TAG, ": getContactList_OnBackgroundThread: use cached list: ", false, " currentFilterState=",
                currentFilterState);

        if (4 == currentFilterState && !rcsOnly) {
            if (bulkMode) {
                contactList = ContactHelper.getRcsContactsInBulkMode(getDisplayContext());

            } else {
                contactList = ContactHelper.getRcsContacts(getDisplayContext());

            }

        } else if (1 == currentFilterState) {
            contactList = ContactHelper.getContacts(getDisplayContext(), 1);
        } else if (5 == currentFilterState) {
            contactList = ContactHelper.getContacts(getDisplayContext(), 5);
        } else if (8 == currentFilterState) {
            contactList = ContactHelper.getContactsByOrganization(getDisplayContext().getContentResolver(), "Business");
        } else {
            contactList = ContactHelper.getContacts(getDisplayContext(), 0);

        }

        // The list is stored under the possibly downgraded filter, so a later load(0) also sees
        // lists loaded while filter 4 was selected under rcsOnly.
        cache.store(contactList, currentFilterState);
        // Each load schedules a new RcsMapLoadTask.
        scheduleContactLoad();
        TraceLog.mark(TAG, "getContactList_OnBackgroundThread", "step1");
        try {
            StackConfig config = BeamApp.getOblafenConfig();
            // Sort mode 2 with the uid-to-URI map is used only when RCS sorting is enabled, the
            // service is connecting or connected and the filter is 4. Otherwise the list is sorted
            // by last name when that setting is on, and left in load order when not. Exceptions
            // here, including a null config, are printed and the list is returned as loaded.
            if (config.rcsSortingEnabled && OblafenController.isConnectingOrConnected() && 4 == currentFilterState) {
                cache.reloadPresenceUidToUriMap();
                ContactComparator.sortContacts(contactList, 2, cache.getUidToUriMap());
            } else {
                if (ChatSettingsHelper.isSortByLastName(getDisplayContext())) {
                    ContactComparator.sortContacts(contactList, 1, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.log(TAG, ": getContactList_OnBackgroundThread: contactList=", contactList.size());
        TraceLog.end(TAG, "getContactList_OnBackgroundThread");
        return contactList;

    }

    /**
     * A new task object is created per call and handed to TaskScheduler with the arguments 0 and
     * 200.
     */
    private void scheduleContactLoad() {

        RcsMapLoadTask task = new RcsMapLoadTask(this);
        TaskScheduler.schedule(task, 0, 200);
    }

    /**
     * Refreshes the discovery count and redraws the rows, so RCS state shown per contact picks up
     * the new map.
     */
    final void onRcsUidMapLoaded() {
        Log.log(TAG, ": onRcsEnabledUIDMapLoaded");
        updateDiscoveryCapCount();
        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Under the favorites filter, and when not searching, shows the favorites area with text built
     * by StyledStringBuilder from the message, the "*" marker and a grey favorite drawable.
     * Otherwise shows the plain text. The add button gets a click listener but stays hidden.
     */
    void showEmptyText(String text, boolean isSearchFavorite) {
        View empty = getView().findViewById(android.R.id.empty);
        int currentFilterState = PortalSettings.getInstance().getInt("CONTACT_FILTER");
        View favoriteArea = empty.findViewById(R.id.fav_empty_area);
        TextView regularText = (TextView) empty.findViewById(R.id.regular_empty_text);
        TextView favoriteText2 = (TextView) favoriteArea.findViewById(R.id.empty_fav_text2);
        favoriteArea.findViewById(R.id.empty_fav_btn).setOnClickListener(this);
        favoriteArea.findViewById(R.id.empty_fav_btn).setVisibility(View.GONE);

        Log.log(TAG, ": showEmptyText : currentFilterState = ", currentFilterState);
        if (currentFilterState == 1 && !isSearchFavorite) {

            Log.log(TAG, ": showEmptyText : FILTER_FAVORITE ");

            favoriteArea.setVisibility(View.VISIBLE);
            regularText.setVisibility(View.GONE);
            String newText = null;
            String img = "*";

            newText = getActivity().getString(R.string.contacts_empty_fav2);
            favoriteText2.setText(StyledStringBuilder.createWithImage(getActivity(), newText, img,
                    R.drawable.contact_card_favorite_btn_bg_grey));

        } else {
            Log.log(TAG, ": showEmptyText : not FILTER_FAVORITE ");
            favoriteArea.setVisibility(View.GONE);
            regularText.setVisibility(View.VISIBLE);
            regularText.setText(text);
        }
        empty.setVisibility(View.VISIBLE);

    }

    /**
     * Safe to call before the view exists, since it checks for null first.
     */
    private void hideEmptyText() {
        View view = getView();
        if (view != null) {
            view.findViewById(android.R.id.empty).setVisibility(View.GONE);
        }

    }

    /**
     * Needs a view and does nothing under filter 6. It saves the list position first so it can be
     * restored after the load. Without READ_CONTACTS permission it requests it with code 722
     * instead of loading; onActivityResult starts the load for that code.
     */
    void reloadContactList(boolean useCache) {
        TraceLog.begin(TAG, "reloadContactList");
        Log.log(TAG, ": reloadContactList: start: useCache=", useCache);
        if (getView() == null) {
            return;
        }
        int currentFilterState = PortalSettings.getInstance().getInt("CONTACT_FILTER");
        Log.log(TAG, ": reloadContactList: currentFilterState = " + currentFilterState);

        if (currentFilterState != 6 && adapter != null) {
            this.saveListState();
            TraceLog.mark(TAG, "reloadContactList", "step1");
            Log.log(TAG, ": reloadContactList: reload list");

            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS},
                        722);
            } else {
                new ReloadContactListTask(this).execute();
            }
        }
        TraceLog.end(TAG, "reloadContactList");

    }

    private void clearSearchText() {
        // The text is only reset when there is some, so an empty field is not set again.
        if (searchField.getText().length() > 0) {
            searchField.setText("");
        }
    }

    /**
     * Asks for a delayed reload, then forwards the buddies to any open contact card while the
     * service is connecting or connected. Exceptions from that forwarding are caught and printed.
     */
    @Override
    public void onBuddiesUpdated(Buddy[] updatedBuddies) {
        Log.log(TAG, ": onBuddiesModified: buddies count=" + updatedBuddies.length);
        triggerContactListReload(false, false);
        try {
            if (OblafenController.isConnectingOrConnected()) {

                if (getFragmentManager() != null) {

                    List<Fragment> presentFragments = getFragmentManager().getFragments();
                    if (presentFragments != null) {
                        for (Fragment aFragment : presentFragments) {

                            if (aFragment instanceof ContactCardFragment) {
                                ContactCardFragment fragment = (ContactCardFragment) aFragment;
                                fragment.onBuddiesUpdated(updatedBuddies);
                            }

                        }
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWatchersUpdated(Watcher[] updatedWatchers) {
        Log.log(TAG, ": onWatcherUpdate:");

        // Watcher changes only cause a delayed, coalesced reload.
        triggerContactListReload(false, true);
    }

    /**
     * Same as triggerContactListReload, but only when checkLoadingNeeded reports newer service
     * data.
     */
    protected void reloadIfNeeded(boolean fastScroll, boolean showInitialCap) {
        if (checkLoadingNeeded()) {
            triggerContactListReload(fastScroll, showInitialCap);

        }
    }

    /**
     * Coalesces reload requests: while refreshTask is non-null, every call returns without
     * posting, and its arguments are dropped. For example, three buddy updates inside one second
     * produce one runnable, posted once with a 1000 ms delay and built with the first call's
     * showInitialCap.
     */
    public void triggerContactListReload(boolean fastScroll, boolean showInitialCap) {

        Log.log(TAG, ": triggerContactListReload: immediately=", fastScroll);
        // The flag is decided inside the lock but the post happens outside it, so the handler is
        // not called while the lock is held.
        boolean scheduleExists = true;
        synchronized (REFRESH_LOCK) {

            Log.log(TAG, " triggerContactListReload: refreshListTask=", (refreshTask == null) ? "null" : "not null");
            if (refreshTask == null) {
                refreshTask = new RefreshBuddiesRunnable(this, showInitialCap);
                scheduleExists = false;
            }

        }

        if (!scheduleExists) {
            int currentFilterState = PortalSettings.getInstance().getInt("CONTACT_FILTER");
            Log.log(TAG, ": triggerContactListReload: currentFilterState = " + currentFilterState);
            // fastScroll posts at once; otherwise the runnable runs after 1000 ms, which lets
            // later requests join it.
            if (fastScroll) {
                ActivityTracker.getHandler().post(refreshTask);

            } else {
                ActivityTracker.getHandler().postDelayed(refreshTask, 1000);
            }
        } else {
            Log.log(TAG, ": triggerContactListReload: ignore");
        }
    }

    /**
     * Code 102 (new contact) and 101 (edited contact) resolve the returned URI to a uid, open that
     * card and ask for a delayed reload. With null data, the calling thread sleeps 500 ms and
     * nothing else happens. Code 2200 toggles favorites for picked contacts, and 722 starts a
     * load.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.log(TAG, ": onActivityResult: requestCode=", requestCode);
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // show

            if (data == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {

                String uid = ContactHelper.getUidForAndroidUri(getActivity().getContentResolver(),
                        data.getData());

                if (uid != null) {

                    ((HomeActivityPager) getActivity()).showContactCardByUid(uid);
                    triggerContactListReload(false, false);
                }

            }

        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // update

            if (data == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                String uid = ContactHelper.getUidForAndroidUri(getActivity().getContentResolver(),
                        data.getData());
                if (uid != null) {
                    try {
                        ((HomeActivityPager) getActivity()).showContactCardByUid(uid);
                        triggerContactListReload(false, false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (2200 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The picker returns the chosen entries as a parcelable list under
                // "EXTRA_CONTACT_PICKER_RESULT"; a missing list counts as size 0.
                ArrayList<Uri> uriList = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                final int size = (uriList == null) ? 0 : uriList.size();
                if (uriList != null && size > 0) {
                    for (int i = 0; i < size; i++) {
                        Uri uri = uriList.get(i);
                        Contact contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), uri.buddyUID);
                        // This is the inverse of the current state, so each pick toggles: a
                        // contact that is already a favorite is removed.
                        boolean isFavorite = !ContactHelper.isFavorite(
                                getActivity().getContentResolver(),
                                contact);
                        ContactHelper.setFavorite(getActivity().getContentResolver(),
                                contact,
                                isFavorite);
                    }
                    // One time reloading contacts
                    reloadContactList(true);
                }
            }
        } else if (722 == requestCode && Activity.RESULT_OK == resultCode) {
            // Requests 722 when READ_CONTACTS is missing; here an OK result starts the load task
            // directly.
            new ReloadContactListTask(this).execute();
        }
    }

    /**
     * Dispatches on the clicked view's id. Any exception from a handler is caught and printed so
     * the click never propagates it.
     */
    @Override
    public void onClick(View v) {
        Log.log(TAG, " onClick");
        int id = v.getId();
        try {

            if (id == R.id.contacts_search_delete_btn) {
                clearSearchText();
                triggerContactListReload(true, true);
            } else if (id == R.id.empty_fav_btn) {
                ContactPickerBuilder builder = new ContactPickerBuilder();
                // Opens the picker with filter 8, select mode 0 and request code 2200, whose
                // result toggles favorites in onActivityResult.
                builder.filter = 8;
                builder.selectMode = 0;
                builder.requestCode = 2200;
                ContactPickerActivity.start(this, builder);
            } else if (id == R.id.contacts_cap_area) {
                int currentFilterState = PortalSettings.getInstance().getInt("CONTACT_FILTER");
                // This local rcsOnly shadows the field. The switch to the RCS filter needs the
                // filter not already at 4 and neither the field nor the configuration flag set.
                boolean rcsOnly = BeamApp.getOblafenConfig().rcsFilterDisabled;
                if (currentFilterState != 4 && !this.rcsOnly && !rcsOnly) {
                    changeFilter(4);
                    filterTabs.selectTab(2);
                }

            } else if (id == R.id.profile_message_button_area) {

                IncomingPresenceInvitationActivity.start(getActivity());

            } else if (id == R.id.menu_three_dots_btn) {
                showOverflowMenu();
            } else if (id == R.id.avatar_image
                    && (getActivity() instanceof HomeActivityPager)) {
                ((HomeActivityPager) getActivity()).showTab(PagerTab.PagerTabType.TAB_PROFILE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the menu by running onPrepareOptionsMenu on a CustomContextMenu, turns each item
     * title into a one-entry map for SimpleAdapter, and shows the popup anchored to anchorView.
     */
    public void showOverflowMenu() {
        View view = anchorView;
        ListPopupWindow dropbox = UiCommons.createPopupWindow(getActivity());

        final CustomContextMenu menu = new CustomContextMenu();
        onPrepareOptionsMenu(menu);

        String[] from = new String[]{"title"};
        int[] to = new int[]{android.R.id.text1};
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (CustomContextMenu.CustomMenuItem item : menu.items) {
            Map<String, Object> d = new HashMap<String, Object>();
            d.put("title", item.title);
            data.add(d);
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
                R.layout.context_popup_menu_item, from, to);

        dropbox.setAnchorView(view);
        dropbox.setAdapter(adapter);
        dropbox.setOnItemClickListener(new PopupItemClickListener(this, menu, dropbox));

        dropbox.show();

    }

    /**
     * Saves the new filter at once, notifies the callback, then asks for an immediate reload,
     * which reads the saved value.
     */
    private void changeFilter(int position) {

        Log.log(TAG, " changeFilter: filter=", position);
        PortalSettings.getInstance().set("CONTACT_FILTER", String.valueOf(position));
        PortalSettings.getInstance().save();
        notifyCallback();

        triggerContactListReload(true, true);

    }

    /**
     * Uses the fragment's startActivityForResult, so request 102 returns to this fragment's
     * onActivityResult. An exception such as no activity handling the intent is caught and
     * printed.
     */
    private void launchAddContact() {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

            intent.putExtra("finishActivityOnSaveCompleted", true);
            startActivityForResult(intent, 102);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups contacts by section letter in the order they first appear, moves "#" to the end and
     * numbers rows with one header per section. For example, Anna, Adam, Bob, 3Com give A at 0
     * (rows 1 and 2), B at 3 (row 4) and # at 5 (row 6), 7 rows in all. It then builds a new
     * adapter and side index and sets the adapter on the list.
     */
    void loadAdapter(ArrayList<Contact> contactList) {
        Log.log(TAG, ": loadAdapter");
        synchronized (ADAPTER_LOCK) {
            Log.log(TAG, ": loadAdapter: contactList = ", (contactList == null) ? "null" : contactList.size());
            SparseArray<List<Contact>> sectionContactList = new SparseArray<List<Contact>>();
            ArrayList<String> sectionTitleList = new ArrayList<String>();
            sectionIndexMap = new HashMap<String, Integer>();
            LinkedHashMap<String, List<Contact>> alphabeticalTitleMap = new LinkedHashMap<String, List<Contact>>();
            for (Contact contact : contactList) {
                // getSectionLetter already returns an uppercase letter or "#"; uppercasing again
                // keeps keys uniform.
                String sectionTitle = getSectionLetter(contact).toUpperCase();
                List<Contact> contactlist = alphabeticalTitleMap.get(sectionTitle);
                if (contactlist == null) {
                    contactlist = new ArrayList<Contact>();
                }
                contactlist.add(contact);
                alphabeticalTitleMap.put(sectionTitle, contactlist);

            }

            List<String> sectionHeaderList = new ArrayList<String>();
            // Removing and re-putting "#" appends it, because a LinkedHashMap puts a new key at
            // the end of its iteration order.
            List<Contact> hashTagList = alphabeticalTitleMap.remove("#");
            if (hashTagList != null) {
                // Re-add at the end of the list contact sections
                alphabeticalTitleMap.put("#", hashTagList);
            }
            Log.log(TAG, ": loadAdapter: sectionFilter = ", alphabeticalTitleMap.size());
            int contactCount = 0;
            int sectionCount = 0;
            for (String key : alphabeticalTitleMap.keySet()) {
                List<Contact> sectionContactsList = alphabeticalTitleMap.get(key);
                sectionContactList.put(sectionCount++, sectionContactsList);
                sectionTitleList.add(key);
                // Each section's header position is the running row count before its header; every
                // header and contact adds one row.
                sectionIndexMap.put(key, contactCount);
                sectionHeaderList.add(key);
                contactCount++;
                for (Contact contact : sectionContactsList) {

                    sectionHeaderList.add(key);
                    contactCount++;
                }

            }
            sectionTitles = new ArrayList<String>(alphabeticalTitleMap.keySet());

            adapter = new ContactListAdapter(this, this.getActivity(), R.layout.contacts_row,
                    sectionContactList, sectionTitleList, contactList);

            // The side index is rebuilt from the new sectionTitles before the adapter goes onto
            // the list.
            buildSideIndex();
            getListView().setAdapter(adapter);

            Log.log(TAG, ": loadAdapter: sectionContactList = ", sectionContactList.size());
            // The alphabar is hidden when the last visible position equals sections plus contacts
            // minus 2; with 3 sections and 4 contacts that is position 5.
            if (getListView().getLastVisiblePosition() == sectionTitles.size() + contactList.size() - 2) {
                alphabar.setVisibility(View.INVISIBLE);
            } else {
                alphabar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Puts one AutoResizeTextView per section title into sideIndex with equal weight, so each
     * letter gets the same share of the height, and attaches the touch listener that drives
     * scrolling.
     */
    private void buildSideIndex() {
        sideIndex.removeAllViews();

        // Retrieve the number of headers
        sectionCount = sectionTitles.size();

        // With no sections the index stays empty and no touch listener is attached.
        if (sectionCount < 1) {
            return;
        }

        // Compute number of items to show
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);

        // Recompute number of items based on number of section headers
        int tmpIndexSize = sectionCount;
        while (tmpIndexSize > indexMaxSize) {
            tmpIndexSize = tmpIndexSize / 2;
        }

        AutoResizeTextView tmpTV;
        for (int i = 0; i < sectionCount; i++) {
            String letter = sectionTitles.get(i);

            int color = UiCommons.getThemeColor(getContext(), R.attr.list_section_header_text_color);
            tmpTV = new AutoResizeTextView(getActivity());
            tmpTV.setTextColor(color);
            tmpTV.setText(letter);
            tmpTV.setGravity(Gravity.CENTER);
            // Starts at size 8 and may shrink to 3 so every letter fits when there are many
            // sections.
            tmpTV.setTextSize(8);
            tmpTV.setMinTextSize(3);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            tmpTV.setLayoutParams(params);

            sideIndex.addView(tmpTV);
        }

        sideIndex.setOnTouchListener(new SideIndexTouchListener2(this));
    }

    /**
     * Touch y coordinate inside sideIndex that displayListItem turns into a section index.
     */
    protected float sideIndexY;

    /**
     * Maps the touch y to a section, scrolls the list to that section's header and moves the
     * highlight to the matching letter view. For example, a 520 px index with 26 sections gives 20
     * px per item, so y = 130 selects index 6. Indexes outside the title range are ignored.
     */
    final void displayListItem() {

        Log.log(TAG, ": displayListItem");
        sideIndexHeight = sideIndex.getHeight();

        // Compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / sectionCount;

        // Compute the current index
        int currentIndex = (int) (sideIndexY / pixelPerIndexItem);

        // Get the current letter
        if (currentIndex < sectionTitles.size() && currentIndex >= 0) {
            String letter = sectionTitles.get(currentIndex);

            // Get the position associated with the current section
            // letter
            int position;

            synchronized (ADAPTER_LOCK) {
                Integer pos = sectionIndexMap.get(letter);
                // The letter comes from sectionTitles, built in the same loadAdapter pass as
                // sectionIndexMap, so a matching key is expected here.
                position = pos;

                // Scroll to section
                getListView().setSelection(position);
            }

            // Get the current letter
            TextView tmpTV = (TextView) sideIndex.getChildAt(currentIndex);
            if (tmpTV != null) {
                // Change the overlay
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sideIndexScroller.getLayoutParams();
                // The highlight takes the letter view's height and y position so it covers that
                // letter exactly.
                params.height = tmpTV.getHeight();
                sideIndexScroller.setLayoutParams(params);

                float y = tmpTV.getY();

                sideIndexScroller.setY(y);
                // Animation handling
                if (this.lastSectionIndex != currentIndex) {
                    // Show the current letter
                    int fadeInDuration = 1000;
                    Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setInterpolator(new DecelerateInterpolator());
                    fadeIn.setDuration(fadeInDuration);

                    sideIndexScroller.setVisibility(View.VISIBLE);
                    sideIndexScroller.startAnimation(fadeIn);

                    // Fade out anim
                    final int fadeOutDelay = 600;
                    int fadeOutDuration = 1000;
                    Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setInterpolator(new AccelerateInterpolator());
                    fadeOut.setDuration(fadeOutDuration);
                    fadeOut.setStartOffset(fadeOutDelay);
                    // fillAfter keeps the fully transparent end state after the fade-out, while
                    // the view itself stays VISIBLE.
                    fadeOut.setFillEnabled(true);
                    fadeOut.setFillAfter(true);

                    sideIndexScroller.startAnimation(fadeOut);

                }

                // Update the last section index
                this.lastSectionIndex = currentIndex;
            }
        }

    }

    /**
     * The letter is updated on every call, but the fade-in only runs when the overlay was
     * invisible, so dragging across sections just swaps the letter.
     */
    void showDimmedOverlay(String character) {
        Log.log(TAG, ": showDimmedAlphaOverlay");
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        fadeInAnimation.setDuration(150);

        dimmedOverlayCharacter.setText(character);
        if (dimmedOverlay.getVisibility() == View.INVISIBLE) {
            dimmedOverlay.setVisibility(View.VISIBLE);
            dimmedOverlay.startAnimation(fadeInAnimation);
        }

    }

    /**
     * Each call cancels the previous timer and schedules OverlayHideTask 400 ms later on a new
     * Timer thread, so only the last request in a burst hides the overlay.
     */
    final void hideDimmedOverlay() {
        Log.log(TAG, ": hideDimmedAlphaOverlay");
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        fadeOutAnimation.setDuration(250);

        TimerTask hideTextTask = new OverlayHideTask(this, fadeOutAnimation);
        if (hideOverlayTimer != null) {
            hideOverlayTimer.cancel();
        }
        hideOverlayTimer = new Timer();
        hideOverlayTimer.schedule(hideTextTask, 400);

    }

    /**
     * In last-name mode, takes the first character of the last space-separated word, so "John
     * Smith" gives "S"; otherwise the first character. Non-letters such as the "3" in "3Com", and
     * empty or null names, give "#".
     */
    private String getSectionLetter(Contact contact) {
        String sectionLetter = "#";
        if (contact.displayName == null || contact.displayName.length() <= 0) {
            sectionLetter = "#";
        } else {
            char sectionLetterChar;
            if (ChatSettingsHelper.isSortByLastName(getDisplayContext())) {
                String[] names = contact.displayName.split(" ");
                sectionLetterChar = names[names.length - 1].charAt(0);
            } else {
                sectionLetterChar = contact.displayName.charAt(0);
            }

            if (Character.isLetter(sectionLetterChar)) {
                sectionLetterChar = Character.toUpperCase(sectionLetterChar);
                sectionLetter = String.valueOf(sectionLetterChar);
            }
        }
        Log.log(TAG, " getGroup: contact=", contact, " result=", sectionLetter);
        return sectionLetter;
    }

    @Override
    public void onComplete() {
        if (ActivityTracker.getHandler() != null) {
            // The list refresh is posted on the tracker's handler and skipped when there is no
            // handler.
            ActivityTracker.getHandler().post(new ListRefreshTask(this));
        }
    }


    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry) {
        // Reports the entry's own visibility flag without any other handling.
        return entry.visible;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        // IME_NULL, sent for a hardware enter key, is turned into a DONE action on the search
        // field and consumed.
        if (actionId == EditorInfo.IME_NULL) {
            searchField.onEditorAction(EditorInfo.IME_ACTION_DONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts pollRunnable when polling is 0, or when more than 700 ms have passed since the last
     * post. For example, a call at 0 ms with polling 1 posts, one at 300 ms with polling 1 is
     * skipped, and one at 800 ms posts.
     */
    public void onContactPollingChanged(int polling) {
        Log.log(TAG, ": onContactPollingChanged: isPolling=", polling);
        if (bulkMode) {
            Log.log(TAG, ": onContactPollingChanged: ignore bulk mode");
            return;
        }

        boolean isReadyForRefresh = false;
        final int MAX_POLL_TIME = 700;
        if ((System.currentTimeMillis() - lastPollTimestamp) > MAX_POLL_TIME) {
            isReadyForRefresh = true;
        }
        Log.log(TAG, ": onContactPollingChanged: isReadyForRefresh=", isReadyForRefresh);
        if (polling == 0 || isReadyForRefresh) {
            lastPollTimestamp = System.currentTimeMillis();
            pollRunnable.polling = polling;
            ActivityTracker.getHandler().post(pollRunnable);
        }
    }

    @Override
    public void onListItemClick(final ListView l, View v, int position, long id) {
        Contact contact = null;
        if (adapter != null) {
            // Only the position is used, so callers such as onContextItemSelected pass null views.
            contact = (Contact) adapter.getItem(position);
        }
        if (contact != null) {
            ActivityTracker.hideKeyboardForActivity(getActivity());

            ((HomeActivityPager) getContext()).showContactCard(contact);

        }

    }

    /**
     * Returns the activity, so callers get null once the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onServiceReady() {
        Log.log(TAG, ": onServiceReady");
        // An initialized fragment ignores service readiness; otherwise tab state is refreshed,
        // with the extra RCS reload allowed.
        if (initialized) {
            return;
        }
        refreshTabsIfNeeded(true);
    }

    @Override
    public void setActive(Context context, boolean forceReset) {
        // The letter overlay is hidden unless a forced reset was requested.
        if (!forceReset && dimmedOverlay != null) {
            dimmedOverlay.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshListView() {
        // Rebinds the visible rows without reloading data.
        getListView().invalidateViews();
    }

    @Override
    public void refresh() {
        Log.log(TAG, ": onContactListModified");
        // Reloads at once but without the initial discovery cap.
        triggerContactListReload(true, false);
    }

    /**
     * Empty: these service events cause no work here.
     */
    public void onServiceUp() {
    }

    public void onServiceDown() {
    }

    public void onStatusChanged(int clientStatus, String clientMessage) {
    }

    /**
     * Fixed answers: this list never has a selection mode or a visible header.
     */
    public boolean isSelectionMode() {
        return false;
    }

    public boolean isHeaderVisible() {
        return false;
    }

    public void onSkinChanged() {
    }

    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry chatEntry) {
    }

    @Override
    public void onHistoryEntryUpdated(HistoryEntry historyEntry) {
    }

    /**
     * Shows the cached avatar for the contact's uid, or the fallback drawn by UiCommons, and
     * starts AvatarLoadTask4 on the thread pool when nothing is cached. The blocked icon is shown
     * when any of the contact's URIs is blocked.
     */
    void setAvatar(Contact contact, Buddy buddy, final ContactRowHolder holder) {
        if (holder.avatarIcon != null) {
            final AvatarCache avatarCache = BeamApp.getAvatarCache();
            AvatarWrapper wrapper = null;

            if (avatarCache != null) {
                wrapper = avatarCache.getAvatar(contact.uid);
            }
            Log.log(TAG, " setAvatar: contact=", (contact != null) ? contact.displayName : null);
            UiCommons.displayContactRowAvatar(getContext(), contact, wrapper, holder.avatarCircle, holder.avatarIcon,
                    holder.initialsView, holder.initialsArea);

            if (wrapper == null) {
                new AvatarLoadTask4(this, holder, contact, buddy).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        Log.log(TAG, ": setAvatar: holder.block=", holder.blockedIcon);
        if (holder.blockedIcon != null) {
            boolean isBlock = false;
            // The URI list is stored on the holder, so the content resolver is queried only when
            // the holder has none yet.
            if (holder.uris == null) {
                holder.uris = ContactHelper.getBuddyUris(getContext().getContentResolver(), contact);
            }
            if (holder.uris != null) {
                isBlock = ContactHelper.hasBlockedUri(holder.uris);
            }
            Log.log(TAG, ": setAvatar: isBlock=", isBlock, ", holder.uriList=", holder.uris);
            holder.blockedIcon.setVisibility(isBlock ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        // Adds the same settings and about items as the options menu, then returns false.
        addMenuItems(menu);
        return false;
    }

    @Override
    public void onTabClicked(int index) {
        Log.log(TAG, " onTabClicked: position=", index);
        // tabClicked is set before the filter changes. Tabs 0, 1 and 2 store filters 0, 1 and 4,
        // and any other index falls back to 0.
        tabClicked = true;
        switch (index) {
            case 0:
                changeFilter(0);
                break;
            case 1:
                changeFilter(1);
                break;

            case 2:
                changeFilter(4);
                break;

            default:
                changeFilter(0);
                break;
        }

    }

    /**
     * true shows the list and hides the loading view. false hides the list and fades the loading
     * view in after a 300 ms delay over 100 ms, so a load that finishes within that delay hides it
     * before it becomes opaque.
     */
    void handleListLoadingVisibility(boolean visible) {
        Log.log(TAG, ": handleListLoadingVisibility: isVisible=", visible);
        if (visible) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.INVISIBLE);
            getListView().setVisibility(View.VISIBLE);
            getListView().clearAnimation();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.clearAnimation();
            loadingView.setAlpha(0);
            loadingView.animate().alpha(1).setStartDelay(300).setDuration(100);
            getListView().clearAnimation();
            getListView().setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consume the search key
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }

    /**
     * With filter titles enabled, returns the title for filter 4, 1, 5, 6, 7 or 8, and the "all"
     * title otherwise; with them disabled, the plain contacts title.
     */
    @Override
    public String getTitle(Context context) {
        int currentFilterState = PortalSettings.getInstance().getInt("CONTACT_FILTER");
        Log.log(TAG, ": getTitle: currentFilterState =" + currentFilterState);
        if (BeamApp.getInstance().showFilterTitle) {
            if (currentFilterState == 4) {
                return context.getString(R.string.contacts_filter_rcs_text);
            } else if (currentFilterState == 1) {
                return context.getString(R.string.contacts_filter_favorites_text);
            } else if (currentFilterState == 5) {
                return context.getString(R.string.contacts_filter_recent_text);
            } else if (currentFilterState == 6) {

                return context.getString(R.string.contacts_filter_group_text);

            } else if (currentFilterState == 7) {

                return context.getString(R.string.contacts_filter_cool_voice_text);

            } else if (currentFilterState == 8) {

                return context.getString(R.string.contacts_filter_business);
            } else {
                return context.getString(R.string.contacts_filter_all_text);
            }

        } else {
            return context.getString(R.string.home_contacts_text);
        }
    }

    /**
     * Builds the same menu rows as showOverflowMenu but sets no anchor, leaving that to the
     * caller, and uses MenuItemClickListener for clicks.
     */
    @Override
    public ListPopupWindow getPopupWindow() {

        ListPopupWindow dropbox = UiCommons.createPopupWindow(getActivity());
        final CustomContextMenu menu = new CustomContextMenu();
        onPrepareOptionsMenu(menu);

        String[] from = new String[]{"title"};
        int[] to = new int[]{android.R.id.text1};
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (CustomContextMenu.CustomMenuItem item : menu.items) {
            Map<String, Object> d = new HashMap<String, Object>();
            d.put("title", item.title);
            data.add(d);
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
                R.layout.context_popup_menu_item, from, to);
        dropbox.setAdapter(adapter);
        dropbox.setOnItemClickListener(
                new MenuItemClickListener(this, menu, dropbox));
        return dropbox;
    }

    @Override
    public int getMenuHeight(Context context) {
        // Returns a drawable resource id, not a measured height.
        return R.drawable.floating_add_contact;
    }

    @Override
    public void attachMenu(FloatingActionMenu fab) {
        // Attaching the floating menu launches the add-contact screen directly instead of
        // configuring the menu.
        launchAddContact();
    }

    @Override
    public void setupMenu(Context c, FloatingActionMenu fab) {

    }

    public int getDefaultTab() {
        // Tab 0 is the default, and the floating button is always shown for this fragment.
        return 0;
    }

    public boolean isShowingFab() {
        return true;
    }

}
