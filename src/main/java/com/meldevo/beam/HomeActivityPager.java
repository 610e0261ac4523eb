/*
 * Hosts the home screen: a swipeable pager of tab pages (an optional recent-calls page, chat
 * history, contacts and an optional profile page) with a top bar, tab strip and floating action
 * menu. onCreate either hands off to sign-in and sets signInRequired, or builds the views and the
 * adapter, then picks the starting tab from intent extras or saved preferences. Service, buddy,
 * watcher and session events arrive as callbacks and are fanned out to the pages that implement
 * the matching listener interface. Pages are found by fragment type rather than by index, because
 * right-to-left layouts reverse the page order and a recent-calls page can be inserted at position
 * 0 later. The current tab's enum ordinal is saved on pause and read back on the next launch.
 */
package com.meldevo.beam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.example.filepicker.utils.BlurUtil;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.meldevo.beam.app.AppPreferences;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.notifications.NotificationBarController;
import com.meldevo.beam.receiver.OblafenReceiverHandler;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.MyViewPager;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.MessageStoreManager;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ShareHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.beam.app.VersionCheckTask;
import com.technologyservices.cme.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;

import oblafen.EndUserMessage;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.config.StackConfig;
import oblafen.config.UserPreferencesHandler;

public class HomeActivityPager extends OblafenFragmentActivity
        implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        Refreshable,
        ContactCardCallbacks,
        HomePagerHost,
        ContactPickerCallbacks,
        ContactsRefreshCallback,
        PagerTab.CallBack,
        CompletionListener {

    /**
     * Log tag, also prefixed to the log lines of most methods here.
     */
    static final String TAG = "HomeActivityPager";

    /**
     * Process-wide because it is static: while it holds a dialog, later calls to
     * showEngineeringBuildDialog do nothing, across every instance of this activity.
     */
    private static AlertDialog engineeringDialog;
    /**
     * Intent actions handled by handleLaunchAction; the JOYN, CALL and CHAT variants each map to a
     * starting tab. These are public, static and not final, so other code can reassign them.
     */
    public static String LAUNCHER_ACTION        =   "com.meldevo.beam.LAUNCHER";
    public static String LAUNCHER_CALL_ACTION   =   "com.meldevo.beam.LAUNCHER.CALL";
    public static String LAUNCHER_JOYN_ACTION   =   "com.meldevo.beam.LAUNCHER.JOYN";
    public static String LAUNCHER_CHAT_ACTION   =   "com.meldevo.beam.LAUNCHER.CHAT";

    static {
        // Runs once when the class is loaded, before any instance exists, and turns debug settings
        // off for the process.
        com.meldevo.utils.DebugSettings.enabled = false;
    }


    /**
     * Set by startWithService; onResume checks it so the service-dependent setup runs at least
     * once even if onStart saw the service not ready. It is reset only in onCreate.
     */
    private boolean serviceStarted;
    /**
     * True when onCreate routed to sign-in and returned before setContentView; views, pagerTabs
     * and pagerAdapter are then null.
     */
    private boolean signInRequired;
    /**
     * Static, so it holds the time of the most recent onCreate of any instance; getElapsedMillis
     * measures from it.
     */
    public static long createdAtMillis;
    /**
     * Read from EXTRA_EXIT_APP in onCreate and cleared straight away, so it only acts during that
     * call.
     */
    private boolean exitNow;


    /**
     * Owns the page fragments and the adapter-side current position that most page lookups here
     * use, rather than pager.getCurrentItem.
     */
    HomeFragmentPagerAdapter pagerAdapter;
    private MyViewPager pager;
    private PagerTab pagerTabs;

    /**
     * Duration of the floating action button's scale-down animation, used by updateFab as the
     * delay before the menu button is shown again.
     */
    private long animDurationMs;

    /**
     * Last title handed to the top bar; refresh compares against it so the TextSwitcher only
     * animates when the text really changes.
     */
    private String currentTitle;
    private TextSwitcher titleSwitcher;

    private View searchButton;
    private View threeDotsButton;

    FloatingActionMenu actionMenu;

    View topBarDimOverlay;
    View mainDimOverlay;


    /**
     * Fetched in onStart, registered with the controller's listener there and unregistered in
     * onStop; onClick calls its runTest for the sync test button.
     */
    private MessageStoreManager imapSyncTester;
    private View syncTestButton;


    /**
     * Set by setupPagerAdapter only when voice calls are visible; a page added later by
     * startWithService is not stored here.
     */
    public RecentCallsFragment keypadFragment;
    /**
     * The last card opened by showContactCard or showContactCardByUid; onServiceReady forwards to
     * it only while its view exists.
     */
    public ContactCardFragment contactCardScreen;
    /**
     * Set elsewhere before an add-contact screen starts; request code 10 in onActivityResult looks
     * it up as a contact URI and then clears it.
     */
    public Uri pendingAvatarUri;
    private CallLogDetailFragment secondaryFragment;
    private SearchFragment overlayFragment;

    /**
     * Reset at the start of every onActivityResult and set to true only for request code 429.
     */
    public boolean resultHandled = false;
    /**
     * Cached lookup of the full-screen loading layout; updateSearchLoadingLayout clears it when
     * hiding so the next show finds it and re-blurs the background.
     */
    private RelativeLayout loadingLayout = null;
    private TextView loadingText = null;
    private final Runnable pendingHomeTask = new PendingHomeTask(this);
    private final Runnable pendingPagerTask = new PendingPagerTask(this);

    /**
     * Milliseconds since the latest onCreate; before any onCreate, createdAtMillis is 0 and the
     * result is the whole current epoch time.
     */
    public static long getElapsedMillis() {
        long nowMs = System.currentTimeMillis();
        return nowMs - createdAtMillis;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance in the task, so the
     * user lands back on home.
     */
    public static void launch(Context context) {
        Log.log(TAG, ": show");
        Intent intent = new Intent(context, HomeActivityPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * EXTRA_TAB is read by chooseTabToShow in onCreate and onNewIntent to choose the page shown.
     */
    public static Intent createTabIntent(Context context, PagerTab.PagerTabType tabType) {
        Intent intent = new Intent(context, HomeActivityPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_TAB", tabType);
        return intent;
    }

    /**
     * EXTRA_SHOW_OVERLAY_PERMISSION makes initOverlayPermission open the system overlay-permission
     * screen instead of posting the first-launch notification.
     */
    public static Intent createOverlayPermissionIntent(Context context) {
        Intent intent = new Intent(context, HomeActivityPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_SHOW_OVERLAY_PERMISSION", true);
        return intent;
    }

    /**
     * EXTRA_KEYPAD_TAB is passed to RecentCallsFragment.newInstanceForTab by setupPagerAdapter,
     * and its presence also clears the saved home-tab preference.
     */
    public static Intent createKeypadTabIntent(Context context, PagerTab.PagerTabType tabType, CallTab keypadTab) {
        Intent intent = new Intent(context, HomeActivityPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_TAB", tabType);
        intent.putExtra("EXTRA_KEYPAD_TAB", keypadTab);
        return intent;
    }

    /**
     * EXTRA_PHONE_NUMBER makes onCreate open a keypad pre-filled with this number above the pager
     * when the string is non-empty.
     */
    public static Intent createPhoneNumberIntent(Context context, PagerTab.PagerTabType tabType, CallTab keypadTab, String phoneNumber) {
        Intent intent = new Intent(context, HomeActivityPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_TAB", tabType);
        intent.putExtra("EXTRA_KEYPAD_TAB", keypadTab);
        intent.putExtra("EXTRA_PHONE_NUMBER", phoneNumber);
        return intent;
    }

    public static void startTab(Context context, PagerTab.PagerTabType tabType) {
        context.startActivity(createTabIntent(context, tabType));
    }

    /**
     * Opens the contacts tab and then, in onCreate, the contact card for this uid on top of it,
     * followed by a refresh of the contacts page.
     */
    public static void startWithContact(Context context, String contactUid) {
        Intent intent = new Intent(context, HomeActivityPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_CONTACTS);
        intent.putExtra("EXTRA_CONTACT_UID", contactUid);
        context.startActivity(intent);
    }

    /**
     * A new SearchFragment is made on every call, sliding in from the bottom; onBackPressed routes
     * back presses to its goBack while it is visible.
     */
    public void showContactSearch() {
        overlayFragment = SearchFragment.newInstance();
        showFragment(overlayFragment, R.anim.slide_bottom_center, R.anim.slide_center_bottom);
    }

    public void showContactPicker(Fragment fragment, ContactPickerBuilder builder) {
        UiCommons.showContactPickerWithFragment(this, fragment, builder);
    }


    public void showContactCardByUid(String contactUID) {
        Log.log(new Object[]{TAG + " showContactCard contactUID=" + contactUID});
        contactCardScreen = ContactCardFragment.newInstance(contactUID);
        showFragment(contactCardScreen, -1, -1);
        handServiceReadyToCard();
    }

    public void showContactCard(Contact c) {
        Log.log(new Object[]{TAG + " showContactCard contact=" + c});
        contactCardScreen = ContactCardFragment.newInstance(c);
        showFragment(contactCardScreen, -1, -1);
        handServiceReadyToCard();
    }

    /**
     * A card shown over a ready service is told so at once, as ContactCardActivity tells its card:
     * it then asks the network about the contact's numbers. A card shown earlier hears it from
     * onServiceReady.
     */
    private void handServiceReadyToCard() {
        if (BeamApp.isServiceReady() && !signInRequired) {
            // Runs the queued fragment transactions now so the card's view can exist before
            // getView is checked.
            getSupportFragmentManager().executePendingTransactions();
            if (contactCardScreen.getView() != null) {
                contactCardScreen.onServiceReady();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is offered first to the visible overlay fragment (card, call-log detail or search),
        // then to an open action menu, and only then to the default handling.
        Fragment f = getCurrentFragment();
        if (f != null && f.isVisible()) {
            if (f instanceof ContactCardFragment) {
                ((ContactCardFragment) f).closePanel();
            } else if (f instanceof CallLogDetailFragment) {
                // Kept in secondaryFragment so the field always points at the last call-log detail
                // page reached here or in refreshCurrentFragment.
                secondaryFragment = (CallLogDetailFragment) f;
                secondaryFragment.dismiss();
            } else if (f instanceof SearchFragment) {
                ((SearchFragment) f).goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            // With no overlay visible, the first back press only closes an open floating action
            // menu, animated.
            if (actionMenu.isOpened()) {
                actionMenu.toggle(true);
            } else {
                super.onBackPressed();
            }
        }

    }

    public boolean isSignInRequired() {
        return signInRequired;
    }


    /**
     * Rewrites launcher actions into the tab extras that chooseTabToShow and setupPagerAdapter
     * read, overwriting any EXTRA_TAB already present. LAUNCHER_ACTION and unknown actions leave
     * the extras as they are. For example, LAUNCHER_CALL_ACTION yields the dialer tab with the
     * phone keypad tab.
     */
    private void handleLaunchAction(Intent intent){
        String action = intent.getAction();
       if (LAUNCHER_JOYN_ACTION.equals(action)) {
            intent.putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_CONTACTS);
        } else if (LAUNCHER_CALL_ACTION.equals(action)) {
            intent.putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_DIALER);
            intent.putExtra("EXTRA_KEYPAD_TAB", CallTab.TAB_PHONE);
        } else if (LAUNCHER_CHAT_ACTION.equals(action)) {
           intent.putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_HISTORY);
       }

        // The intent is re-set so later getIntent calls in onCreate see the added extras.
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceLog.begin(TAG, "onCreate");
        // Stamped before super.onCreate so getElapsedMillis also covers the time spent in the
        // superclass.
        createdAtMillis = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        handleLaunchAction(getIntent());

        long nowMs = System.currentTimeMillis();
        Log.log(new Object[]{TAG + " onCreate"});

        // Read before the exit checks; only a session that is not logged in and not exiting
        // schedules the version check.
        boolean needsLogin = (!BeamApp.isLoggedIn());

        exitNow = getIntent().getBooleanExtra("EXTRA_EXIT_APP", false);
        Log.logToSinks(TAG + ": onCreate: isExitNow=", exitNow);
        serviceStarted = false;

        // The exit flag is cleared in the stored intent before killing, so a later onCreate with
        // the same intent does not exit again.
        if (exitNow) {
            exitNow = false;
            Intent intentInit = getIntent();
            intentInit.putExtra("EXTRA_EXIT_APP", false);
            setIntent(intentInit);
            showEngineeringBuildDialogPlaceholder();
            BeamApp.getInstance().exitAndKill((Activity) this);

        } else if (BeamApp.isExitMode()) {
            Log.logToSinks(TAG + ": onCreate: exitNowAndExplode");
            BeamApp.getInstance().exitAndKill((Activity) this);
        } else {
            if (needsLogin) {
                checkAppVersion();
            }
        }


        boolean isServiceReady = BeamApp.isServiceReady();
        boolean isProvisioned = BeamApp.isProvisioned();
        // Both the config and its offlineModeEnabled flag count, so a missing stack config means
        // offline mode is off.
        boolean isOfflineModeEnabled = BeamApp.getStackConfig() != null && BeamApp.getStackConfig().offlineModeEnabled;

        // service is ready || app not ready && offline mode
        Log.log(TAG + " onCreate: isServiceReady=", isServiceReady, " isOfflineModeEnabled=", isOfflineModeEnabled, " isProvisioned=", isProvisioned);

        // Home is built only when the service is ready, or when offline mode is on and the device
        // is provisioned. Otherwise the user goes to sign-in and onCreate returns before
        // setContentView. Every later lifecycle method and listener callback checks signInRequired for this reason,
        // because pager, pagerAdapter and the top-bar views stay null on that path.
        if (!isServiceReady && !(isOfflineModeEnabled && isProvisioned)) {

            // The root-screen flag in BeamApp records whether home was built, true on the else
            // branch below.
            BeamApp.getInstance().setRootScreen(false);
            SignInServiceActivity.start(this, true, false);
            signInRequired = true;
            showEngineeringBuildDialogPlaceholder();
            return;

        } else {
            BeamApp.getInstance().setRootScreen(true);
            setContentView(R.layout.home_pager);
            actionMenu = (FloatingActionMenu) findViewById(R.id.floating_action_menu);
            // The menu icon is left unanimated; the menu button itself is hidden and shown by
            // updateFab.
            actionMenu.setIconAnimated(false);

            Animation fabButtonLesser = AnimationUtils.loadAnimation(this, R.anim.fab_scale_down);
            // Only the duration of this animation is used, as the delay updateFab waits before
            // showing the menu button.
            animDurationMs = fabButtonLesser.getDuration();

            titleSwitcher = (TextSwitcher) findViewById(R.id.top_bar_page_title);
            searchButton = findViewById(R.id.top_bar_search_btn);
            threeDotsButton = findViewById(R.id.top_bar_three_dots_btn);

            topBarDimOverlay = findViewById(R.id.top_bar_menu_dim_overlay);
            mainDimOverlay = findViewById(R.id.main_content_dim_overlay);

            syncTestButton = findViewById(R.id.imap_sync_test_btn);

            // Supplies the TextViews the switcher alternates between; it must be set before
            // setText is first called in refresh.
            titleSwitcher.setFactory(new HomeTextViewFactory(this));

            TraceLog.step(TAG, "onCreate", "step1");

            Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

            titleSwitcher.setInAnimation(in);
            titleSwitcher.setOutAnimation(out);

            searchButton.setOnClickListener(this);
            threeDotsButton.setOnClickListener(this);
            syncTestButton.setOnClickListener(this);

            Intent intent = getIntent();

            pagerTabs = new PagerTab();
            pagerTabs.setup(this, this);
            pager = (MyViewPager) findViewById(R.id.pager);
            // With four as the limit and at most four pages built here, every page's fragment
            // stays alive rather than being destroyed when off screen.
            pager.setOffscreenPageLimit(4);
            // swap the pager's private scroller to control the page change animation
            try {
                // Replaces the ViewPager's private scroller through reflection so page changes use
                // FixedDurationScroller's timing with an accelerate-decelerate curve. Any failure,
                // such as the field not existing, is swallowed and the pager keeps its default
                // scroller.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedDurationScroller scroller = new FixedDurationScroller(this, pager.getContext(),
                        new AccelerateDecelerateInterpolator());
                mScroller.set(pager, scroller);
            } catch (Exception e) {
            }

            // Must follow the pager lookup, since ContactsFragment.newInstance receives the pager
            // and the adapter is set on it; the page listener is attached only after the adapter
            // exists.
            setupPagerAdapter(intent);
            pager.setOnPageChangeListener(this);

            if (BeamApp.getInstance().disablePagerSwipe) {
                pager.setSwipeEnabled(false);
            }

            // The tab comes from EXTRA_TAB when present, else from chooseDefaultTab; both the
            // pager page and the tab strip are moved so they agree.
            PagerTab.PagerTabType tabToShow = chooseTabToShow();
            long created = System.currentTimeMillis();
            Log.logToSinks(TAG + ": onCreate: tabToShow=", tabToShow);
            showTabPage(tabToShow);
            pagerTabs.selectTab(tabToShow);

            String phoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER");
            if (!TextUtils.isEmpty(phoneNumber)) {
                showPhoneNumber(intent.getStringExtra("EXTRA_PHONE_NUMBER"));
            }

            // Builds the floating menu for the page now current; it reads pagerAdapter's current
            // position, so the adapter must already exist.
            updateFab();

            TraceLog.step(TAG, "onCreate", "step2");
            // A contact uid opens the card over the contacts page and then refreshes that page.
            if (intent.getStringExtra("EXTRA_CONTACT_UID") != null) {
                String contactUid = intent.getStringExtra("EXTRA_CONTACT_UID");
                showContactCardByUid(contactUid);
                refreshContactsScreen();
            }

            refreshCallState();

            initOverlayPermission();
        }

        TraceLog.end(TAG, "onCreate");

    }

    /**
     * ACTION_MANAGE_OVERLAY_PERMISSION is an API 23 setting, hence the target annotation.
     */
    @TargetApi(23)
    public void initOverlayPermission() {
        boolean showOverlayPermission = false;
        if (getIntent() != null) {
            showOverlayPermission = getIntent().getBooleanExtra("EXTRA_SHOW_OVERLAY_PERMISSION", false);
        }
        // The setting defaults to true, so the notification check below passes until this key has
        // been written.
        boolean firstTimeLaunchForOverlayPermission = UserPreferencesHandler.getBooleanSetting(getContext(), "FIRST_TIME_LAUNCH_OVERLAY_PERMISSION", true);

        // The notification is posted only when overlay permission is missing, this launch was not
        // the explicit permission request, and the first-launch key has not been written; the key
        // is then set to "0".
        if (!UiCommons.isSystemAlertPermissionGranted(this) && !showOverlayPermission && firstTimeLaunchForOverlayPermission) {
            NotificationBarController.getInstance().showOverlayPermissionNotification(this);
            UserPreferencesHandler.setSetting(getContext(), "FIRST_TIME_LAUNCH_OVERLAY_PERMISSION", "0");
        }

        String packageNameUuid = UiCommons.getCallingPackage(this);
        Log.log(TAG, " initOverlayPermission: packageNameUuid=", packageNameUuid, ", showOverlayPermission=", showOverlayPermission, ", firstTimeLaunchForOverlayPermission=", firstTimeLaunchForOverlayPermission);

        // Only an intent carrying EXTRA_SHOW_OVERLAY_PERMISSION, together with a non-empty package
        // from UiCommons.getCallingPackage, opens the system screen; request code 8475 comes back
        // to onActivityResult, which only logs it.
        if (!TextUtils.isEmpty(packageNameUuid) && showOverlayPermission) {

            Log.log(TAG, " initOverlayPermission: handle own permission");
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageNameUuid)), 8475);
        }

    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent first matters: chooseTabToShow reads getIntent, so it then
        // sees this intent's EXTRA_TAB.
        setIntent(intent);
        Log.log(new Object[]{TAG + ": onNewIntent: "});
        Log.logIntent(intent);

        PagerTab.PagerTabType tabToShow;
        tabToShow = (PagerTab.PagerTabType) intent.getSerializableExtra("EXTRA_TAB");

        // Only the tab extra and the chat launcher action are acted on here; other extras that
        // onCreate handles, such as a phone number or contact uid, are not.
        if (tabToShow != null) {
            tabToShow = chooseTabToShow();
            showTabPage(tabToShow);
            pagerTabs.selectTab(tabToShow);
        } else if (LAUNCHER_CHAT_ACTION.equals(intent.getAction())) {
            tabToShow = PagerTab.PagerTabType.TAB_HISTORY;
            showTabPage(tabToShow);
            pagerTabs.selectTab(tabToShow);
        }
    }

    /**
     * One animation instance drives both overlays, so they fade in together; their click listeners
     * let a tap on either one call hideDimOverlay.
     */
    private void showDimOverlay() {
        Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
        topBarDimOverlay.setVisibility(View.VISIBLE);
        mainDimOverlay.setVisibility(View.VISIBLE);

        topBarDimOverlay.setOnClickListener(this);
        mainDimOverlay.setOnClickListener(this);

        topBarDimOverlay.startAnimation(fadeInAnim);
        mainDimOverlay.startAnimation(fadeInAnim);

    }

    /**
     * Clicks are detached before the fade-out so taps during the animation do not restart it;
     * HideViewsAnimationListener receives this activity and is told when the fade ends.
     */
    final void hideDimOverlay() {
        Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        fadeOutAnim.setAnimationListener(new HideViewsAnimationListener(this));
        topBarDimOverlay.setOnClickListener(null);
        mainDimOverlay.setOnClickListener(null);

        topBarDimOverlay.startAnimation(fadeOutAnim);
        mainDimOverlay.startAnimation(fadeOutAnim);

    }

    /**
     * Rebuilds the page list from scratch, clearing the fragments of any earlier adapter first.
     * Page order is recent calls (when voice calls are visible), chat history, contacts, then
     * profile when enabled. Right-to-left languages reverse the list; for example, without recent
     * calls and with a profile tab, the order [history, contacts, profile] becomes [profile,
     * contacts, history].
     */
    private void setupPagerAdapter(Intent intent) {
        if (pagerAdapter != null) {
            pagerAdapter.clearFragments();
            pagerAdapter = null;
        }

        CallTab keypadTab = null;
        if (intent != null) {
            keypadTab = (CallTab) intent.getSerializableExtra("EXTRA_KEYPAD_TAB");
        }
        LinkedList<Fragment> fragments = new LinkedList<>();
        if (UiCommons.isVoiceCallVisible(this)) {
            // A requested keypad tab removes the saved home tab, so chooseDefaultTab falls back to
            // its default on later launches without EXTRA_TAB.
            if (keypadTab != null) {
                AppPreferences.remove(this, "BEAM_PREF_HOME_SCREEN_TAB");
            }

            // init array with Dialer fragment if enabled
                keypadFragment = RecentCallsFragment.newInstanceForTab(keypadTab);
                fragments.add(keypadFragment);

        }

        fragments.add(ChatHistoryScreen.newInstance());
        fragments.add(ContactsFragment.newInstance(pager));
        // profileTabEnabled decides whether a profile page exists at all; profileListEnabled in
        // the stack config picks the list page over the single-profile page.
        if (BeamApp.getInstance().profileTabEnabled){
        if (BeamApp.getStackConfig().profileListEnabled) {
            fragments.add(ProfileListFragment.newInstance());
        } else {
            fragments.add(ProfileFragment.newInstance());
        }
        }

        if (UiCommons.isRtlLanguage()) {
            Collections.reverse(fragments);
        }

        // Each page that has a menu gets this activity as its action listener. The listener is
        // cast to ContactsRefreshCallback so pages call back through refresh.
        for (Fragment frag : fragments) {
            if (frag instanceof HomeMenuHost) {
                HomeMenuHost homeScreenPage = (HomeMenuHost) frag;
                homeScreenPage.setActionListener((ContactsRefreshCallback) this);
            }
        }

        // The adapter keeps the fragment list; pager positions map to indexes in it.
        pagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);

    }

    /**
     * An explicit EXTRA_TAB in the current intent wins; without one the choice falls to
     * chooseDefaultTab.
     */
    private PagerTab.PagerTabType chooseTabToShow() {
        Intent intent = getIntent();
        PagerTab.PagerTabType tabToShow;
        tabToShow = (PagerTab.PagerTabType) intent.getSerializableExtra("EXTRA_TAB");
        Log.log(TAG + " chooseAppropriateTab: 1 tabToShow =", tabToShow);
        if (tabToShow == null) {
            tabToShow = chooseDefaultTab();
        }

        Log.log(TAG + " chooseAppropriateTab: 2 tabToShow =", tabToShow);
        return tabToShow;
    }

    /**
     * Order of choice: the always_show_conversations_tab resource forces history; with no saved
     * tab (-1) contacts is used; otherwise the saved ordinal written in onPause is mapped back.
     * For example, a saved 2 selects PagerTabType.values()[2], so reordering that enum changes
     * what stored values mean.
     */
    private PagerTab.PagerTabType chooseDefaultTab() {
        PagerTab.PagerTabType tabToShow;
        boolean alwaysShowConversationsTab = getResources().getBoolean(R.bool.always_show_conversations_tab);
        int lastTabOrd = AppPreferences.getInt(this, "BEAM_PREF_HOME_SCREEN_TAB", -1);
        Log.log(TAG + " chooseAppropriateTab: last pos:", lastTabOrd, ", alwaysShowChatTab=", alwaysShowConversationsTab);

        if (alwaysShowConversationsTab) {
            tabToShow = PagerTab.PagerTabType.TAB_HISTORY;
        } else if (lastTabOrd == -1) {
            tabToShow = PagerTab.PagerTabType.TAB_CONTACTS;
        } else {
            tabToShow = PagerTab.PagerTabType.values()[lastTabOrd];
        }

        Log.log(TAG + " chooseAppropriateTab: no tab in memory, going to main screen. tabToShow =", tabToShow);
        return tabToShow;
    }

    /**
     * Runs only when a stack config exists and its skipVersionCheck flag is off; the task receives
     * the config name and is scheduled with arguments 0 and 2000.
     */
    private void checkAppVersion() {
        Log.logToSinks(TAG + ": checkVersion:");

        StackConfig stackConfig = BeamApp.getStackConfig();
        if (stackConfig != null && !stackConfig.skipVersionCheck) {
            TaskScheduler.schedule(new VersionCheckTask(stackConfig.name), 0, 2000);
        }
    }

    @Override
    public void onStart() {
        Log.log(new Object[]{TAG + ": onStart"});

        long perf1 = System.currentTimeMillis();
        super.onStart();
        // Everything below touches pagerTabs or the pager, which do not exist on the sign-in path.
        if (signInRequired) {
            return;
        }
        pagerTabs.refreshState(getContext());
        pagerTabs.refreshIndicators();
        pagerTabs.refreshLayout();

        // Exit mode is checked after the tab refreshes, and the activity is killed without further
        // setup.
        if (BeamApp.isExitMode()) {
            Log.logToSinks(TAG + ": onStart: EXIT MODE!");
            showEngineeringBuildDialogPlaceholder();
            BeamApp.getInstance().exitAndKill((Activity) this);
            return;
        }

        boolean isServiceReady = BeamApp.isServiceReady();
        Log.logToSinks("HomeActivity: onStart: isServiceReady=", isServiceReady);
        // When the service is not ready yet, onResume or onServiceReady runs startWithService
        // later.
        if (isServiceReady) {
            startWithService();
        }

        imapSyncTester = OblafenController.getInstance().getMessageStoreManager(this);

        long perf2 = System.currentTimeMillis();
        Log.logToSinks("HomeActivity: onStart: PERF1=", perf2 - perf1);


        // Shows the engineering dialog for one specific stack config name; any exception from the
        // config lookup is printed and ignored.
        try {
            StackConfig stackConfig = BeamApp.getStackConfig();
            if (stackConfig != null) {
                if ("beammeto_nsn_volte".equalsIgnoreCase(stackConfig.name)) {
                    HomeActivityPager.showEngineeringBuildDialog(this);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Registered here and unregistered in onStop, so the tester receives controller events
        // only while the activity is started.
        if (imapSyncTester != null) {
            OblafenController.getInstance().getListener().register(imapSyncTester);
        }
    }

    /**
     * Same stack-name check as in onStart, used from onCreate and its exit paths, where views may
     * not exist.
     */
    private void showEngineeringBuildDialogPlaceholder() {
        StackConfig stackConfig = BeamApp.getStackConfig();
        if (stackConfig != null && "beammeto_nsn_volte".equalsIgnoreCase(stackConfig.name)) {
            HomeActivityPager.showEngineeringBuildDialog(this);
        }
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap; only its OK button, handled by
     * DismissDialogListener3, closes it.
     */
    public static void showEngineeringBuildDialog(final Context context) {
        if (engineeringDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.dialog_info, 0));
            builder.setMessage("** ENGINEERING BUILD " +
                    "**\n\nThis build is for intended for engineering purposes only.  Do not redistribute.");
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_ok, new DismissDialogListener3());
            engineeringDialog = builder.create();
            engineeringDialog.show();
        }
    }

    /**
     * Reconciles the pages with a ready service. The current tab is read by type before any
     * change, so inserting a page does not alter it. When voice calls are visible and no
     * RecentCallsFragment exists, one is inserted at position 0 and the tab is re-chosen from the
     * intent or defaults. For example, [history, contacts] on contacts becomes [recents, history,
     * contacts], and showTabPage then finds contacts at its new index 2.
     */
    private void startWithService() {
        serviceStarted = true;

        TraceLog.begin(TAG, "onStartWithService");

        boolean isServiceReady = BeamApp.isServiceReady();
        PagerTab.PagerTabType currentTab = getTabAtPosition(pager.getCurrentItem());
        Log.logToSinks("HomeActivityPager: onStartWithService: isServiceReady=", isServiceReady, ", currentTab=", currentTab);
        if (isServiceReady && UiCommons.isVoiceCallVisible(this)) {
            boolean isAlready = false;
            // Scans every page for an existing recent-calls fragment so repeated calls from
            // onStart, onResume and onServiceReady never add a second one.
            for (int i = pagerAdapter.getCount() - 1; i >= 0; i--) {
                if (pagerAdapter.getItem(i) instanceof RecentCallsFragment) {
                    isAlready = true;
                    break;
                }
            }
            Log.logToSinks("HomeActivityPager: onStartWithService: isAlready=", isAlready);
            if (!isAlready) {
                pagerAdapter.addFragment(0, RecentCallsFragment.newInstance());
                currentTab = chooseTabToShow();
            }

            Log.logToSinks("HomeActivityPager: onStartWithService: new tab added");
        }


        pagerTabs.refreshState(getContext());
        pagerTabs.refreshDialerState(getContext());
        pagerTabs.refreshIndicators();
        pagerTabs.refreshBuddies();
        pagerTabs.refreshLayout();

        // Positions may have shifted, so the page is located again by tab type and both pager and
        // tab strip are moved to it.
        showTabPage(currentTab);
        pagerTabs.selectTab(currentTab);

        TraceLog.end(TAG, "onStartWithService");

    }

    @Override
    public void onResume() {
        Log.log(new Object[]{TAG + ": onResume"});
        TraceLog.begin(TAG, "onResume");
        super.onResume();

        if (signInRequired) {
            return;
        }

        // Covers a resume in which onStart ran before the service was ready.
        if (!serviceStarted) {
            startWithService();
        }

        OblafenReceiverHandler.clearPendingNotifications();

        pagerTabs.refreshState(getContext());
        pagerTabs.refreshDialerState(getContext());
        pagerTabs.refreshIndicators();
        pagerTabs.refreshBuddies();
        // refresh updates the top bar title, so it runs after the tab strip state is refreshed and
        // before pages are told which one is active.
        refresh();

        updatePageVisibility(pager.getCurrentItem());
        // Runs onServiceReady on each resume while the service is ready, forwarding readiness to
        // pages and the card; it calls startWithService again, which adds no duplicate page.
        if (BeamApp.isServiceReady()) {
            onServiceReady();
        }

        // A pending end-user message is stored as JSON; the preference is emptied before the
        // agreement screen opens, so each message is shown once.
        String message = PreferencesController.getPreference(getContext(), "END_USER_MESSAGE", "");
        if (message != null && !message.isEmpty()) {
            PreferencesController.setPreference(getContext(), "END_USER_MESSAGE", "");
            Gson gson = new Gson();
            EndUserMessage endUserMessage = gson.fromJson(message, EndUserMessage.class);
            UserAgreementActivity.start(getContext(), endUserMessage, false, false);
        }

        // With the client config value "1", the contact search poller runs once now; onStop
        // removes any of its posts from uiHandler.
        if (OblafenController.getOblafenClient() != null
                && "1".equals(OblafenController.getOblafenClient().getConfig("Block.Overlay.Contact"))) {
            blockOverlayRunnable.run();
        }

        // A mandatory upgrade is raised on every resume while PreferencesController reports it
        // required, using the stored title and message.
        if (PreferencesController.isUpgradeRequired(this)) {
            String title = PreferencesController.getPreference(this, "MANDATORY_UPDATE_TITLE", "");
            String description = PreferencesController.getPreference(this, "MANDATORY_UPDATE_MESSAGE", "");
            BeamApp.getInstance().onForceUpgrade(title, description);
        }

        updateTopBar();
        // A one-shot flag: chat history is reloaded and the flag reset to false, so the next
        // resume does not reload again.
        if (PreferencesController.getBooleanPreference(getContext(), "SHOULD_REFRESH_CHAT_HISTORY", false, true)) {
            Log.logToSinks(TAG, ": onResume SHOULD_REFRESH_CHAT_HISTORY - triggerLoadHistory");
            findChatHistoryScreen().reloadHistory();
            PreferencesController.setPreference(getContext(), "SHOULD_REFRESH_CHAT_HISTORY", false, true);
        }


        TraceLog.end(TAG, "onResume");
    }

    /**
     * Runs the contact search polling; onStop removes it from uiHandler so polling stops while the
     * activity is not visible.
     */
    Runnable blockOverlayRunnable = new ContactSearchPoller(this);

    /** The stack reports how many contacts are still being polled: the loading layout follows. */
    public void onPollingStatusChanged(int status) {
        // A count above zero shows the layout with that count, for example 3 shows the
        // remaining-contacts text for 3; zero or less hides it.
        updateSearchLoadingLayout(status > 0, status);
    }

    /**
     * When the layout is already visible and its text view is known, only the count text changes.
     * Otherwise the content view is blurred into the background image before the layout is shown.
     * Hiding clears the cached layout, so the next show re-reads it and takes a fresh blur.
     */
    void updateSearchLoadingLayout(boolean show, int contactSearchingCount) {
        Log.log(TAG, ": updateSearchContactLoadingLayout: show = ", show, " contact searching count = ", contactSearchingCount);
        try {
            if (loadingLayout == null) {
                // findViewById returns null if the layout is not in the current hierarchy; the
                // lookups below then throw, and the catch at the end logs instead of crashing.
                loadingLayout = (RelativeLayout) findViewById(android.R.id.content).findViewById(R.id.fullscreen_loading_layout);
            }

            if (show) {
                if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE && loadingText != null) {
                    String loadingTextStr = getString(R.string.home_loading_search_contact_remaining, getString(R.string.app_name), contactSearchingCount);
                    loadingText.setText(loadingTextStr);
                    loadingLayout.setVisibility(View.VISIBLE);
                } else {
                    FrameLayout bgLayout = (FrameLayout) loadingLayout.findViewById(R.id.container_loading_search_contact_remaining);
                    ImageView bgBlur = (ImageView) bgLayout.findViewById(R.id.loading_blurry_bg);
                    loadingText = (TextView) loadingLayout.findViewById(R.id.contact_loading_text_search_remaining);

                    // The layout is shown only when both the blur image and the text view were
                    // found.
                    if (bgBlur != null && loadingText != null) {
                        bgBlur.setImageDrawable(BlurUtil.createBlurredBackground(this, findViewById(android.R.id.content)));
                        String loadingTextStr = getString(R.string.home_loading_search_contact_remaining, getString(R.string.app_name), contactSearchingCount);
                        loadingText.setText(loadingTextStr);

                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                    loadingLayout = null;
                }
            }
        } catch (NullPointerException npe) {
            Log.log(TAG + ": crash relaunchig app: " + npe);
        }
    }

    @Override
    public void onPause() {
        Log.log(new Object[]{TAG + ": onPause"});

        super.onPause();
        if (signInRequired) {
            return;
        }

        // Stores the enum ordinal of the page on screen; chooseDefaultTab reads it on the next
        // launch without an EXTRA_TAB.
        PagerTab.PagerTabType tabType = getTabAtPosition(pager.getCurrentItem());
        AppPreferences.putInt(this, "BEAM_PREF_HOME_SCREEN_TAB", tabType.ordinal());
    }

    @Override
    public void onStop() {

        Log.log(new Object[]{TAG + ": onStop"});
        super.onStop();
        if (imapSyncTester != null) {
            OblafenController.getInstance().getListener().unregister(imapSyncTester);
        }
        // Stops any pending contact-search poll posted on uiHandler.
        uiHandler.removeCallbacks(blockOverlayRunnable);

        if (signInRequired) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        Log.log(new Object[]{TAG + ": onDestroy"});
        super.onDestroy();
        if (signInRequired) {
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is always consumed: with a visible overlay fragment only a contact
        // card reacts, showing its menu, and with no overlay the top popup menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Fragment f = getCurrentFragment();
            if (f != null && f.isVisible()) {
                if (f instanceof ContactCardFragment) {
                    ((ContactCardFragment) f).showMenu();
                }
            } else {
                showTopMenu();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog ids: 1 is the welcome dialog, 256 asks whether to add a home-screen shortcut
        // named after the app; any other id returns null, which the framework treats as no dialog.
        switch (id) {
            case 1:
                dialog = BeamDialog.buildWelcomeDialog(this);
                break;

            case 256:
                String tagname = getString(R.string.app_name);
                // The shortcut prompt's format string gets the app name as its single argument.
                String quickDialLabel = String.format(getString(R.string.contacts_ask_add_icon_home_screen), tagname);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(DialogHelper.buildTitleSpannable(this, tagname, null));
                builder.setMessage(quickDialLabel);
                builder.setPositiveButton(android.R.string.yes, new CreateShortcutDialogListener(this, tagname));
                builder.setNegativeButton(getString(R.string.dialog_cancel), new ShowDialogClickListener(this));
                dialog = builder.create();
                break;

            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    @Override
    public void onServiceReady() {
        long perf1 = System.currentTimeMillis();
        Log.log(new Object[]{TAG + ": onServiceReady"});
        if (signInRequired) {
            return;
        }
        for (Fragment frag : pagerAdapter.fragments) {
            if (frag instanceof ActivityHost) {
                ((ActivityHost) frag).onServiceReady();
            }
        }
        if (contactCardScreen != null && contactCardScreen.getView() != null) {
            contactCardScreen.onServiceReady();
        }
        pagerTabs.refreshState(getContext());
        pagerTabs.refreshDialerState(getContext());
        pagerTabs.refreshIndicators();
        pagerTabs.refreshBuddies();
        pagerTabs.refreshLayout();

        startWithService();

        long perf2 = System.currentTimeMillis();
        Log.log("HomeActivityPager: onServiceReady: PERF1=", perf2 - perf1);
    }

    @Override
    public void onServiceCapsUpdated(boolean async, oblafen.Uri buddy, int capabilities) {
        Log.logToSinks(TAG, ": onServiceCapsUpdated");
        if (signInRequired) {
            return;
        }
        // Each page is called in its own try so that a failing page cannot stop capability updates
        // from reaching the rest.
        for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
            Fragment frag = pagerAdapter.getItem(i);
            if (frag instanceof BuddyListListener) {
                try {
                    ((BuddyListListener) frag).onBuddyStateChanged(async, buddy, capabilities);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (signInRequired) {
            return false;
        }
        // The menu comes from the page at the pager's current item, and only pages implementing
        // ContactsActionListener contribute one; returning false shows no menu.
        Fragment frag = pagerAdapter.getItem(pager.getCurrentItem());
        if (frag instanceof ContactsActionListener) {
            return ((ContactsActionListener) frag).prepareMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu clicks go to the same page that built the menu.
        Fragment frag = pagerAdapter.getItem(pager.getCurrentItem());
        if (frag instanceof ContactsActionListener) {
            return frag.onOptionsItemSelected(item);
        } else {
            return false;
        }
    }

    /**
     * Asks the visible overlay fragment to reload; other fragments, and a hidden overlay, are left
     * alone.
     */
    public void refreshCurrentFragment() {
        Fragment f = getCurrentFragment();
        if (f != null && f.isVisible()) {
            if (f instanceof ContactCardFragment) {
                ((ContactCardFragment) f).onInvitationsNeedRefresh();
            } else if (f instanceof CallLogDetailFragment) {
                secondaryFragment = (CallLogDetailFragment) f;
                secondaryFragment.onBulkNeedsRefresh();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        Log.log(TAG + " : onCreateContextMenu called! currentTab : ", pager.getCurrentItem(), " pager cureent : ", pager.getCurrentItem());
        // The context menu is built by the page currently on screen, so that page also handles the
        // chosen item in onContextItemSelected.
        Fragment frag = pagerAdapter.getItem(pager.getCurrentItem());
        if (frag != null) {
            frag.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        Log.log(TAG, ": onContextItemSelected: ListPopupWindow.Step.4");
        Log.log(TAG + " : onCreateContextMenu called! current : ", pager.getCurrentItem(), " pager curerent : ", pager.getCurrentItem());

        try {
            int numTabs = pagerAdapter.getCount();
            int curPos = pager.getCurrentItem();
            // Bounds are checked because the pager position and the adapter's page count can
            // differ while pages change.
            if (curPos >= 0 && (curPos < numTabs)) {
                Fragment p = pagerAdapter.getItem(curPos);
                Log.log(TAG + " : onCreateContextMenu  p=", p);
                if (p != null) {
                    return p.onContextItemSelected(aItem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBuddiesUpdated(Buddy[] buddies) {
        Log.logToSinks("HomeActivityPager: onBuddiesModified");
        if (signInRequired) {
            return;
        }
        pagerTabs.refreshBuddies();
        // The task id holder in BeamApp is emptied on every buddy update, before the pages are
        // told.
        BeamApp.getInstance().getTaskIdHolder().clear();
        if (pagerAdapter != null) {
            for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
                Fragment frag = pagerAdapter.getItem(i);
                if (frag instanceof BuddyListListener) {
                    try {
                        ((BuddyListListener) frag).onBuddiesUpdated(buddies);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onSessionReady() {
        Log.logToSinks("HomeActivityPager: onContactListModified");
        if (pagerAdapter != null) {
            for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
                Fragment frag = pagerAdapter.getItem(i);
                if (frag instanceof BuddyListListener) {
                    try {
                        ((BuddyListListener) frag).refresh();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onWatchersUpdated(Watcher[] watchers) {
        Log.logToSinks("HomeActivityPager: onBuddiesModified");
        if (signInRequired) {
            return;
        }
        pagerTabs.refreshBuddies();
        for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
            Fragment frag = pagerAdapter.getItem(i);
            if (frag instanceof BuddyListListener) {
                try {
                    ((BuddyListListener) frag).onWatchersUpdated(watchers);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.log("HomeActivityPager: onActivityResult: requestCode =", requestCode, " resultCode =", resultCode,
                " data=", data);

        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Request codes handled: 429 marks the result handled; 2 and 3 send the user's vCard
            // to picked contacts; 200 and 301 are the profile photo crop chain; 255 shares an
            // invitation; 10 returns from adding a contact; 8475 and 8476 only log. Any other code
            // throws, and the catch at the end prints it, so it is logged, not fatal.
            resultHandled = false;
            if (requestCode == 429) {
                resultHandled = true;
            } else if (requestCode == 2) {
                // contact picker: send own vcard to the picked numbers
                if (resultCode == Activity.RESULT_OK && data != null) {
                    java.util.ArrayList phonesFromResult = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");

                    int numsCount = phonesFromResult.size();
                    Log.log("HomeActivityPager: onActivityResult: count =", numsCount);
                    if (phonesFromResult != null && numsCount > 0) {
                        // Picked numbers are taken as each URI's address for code 2, whereas code
                        // 3 converts usernames to local numbers.
                        oblafen.Uri[] cpUris = (oblafen.Uri[]) phonesFromResult.toArray(new oblafen.Uri[numsCount]);
                        String[] numbers = new String[cpUris.length];
                        for (int i = 0; i < cpUris.length; i++) {
                            numbers[i] = cpUris[i].getAddress();
                        }

                        // The vCard is built from the user's own profile at the moment of sending.
                        String vcard = BeamApp.getInstance().getMyProfile().buildVCard().toString();
                        UiCommons.sendVcard(this, numbers, vcard, false);

                        Toast.makeText(this, getString(R.string.profile_profile_send_toast), Toast.LENGTH_LONG).show();
                    }
                }

            } else if (requestCode == 3) {
                // contact picker: send own vcard to the picked in-network contacts
                if (resultCode == Activity.RESULT_OK && data != null) {
                    java.util.ArrayList uidsFromResult = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");

                    int numsCount = uidsFromResult.size();
                    Log.log("HomeActivityPager: onActivityResult: count =", numsCount);
                    if (uidsFromResult != null && numsCount > 0) {

                        oblafen.Uri[] cpUris = (oblafen.Uri[]) uidsFromResult.toArray(new oblafen.Uri[numsCount]);
                        String[] numbers = new String[cpUris.length];

                        for (int i = 0; i < cpUris.length; i++) {
                            numbers[i] = ContactHelper.toLocalNumber(cpUris[i].getUsername());
                        }

                        String vcard = BeamApp.getInstance().getMyProfile().buildVCard().toString();
                        UiCommons.sendVcard(this, numbers, vcard, false);

                        Toast.makeText(this, getString(R.string.profile_profile_send_toast), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == 8475) {
                Log.log(TAG, ": onActivityResult: SHOW_CALL_BUG_PERMISSION: resultCode=", resultCode);

            } else if (requestCode == 200) {
                // cropped profile picture
                if (resultCode == Activity.RESULT_OK) {

                    String filepath = data.getStringExtra("image-path");
                    Log.log("HomeActivityPager: filePath= ", filepath);

                    Bitmap bitmap = BitmapFactory.decodeFile(filepath);

                    // The decoded bitmap is published after a 2000 ms delay through
                    // ProfilePhotoPublishTask on uiHandler.
                    uiHandler.postDelayed(new ProfilePhotoPublishTask(this, bitmap), 2000);
                }
            } else if (requestCode == 301) {
                // photo picked from the gallery, pass it on to cropping
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = data.getData();
                    Log.log("HomeActivityPager: selected URI = ", imageUri);

                    // An empty path, where no file could be resolved for the URI, skips the crop
                    // step.
                    String photopath = FileTransferActivity.getPhotoFilePathFromUri(this, imageUri);
                    Log.log("HomeActivityPager: selected path = ", photopath);

                    if (photopath.length() > 0) {
                        Intent cropIntent = new Intent(this, CropImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("image-path", photopath);
                        cropIntent.putExtras(bundle);

                        // NO_HISTORY keeps the crop screen out of the back stack; its result comes
                        // back as request code 200.
                        cropIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivityForResult(cropIntent, 200);
                    }
                }
            } else if (requestCode == 8476) {
                Log.log(TAG, ": onActivityResult: SHOW_BATTERY_OPTIMIZATION_PERMISSION: resultCode=", resultCode);
            } else if (requestCode == 255 && resultCode == RESULT_OK) {
                // invitation share to picked contacts
                java.util.ArrayList phonesFromResult = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                String invitationUri = ContactHelper.toUriString(OblafenController.getInstance().getLocalUserUri());

                if (phonesFromResult != null) {
                    // One pick sends the invitation to that single contact, looked up by contact
                    // id; two or more go through the bulk sender.
                    if (phonesFromResult.size() == 1) {
                        Contact contact = ContactHelper.getContactById(getContentResolver(), ((oblafen.Uri) phonesFromResult.get(0)).contactId);
                        ShareHelper.sendInvitationToContact(this, invitationUri, contact);
                    }

                    if (phonesFromResult.size() > 1) {
                        ShareHelper.sendInvitationToContacts(this, invitationUri, phonesFromResult);
                    }
                }

            } else if (requestCode == 10) {
                // add contact; -3 means the user cancelled
                if (resultCode != -3) {
                    if (pendingAvatarUri != null) {
                        Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(), pendingAvatarUri);
                        if (contact != null) {
                            showContactCard(contact);
                        }
                    }
                }

                // Runs even on cancel, so the contacts page is refreshed and the stored URI
                // cleared after every return.
                refreshContactsScreen();
                pendingAvatarUri = null;

            } else {

                throw new IllegalStateException(TAG + ": onActivityResult: unknown requestCode=" + requestCode);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no contacts page exists.
     */
    private void refreshContactsScreen(){
            if (findContactsScreen() != null) {
                findContactsScreen().refresh();
            }
    }

    public void saveAvatar(Bitmap resizedBm) {
        Log.log(new Object[]{TAG + ": saveAvatar:"});
        // Saving runs on a new, named thread so the bitmap work stays off the UI thread.
        Thread thread = new Thread(new SaveBitmapTask(this, resizedBm), "HomeActivityPager.saveAvatar");
        thread.start();
    }



    /**
     * Every page implementing ContactsActionListener is told the new position, not only the page
     * at it.
     */
    public void notifyPageChanged(int position) {

        for (Fragment frag : pagerAdapter.fragments) {
            if (frag instanceof ContactsActionListener) {
                ContactsActionListener f = (ContactsActionListener) frag;
                f.onPageChanged(position);
            }
        }
    }

    @Override
    public void onContactsChanged() {
        // A contacts change reuses the session-ready path, refreshing every buddy-list page.
        onSessionReady();
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        if (vId == R.id.top_bar_search_btn) {
            showContactSearch();

        } else if (vId == R.id.top_bar_three_dots_btn) {
            showTopMenu();

        } else if (vId == R.id.top_bar_menu_dim_overlay || vId == R.id.main_content_dim_overlay) {
            // A tap on either dim overlay only fades the overlays out; the popup menu has its own
            // dismiss listener.
            hideDimOverlay();

        } else if (vId == R.id.imap_sync_test_btn) {
            if (imapSyncTester != null) {
                imapSyncTester.runTest();
            }
        }
    }

    /**
     * Only a page implementing HomeMenuHost has a top menu; its popup is anchored under the
     * three-dots button and the screen is dimmed behind it. PagerDismissListener receives this
     * activity when the popup closes.
     */
    private void showTopMenu() {
        HomeMenuHost homeScreenPage = pagerAdapter.getItem(pagerAdapter.getCurrentPosition()) instanceof HomeMenuHost
                ? (HomeMenuHost) pagerAdapter.getItem(pagerAdapter.getCurrentPosition()) : null;
        Log.log(TAG, " showMenu: homeScreenPage=", homeScreenPage);
        if (homeScreenPage != null) {
            ListPopupWindow popup = homeScreenPage.getPopupWindow();
            popup.setOnDismissListener(new PagerDismissListener(this));
            popup.setAnchorView(threeDotsButton);
            popup.show();
            showDimOverlay();
        }
    }


    /**
     * Returns -1 when reaching the client or its state throws, which refresh shows as
     * "connecting".
     */
    public int getConnectionState() {
        int state;

        try {
            OblafenController.getInstance();
            state = OblafenController.getOblafenClient().getConnectionState();

        } catch (Exception ex) {
            ex.printStackTrace();
            state = -1;
        }

        return state;

    }


    @Override
    public void refresh() {
        if (signInRequired) {
            return;
        }
        String title;
        int currentConnectionState = getConnectionState();
        Log.log(TAG, ": updateTopBarText: assigning the currentConnectionState=", currentConnectionState);
        // Connection states: 100, -1 and 0 show "connecting", 50 shows "signing out", and 512
        // shows a short "reconnecting". The value -1 comes from getConnectionState when the
        // client call throws. Only in any other state is the page's own title shown. A null title
        // hides the switcher.
        if ((100 == currentConnectionState) || (-1 == currentConnectionState)) {
            title = getString(R.string.status_bar_connecting);
        } else if ((50 == currentConnectionState)) {
            title = getString(R.string.status_bar_signing_out);
        } else if ((0 == currentConnectionState)) {
            title = getString(R.string.status_bar_connecting);
        } else if ((512) == currentConnectionState) {
            title = getString(R.string.status_bar_reconnecting_short);
        } else if (pagerAdapter.getItem(pagerAdapter.getCurrentPosition()) instanceof HomeMenuHost) {
            HomeMenuHost homeScreenPage = (HomeMenuHost) pagerAdapter.getItem(pagerAdapter.getCurrentPosition());
            title = homeScreenPage.getTitle(this);
        } else {
            title = null;
        }

        if (title != null) {
            // Equal text leaves the switcher alone, avoiding a fade for a title that did not
            // change.
            if (!title.equals(currentTitle)) {
                Log.log(TAG, " onTitleChanged: currentTitle=", title);
                titleSwitcher.setVisibility(View.VISIBLE);
                titleSwitcher.setText(title);
            }

        } else {
            Log.log(TAG, " onTitleChanged: hiding");
            titleSwitcher.setVisibility(View.INVISIBLE);

        }
        currentTitle = title;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        Log.log(TAG + ": onPageSelected: position = ", index);

        hideKeyboard();

        // onLeave goes to the page that was current before this selection, so it must run before
        // setCurrentPosition; the cast assumes every page implements ContactsActionListener.
        ContactsActionListener currentPage = (ContactsActionListener) pagerAdapter.getItem(pagerAdapter.getCurrentPosition());
        if (currentPage != null) {
            try {
                currentPage.onLeave();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The top bar, floating menu and tab lookups below all read this adapter position, so it
        // is updated first.
        pagerAdapter.setCurrentPosition(index);

        updateTopBar();
        updateFab();

        updateTabForPosition(index);
        PagerTab.PagerTabType tab = getTabAtPosition(index);
        showTabPage(tab);
        updatePageVisibility(index);
        refreshCallState();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    public void showTab(PagerTab.PagerTabType tabType) {
        showTabPage(tabType);
    }

    /**
     * Hides the soft keyboard for the whole window, using the decor view's token, so any field on
     * the page left behind loses it.
     */
    public void hideKeyboard() {
        Log.log(new Object[]{"CustomEditText: hideKeyboard"});
        View view = this.getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void updateTopBar() {
        refresh();

        // Devices with a permanent menu key get no three-dots button; elsewhere it is visible only
        // on pages with a HomeMenuHost menu and invisible otherwise, keeping its space.
        boolean menuDotsAllowed = !ActivityTracker.hasPermanentMenuKey(this);
        Log.log(TAG, ": updateTopBar: isMenuDotsAllowed=", menuDotsAllowed);

        if (menuDotsAllowed) {
            int vis = (pagerAdapter.getItem(pagerAdapter.getCurrentPosition()) instanceof HomeMenuHost) ?
                    View.VISIBLE : View.INVISIBLE;
            threeDotsButton.setVisibility(vis);
        } else {
            threeDotsButton.setVisibility(View.GONE);
        }

    }


    /**
     * Floating Action button code starts
     */


    private void updateFab() {

        // The floating menu is closed, emptied and rebuilt by the current page on each call, then
        // hidden. It is shown again, via ShowTopBarIconTask, only when the page reports a non-zero
        // menu height, after the scale-down animation's duration.
        if (pagerAdapter.getItem(pagerAdapter.getCurrentPosition()) instanceof HomeMenuHost) {
            HomeMenuHost homeScreenPage = (HomeMenuHost) pagerAdapter.getItem(pagerAdapter.getCurrentPosition());
            int combinedDelayDurationMs = homeScreenPage.getMenuHeight(this);
            FabMenuClickListener fabMenuClickListener = new FabMenuClickListener(this, homeScreenPage);

            actionMenu.close(false);
            actionMenu.removeAllMenuButtons();
            homeScreenPage.setupMenu(this, actionMenu);

            if (combinedDelayDurationMs == 0) {
                actionMenu.hideMenuButton(true);
            } else {
                actionMenu.hideMenuButton(true);
                ActivityTracker.getHandler().postDelayed(new ShowTopBarIconTask(this, combinedDelayDurationMs, fabMenuClickListener), animDurationMs);
            }
        } else {
            actionMenu.hideMenuButton(true);
        }
    }

    public FloatingActionMenu getActionMenu() {
        return actionMenu;
    }

    /**
     * Floating Action code ends
     */


    public Fragment getCurrentPage() {
        // Returns null when no adapter exists, as on the sign-in path.
        Fragment f = null;
        if (pagerAdapter != null) {
            f = pagerAdapter.getItem(pagerAdapter.getCurrentPosition());
        }
        return f;
    }


    private void updateTabForPosition(int position) {
        PagerTab.PagerTabType tab = getTabAtPosition(position);
        // A position holding a non-tab fragment yields null, and the tab strip is left unchanged.
        if (tab != null) {
            pagerTabs.selectTab(tab);
        }
    }

    /**
     * Finds the page by tab type and moves the pager there with animation. A missing tab leaves
     * the page unchanged: for example, asking for the dialer when no recent-calls page exists
     * gives position -1, which isTabFragment rejects.
     */
    public void showTabPage(PagerTab.PagerTabType tabType) {
        Log.logToSinks("HomeActivityPager: updateCurrentPage: tab=", tabType);
        int index = findTabPosition(tabType);
        boolean isExist = isTabFragment(index);
        Log.logToSinks("HomeActivityPager: updateCurrentPage: tab=", tabType, " pos =", index, " isExist=", isExist);
        if (isExist) {
            pager.setCurrentItem(index, true);
        }
    }


    /**
     * Maps a page fragment to its tab type; both profile page variants map to the profile tab, and
     * any other fragment gives null.
     */
    private PagerTab.PagerTabType getTabAtPosition(int position) {
        Fragment f = pagerAdapter.getItem(position);
        Log.log(TAG + ": getTab: f =", f, " position =", position);
        PagerTab.PagerTabType tab = null;
        if (f instanceof RecentCallsFragment) {
            tab = PagerTab.PagerTabType.TAB_DIALER;
        } else if (f instanceof ContactsFragment) {
            tab = PagerTab.PagerTabType.TAB_CONTACTS;
        } else if (f instanceof ProfileFragment || f instanceof ProfileListFragment) {
            tab = PagerTab.PagerTabType.TAB_PROFILE;
        } else if (f instanceof ChatHistoryScreen) {
            tab = PagerTab.PagerTabType.TAB_HISTORY;
        }

        return tab;
    }

    /**
     * Returns the first position whose page maps to this type, or -1 when none does.
     */
    private int findTabPosition(PagerTab.PagerTabType tabType) {
        int position = -1;


        int count = pagerAdapter.getCount();

        for (int i = 0; i < count; i++) {
            PagerTab.PagerTabType tab = getTabAtPosition(i);
            if (tab == tabType) {
                position = i;
                break;
            }
        }

        return position;
    }


    /**
     * Any exception from the menu-key check is printed and ignored.
     */
    private void refreshCallState() {
        try {
            ActivityTracker.hasPermanentMenuKey(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every page is told whether it is the one at index, so exactly one page is active when the
     * index is in range.
     */
    private void updatePageVisibility(int index) {
        int count = pagerAdapter.getCount();

        for (int i = 0; i < count; i++) {
            ContactsActionListener page = (ContactsActionListener) pagerAdapter.getItem(i);
            page.setActive(this, i == index);
        }
    }

    @Override
    public void onTabSelected(PagerTab.PagerTabType tabType) {
        // History, contacts and profile move the pager directly; the dialer first refreshes the
        // tab strip's dialer state; the menu tab opens the options menu, built by
        // onCreateOptionsMenu.
        if (tabType == PagerTab.PagerTabType.TAB_HISTORY ||
                tabType == PagerTab.PagerTabType.TAB_CONTACTS ||
                tabType == PagerTab.PagerTabType.TAB_PROFILE) {
            showTabPage(tabType);

        } else if (tabType == PagerTab.PagerTabType.TAB_DIALER) {
            pagerTabs.refreshDialerState(getContext());
            showDialerTab();
        } else if (tabType == PagerTab.PagerTabType.TAB_MENU) {
            openOptionsMenu();
        }
    }

    @Override
    public void onTabRefresh(PagerTab.PagerTabType tabType) {
        // Stops at the first page matching the tab. When none matches, the loop leaves the last
        // page in selectedPage, and that page is refreshed.
        int count = pagerAdapter.getCount();
        ContactsActionListener selectedPage = null;
        for (int i = 0; i < count; i++) {
            selectedPage = (ContactsActionListener) pagerAdapter.getItem(i);
            if (tabType == PagerTab.PagerTabType.TAB_CONTACTS && selectedPage instanceof ContactsFragment ||
                    tabType == PagerTab.PagerTabType.TAB_DIALER && selectedPage instanceof RecentCallsFragment ||
                    tabType == PagerTab.PagerTabType.TAB_HISTORY && selectedPage instanceof ChatHistoryScreen ||
                    tabType == PagerTab.PagerTabType.TAB_PROFILE && selectedPage instanceof ProfileFragment ||
                    tabType == PagerTab.PagerTabType.TAB_PROFILE && selectedPage instanceof ProfileListFragment) {

                break;

            }
        }
        if (selectedPage != null) {
            selectedPage.refresh();
        }
    }

    private void showDialerTab() {
        showTabPage(PagerTab.PagerTabType.TAB_DIALER);
    }


    /**
     * The keypad opens as an overlay fragment sliding up from the bottom, above the pager rather
     * than as a page.
     */
    private void showPhoneNumber(String phoneNumber) {
        KeypadFragment keypad = KeypadFragment.newInstanceWithNumber(phoneNumber);
        showFragment(keypad, R.anim.slide_bottom_center, R.anim.slide_center_bottom);
    }

    /**
     * True only for an in-range position holding one of the five page fragment types.
     */
    private boolean isTabFragment(int position) {
        int count = pagerAdapter.getCount();
        if (position >= 0 && position < count) {
            Fragment f = pagerAdapter.getItem(position);
            return (f instanceof RecentCallsFragment ||
                    f instanceof ContactsFragment ||
                    f instanceof ChatHistoryScreen ||
                    f instanceof ProfileFragment ||
                    f instanceof ProfileListFragment);
        } else {
            return false;
        }

    }

    @Override
    public void onComplete() {
        Log.log(new Object[]{TAG + ": onCallRefreshEvent: "});
        try {
            if (pagerAdapter != null) {
                // The pager position is checked against the page count before the lookup, since
                // pages can be added while the pager is on screen.
                if (pager.getCurrentItem() < pagerAdapter.getCount()) {
                    Fragment f = pagerAdapter.getItem(pager.getCurrentItem());
                    if (f instanceof CompletionListener) {
                        Log.log(TAG + ": onCallRefreshEvent: f=", f);
                        ((CompletionListener) f).onComplete();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The null check lets other screens call this on the sign-in path, where the tab strip does
     * not exist.
     */
    public void refreshPagerTabs() {
        if (pagerTabs != null) {
            pagerTabs.refreshState(getContext());
            pagerTabs.refreshDialerState(getContext());
        }
    }

    @Override
    public void refreshTabIndicators() {
        if (pagerTabs != null) {
            pagerTabs.refreshState(getContext());
            pagerTabs.refreshIndicators();
        }
    }

    @Override
    public void reload() {
        try {
            // A visible contact card is closed through its own panel animation; in every other
            // case the top entry of the fragment back stack is popped.
            Fragment f = getCurrentFragment();
            if (f != null && f.isVisible() && f instanceof ContactCardFragment) {
                ((ContactCardFragment) f).closePanel();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the first chat history page, or null when the adapter holds none.
     */
    private ChatHistoryScreen findChatHistoryScreen() {
        ChatHistoryScreen chatHistoryScreen = null;
        for (Fragment fragment : pagerAdapter.fragments) {
            if (fragment != null && fragment instanceof ChatHistoryScreen) {
                chatHistoryScreen = (ChatHistoryScreen) fragment;
                break;
            }
        }
        return chatHistoryScreen;
    }

    /**
     * Returns the first recent-calls page, which is not always the keypadFragment field, or null.
     */
    private RecentCallsFragment findKeypadScreen() {
        RecentCallsFragment keypadScreenExtended = null;
        for (Fragment fragment : pagerAdapter.fragments) {
            if (fragment != null && fragment instanceof RecentCallsFragment) {
                keypadScreenExtended = (RecentCallsFragment) fragment;
                break;
            }
        }
        return keypadScreenExtended;
    }

    /**
     * Returns the first contacts page, or null.
     */
    private ContactsFragment findContactsScreen() {
        ContactsFragment contactsScreen = null;
        for (Fragment fragment : pagerAdapter.fragments) {
            if (fragment != null && fragment instanceof ContactsFragment) {
                contactsScreen = (ContactsFragment) fragment;
                break;
            }
        }
        return contactsScreen;
    }

    public void refreshChatHistoryScreen() {
        ChatHistoryScreen chatHistoryScreen = findChatHistoryScreen();
        Log.log(TAG, ": refreshChatHistoryScreen: chatHistoryScreen=", chatHistoryScreen);
        if (chatHistoryScreen != null) {
            chatHistoryScreen.reloadHistory();
        }
    }

    /**
     * Reloads the call history asynchronously when a recent-calls page exists.
     */
    public void refreshKeypadScreen() {
        RecentCallsFragment keypadScreenExtended = findKeypadScreen();

        Log.log(TAG, ": refreshKeypadScreen: keypadScreenExtended=", keypadScreenExtended);

        if (keypadScreenExtended != null) {
            keypadScreenExtended.reloadCallHistoryAsync();
        }
    }

    public void refreshMessageSyncBanner() {
        ChatHistoryScreen chatHistoryScreen = findChatHistoryScreen();
        Log.log(TAG, ": refreshMessageSyncBanner: chatHistoryScreen=", chatHistoryScreen);

        if (chatHistoryScreen != null) {
            chatHistoryScreen.refreshSyncBanner();
        }
    }

    public void refreshCallSyncBanner() {
        RecentCallsFragment keypadScreenExtended = findKeypadScreen();
        Log.log(TAG, ": refreshCallSyncBanner: keypadScreenExtended=", keypadScreenExtended);

        if (keypadScreenExtended != null) {
            keypadScreenExtended.refreshSyncBanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.logToSinks(TAG, "method onRequestPermissionsResult ");
        Fragment f = getCurrentFragment();
        // Only request code 81 is forwarded: to the contact card while UiCommons reports an
        // overlay fragment shown, otherwise to a call-log detail page when that is current.
        if (requestCode == 81) {

            if (UiCommons.isOverlayFragmentShown() && f instanceof ContactCardFragment) {
                ((ContactCardFragment) f).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (f instanceof CallLogDetailFragment) {
                ((CallLogDetailFragment) f).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onShow() {
        // The floating menu button is hidden while the shown element is up; onHide rebuilds it for
        // the current page.
        actionMenu.hideMenuButton(true);
    }

    @Override
    public void onHide() {
        updateFab();
    }

    @Override
    public boolean isShowing() {
        // Reports whether a contact card fragment, matched by class name, is currently shown.
        return isFragmentShown(ContactCardFragment.class.getName());
    }

    @Override
    public boolean shouldShowTabs() {
        return true;
    }

    @Override
    public boolean isSearchActive() {
        return false;
    }

    @Override
    public void onSyncFinished() {

    }
}
