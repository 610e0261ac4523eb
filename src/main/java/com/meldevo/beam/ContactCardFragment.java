/*
 * Shows one address-book contact as an animated card and turns the user's taps into calls, chats,
 * video, file transfer, email, invitations, blocking and favorites. The Android lifecycle drives
 * setup: onViewCreated binds the views and sizes the card, onActivityCreated resolves the contact,
 * and fillData and onServiceReady load the contact's phone URIs into buddyUris and build the
 * capability entries from them. Presence, capability and discovery callbacks from the service post
 * task objects on the shared handler to redraw the card. An action that needs a runtime permission
 * stores its name in pendingActionName and completes in setGrantedPermission or
 * checkIfPermissionChanged. Screens started for a result come back through onActivityResult, keyed
 * by request code.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.oblafen.service.CapabilityFilter;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.acs.CapabilityAction;
import com.meldevo.beam.acs.CapabilityHelper;
import com.meldevo.beam.acs.RcsContactManager;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.beam.pulling.PullHeaderListener;
import com.meldevo.beam.pulling.RefreshListener;
import com.meldevo.beam.views.ContactCard.ContactCardListener;
import com.meldevo.beam.pulling.PullToRefreshContactCardView;
import com.meldevo.beam.views.AutoResizeTextView;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactCardEntry;
import com.meldevo.beam.views.CustomContextMenu;
import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.views.BouncingScrollView;
import com.meldevo.portal.android.views.TextAnimator;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactActionCallback;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.RecordingUnavailableException;
import com.meldevo.portal.controllers.SDCardMissingException;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.ShareHelper;
import com.meldevo.tool.Cap2Utilities;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListManager;
import oblafen.buddylist.Watcher;
import oblafen.chat.RcsMessagingService;
import oblafen.config.StackConfig;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.AlreadyOnCallException;

/**
 * The fragment is its own click, pull-to-refresh, buddy-list, completion and URI-picker listener,
 * so helper objects and dialogs call straight back into the methods below. The hosting activity
 * must implement ContactCardFragmentListener, and onAttach enforces that.
 */
public class ContactCardFragment extends Fragment implements View.OnClickListener, ContactCardListener, PullHeaderListener, RefreshListener, BuddyListListener, CompletionListener, UriPickerListener {
    /**
     * Refresh, reload, reset, sync and periodic tasks all go through this one handler, which is
     * bound to the looper of the thread that constructs the fragment. onStop removes only the
     * periodic refresh runnable from it, and only when video presence is enabled.
     */
    final Handler handler = new Handler();
    private final long defaultDelay = 0L;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    private final int modeFour = 4;
    private final int modeFive = 5;
    /**
     * The contact on display. newInstance(Contact) sets it directly. Otherwise setContactUid or
     * onResume looks it up by uid, and builds a placeholder from the uid when the lookup finds
     * nothing.
     */
    Contact contact;
    ViewGroup rootLayout;
    ViewGroup backgroundLayout;
    ViewGroup overlayLayout;
    PullToRefreshContactCardView capabilityPuller;
    private ScrollView capabilityScroller;
    AutoResizeTextView nameView;
    /**
     * Capability actions already posted as options. postCapabilityAction returns early for any
     * action found in this list, so the same option row is not posted twice.
     */
    ArrayList<CapabilityAction> shownActions;
    /**
     * Capability holders already dispatched. addContactService returns early for any holder this
     * list contains, comparing with the holder's equals.
     */
    ArrayList<CapabilityAction> addedOptions;
    ImageView callButton;
    ImageView callWifiButton;
    ImageView videoButton;
    ImageView chatButton;
    /**
     * True when filtering buddyUris by Buddy.HAS_RCSE leaves at least one URI. fillData and
     * initServiceUi recompute it. The menu, block toggle, badge and call routing read it.
     */
    boolean rcsCapable;
    View infoArea;
    View recentConversationsArea;
    ViewGroup midBottomArea;
    ProgressBar progressBar;
    /**
     * Uid of the contact. It comes from the factory, the arguments bundle or saved state, is
     * written back in onSaveInstanceState, and is used to rebuild the contact in onResume.
     */
    private String contactUid;
    /**
     * Rebuilt by every loadBuddyUris call from the filtered URI list. The location-pull transfer
     * takes its target from here.
     */
    private CapabilityHelper capabilityHelper;
    /**
     * When false, the card is a floating panel sized to a fraction of the display width. When
     * true, it keeps its layout width and fillData shows the back button.
     */
    private boolean isFullScreen;
    /**
     * videoUri and callUri hold the call targets while a permission request is in flight. The
     * matching ...Granted method reads them once the permission is held.
     */
    private Uri videoUri;
    private Uri callUri;
    private ContactCardFragmentListener listener;
    public TextAnimator textAnimator;
    private TextView locationButton;
    private View backButton;
    long createdAt;
    /**
     * Country prefix taken from the latest network discovery or invitation filtering. It is passed
     * to dialog type 4 and, with null turned into an empty string, to the invitation sender.
     */
    private String mccPrefix = null;
    private View headerView;
    private ViewGroup avatarArea;
    private ImageView blockedAvatarView;
    private View socialPresenceHeader;
    private TextView socialPresenceStateText;
    /**
     * Cleared at the start of initServiceUi. It is set there when a non-CS voice capability, a
     * video call capability, a non-SMS chat capability or any file capability is found.
     */
    boolean hasActiveCapability;
    private boolean isPanelHidden;

    private TextView lastUpdateText;
    ViewGroup disablingOverlay;
    private ImageButton moreButton;
    private ImageButton favoriteButton;
    /**
     * Set when the closing animation starts, so later close requests return early. fillData clears
     * it together with isPanelClosing and isPanelHidden.
     */
    private boolean isFragmentClosing;
    /**
     * Set when the overlay fade-out starts. While it is true, hideOverlay returns at once and
     * isPanelVisible reports false.
     */
    boolean isPanelClosing;
    /**
     * The popup opened from the more button. onPause dismisses it while it is showing.
     */
    ListPopupWindow menuPopup;
    /**
     * Used only when video presence is enabled. fillData seeds it from the online-status cache,
     * and updatePresenceForStatus draws it.
     */
    OnlineStatus onlineStatus;

    /**
     * Name of the action waiting for a permission: placeVideoCall, placeCsCall, placeWiFiOrCsCall
     * or placeHDCall. It is cleared just before that action runs, so a second grant callback finds
     * nothing left to run.
     */
    private String pendingActionName = null;
    private TextView taglineText;
    private Runnable refreshRunnable;
    private View simContactView;
    private TextView initialsText;
    private boolean isInitialized = false;
    private boolean discoveryDone = false;
    /**
     * The contact's phone URIs, minus the user's own number, as built by loadBuddyUris. Many
     * methods loop over it without a null check, so loadBuddyUris must run before them.
     */
    private ArrayList<Uri> buddyUris;
    /**
     * Permission groups of the action in flight, keyed by type. Each place... method replaces it.
     * onRequestPermissionsResult and checkIfPermissionChanged read it to find the pending type.
     */
    HashMap<PermissionType, String[]> pendingPermissions;
    private ImageView presenceStateView;
    private ImageView presenceStateImage;
    private TextView presenceStateText;

    /**
     * The menu most recently passed to onPrepareOptionsMenu, which is the popup's
     * CustomContextMenu when showPopupMenu built it last. handleMenuAction rebuilds this menu
     * after a block toggle.
     */
    private Menu optionsMenu;
    private TextView localTimeText;
    private FileTransferPopupItemsAdapter.FileTransferItem pendingTransferItem;


    /**
     * True only while the overlay is visible and neither closing nor hidden.
     * animateClosureForAction checks it to decide whether to fade the overlay before sliding the
     * card out.
     */
    public boolean isPanelVisible() {
        return (overlayLayout.getVisibility() == View.VISIBLE && !isPanelClosing && !isPanelHidden);
    }

    @Override
     public void onAttach(Context context) {
        super.onAttach(context);
        Log.log(ContactCardFragment.class.getSimpleName(), " onAttach");
        // Casting here makes a host without ContactCardFragmentListener fail at attach time,
        // rethrown as a ClassCastException naming the context, rather than at the first listener
        // call.
        try {
            listener = (ContactCardFragmentListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement ContactCardFragmentListener");
        }
    }

    /**
     * The uid goes into both the field and the arguments bundle. onViewCreated reads the bundle
     * again, so the bundle value is the one in force once views exist.
     */
    public static ContactCardFragment newInstance(String uid) {
        ContactCardFragment f = new ContactCardFragment();
        f.contactUid = uid;

        Bundle bundle = new Bundle();
        bundle.putString("CONTACT_UID_KEY", uid);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Passes the contact object directly and sets no arguments bundle. onViewCreated therefore
     * leaves contactUid and isFullScreen at their field values, and setContactUid takes the uid
     * from this contact.
     */
    public static ContactCardFragment newInstance(Contact contact) {
        ContactCardFragment f = new ContactCardFragment();
        f.contact = contact;
        return f;
    }

    /**
     * Like the uid factory, but it also stores the full-screen flag under IS_FULLSCREEN_KEY so
     * that onViewCreated can restore it.
     */
    public static ContactCardFragment newInstance(String uid, boolean isFullScreen) {
        ContactCardFragment f = new ContactCardFragment();
        f.contactUid = uid;
        f.isFullScreen = isFullScreen;

        Bundle bundle = new Bundle();
        bundle.putString("CONTACT_UID_KEY", uid);
        bundle.putBoolean("IS_FULLSCREEN_KEY", isFullScreen);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Asks ContactHelper on every call. Refresh methods such as changeBlockedContactVisibility
     * call it several times in one pass.
     */
    public boolean isContactBlocked() {
        return ContactHelper.isContactBlocked(getActivity(), contact);
    }

    /**
     * setHasOptionsMenu(true) makes the framework call onPrepareOptionsMenu. The same method also
     * fills the popup in showPopupMenu. createdAt records when the fragment was created, in
     * milliseconds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log(ContactCardFragment.class.getSimpleName(), "onCreate: ");
        createdAt = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Resizes a floating card after rotation: 90% of the display width when upright (0 or 180
     * degrees), 60% when sideways. For example, a 1080 px wide upright display gives 0.9 × 1080 =
     * 972 px. Full-screen cards keep their layout width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isFullScreen) {
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            float newWidth;
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                newWidth = 0.9F;
            } else {
                newWidth = 0.6F;
            }
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

            float widthInPixels = (newWidth * width);
            rootLayout.getLayoutParams().width = (int) widthInPixels;
            rootLayout.requestLayout();
        }
    }

    /**
     * Only inflates the layout. View lookups happen in onViewCreated, and data loading waits for
     * onActivityCreated, when the host activity and listener exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log(ContactCardFragment.class.getSimpleName(), "onCreateView: ");
        return inflater.inflate(R.layout.contact_card, container, false);
    }

    /**
     * initialize UI
     */
    private void initViews(View v) {
        Log.log(ContactCardFragment.class.getSimpleName(), ": initialize: ");
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "onCreateView");

        callButton = v.findViewById(R.id.contact_card_3_button_call);
        callWifiButton = v.findViewById(R.id.contact_card_3_button_call_wifi);
        videoButton = v.findViewById(R.id.contact_card_3_button_video);
        chatButton = v.findViewById(R.id.contact_card_3_button_chat);

        rootLayout = v.findViewById(R.id.contact_card_root_layout);
        capabilityPuller = v.findViewById(R.id.contact_capability_puller);
        capabilityScroller = v.findViewById(R.id.contact_capability_scroller);
        backgroundLayout = v.findViewById(R.id.contact_card_background_layout);

        headerView = v.findViewById(R.id.contact_header);
        recentConversationsArea = v.findViewById(R.id.recent_conversations_area);
        infoArea = v.findViewById(R.id.info_area_2);
        capabilityPuller = v.findViewById(R.id.contact_capability_puller);

        // The bouncing scroller is initialised and then set as the content view of the
        // pull-to-refresh container, so pull gestures act on that scroller.
        BouncingScrollView capScroller = v.findViewById(R.id.contact_capability_scroller);
        capScroller.init();
        capabilityPuller.setContentView(capScroller);
        taglineText = v.findViewById(R.id.contact_row_tagline);

        nameView = v.findViewById(R.id.contact_row_name);
        localTimeText = v.findViewById(R.id.contact_common_time_contact);
        midBottomArea = v.findViewById(R.id.contact_mid_bottom_area);
        progressBar = v.findViewById(R.id.contact_card_progressBar);
        initialsText = v.findViewById(R.id.initials);
        avatarArea = (RelativeLayout) v.findViewById(R.id.contact_avatar_area);
        overlayLayout = (RelativeLayout) v.findViewById(R.id.contact_card_overlay);
        disablingOverlay = (RelativeLayout) v.findViewById(R.id.contact_card_disabling_overlay);
        headerView = v.findViewById(R.id.contact_header);
        // The capability area is forced visible here, whatever its visibility in the layout.
        View actionArea = v.findViewById(R.id.cap_erea);
        actionArea.setVisibility(View.VISIBLE);
        lastUpdateText = v.findViewById(R.id.contact_last_update);
        View avatarContainer = v.findViewById(R.id.contact_card_3_avatar_container);
        // Tapping the avatar container reaches onClick, which starts contact editing after the
        // close animation.
        avatarContainer.setOnClickListener(this);
        locationButton = v.findViewById(R.id.location_btn);
        moreButton = v.findViewById(R.id.contact_card_more_btn);
        favoriteButton = v.findViewById(R.id.contact_card_favorite_button);
        socialPresenceHeader = v.findViewById(R.id.contact_card_social_presence_header);
        socialPresenceStateText = v.findViewById(R.id.contact_card_social_presence_header_state);
        presenceStateView = v.findViewById(R.id.contact_row_presence_state);
        backgroundLayout = (FrameLayout) v.findViewById(R.id.contact_card_background_layout);
        blockedAvatarView = v.findViewById(R.id.contact_avatar_blocked);
        backButton = v.findViewById(R.id.back_btn);
        presenceStateText = v.findViewById(R.id.presence_state_text);
        presenceStateImage = v.findViewById(R.id.presence_state_img);
        simContactView = v.findViewById(R.id.contact_card_sim_contact);
    }

    /**
     * set click listeners
     */
    private void setListeners() {
        Log.log(ContactCardFragment.class.getSimpleName(), ": setListener");
        // Each of these four views gets its own ContactCardGestureListener bound to this fragment,
        // so gestures are handled whichever of them the touch lands on.
        rootLayout.setOnTouchListener(new ContactCardGestureListener(this, getActivity()));
        capabilityPuller.setOnTouchListener(new ContactCardGestureListener(this, getActivity()));
        headerView.setOnTouchListener(new ContactCardGestureListener(this, getActivity()));
        capabilityScroller.setOnTouchListener(new ContactCardGestureListener(this, getActivity()));

        // The fragment receives both the pull header's state callbacks and the refresh trigger. Of
        // these, only onRefreshing does any work.
        capabilityPuller.getHeaderLayout().setListener(this);
        capabilityPuller.setOnRefreshListener(this);
        overlayLayout.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);

        socialPresenceHeader.setOnClickListener(this);

        backButton.setOnClickListener(this);
    }

    /**
     * Resolves the contact in this order. A contact passed to newInstance wins. Otherwise the uid
     * field is used, falling back to CONTACT_UID_KEY in the saved state, and the provider is
     * asked. If that fails, a placeholder is built with Contact.fromUri(new Uri(uid)) and the
     * unknown-contact label, and contactUid is copied back from the placeholder. A non-null
     * contact always ends with contactUid equal to contact.uid.
     */
    private void setContactUid(Bundle savedInstanceState) {
        Log.log(ContactCardFragment.class.getSimpleName(), ": setContactUID : bundle = ", savedInstanceState);
        if (this.contact == null) {
            Log.log("ContactCardFragment: setContactUID: contact=null");
            if (contactUid == null) {
                contactUid = savedInstanceState.getString("CONTACT_UID_KEY", null);
            }
            if (contactUid != null) {
                contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), contactUid);
            }
            if (contact == null) {
                Log.log("ContactCardFragment: setContactUID: contact=null, contactUID=" + contactUid);
                Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": Creating unknown contact in oncreateview");
                contact = Contact.fromUri(new Uri(contactUid), R.string.contact_unknown);
                contactUid = contact != null ? contact.uid : "";
            }
        } else {
            Log.log("ContactCardFragment: setContactUID: contact=" + contact);
            contactUid = contact.uid;
        }
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": contactUID is " + contactUid);
    }

    /**
     * Builds the card's first content and needs a non-null contact and the views from initViews.
     * Order matters: RCS discovery starts, buddyUris is loaded (everything after reads it), at
     * most one presence poll is triggered, rcsCapable is computed, child panels are attached, and
     * the update and refresh tasks are posted.
     */
    private void fillData() {
        Log.log(ContactCardFragment.class.getSimpleName(), ": fillData");

        // Fresh lists on every call, so a rebuilt card dispatches and posts every option again.
        shownActions = new ArrayList<>();
        addedOptions = new ArrayList<>();

        UiCommons.attachClickListener(getActivity(), this);
        RcsContactManager.getInstance().discoverRcsWithContact(getContext(), contact);
        loadBuddyUris();

        if (hasPresence()) {
            Log.log(ContactCardFragment.class.getSimpleName(), " fillData: hasPresence=true");
            taglineText.setVisibility(View.VISIBLE);
        } else {
            Log.log(ContactCardFragment.class.getSimpleName(), " fillData: hasPresence=false");
            taglineText.setVisibility(View.GONE);
        }
        if (contact.isSimContact) {
            favoriteButton.setVisibility(View.INVISIBLE);
        } else {
            favoriteButton.setVisibility(View.VISIBLE);
        }

        if (isFullScreen) {
            backButton.setVisibility(View.VISIBLE);
        }

        checkContactUris();


        // filterUris returning null and returning an empty list both leave rcsCapable false.
        List<Uri> rcsUris = CapabilityFilter.filterUris(buddyUris, Buddy.HAS_RCSE);
        rcsCapable = rcsUris != null && rcsUris.size() > 0;

        // Placeholder contacts get no user info panel. Recent conversations also need an
        // RCS-capable, unblocked contact.
        if (contact != null && !contact.isPlaceholder) {
            showUserInfoFragment(contact);

            if (rcsCapable && !isContactBlocked()) {
                showRecentConversations(buddyUris);
            }
        }

        isFragmentClosing = false;
        isPanelClosing = false;
        isPanelHidden = false;

        // Embedded hosts skip the update task. The refresh task below is posted in both cases.
        if (!listener.isEmbedded()) {
            handler.post(new ContactCardUpdateTask(this));
        }
        // The name and presence lines: only this task writes the name.
        handler.post(new ContactCardRefreshTask(this));


        // When no menu entry would apply (a SIM contact, blocking off or not RCS, and the pull
        // menu off), the more button is hidden and the SIM-contact notice takes its place. Tapping
        // the notice shows the import message in onClick.
        if (!isOptionMenuVisible()) {
            moreButton.setVisibility(View.INVISIBLE);
            simContactView.setVisibility(View.VISIBLE);
            simContactView.setOnClickListener(this);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            simContactView.setVisibility(View.GONE);
        }
        // With video presence on, a cached true for this contact id shows DISCOVERY and a cached
        // false shows OFFLINE. initOnlineStatusFromVideoCap later writes the fresh value back to
        // the cache.
        if (BeamApp.getStackConfig().videoPresenceEnabled) {
            boolean isOnline = BeamApp.getOnlineStatusCache().getStatus(String.valueOf(contact.contactId));
            onlineStatus = isOnline ? OnlineStatus.DISCOVERY : OnlineStatus.OFFLINE;
            Log.log(ContactCardFragment.class.getSimpleName(), ": onCreateView: wasContactOnline=", isOnline, ", onlineStatus=", onlineStatus);
        }
        updatePresenceForStatus();
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "onCreateView");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // Arguments override the fields set by the factory. Without a bundle, as with
        // newInstance(Contact), the fields keep their values.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.isFullScreen = bundle.getBoolean("IS_FULLSCREEN_KEY", false);
            this.contactUid = bundle.getString("CONTACT_UID_KEY");
        }

        // Applies the same width rule as onConfigurationChanged once, when the view is first
        // built. It needs rootLayout, which is why initViews runs first.
        if (!isFullScreen) {
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            float newWidth;
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                newWidth = 0.9F;
            } else {
                newWidth = 0.6F;
            }
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

            float widthInPixels = (newWidth * width);
            rootLayout.getLayoutParams().width = (int) widthInPixels;
            rootLayout.requestLayout();
        }
    }

    /**
     * Order matters: setListeners needs the views bound in onViewCreated, and fillData needs the
     * contact that setContactUid resolves.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListeners();

        setContactUid(savedInstanceState);

        if (contact == null) {
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onActivityCreated: contact not found!, finish immediately");
            listener.onFinishRequested();
        } else {
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onActivityCreated: uid=", contact.uid, ", name=", contact.displayName);
        }

        fillData();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    /**
     * Adds the info panel as a child fragment under the tag ContactCardUserInfoFragment.
     * onBuddyStateChanged looks it up by that tag to forward capability changes.
     */
    private void showUserInfoFragment(Contact contact) {
        UserInfoFragment fragment = UserInfoFragment.newInstance(contact, true);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft2 = fragmentManager.beginTransaction();
        ft2.add(infoArea.getId(), fragment, "ContactCardUserInfoFragment");
        ft2.commit();
    }

    /**
     * Unlike the info panel, this list is committed through the activity's fragment manager into
     * recentConversationsArea. Nothing is added when there is no activity or it is finishing.
     */
    private void showRecentConversations(ArrayList<Uri> uris) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        RecentConversationsFragment fragment = RecentConversationsFragment.newInstance(uris);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft2 = fragmentManager.beginTransaction();
        ft2.add(recentConversationsArea.getId(), fragment, "ContactCardRecentConversationsFragment");
        ft2.commit();
    }

    /**
     * Stops at the first contact uri for which a presence poll is triggered.
     */
    private void checkContactUris() {
        // Any exception from polling is printed and ignored, so a failed poll does not interrupt
        // fillData.
        try {
            if (buddyUris != null) {
                for (Uri uri : buddyUris) {
                    if (OblafenController.pollPresenceIfNecessary(uri.getValue()))
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With video presence on, a PeriodicRefreshRunnable2 is posted to run 15000 ms after start.
     * onStop removes it under the same condition.
     */
    @Override
    public void onStart() {
        Log.log(ContactCardFragment.class.getSimpleName(), " onStart: Fragment Start");
        super.onStart();
        if(BeamApp.getStackConfig().videoPresenceEnabled) {
            refreshRunnable = new PeriodicRefreshRunnable2(this);
            handler.postDelayed(refreshRunnable, 15000L);
        }
    }

    /**
     * Stops the text animation, then asks the host pager to refresh the list on screen. A current
     * SearchFragment re-runs its search; otherwise a current ContactsFragment page gets
     * reloadIfNeeded(true, false).
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.log(ContactCardFragment.class.getSimpleName(), " onStop()");
        stopTimer();
        if (getActivity() instanceof HomeActivityPager) {
            if (((HomeActivityPager) getActivity()).getCurrentFragment() instanceof SearchFragment) {
                ((SearchFragment) ((HomeActivityPager) getActivity()).getCurrentFragment()).refreshSearch();
            } else {
                if (((HomeActivityPager) getActivity()).getCurrentPage() instanceof ContactsFragment) {
                    ((ContactsFragment) ((HomeActivityPager) getActivity()).getCurrentPage()).reloadIfNeeded(true, false);
                }
            }
        }
        if(BeamApp.getStackConfig().videoPresenceEnabled) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Saves only the uid. setContactUid reads it back when neither a contact object nor a uid
     * field is available.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.log(ContactCardFragment.class.getSimpleName(), " onSaveInstanceState()");
        outState.putString("CONTACT_UID_KEY", contactUid);
    }

    /**
     * The card is made visible before the slide starts so the animation has something to draw.
     * SlideInListener handles the animation events.
     */
    final void slideInAnimation() {
        Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_center);
        Animation.AnimationListener pal = new SlideInListener(this);
        slideInAnimation.setAnimationListener(pal);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.startAnimation(slideInAnimation);
    }

    /**
     * Shows the background layer and fades it in. ContactCardShowAnimationListener handles the
     * animation events.
     */
    final void fadeInAnimation() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        backgroundLayout.setVisibility(View.VISIBLE);
        Animation.AnimationListener pal = new ContactCardShowAnimationListener(this);
        fadeInAnimation.setAnimationListener(pal);
        backgroundLayout.startAnimation(fadeInAnimation);
    }

    /**
     * closure animation for any action that needs to be executed just before we leave the
     * fragment. The action is run once the slide-out animation has finished.
     */
    public void animateClosureForAction(final Runnable actionRunnable) {
        Log.log(ContactCardFragment.class.getSimpleName(), " animateClosureForAction runnable=", actionRunnable != null, " isFragmentClosing=", isFragmentClosing);
        // This guard makes closing idempotent. A second close request during the slide-out returns
        // here, so an action runnable cannot be scheduled twice.
        if (isFragmentClosing) {
            return;
        }
        isFragmentClosing = true;
        // An open overlay fades first. It passes true (hide only the overlay) when the host
        // activity currently holds a UriPickerFragment or a ContactMoreOptionsFragment, and false
        // otherwise.
        if (isPanelVisible()) {
            hideOverlay((getActivity() instanceof OblafenFragmentActivity
                    && (((OblafenFragmentActivity) getActivity())
                    .hasFragment(UriPickerFragment.class.getName()) || (((OblafenFragmentActivity) getActivity()).hasFragment(ContactMoreOptionsFragment.class.getName())))));
        }

        Animation slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_right);

        ContactCardHideAnimationListener pal = new ContactCardHideAnimationListener(this);
        slideOutAnimation.setAnimationListener(pal);

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);

        // Offsetting the background fade by the slide duration runs the two animations back to
        // back. For example, with a 300 ms slide the fade starts at 300 ms, and
        // FragmentRemoveAnimationListener receives the fade's end.
        fadeOutAnimation.setStartOffset(slideOutAnimation.getDuration());
        Animation.AnimationListener palListener = new FragmentRemoveAnimationListener(this);
        fadeOutAnimation.setAnimationListener(palListener);

        rootLayout.startAnimation(slideOutAnimation);
        backgroundLayout.startAnimation(fadeOutAnimation);

        // The action is timed by TaskScheduler with the slide duration, separately from the
        // animation listeners.
        if (actionRunnable != null) {
            TaskScheduler.schedule(actionRunnable, (int) slideOutAnimation.getDuration());
        }
    }

    /**
     * A plain close: the same animation sequence with no follow-up action.
     */
    public void closePanel() {
        animateClosureForAction(null);
    }


    /**
     * Fades only the overlay, over 100 ms. The isPanelClosing guard ignores repeat calls, and
     * onlyHideOverlay is handed to FragmentPopAnimationListener for when the fade ends.
     */
    public void hideOverlay(boolean onlyHideOverlay) {
        if (isPanelClosing) {
            return;
        }
        isPanelClosing = true;
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        fadeOutAnimation.setDuration(100);
        Animation.AnimationListener palListener = new FragmentPopAnimationListener(this, onlyHideOverlay);
        fadeOutAnimation.setAnimationListener(palListener);
        overlayLayout.startAnimation(fadeOutAnimation);
    }

    /**
     * Runs once the service is usable. initServiceUi goes first (it reloads buddyUris and the
     * capability entries), then the provider copy of the contact is updated, then the presence
     * header and buddy details are redrawn. One try block covers all four steps, so an exception
     * skips the remaining ones and is only printed.
     */
    public void onServiceReady() {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), " onServiceReady : ");
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "onServiceReady");
        try {
            initServiceUi();
            ContactHelper.updateContact(getActivity().getContentResolver(), contact);
            refreshPresenceCaps();
            refreshBuddyInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "onServiceReady");
    }

    @Override
    public void onResume() {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onresume() ");
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "onResume");

        super.onResume();

        // The contact can still be missing here when only a uid survived. The lookup, then the
        // placeholder built from the uid, mirror setContactUid.
        if (contact == null && contactUid != null) {
            contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), contactUid);
        }
        if (contact == null) {
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": creating unknown contact in onresume");
            contact = Contact.fromUri(new Uri(contactUid), R.string.contact_unknown);
        }

        Log.log("ContactCardFragment onResume: contact:",contact);
        if (contact == null) {
            finishWithError();
        }

        // Embedded hosts skip both tasks. The reload goes through TaskScheduler with no delay, and
        // the reset task goes to the handler. If posting the reset throws, the host is asked to
        // finish.
        if (!listener.isEmbedded()) {
            try {
                TaskScheduler.schedule(new ContactCardReloadTask(this), 0);
                try {
                    this.handler.post(new ContactCardResetTask(this));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFinishRequested();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "onResume");
    }

    /**
     * A popup still showing is dismissed so it does not stay on screen over a paused card.
     */
    @Override
    public void onPause() {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onPause() ");
        super.onPause();
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    /**
     * Blocks through ContactHelper, then redraws: the blocked avatar overlay appears and the
     * presence icon is hidden. The RCS badge is hidden only for RCS-capable contacts.
     * refreshBlockState also stores the change time under TIMESTAMP_CONTACTS.
     */
    public void blockContact() {
        ContactHelper.blockContact(getActivity(), contact);
        changeBlockedContactVisibility();

        refreshBlockState(true);

        ImageView badgeIcon = (ImageView) getView().findViewById(R.id.contact_row_badge_icon);
        if (hasRcsCapability()) {
            badgeIcon.setVisibility(View.INVISIBLE);
        }
        presenceStateView.setVisibility(View.INVISIBLE);
    }

    /**
     * After unblocking, contacts that share presence get a full buddy refresh, which also redraws
     * the badge. Other contacts only have the RCS badge redrawn. Any exception shows the
     * unblock-failed message.
     */
    public void unblockContact() {
        try {
            ContactHelper.unblockContact(getActivity(), contact);
            changeBlockedContactVisibility();
            refreshBlockState(false);
            if (hasPresence()) {
                refreshBuddyInfo();
            } else {
                refreshRcsBadge();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityTracker.showMessage(getActivity().getString(R.string.dialog_error), getActivity().getString(R.string.beamdialog_unblock_failed));
        }
    }

    public void refreshContact() {
        ContactHelper.updateContact(getActivity().getContentResolver(), contact);
    }

    /**
     * Shows the contact-not-found notice before asking the host to finish.
     */
    private void finishWithError() {
        BeamApp.getBeamSettings().showContactNotFound(getActivity());
        listener.onFinishRequested();
    }

    /**
     * Posts a refresh when one of the updated buddies belongs to this contact.
     **/
    @Override
    public void onBuddiesUpdated(final Buddy[] imsBuddies) {
        if (imsBuddies != null) {
            Log.log(ContactCardFragment.class.getSimpleName(), ": onBuddiesModified: size=", imsBuddies.length);
            for (Buddy buddy : imsBuddies) {
                if (buddy != null) {
                    Log.log(ContactCardFragment.class.getSimpleName(), ": onBuddiesModified: imsBuddy=", buddy.getUri());
                    // Only the first updated buddy that belongs to this contact is used. It
                    // replaces contact.buddy, an avatar reload and a refresh are posted, and the
                    // loop stops.
                    if (matchesBuddy(buddy)) {
                        contact.buddy = buddy;
                        Log.log(ContactCardFragment.class.getSimpleName(), ": onBuddiesModified: matches: presence status=", contact.buddy.presenceStatus);
                        handler.post(new ContactCardAvatarReloadTask(this));
                        handler.post(new ContactCardRefreshTask(this));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Compares each buddy URI with Uri.equals. buddyUris must already be loaded, since a null list
     * throws here.
     */
    private boolean matchesBuddy(Buddy imsBuddy) {
        for (Uri uri : buddyUris) {
            if (uri.equals(imsBuddy.getUri())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Decides how much to redraw after a URI's service bits change. If the bits changed, or are
     * zero without withRefresh, the URIs are reloaded and a refresh is posted, but only when
     * withRefresh is set or the number belongs to this contact. If the bits are unchanged, a sync
     * task is posted for a matching number. Non-zero bits also post RefreshAllTask, and the info
     * panel is told, unless the early return below was taken.
     */
    @Override
    public void onBuddyStateChanged(boolean withRefresh, Uri uri, int previousCapabilities) {
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "onServiceCapsUpdated");
        // For example, serviceCaps 0 with withRefresh false makes this true, so the first branch
        // runs even when previousCapabilities was also 0.
        boolean isRefreshForInvitationRequired = (uri.serviceCaps == 0 && !withRefresh);
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onServiceCapsUpdated: capsNow:", Integer.toHexString(uri.serviceCaps),
                ", oldCaps=", Integer.toHexString(previousCapabilities),
                ", Presence Service = ", (uri.serviceCaps & Buddy.HAS_PRESENCE) != 0,
                ", isRefreshForInvitationRequired=", isRefreshForInvitationRequired);

        boolean found = false;
        if (uri.serviceCaps != previousCapabilities || isRefreshForInvitationRequired) {
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onServiceCapsUpdated: isRefreshForInvitationRequired=", isRefreshForInvitationRequired);
            // withRefresh counts as a match without comparing any numbers.
            found = withRefresh;
            if (!found) {
                if (buddyUris != null) {
                    for (Uri uri2 : buddyUris) {
                        if (Uri.isPhoneNumberEqual(uri2.getPhoneNumber(), uri.getPhoneNumber())) {
                            found = true;
                            break;
                        }
                    }
                }
                Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onServiceCapsUpdated: found=" + found + " uri.getValue()=" + uri.getValue());
            }
            // A number that is not this contact's returns here, before RefreshAllTask and the info
            // panel notification.
            if (!found) {
                return;
            }
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onServiceCapsUpdated: updated service caps : found", found);
            // New service bits can change which URIs are RCS or present, so buddyUris and
            // capabilityHelper are rebuilt before the refresh task reads them.
            loadBuddyUris();
            long deltaT = System.currentTimeMillis() - 0;
            if (deltaT < 2000L) {
                this.handler.postDelayed(new ContactCardRefreshTask(this), 2000 - deltaT);
            } else {
                this.handler.post(new ContactCardRefreshTask(this));
            }
        } else {
            // Numbers are matched with Uri.isPhoneNumberEqual on the phone-number part of each
            // URI, not on the full URI value.
            if (buddyUris != null) {
                for (Uri uri2 : buddyUris) {
                    if (Uri.isPhoneNumberEqual(uri2.getPhoneNumber(), uri.getPhoneNumber())) {
                        found = true;
                        break;
                    }
                }
            }
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onServiceCapsUpdated: found=", found);
            if (found) {
                this.handler.post(new ContactCardSyncTask(this));
            }
        }

        if (uri.serviceCaps != 0) {
            // RefreshAllTask goes through runOnUiThread rather than the handler. Zero service bits
            // skip it.
            getActivity().runOnUiThread(new RefreshAllTask(this));
        }

        // The info panel was added under this tag by showUserInfoFragment. When it is absent,
        // nothing is forwarded.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("ContactCardUserInfoFragment");
        if (fragment != null && fragment instanceof UserInfoFragment) {
            ((UserInfoFragment) fragment).onBuddyStateChanged(withRefresh, uri, previousCapabilities);
        }

        TraceLog.end(ContactCardFragment.class.getSimpleName(), "onServiceCapsUpdated");
    }

    /**
     * Reads the contact's phone URIs from the provider and drops any whose normalized number
     * equals the user's own id. The loop runs from the end so that removing index i does not shift
     * entries still to be visited. For example, [A, self, B] visits B, then self (removed), then
     * A, leaving [A, B].
     */
    private void loadBuddyUris() {
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "loadBuddyUris");
        buddyUris = ContactHelper.getPhoneUris(getActivity().getContentResolver(), contact);

        String mySelf = OblafenController.getUserId();
        String uriValue = null;
        for (int i = buddyUris.size() - 1; i >= 0; i--) {
            try {
                uriValue = ContactHelper.normalizeNumber(buddyUris.get(i).getValue());
            } catch (InvalidNumberException e) {
            }
            Log.log(ContactCardFragment.class.getSimpleName(), ": loadBuddyUris: uri = ", uriValue, " mySelf =", mySelf);
            if (uriValue != null && uriValue.equals(mySelf)) {
                buddyUris.remove(i);
            }
        }
        Log.log(ContactCardFragment.class.getSimpleName(), ": loadBuddyUris: size = ", buddyUris.size());
        // capabilityHelper is rebuilt from the list just filtered. Any change to buddyUris should
        // go through this method to keep the two in step.
        capabilityHelper = new CapabilityHelper(buddyUris);
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "loadBuddyUris");
    }

    /**
     * The video-presence line shows only for RCS contacts with video presence enabled. ONLINE
     * shows the online text and icon, DISCOVERY shows the online text with the discovery icon, and
     * any other value, including null, shows the offline text with no icon. Otherwise both views
     * are hidden.
     */
    final void updatePresenceForStatus() {
        Log.log(ContactCardFragment.class.getSimpleName(), ": updateUserPresenceBasedOnVideoCaps: onlineStatus = ", onlineStatus);
        if (hasRcsCapability() && BeamApp.getStackConfig().videoPresenceEnabled) {
            if (onlineStatus == OnlineStatus.ONLINE) {
                presenceStateText.setVisibility(View.VISIBLE);
                presenceStateImage.setVisibility(View.VISIBLE);
                presenceStateImage.setImageResource(R.drawable.pres_online);
                presenceStateText.setText(getResources().getString(R.string.online));
            } else if (onlineStatus == OnlineStatus.DISCOVERY) {
                presenceStateText.setVisibility(View.VISIBLE);
                presenceStateImage.setVisibility(View.VISIBLE);
                presenceStateImage.setImageResource(R.drawable.pres_online_discovery);
                presenceStateText.setText(getResources().getString(R.string.online));
            } else {
                presenceStateText.setVisibility(View.VISIBLE);
                presenceStateImage.setVisibility(View.GONE);
                presenceStateText.setText(getResources().getString(R.string.offline));
            }
        } else {
             presenceStateText.setVisibility(View.GONE);
             presenceStateImage.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the voice, video, chat and file entries and the invitation or warning row from
     * freshly loaded URIs. Each entry is a CapabilityHolder in state online, disabled or gone,
     * dispatched through addContactService, which skips holders already in addedOptions. The four
     * main holders then go to postCapabilityBatch together.
     */
    public void initServiceUi() {
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "initServiceUI");
        hasActiveCapability = false;

        loadBuddyUris();
        List<Uri> rcsUris = CapabilityFilter.filterUris(buddyUris, Buddy.HAS_RCSE);
        rcsCapable = rcsUris != null && rcsUris.size() > 0;

        boolean hasAnyUris = (buddyUris != null && buddyUris.size() > 0);

        // Non-SIM contacts are subscribed through ContactHelper on every call.
        if (!contact.isSimContact)
            ContactHelper.subscribeBuddy(contact);

        // voiceState is shared. A disabled CS voice capability also gives disabled to the live
        // video, chat and file entries built after it.
        CapabilityState voiceState = CapabilityState.online;

        Log.log(ContactCardFragment.class.getSimpleName(), ": initServiceUI: hasAnyUris = ", hasAnyUris);
        CapabilityAction voiceCapabilityType = CapabilityHelper.getVoiceCaps(getActivity(), buddyUris);
        CapabilityHolder voiceCaps;
        if (hasAnyUris && voiceCapabilityType != null) {
            Log.log(ContactCardFragment.class.getSimpleName(), ": initServiceUI: voiceCapType=", voiceCapabilityType);

            if (voiceCapabilityType != null && voiceCapabilityType == CapabilityAction.ACTION_CALL_CS_DISABLE) {
                voiceState = CapabilityState.disabled;
            }

            // Only voice types other than ACTION_CALL_CS and its disabled and enriched forms set
            // hasActiveCapability.
            if (voiceCapabilityType != null &&
                    voiceCapabilityType != CapabilityAction.ACTION_CALL_CS && voiceCapabilityType != CapabilityAction.ACTION_CALL_CS_DISABLE
                    && voiceCapabilityType != CapabilityAction.ACTION_CALL_CS_ENRICHED) {
                hasActiveCapability = true;
            }

            voiceCaps = new CapabilityHolder(buddyUris, voiceCapabilityType, voiceState);
            addContactService(voiceCaps, getView(), false);
        } else {
            // No URIs, or no voice capability, still dispatches an ACTION_CALL_CS holder in state
            // gone.
            Log.log(ContactCardFragment.class.getSimpleName(), ": initServiceUI: voiceCapType=", voiceCapabilityType, ", STATE.gone");
            voiceCaps = new CapabilityHolder(buddyUris, CapabilityAction.ACTION_CALL_CS, CapabilityState.gone);
            addContactService(voiceCaps, getView(), false);
        }

        CapabilityAction videoCapabilityType = CapabilityHelper.getVideoCaps(buddyUris);
        CapabilityHolder videoCaps;
        // Video counts as live only for ACTION_VIDEO_CALL with at least one URI. Any other
        // non-null type gives a disabled ACTION_VIDEO_CALL entry with no URIs, and null gives a
        // gone one.
        if (hasAnyUris && videoCapabilityType == CapabilityAction.ACTION_VIDEO_CALL) {
            hasActiveCapability = true;
            videoCaps = new CapabilityHolder(buddyUris, videoCapabilityType, voiceState);
        } else {
            if(videoCapabilityType != null) {
                videoCaps = new CapabilityHolder(null, CapabilityAction.ACTION_VIDEO_CALL, CapabilityState.disabled);
            } else {
                videoCaps = new CapabilityHolder(null, CapabilityAction.ACTION_VIDEO_CALL, CapabilityState.gone);
            }
        }
        addContactService(videoCaps, getView(), false);
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": initServiceUI: videoCapType=" + videoCapabilityType);

        CapabilityAction chatCapabilityType = CapabilityHelper.getChatCaps(buddyUris);
        CapabilityHolder chatCaps;
        if (hasAnyUris && chatCapabilityType != null) {
            // An SMS-only result is not treated as chat and gives a gone ACTION_CHAT entry, the
            // same as having no URIs.
            if (chatCapabilityType != null && chatCapabilityType != CapabilityAction.ACTION_SEND_SMS) {
                hasActiveCapability = true;
                chatCaps = new CapabilityHolder(buddyUris, chatCapabilityType, voiceState);
            } else {
                chatCaps = new CapabilityHolder(null, CapabilityAction.ACTION_CHAT, CapabilityState.gone);
            }
        } else {
            chatCaps = new CapabilityHolder(null, CapabilityAction.ACTION_CHAT, CapabilityState.gone);
        }
        addContactService(chatCaps, getView(), false);

        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": initServiceUI: chatCapType=" + chatCapabilityType);

        CapabilityAction ftCapabilityType = CapabilityHelper.getFileCaps(getActivity(), buddyUris);

        CapabilityHolder ftCaps;
        // File transfer does not check hasAnyUris. Any non-null file capability is live and sets
        // hasActiveCapability; otherwise a gone ACTION_SEND_FILE entry still carries the URIs.
        if (ftCapabilityType != null) {
            hasActiveCapability = true;
            ftCaps = new CapabilityHolder(buddyUris, ftCapabilityType, voiceState);
        } else {
            ftCaps = new CapabilityHolder(buddyUris, CapabilityAction.ACTION_SEND_FILE, CapabilityState.gone);
        }
        addContactService(ftCaps, getView(), false);
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": initServiceUI: ftCapType=" + ftCapabilityType);

        postCapabilityBatch(chatCaps, ftCaps, voiceCaps, videoCaps);
        // RCS contacts get the warning and both invitation rows removed. For other contacts, the
        // phone-number URIs are offered an invitation when getInvitationCaps returns one, and
        // otherwise the warning row is removed. When no URI is a phone number, nothing is posted
        // or removed. A contact with no URIs at all gets the warning row, which opens editing from
        // onActionSelected.
        if (rcsCapable) {
            postActionType(CapabilityAction.ACTION_WARNING);
            postActionType(CapabilityAction.ACTION_SEND_INVITATION);
            postActionType(CapabilityAction.ACTION_SENT_INVITATION);
        } else {
            if (buddyUris.size() > 0) {
                ArrayList<Uri> nonRcsUris = new ArrayList<>();
                for (Uri uri : buddyUris) {
                    if (uri.isPhoneNumber()) {
                        nonRcsUris.add(uri);
                    }
                }
                if (nonRcsUris.size() > 0) {
                    CapabilityAction invitationCapability = CapabilityHelper.getInvitationCaps(getActivity(), nonRcsUris);
                    if (invitationCapability != null) {
                        postCapabilityAction(new CapabilityHolder(nonRcsUris, invitationCapability));
                    } else {
                        postActionType(CapabilityAction.ACTION_WARNING);
                    }
                }
            } else {
                postCapabilityAction(new CapabilityHolder((List<Uri>) null, CapabilityAction.ACTION_WARNING));
            }
        }

        TraceLog.end(ContactCardFragment.class.getSimpleName(), "initServiceUI");
    }

    /**
     * Sets onlineStatus from the video capability and writes it to the online-status cache under
     * the contact id, which fillData reads the next time a card opens. An ACTION_VIDEO_CALL
     * capability with at least one URI gives ONLINE; anything else gives OFFLINE.
     */
    final void initOnlineStatusFromVideoCap() {
        if (BeamApp.getStackConfig().videoPresenceEnabled) {
            boolean hasAnyUris = (buddyUris != null && buddyUris.size() > 0);
            CapabilityAction videoCapabilityType = CapabilityHelper.getVideoCaps(buddyUris);
            if (hasAnyUris && videoCapabilityType == CapabilityAction.ACTION_VIDEO_CALL) {
                onlineStatus = OnlineStatus.ONLINE;
                BeamApp.getOnlineStatusCache().setOnline(String.valueOf(contact.contactId), true);
            } else {
                onlineStatus = OnlineStatus.OFFLINE;
                BeamApp.getOnlineStatusCache().setOnline(String.valueOf(contact.contactId), false);
            }
            Log.log(ContactCardFragment.class.getSimpleName(), ": initOnlineStatusFromVideoCap: hasAnyUris=", hasAnyUris, ", videoCapType=", videoCapabilityType, ", onlineStatus=", onlineStatus);
        }
    }

    /**
     * Returns the flag cached by the last fillData or initServiceUi, not a fresh check.
     */
    public boolean hasRcsCapability() {
        Log.log(ContactCardFragment.class.getSimpleName(), ": hasRCSCap = ", rcsCapable);
        return rcsCapable;
    }

    /**
     * Filters by HAS_PRESENCE, so never returns null. An empty list means no URI has that
     * service.
     */
    private ArrayList<Uri> getPresentUris() {
        final ArrayList<Uri> presentUris = new ArrayList<>();
        for (Uri uri : buddyUris) {
            if (uri.hasService(Buddy.HAS_PRESENCE)) {
                presentUris.add(uri);
            }
        }
        return presentUris;
    }


    /**
     * Draws the social presence header, tagline and location button from the first buddy found for
     * this contact. The header appears only when presence is enabled and either some URI has the
     * presence service or a buddy exists. For a blocked contact it is INVISIBLE rather than GONE,
     * so it keeps its space in the layout.
     */
    public void refreshPresenceCaps() {
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "refreshPresenceCaps");
        ArrayList<Uri> presentUris = getPresentUris();
        boolean hasNoPresenceCap = presentUris == null || presentUris.size() == 0;
        boolean hasPresence = hasPresence();
        boolean isPresenceEnabled = BeamApp.getStackConfig().presenceEnabled;

        Buddy presenceInfo = getBuddy();
        boolean hasPlaceType = false;
        boolean hasLocation = false;
        if (presenceInfo != null) {
            hasPlaceType = presenceInfo.placeType != null;
            // A latitude or longitude of exactly 0.0 counts as no location. For example, (48.1,
            // 0.0) gives hasLocation false.
            hasLocation = !(presenceInfo.latitude == 0.0 || presenceInfo.longitude == 0.0);
        }

        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": refreshPresenceCaps: isPresenceEnabled=", isPresenceEnabled, ", hasNoPresenceCap=", hasNoPresenceCap, ", presenceInfo =", presenceInfo, ", hasPresence=", hasPresence, ", hasPlaceType=", hasPlaceType, ", hasLocation=", hasLocation);

        if (isPresenceEnabled && (!hasNoPresenceCap || presenceInfo != null)) {
            socialPresenceHeader.setVisibility(isContactBlocked() ? View.INVISIBLE : View.VISIBLE);
            // With presence shared, a pending invitation shows the pending text and hides the
            // tagline. Otherwise the tagline shows when it is non-empty, and the header reads the
            // VIP or dial title. Without shared presence, the header reads no-sharing. If
            // hasPresence is true but no buddy was found, the texts stay as they were.
            if (hasPresence) {
                Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": refreshPresenceCaps: mode2");
                if (presenceInfo != null) {
                    if (presenceInfo.isInvitationPending()) {
                        socialPresenceStateText.setText(R.string.vip_contact_invitation_pending);
                        taglineText.setVisibility(View.GONE);
                        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": refreshPresenceCaps: mode21");
                    } else {
                        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": refreshPresenceCaps: mode2: Presence is ON");
                        if (TextUtils.isEmpty(presenceInfo.tagLine)) {
                            taglineText.setVisibility(View.GONE);
                        } else {
                            Log.log(ContactCardFragment.class.getSimpleName(), " refreshPresenceCaps: presenceInfo.tagLine=", presenceInfo.tagLine);
                            taglineText.setText(String.format(getString(R.string.contact_group_card_status), presenceInfo.tagLine));
                            taglineText.setVisibility(View.VISIBLE);
                        }

                        if (isVipContact()) {
                            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": refreshPresenceCaps: mode22");
                            socialPresenceStateText.setText(R.string.vip_contact_vip_title);
                        } else {
                            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": refreshPresenceCaps: mode23");
                            socialPresenceStateText.setText(R.string.vip_contact_dial_title);
                        }

                    }
                }
            } else {
                Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": refreshPresenceCaps: mode3: Presence is OFF");
                socialPresenceStateText.setText(R.string.vip_contact_no_sharing);
                taglineText.setVisibility(View.GONE);
            }


            // A place type wins over coordinates and is shown as disabled text with no click
            // listener. Coordinates alone show the button only for a VIP contact, as a tappable
            // view-location link handled in onClick.
            if (hasPlaceType || (hasLocation && isVipContact())) {
                locationButton.setVisibility(View.VISIBLE);
                if (hasPlaceType) {
                    locationButton.setOnClickListener(null);
                    locationButton.setText(presenceInfo.placeType);
                    locationButton.setEnabled(false);
                } else {
                    locationButton.setOnClickListener(this);
                    locationButton.setText(R.string.contact_card_view_location);
                    locationButton.setEnabled(true);
                }
            } else {
                locationButton.setVisibility(View.GONE);
            }
        } else { //no caps, presence disabled
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": refreshPresenceCaps: mode1");
            taglineText.setVisibility(View.GONE);
            socialPresenceHeader.setVisibility(View.GONE);
        }
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "refreshPresenceCaps");
    }

    /**
     * Returns true at the first URI whose buddy has permissions that Buddy.hasPresence accepts.
     * Returns false when the service is not ready or no buddy qualifies.
     */
    final boolean hasPresence() {
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "hasPresence");
        if (OblafenController.isServiceReady()) {
            BuddyListManager buddyListManager = OblafenController.getInstance().getBuddyListManager();
            Buddy imsBuddy;
            int buddyPerms;
            for (Uri uri : buddyUris) {
                imsBuddy = buddyListManager.getBuddy(uri.getValue(), false, false);
                if (imsBuddy != null) {
                    buddyPerms = buddyListManager.getBuddyPermissions(imsBuddy.getUri());
                    Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": hasPresence: uri=", imsBuddy.getUri(), ", perm=", buddyPerms);

                    if (Buddy.hasPresence(buddyPerms))
                        return true;
                }
            }
        }
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "hasPresence");
        return false;
    }

    /**
     * Chooses the avatar source in order: the presence buddy's image, then the contact's own
     * picture, then coloured initials. The cached avatar for this uid is removed first, so the
     * cache does not keep the previous image.
     */
    public void refreshAvatar(Buddy imsBuddy) {
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "refreshAvatar");
        ImageView avatarView = (ImageView) getView().findViewById(R.id.contact_avatar);

        BeamApp.getAvatarCache().removeAvatar(contact.uid);

        Bitmap avatar = null;
        boolean scaleToFill = true;
        try {
            //get presence avatar
            if (imsBuddy != null) {
                avatar = ActivityTracker.getBuddyAvatar(imsBuddy, 2);
            }
            if (avatar == null) {
                avatar = ActivityTracker.getContactAvatar(contact, 4, getActivity());
            }
            Log.log(ContactCardFragment.class.getSimpleName(), ": refreshAvatar: width=", (avatar != null) ? avatar.getWidth() : null, " height =", (avatar != null) ? avatar.getHeight() : null);

            // Images at most 200 px in both dimensions are scaled to 180 dp, given 18 dp rounded
            // corners and shown centred. Larger images are center-cropped. For example, a 96 × 96
            // avatar is scaled and rounded, while a 640 × 480 photo is cropped.
            int avatarSize = 200;
            // small avatars are scaled up and masked
            if (avatar != null && avatar.getWidth() <= avatarSize && avatar.getHeight() <= avatarSize) {
                //scale of the avatar
                int avatarScaleSize = UiCommons.dpToPx(getActivity(), 180.0F);
                //mask params
                int maskRadius = UiCommons.dpToPx(getActivity(), 18.0F);
                float maskPadding = 0.0F;
                avatar = ActivityTracker.scaleAndRound(avatar, avatarScaleSize, avatarScaleSize, maskRadius, maskPadding);
                scaleToFill = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no image, a circle tinted from the display name sits behind the initials. If there
        // are no initials, the default avatar picture is shown instead.
        if (avatar == null) { //use the initial
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String initials = contact.getInitials();
            Drawable backgroundDrawable = getResources().getDrawable(R.drawable.avatar_circle);
            backgroundDrawable.setColorFilter(UiCommons.getContactCircleColor(contact.displayName, getActivity()), PorterDuff.Mode.SRC_ATOP);
            avatarView.setBackground(backgroundDrawable);

            if (TextUtils.isEmpty(initials)) {
                this.initialsText.setText("");
                avatarView.setImageResource(R.drawable.avatar_b_default);
            } else {
                // Only the first space becomes a line break, so initials containing a space stack
                // on two lines.
                initials = initials.replaceFirst(" ", "\n");
                this.initialsText.setText(initials);
            }

            initialsText.setTextColor(UiCommons.getAvatarTextColor(getActivity()));
        } else {
            this.initialsText.setText("");
            if (scaleToFill) {
                avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                avatarView.setImageBitmap(avatar);
            } else {
                avatarView.setScaleType(ImageView.ScaleType.CENTER);
                avatarView.setImageBitmap(avatar);
            }
        }

        TraceLog.end(ContactCardFragment.class.getSimpleName(), "refreshAvatar");
    }

    /**
     * The badge shows only for an unblocked RCS contact whose presence icon is not visible, and
     * only when contact_card_display_rcs_icon is true. When that resource is false, the badge
     * keeps its previous visibility. RCS contacts are also passed to registerUid on every call.
     */
    public void refreshRcsBadge() {
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "refreshRCSBadge");

        boolean hasRCSCap = hasRcsCapability();
        boolean isContactBlocked = isContactBlocked();
        Log.log(ContactCardFragment.class.getSimpleName(), " : refreshRCSBadge: hasRCSCap=", hasRCSCap, " , isContactBlocked=", isContactBlocked);
        ImageView badgeIcon = (ImageView) getView().findViewById(R.id.contact_row_badge_icon);

        if (isContactBlocked) {
            badgeIcon.setVisibility(View.INVISIBLE);
        } else {
            // Hide RCS icon while the presence state icon is showing
            if (hasRCSCap) {
                if (presenceStateView.getVisibility() == View.VISIBLE) {
                    badgeIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (getActivity().getResources().getBoolean(R.bool.contact_card_display_rcs_icon)) {
                        badgeIcon.setVisibility(View.VISIBLE);
                    }
                }
                BeamApp.getBeamSettings().registerUid(contact.uid, contact.uid);
            } else {
                badgeIcon.setVisibility(View.INVISIBLE);
            }
        }
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "refreshRCSBadge");

    }

    /**
     * Returns the first buddy-list entry found while walking the URIs in list order. Returns null
     * when disconnected or when no URI matches.
     */
    private Buddy getBuddy() {
        if (OblafenController.isConnected()) {
            BuddyList buddyList = OblafenController.getInstance().getBuddyListManager().getBuddyList();
            Buddy presence = null;
            for (Uri uri : buddyUris) {
                presence = buddyList.getBuddy(uri.getValue());
                Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": getPresenceInfo: uri=", uri.getValue(), ", buddy=", presence);
                if (presence != null) {
                    break;
                }
            }
            return presence;
        }
        return null;
    }

    /**
     * Redraws the avatar, presence row, badge, last-update line, local time, blocked state and
     * favourite star from the current buddy. When none is found, a buddy from
     * ContactHelper.createBuddyForContact with the unknown-contact label is used for the steps
     * below.
     */
    final void refreshBuddyInfo() {
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "refreshBuddyInfo");
        Buddy buddy = getBuddy();
        if (buddy == null) {
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": refreshBuddyInfo: no presence info found, unknown contact string in refreshBuddyInfo");
            buddy = ContactHelper.createBuddyForContact(contact, getString(R.string.contact_unknown));
        }

        logBuddyDetails(buddy);

        refreshAvatar(buddy);

        // toggle presence row according to block status
        if (!isContactBlocked()) {
            UiCommons.refreshPresenceStateForRow(headerView, buddy);
            refreshRcsBadge();
        }

        if (BeamApp.getStackConfig().presenceEnabled) {
            // The last-update line needs presence enabled and a timestamp above zero. Zero or a
            // negative timestamp hides it.
            if (buddy.timestamp > 0) {
                lastUpdateText.setVisibility(View.VISIBLE);
                lastUpdateText.setText(getString(R.string.contact_card_update) + " " + UiCommons.formatTimeOrDate(getActivity(), buddy.timestamp));
            } else {
                lastUpdateText.setVisibility(View.GONE);
            }
        } else {
            lastUpdateText.setVisibility(View.GONE);
        }
        updateLocalTime();
        changeBlockedContactVisibility();

        Log.log(ContactCardFragment.class.getSimpleName(), " refreshBuddyInfo: isStarred=", contact.isStarred);
        favoriteButton.setSelected(contact.isStarred);
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "refreshBuddyInfo");
    }

    /**
     * Shows the contact's local time by shifting now by the difference between their offset and
     * this device's raw offset. Both are treated as milliseconds and divided by 60000. For
     * example, a contact offset of 3600000 with a local offset of 0 adds 60 minutes. A null
     * contact or buddy, or a tzOffset of 999, hides the line.
     */
    private void updateLocalTime() {
        if (contact == null || contact.buddy == null || contact.buddy.tzOffset == 999) {
            localTimeText.setText("");
            localTimeText.setVisibility(View.GONE);
        } else {
            GregorianCalendar calendar = new GregorianCalendar();
            TimeZone localTimeZone = TimeZone.getDefault();
            int contactUserTimeMinutes = contact.buddy.tzOffset;
            int mobileTimeMinutes = localTimeZone.getRawOffset();
            int deltaMinutes = (contactUserTimeMinutes - mobileTimeMinutes)/60000;
            calendar.add(Calendar.MINUTE, deltaMinutes);

            String timeString = UiCommons.formatTime(getActivity(), calendar.getTimeInMillis());
            timeString = String.format(getString(R.string.contact_card_localtime), timeString);
            localTimeText.setText(timeString);
            localTimeText.setVisibility(View.VISIBLE);
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": Time current zone: GMT" + localTimeZone.getRawOffset()/60000);
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": Time contact zone: GMT" + contactUserTimeMinutes/60000);

        }
    }

    /**
     * Logging only: writes every presence field of the buddy, including each social network entry,
     * as one block to the log sinks. A null buddy writes nothing.
     */
    private void logBuddyDetails(Buddy buddy) {
        if (buddy != null) {
            StringBuilder buddyInfo = new StringBuilder(300);
            buddyInfo.append("contactcard_pres_update------------------");
            buddyInfo.append("\n-contactcard_pres_update: uri=" + buddy.getUri());
            buddyInfo.append("\n-contactcard_pres_update: status=" + buddy.presenceStatus);
            buddyInfo.append("\n-contactcard_pres_update: tagline=" + buddy.tagLine);
            buddyInfo.append("\n-contactcard_pres_update: avatar url=" + buddy.avatarURL);
            buddyInfo.append("\n-contactcard_pres_update: avatar etag=" + buddy.avatarETag);
            buddyInfo.append("\n-contactcard_pres_update: homepage url=" + buddy.homepageURL);
            buddyInfo.append("\n-contactcard_pres_update: longitude=" + buddy.longitude);
            buddyInfo.append("\n-contactcard_pres_update: latitude=" + buddy.latitude);
            buddyInfo.append("\n-contactcard_pres_update: placeType=" + buddy.placeType);
            buddyInfo.append("\n-contactcard_pres_update: geoValid=" + buddy.geoValid);
            buddyInfo.append("\n-contactcard_pres_update: rlmiState=" + buddy.rlmiState);
            HashMap<String, String> socials = buddy.socialNetworks;
            if (socials == null) {
                buddyInfo.append("\n-contactcard_pres_update: socialNetworks=null");
            } else {
                for (String s : socials.keySet()) {
                    buddyInfo.append("\n-contactcard_pres_update: socialNetworks: " + s + "=" + socials.get(s));
                }
            }
            buddyInfo.append("\n" + "contactcard_pres_update------------------");
            Log.logToSinks(buddyInfo.toString());
        }
    }

    /**
     * Handles results by request code. Most codes carry a picked URI in EXTRA_SELECT_URI and act
     * only on RESULT_OK with a non-null URI. ServiceOfflineException shows the offline dialog; any
     * other Throwable is printed and swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);
        try {
            // On success, a non-SIM contact is subscribed again and its buddy details are redrawn.
            if (requestCode == 1099) {
                if (resultCode == Activity.RESULT_OK) {
                    if (!contact.isSimContact) {
                        ContactHelper.subscribeBuddy(contact);
                        Log.logToSinks(ContactCardFragment.class.getSimpleName(), "calling refreshBuddyInfo in OnActivityResult");
                        refreshBuddyInfo();
                    }
                }
            } else if ((requestCode == 43 && resultCode == Activity.RESULT_OK)) {
                // Code 43 uses the same split as onActionSelected: Wi-Fi-or-CS for RCS contacts,
                // plain CS otherwise.
                Uri uri = resultIntent.getParcelableExtra("EXTRA_SELECT_URI");
                if (uri != null) {
                    if (hasRcsCapability()) {
                        placeWiFiOrCsCall(uri);
                    } else {
                        placeCsCall(uri);
                    }
                }
            } else if ((requestCode == 44 && resultCode == Activity.RESULT_OK)) {
                Uri uri = resultIntent.getParcelableExtra("EXTRA_SELECT_URI");
                if (uri != null) {
                    placeHDCall(uri);
                }
            } else if ((requestCode == 47 && resultCode == Activity.RESULT_OK)) {
                Uri uri = resultIntent.getParcelableExtra("EXTRA_SELECT_URI");
                if (uri != null) {
                    placeVideoCall(uri);
                }
            } else if ((requestCode == 57 && resultCode == Activity.RESULT_OK)) {
                Uri uri = resultIntent.getParcelableExtra("EXTRA_SELECT_URI");
                if (uri != null) {
                    openVideoShare(uri);
                }
            } else if ((requestCode == 45 && resultCode == Activity.RESULT_OK)) {
                Uri uri = resultIntent.getParcelableExtra("EXTRA_SELECT_URI");
                if (uri != null) {
                    startChat(uri);
                }
            } else if ((requestCode == 48 && resultCode == Activity.RESULT_OK)) {
                // Code 48 comes from the multi-number file transfer picker in onActionSelected.
                // The picked URI opens the options fragment over the activity content. Offline
                // location push and pull are allowed only when the client config values
                // RCS.FT.GeoPushOffline and RCS.FT.GeoPullOffline equal "1". With no client, both
                // stay false.
                Uri uri = resultIntent.getParcelableExtra("EXTRA_SELECT_URI");
                if (uri != null) {
                    ArrayList<Uri> filteredUris = new ArrayList<>();
                    filteredUris.add(uri);
                    FileTransferOptionsFragment fragment;
                    Uri mobileNumberUri = filteredUris.get(0);
                    if (OblafenController.getInstance().isMobileNumber(mobileNumberUri.toString())) {
                        fragment = FileTransferOptionsFragment.newInstance(filteredUris, false, true);
                    } else {
                        fragment = FileTransferOptionsFragment.newInstance(filteredUris, 0.0F, true, false);
                    }
                    boolean pushAllowed = false;
                    boolean pullAllowed = false;
                    OblafenClient client = OblafenController.getClient();
                    if (client != null) {
                        pushAllowed = "1".equals(client.getConfig("RCS.FT.GeoPushOffline"));
                        pullAllowed = "1".equals(client.getConfig("RCS.FT.GeoPullOffline"));
                    }
                    Log.log(ContactCardFragment.class.getSimpleName(), " onActivityResult: allowLocationPushToOffline=", pushAllowed, " allowLocationPullToOffline=", pullAllowed);
                    fragment.setAllowPushToOffline(pushAllowed);
                    fragment.setShowLocationPullForOffline(pullAllowed);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft2 = fragmentManager.beginTransaction();
                    ft2.add(getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getId(), fragment);
                    ft2.commit();
                }
            } else if (requestCode == 10 &&
                    (resultCode == Activity.RESULT_OK || resultCode == 3)) {

                if (resultIntent == null) {
                    listener.onFinishRequested();
                    HomeActivityPager.launch(getActivity());

                } else {
                    contact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), resultIntent.getData());
                    ContactHelper.updateContact(getActivity().getContentResolver(), contact);
                }

                BeamApp.getContactCache().clearAll();
                BeamApp.getAvatarCache().removeAvatar(contact.uid);

                initServiceUi();
                refreshBuddyInfo();
                refreshPresenceCaps();

            } else if ((requestCode == 49 && resultCode == Activity.RESULT_OK)) {
                Uri uri = resultIntent.getParcelableExtra("EXTRA_SELECT_URI");
                if (uri != null) {
                    sendEmail(uri);
                }
            } else if ((50 == requestCode && resultCode == Activity.RESULT_OK)) {
                Uri uri = resultIntent.getParcelableExtra("EXTRA_SELECT_URI");
                if (uri != null) {
                    // Code 50 passes mccPrefix to dialog type 4. Code 56 passes the contact id to
                    // dialog type 5, the same call onActionLongPressed makes for a single number.
                    BeamDialogActivity.startDialog(getActivity(), 4, uri.getValue(), mccPrefix);
                }
            } else if ((56 == requestCode && resultCode == Activity.RESULT_OK)) {
                Uri uri = resultIntent.getParcelableExtra("EXTRA_SELECT_URI");
                if (uri != null) {
                    BeamDialogActivity.startDialog(getActivity(), 5, uri.getValue(), String.valueOf(contact.contactId));
                }
            } else if ((59 == requestCode && resultCode == Activity.RESULT_OK)) {
                Uri uri = resultIntent.getParcelableExtra("EXTRA_SELECT_URI");
                if (uri != null) {
                    placeWiFiOrCsCall(uri);
                }
            } else if (requestCode == 91)
                checkIfPermissionChanged();

        } catch (ServiceOfflineException e1) {
            BeamDialog.showServiceOfflineDialog(getActivity());
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for every view this fragment registered, matched by view id.
        int id = v.getId();
        if (id == R.id.bottom_bar_close_button || id == R.id.back_btn) {
            listener.onFinishRequested();
        } else if (id == R.id.contact_card_3_avatar_container) {
            editContact();
        } else if (id == R.id.contact_card_favorite_button) {
            toggleFavorite();
        } else if (id == R.id.contact_card_social_presence_header) {
        } else if (id == R.id.location_btn) {
            // Place type and coordinates are read from the live buddy at tap time. A place type
            // shows an address dialog. Otherwise, coordinates build a HistoryEntry whose content
            // is the LocationShareInfo string, opened in MyLocationActivity.
            Buddy buddy = getBuddy();
            boolean hasPlaceType = buddy != null && buddy.placeType != null;
            boolean hasLocation = buddy != null && !(buddy.latitude == 0.0 || buddy.longitude == 0.0);
            if (hasPlaceType) {
                AlertDialog.Builder locationDialog = new AlertDialog.Builder(getActivity());
                locationDialog.setMessage(getResources().getString(R.string.contact_card_address, buddy.placeType));
                locationDialog.setPositiveButton(R.string.dialog_ok, null);
                locationDialog.create().show();
            } else if (hasLocation) {
                HistoryEntry historyEntry = new HistoryEntry();
                historyEntry.remoteDisplayName = contact.displayName;
                historyEntry.remoteUri = buddy.getUri();
                historyEntry.content = "";
                LocationShareInfo locationInfo = new LocationShareInfo();
                locationInfo.lat = buddy.latitude;
                locationInfo.lng = buddy.longitude;
                historyEntry.content = locationInfo.toString();
                MyLocationActivity.showViewLocation(getActivity(), historyEntry);
            }
        } else if (id == R.id.contact_card_more_btn) {
            showMenu();
        } else if (id == R.id.contact_card_sim_contact) {
            BeamDialog.showMessageDialog(getActivity(), null, R.string.dialog_info, R.string.import_sim_contact, false);
        }
        else if (id == R.id.contact_card_background_layout) {
            closePanel();
        } else if (id == R.id.contact_card_overlay) {
            hideOverlay(true);
        }
    }

    public void showMenu() {
        showPopupMenu(moreButton);
    }

    /**
     * Fills a CustomContextMenu through onPrepareOptionsMenu, so the popup lists the same entries
     * as the options menu. Each item title becomes one row for the SimpleAdapter.
     * MenuActionClickListener receives both this fragment and that menu.
     */
    private void showPopupMenu(View anchor) {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": showMenu");
        menuPopup = UiCommons.createPopupWindow(getActivity());
        CustomContextMenu contextMenu = new CustomContextMenu();
        onPrepareOptionsMenu(contextMenu);
        List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
        for (CustomContextMenu.CustomMenuItem item : contextMenu.items) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", item.title);
            fillMaps.add(map);
        }
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": showMenu: data=" + fillMaps.toString());
        SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), fillMaps, R.layout.context_popup_menu_item, new String[]{"title"}, new int[]{android.R.id.text1});
        menuPopup.setAnchorView(anchor);
        menuPopup.setAdapter(listAdapter);
        menuPopup.setModal(true);
        menuPopup.setOnItemClickListener(new MenuActionClickListener(this,contextMenu));
        menuPopup.show();
    }

    /**
     * Action ids match those added in onPrepareOptionsMenu: 1 edit, 3 block or unblock, 4
     * shortcut, 5 contact actions. Id 2 sends an invitation.
     */
    void handleMenuAction(int action) {
        if (action == 1) {
            hideOverlay(true);
            editContact();
        } else if (action == 2) {
            ArrayList<Uri> inviteUris = new ArrayList<>();
            for (Uri uri : buddyUris) {
                if (uri.isPhoneNumber()) {
                    inviteUris.add(buddyUris.get(0));
                }
            }
            onActionSelected(new CapabilityHolder(inviteUris, CapabilityAction.ACTION_SENT_INVITATION), false);

        } else if (action == 3) {
            // Block toggling re-checks the three menu conditions and does nothing if any of them
            // fails. After the toggle, optionsMenu is rebuilt so its entry switches between block
            // and unblock.
            if (!UiCommons.isBlockingSupported() || !BeamApp.getBeamSettings().blockingEnabled || !rcsCapable) {
                return;
            }

            if (isContactBlocked()) {
                unblockContact();
                onPrepareOptionsMenu(optionsMenu);
            } else {
                blockContact();
                onPrepareOptionsMenu(optionsMenu);
            }
        } else if (action == 4) {
            addShortcut();
        } else if (action == 5) {
            showContactActions(null);
        }
    }

    /**
     * Returns false only when editing, blocking and the pull menu are all unavailable. Unlike
     * onPrepareOptionsMenu, it does not check isBlockingSupported.
     */
    private boolean isOptionMenuVisible() {
        boolean editContactVisible = !contact.isSimContact;
        boolean blockContactVisible = BeamApp.getBeamSettings().blockingEnabled && rcsCapable;
        boolean addShortcutVisible = BeamApp.getStackConfig() != null && BeamApp.getStackConfig().showPullMenu;

        if (!editContactVisible && !blockContactVisible && !addShortcutVisible) {
            Log.log(ContactCardFragment.class.getSimpleName(), " isOptionMenuVisible: result=false");
            return false;
        } else {
            Log.log(ContactCardFragment.class.getSimpleName(), " isOptionMenuVisible: result=true");
            return true;
        }

    }

    /**
     * Clears and rebuilds the menu on every call: edit (1) for non-SIM contacts, block or unblock
     * (3) when blocking is supported, enabled and the contact is RCS, contact actions (5) always,
     * and add shortcut (4) when the stack config shows the pull menu. Titles come from the
     * application context.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        menu.clear();
        boolean editContactVisible = !contact.isSimContact;
        boolean blockContactVisible = UiCommons.isBlockingSupported() && BeamApp.getBeamSettings().blockingEnabled && rcsCapable;
        if (editContactVisible) {
            menu.add(Menu.NONE, 1, Menu.NONE, ActivityTracker.getAppContext().getString(R.string.contacts_menu_item2));
        }
        if (blockContactVisible) {
            if (this.isContactBlocked()) {
                menu.add(Menu.NONE, 3, Menu.NONE, ActivityTracker.getAppContext().getString(R.string.contacts_menu_item_unblock));
            } else {
                menu.add(Menu.NONE, 3, Menu.NONE, ActivityTracker.getAppContext().getString(R.string.contacts_menu_item_block));
            }
        }
        menu.add(Menu.NONE, 5, Menu.NONE, ActivityTracker.getAppContext().getString(R.string.contacts_menu_item3));
        if (BeamApp.getStackConfig() != null && BeamApp.getStackConfig().showPullMenu) {
            menu.add(Menu.NONE, 4, Menu.NONE, ActivityTracker.getAppContext().getString(R.string.contacts_menu_item6));
        }
    }

    /**
     * Maps a file transfer item to its screen; the integer passed to FileTransferActivity.show
     * selects the mode. A blocked target stops here after the unblock dialog is shown with a
     * listener that holds the item and URI. Missing storage and unavailable recording get their
     * own dialogs; other exceptions are printed.
     */
    void onFileTransferSelected(FileTransferPopupItemsAdapter.FileTransferItem triggeredFileTransfer, Uri uri) {
        try {
            if (isBlockedForFileTransfer(triggeredFileTransfer, uri)) {
                return;
            }

            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(uri);
            if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.photo) {
                FileTransferActivity.show(getActivity(), uris, 1, false, null);
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.video) {
                FileTransferActivity.show(getActivity(), uris, 3, false, null);
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.vcard) {
                FileTransferActivity.show(getActivity(), uris, 6, false, null);
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.location_push) {
                MyLocationActivity.showMyselfLocation(getActivity(), uris, null, false, true, false);
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.location_pull) {
                FileTransferService ft = OblafenController.getInstance().getFileTransferService();
                // Location pull targets the first location-pull-capable URI of the contact, not
                // the URI passed in, and then opens the chat with that URI.
                Uri capabilityUri = capabilityHelper.getLocationPullCapableUris().get(0);
                if (capabilityUri != null) {
                    ft.sendLocationPull(capabilityUri.getValue());
                    ChatActivity.showChat(getActivity(), capabilityUri);
                }
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.other) {

                FileTransferActivity.show(getActivity(), uris, 5, false, null);
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.audio) {
                ActivityTracker.prepareAudioCapture();
                ChatActivity.showChatWithVoiceScreen(getActivity(), uris.get(0), -1);
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.music) {
                FileTransferActivity.show(getActivity(), uris, 2, false, null);
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.video_share) {
                // Video share needs the service online and video sharing enabled in the stack
                // config. An offline service is only printed at this point.
                try {
                    OblafenController.checkServiceOnline();
                    Log.log("FileTransferNewLift onActionSelected ACTION_VIDEO_SHARE");
                    if (BeamApp.getStackConfig().videoShareEnabled) {
                        openVideoShare(uris.get(0));
                    } else {
                        BeamDialog.showFeatureNotAvailableDialog(getActivity());
                    }
                } catch (ServiceOfflineException e) {
                    e.printStackTrace();
                }
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.take_photo) {
                FileTransferActivity.show(getActivity(), uris, 4, false, null);
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.take_video) {
                FileTransferActivity.show(getActivity(), uris, 8, false, null);
            } else if (triggeredFileTransfer == FileTransferPopupItemsAdapter.FileTransferItem.draw) {
                FileTransferActivity.show(getActivity(), uris, 11, false, null);
            } else {
                Log.logToSinks("FileTransferNewLift: unknown file transfer type");
            }
        } catch (SDCardMissingException e1) {
            BeamDialog.showSdcardMissingDialog(getActivity());
        } catch (RecordingUnavailableException e) {
            e.printStackTrace();
            BeamDialog.showRecordingUnavailable(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored favourite flag from the provider rather than from the button, inverts it,
     * updates the star, writes the new value and shows a toast for the new state.
     */
    private void toggleFavorite() {
        // invert state
        boolean isFavorite = !ContactHelper.isFavorite(getActivity().getContentResolver(), contact);
        favoriteButton.setSelected(isFavorite);
        ContactHelper.setFavorite(getActivity().getContentResolver(), contact, isFavorite);
        String msg;
        if (isFavorite) {
            msg = getString(R.string.contact_card_favorite_added);
        } else {
            msg = getString(R.string.contact_card_favorite_removed);
        }
        ActivityTracker.showToast(getActivity(), msg, false, true);
    }

    /**
     * Blocking hides the presence icon and shows the blocked avatar. Unblocking redraws buddy
     * details only for contacts sharing presence. Both paths store the current time in
     * milliseconds under the TIMESTAMP_CONTACTS preference.
     */
    private void refreshBlockState(boolean isBlocked) {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": RefreshBlockState isBlocked=" + isBlocked);
        if (isBlocked) {
            this.presenceStateView.setVisibility(View.INVISIBLE);
            blockedAvatarView.setVisibility(View.VISIBLE);
        } else {
            if (hasPresence()) {
                refreshBuddyInfo();
            }
            blockedAvatarView.setVisibility(View.GONE);
        }

        long timeStamp = Calendar.getInstance().getTimeInMillis();
        PreferencesController.setPreference(getActivity().getApplicationContext(), "TIMESTAMP_CONTACTS", timeStamp);
    }

    /**
     * Sets buddyUID on the value returned by uri.copy() and passes it as EXTRA_URI to the VIP
     * dialog, shown under the tag VIP_DIALOG.
     */
    private void openVipDialog(Uri uri) {
        Log.log(ContactCardFragment.class.getSimpleName(), ": openVIPDialog with URI=" + uri);
        final Uri vipUri = uri.copy();
        vipUri.buddyUID = contact.uid;
        final Bundle args = new Bundle();
        args.putSerializable("EXTRA_URI", vipUri);
        VipDialogFragment
                .newInstance(args)
                .show(getFragmentManager(), "VIP_DIALOG");

    }

    /**
     * Editing starts only after the slide-out, through EditContactTask scheduled by
     * animateClosureForAction.
     */
    void editContact() {
        final Runnable editRunnable = new EditContactTask(this);

        animateClosureForAction(editRunnable);
    }

    /**
     * Completion callback: posts OpenChatTask on the handler.
     */
    @Override
    public void onComplete() {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onCallRefreshEvent");
        if (handler != null) {
            this.handler.post(new OpenChatTask(this));
        }
    }

    /**
     * First half of the permission flow shared by the call and video actions: remember the URI and
     * action name, then request the phone-state permissions. setGrantedPermission calls
     * placeWiFiOrCsCallGranted once they are held. Below Android M, checkPermissions grants at
     * once, so the call is placed before this method returns.
     */
    private void placeWiFiOrCsCall(Uri uri) {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), "method placeWiFiOrCsCall ");
        pendingActionName = "placeWiFiOrCsCall";
        callUri = uri;
        pendingPermissions = new HashMap<PermissionType, String[]>();
        pendingPermissions.put(PermissionType.Calls, PermissionsFragment.PHONE_STATE_PERMISSIONS);
        checkPermissions(pendingPermissions);
    }

    /**
     * Uses callUri set by the request half. Already-on-call and service-offline errors show their
     * own messages.
     */
    private void placeWiFiOrCsCallGranted() {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), "method placeWiFiOrCsCallGranted ");
        if (callUri != null) {
            try {
                UiCommons.placeWiFiOrCsCall(getActivity(), callUri);
            } catch (AlreadyOnCallException e) {
                e.printStackTrace();
                ActivityTracker.showAlreadyOnCall();
            } catch (ServiceOfflineException e) {
                BeamDialog.showServiceOfflineDialog(getActivity());
            }
        }
    }

    /**
     * Same flow as placeWiFiOrCsCall, but it completes in placeCsCallGranted.
     */
    private void placeCsCall(Uri uri) {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), "method placeCsCall ");
        pendingActionName = "placeCsCall";
        callUri = uri;
        pendingPermissions = new HashMap<PermissionType, String[]>();
        pendingPermissions.put(PermissionType.Calls, PermissionsFragment.PHONE_STATE_PERMISSIONS);
        checkPermissions(pendingPermissions);
    }

    private void placeCsCallGranted() {
        String phoneNumberToUse;
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), "method placeCsCallGranted ");
        if (callUri != null) {
            try {
                Log.logToSinks(ContactCardFragment.class.getSimpleName(), " placeCsCallGranted: uri=", callUri.getValue());
                String phoneNumber = callUri.displayName;
                if (phoneNumber == null) {
                    phoneNumber = callUri.getPhoneNumber();
                }
                boolean isDialable = true;
                if (phoneNumber == null || phoneNumber.length() == 0) {
                    isDialable = false;
                    phoneNumber = callUri.getPhoneNumber();
                }

                String localFormattedNumber = UiCommons.formatToLocalPhoneNumber(phoneNumber);
                String mcc = ActivityTracker.getSimMcc(getActivity());
                if ("716".equals(mcc) || "730".equals(mcc)) {
                    if (isDialable) {
                        phoneNumberToUse = phoneNumber;
                    } else {
                        phoneNumberToUse = localFormattedNumber;
                    }
                } else {
                    phoneNumberToUse = localFormattedNumber;
                }
                Log.logToSinks(ContactCardFragment.class.getSimpleName(), " placeCsCallGranted : uri=", callUri.getValue(), ", uri.displayName=", callUri.displayName, ", phoneNumber=", phoneNumber, ", phoneNumberToUse=", phoneNumberToUse, ", localFormattedNumber=", localFormattedNumber, ", mcc=", mcc);
                // The call is placed from callUri. Any exception on the way shows the
                // failed-CS-call message.
                UiCommons.placeCsCall(getContext(), callUri);
            } catch (Exception e) {
                e.printStackTrace();
                ActivityTracker.showMessage(getString(R.string.dialog_error), getString(R.string.contact_card_failed_cs_call));
            }
        }
    }

    /**
     * Routes a capability tap. Blocked URIs stop every action except SMS and CS calls, after the
     * unblock dialog is shown. showPopup chooses the holder's URIs; otherwise all buddy URIs are
     * used. For calls, chat and video, several numbers open a chooser, unless
     * contact_card_auto_select_rcs_number is set and exactly one URI is RCS, in which case that
     * URI is used.
     */
    public void onActionSelected(final CapabilityHolder capHolder, final boolean showPopup) {
        Log.log(ContactCardFragment.class.getSimpleName(), ": onActionSelected capabilityHolder.action=", capHolder.action);
        if (capHolder.action != CapabilityAction.ACTION_SEND_SMS &&
                capHolder.action != CapabilityAction.ACTION_CALL_CS &&
                capHolder.action != CapabilityAction.ACTION_CALL_CS_ENRICHED && checkIfContactBlocked(capHolder)) {
            return;
        }

        // Example for a CS call without popup: buddyUris [A (RCS), B] has two entries and rcsUris
        // is [A]. With auto-select on, the call goes to A through placeWiFiOrCsCall, because the
        // contact is RCS, and no chooser appears.
        List<Uri> actionSelectedUris = showPopup ? capHolder.uris : buddyUris;
        List<Uri> rcsUris = CapabilityFilter.filterUris(actionSelectedUris, Buddy.HAS_RCSE);

        StackConfig config = BeamApp.getStackConfig();

        try {
            if ((capHolder.action == CapabilityAction.ACTION_CALL_IMS) ||
                    (capHolder.action == CapabilityAction.ACTION_CALL_IMS_ENRICHED)) {
                OblafenController.checkServiceOnline();
                Log.log(ContactCardFragment.class.getSimpleName(), ": onActionSelected ACTION_CALL_IMS");
                if (UiCommons.isHdVoiceCallEnabled()) {
                    // An HD voice call goes straight out only when the holder carries exactly one
                    // URI. Otherwise the auto-select rule applies, or the chooser opens over
                    // actionSelectedUris.
                    if (capHolder.uris == null || capHolder.uris.size() != 1) {
                        if (getActivity().getResources().getBoolean(R.bool.contact_card_auto_select_rcs_number) &&
                                rcsUris != null && rcsUris.size() == 1) {
                            if (hasRcsCapability()) {
                                placeWiFiOrCsCall(rcsUris.get(0));
                            } else {
                                placeCsCall(rcsUris.get(0));
                            }
                        } else {
                            UiCommons.showContactServiceDialog(getActivity(), capHolder.action, null,  this, new ArrayList<Uri>(actionSelectedUris));
                        }
                    } else {
                        if (hasRcsCapability()) {
                            placeWiFiOrCsCall(capHolder.uris.get(0));
                        } else {
                            placeCsCall(capHolder.uris.get(0));
                        }
                    }
                } else {
                    BeamDialog.showFeatureNotAvailableDialog(getActivity());
                }
            } else if (capHolder.action == CapabilityAction.ACTION_CHAT) {
                // Chat is allowed when either full chat or fallback chat is enabled in the stack
                // config.
                if (config.chatEnabled || config.fallbackChatEnabled) {
                    Log.log(ContactCardFragment.class.getSimpleName(), ": onActionSelected ACTION_CHAT");
                    if (capHolder.uris == null || capHolder.uris.size() != 1) {
                        if (getActivity().getResources().getBoolean(R.bool.contact_card_auto_select_rcs_number) &&
                                rcsUris != null && rcsUris.size() == 1) {
                            startChat(rcsUris.get(0));
                        } else {
                            UiCommons.showContactServiceDialog(getActivity(), capHolder.action, null, this, new ArrayList<Uri>(actionSelectedUris));
                        }
                    } else {
                        startChat(capHolder.uris.get(0));
                    }
                    } else {
                    BeamDialog.showFeatureNotAvailableDialog(getActivity());
                    }
            } else if (capHolder.action == CapabilityAction.ACTION_VIDEO_CALL) {
                OblafenController.checkServiceOnline();
                Log.log(ContactCardFragment.class.getSimpleName(), ": onActionSelected ACTION_VIDEO_CALL: UICommons.isVideoCallEnabled()=" + UiCommons.isVideoCallEnabled());
                if (UiCommons.isVideoCallEnabled()) {
                    Log.log(ContactCardFragment.class.getSimpleName(), ": onActionSelected ACTION_VIDEO_CALL");
                    // An empty URI list does nothing. With several URIs and no auto-select, the
                    // chooser lists only the RCS URIs.
                    if (!actionSelectedUris.isEmpty()) {
                        if (actionSelectedUris.size() != 1) {
                            if (getActivity().getResources().getBoolean(R.bool.contact_card_auto_select_rcs_number) &&
                                    rcsUris != null && rcsUris.size() == 1) {
                                placeVideoCall(rcsUris.get(0));
                            } else {
                            UiCommons.showContactServiceDialog(getActivity(), capHolder.action, null, this, new ArrayList<Uri>(rcsUris));
                            }
                        } else {
                            placeVideoCall(actionSelectedUris.get(0));
                        }
                    }
                } else {
                    BeamDialog.showFeatureNotAvailableDialog(getActivity());
                }
            } else if (capHolder.action == CapabilityAction.ACTION_SEND_FILE) {
                if (config.fileTransferEnabled) {
                    Log.log(ContactCardFragment.class.getSimpleName(), ": onActionSelected ACTION_SEND_FILE");
                    // Several URIs go through ChoosePhoneNumberActivity with request 48, which
                    // onActivityResult finishes with the same fragment plus the offline location
                    // flags. A single URI opens the options fragment directly.
                    if (capHolder.uris.size() != 1) {
                            ChoosePhoneNumberActivity.startForUrisFromFragment(this, (ArrayList<Uri>) capHolder.uris, getString(R.string.contact_card_ft), 48);

                    } else {
                        ArrayList<Uri> filteredUris = new ArrayList<>();
                        filteredUris.add(capHolder.uris.get(0));
                        FileTransferOptionsFragment fragment;
                        Uri mobileNumberUri = filteredUris.get(0);
                        if (OblafenController.getInstance().isMobileNumber(mobileNumberUri.toString())) {
                            fragment = FileTransferOptionsFragment.newInstance(filteredUris, false, true);
                        } else {
                            fragment = FileTransferOptionsFragment.newInstance(filteredUris, 0.0F, true, false);
                        }
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft2 = fragmentManager.beginTransaction();
                        ft2.add(getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getId(), fragment);
                        ft2.commit();
                    }
                } else {
                    BeamDialog.showFeatureNotAvailableDialog(getActivity());
                }
            } else if (capHolder.action == CapabilityAction.ACTION_VIDEO_SHARE) {
                OblafenController.checkServiceOnline();
                Log.log(ContactCardFragment.class.getSimpleName(), ": onActionSelected ACTION_VIDEO_SHARE");
                if (config.videoShareEnabled) {
                    // One URI starts video share directly. Several go to the number picker with
                    // request 57.
                    if (capHolder.uris.size() == 1) {
                        openVideoShare(capHolder.uris.get(0));
                    } else {
                            ChoosePhoneNumberActivity.startForUrisFromFragment(this, (ArrayList<Uri>) capHolder.uris, getString(R.string.contact_card_entry_videoshare), 57);

                    }
                } else {
                    BeamDialog.showFeatureNotAvailableDialog(getActivity());
                }
            } else if (capHolder.action == CapabilityAction.ACTION_CALL_CS || capHolder.action == CapabilityAction.ACTION_CALL_CS_ENRICHED) {
                Log.log(ContactCardFragment.class.getSimpleName(), ": onActionSelected ACTION_CALL_CS");
                // RCS contacts call through Wi-Fi-or-CS and others through plain CS. The
                // number-choice rules are the same in both branches.
                if (hasRcsCapability()) {
                    if (actionSelectedUris.size() != 1) {
                        if (getActivity().getResources().getBoolean(R.bool.contact_card_auto_select_rcs_number) &&
                                rcsUris != null && rcsUris.size() == 1) {
                            placeWiFiOrCsCall(rcsUris.get(0));
                        } else {
                            UiCommons.showContactServiceDialog(getActivity(), capHolder.action, null, this, new ArrayList<Uri>(actionSelectedUris));
                        }
                    } else {
                        placeWiFiOrCsCall(actionSelectedUris.get(0));
                    }
                } else { // non-rcs
                    if (actionSelectedUris.size() != 1) {
                        if (getActivity().getResources().getBoolean(R.bool.contact_card_auto_select_rcs_number) &&
                                rcsUris != null && rcsUris.size() == 1) {
                            placeCsCall(rcsUris.get(0));
                        } else {
                            UiCommons.showContactServiceDialog(getActivity(), capHolder.action, null, this, new ArrayList<Uri>(actionSelectedUris));
                        }
                    } else {
                        placeCsCall(actionSelectedUris.get(0));
                    }
                }
            } else if (capHolder.action == CapabilityAction.ACTION_CALL_WIFI || capHolder.action == CapabilityAction.ACTION_CALL_WIFI_ENRICHED) {
                Log.log(ContactCardFragment.class.getSimpleName(), ": onActionSelected ACTION_CALL_WIFI");
                if (actionSelectedUris.size() != 1) {
                    if (getActivity().getResources().getBoolean(R.bool.contact_card_auto_select_rcs_number) &&
                            rcsUris != null && rcsUris.size() == 1) {
                        placeWiFiOrCsCall(rcsUris.get(0));
                    } else {
                        UiCommons.showContactServiceDialog(getActivity(), capHolder.action, null, this, new ArrayList<Uri>(actionSelectedUris));
                    }
                } else {
                    placeWiFiOrCsCall(actionSelectedUris.get(0));
                }
            } else if (capHolder.action == CapabilityAction.ACTION_SEND_EMAIL) {
                Log.log(ContactCardFragment.class.getSimpleName(), ": onActionSelected ACTION_SEND_EMAIL");
                // A null URI list does nothing. Several URIs go to the picker with request 49.
                if (capHolder.uris != null) {
                    if (capHolder.uris.size() == 1) {
                        sendEmail(capHolder.uris.get(0));
                    } else {
                            ChoosePhoneNumberActivity.startForUrisFromFragment(this, (ArrayList<Uri>) capHolder.uris, getString(R.string.contact_card_entry_email), 49);
                    }
                }
            } else if (capHolder.action == CapabilityAction.ACTION_WARNING) {
                // The warning row opens contact editing after the close animation.
                editContact();
            } else if ((capHolder.action == CapabilityAction.ACTION_SEND_INVITATION) ||
                    (capHolder.action == CapabilityAction.ACTION_SENT_INVITATION)) {
                Log.log("ContactCardFragment: onActionSelected: invitation");
                // With invites enabled and not disabled, the URIs are filtered by network country
                // code, which also sets mccPrefix for the invitation below.
                if (!BeamApp.getStackConfig().invitesDisabled && BeamApp.getStackConfig().invitesEnabled) {
                    actionSelectedUris = filterUrisWithMcc(actionSelectedUris);
                    TextUtils.isEmpty(mccPrefix);
                }
                String countryCodeMcc = (mccPrefix == null ? "" : mccPrefix);
                Log.log("ContactCardFragment: onActionSelected : action ACTION_SEND_INVITATION : ", actionSelectedUris != null ? actionSelectedUris.size() : null);
                Log.log("ContactCardFragment: onActionSelected: showAppSupportingInvits=", BeamApp.getBeamSettings().supportsInvites);

                // The invitation goes to the whole contact with the current prefix. The filtered
                // URI list itself is only logged.
                Cap2Utilities.sendCapReferralRequest("invitation");
                ShareHelper.sendInvitationToContact(getActivity(), countryCodeMcc, contact);
            }
        } catch (ServiceOfflineException e1) {
            BeamDialog.showServiceOfflineDialog(getActivity());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Checks the holder's URIs against the messaging service's block list and stops at the first
     * blocked one. The unblock dialog then gets a listener holding this holder. Returns false when
     * the service is not ready or the holder has no URIs.
     */
    private boolean checkIfContactBlocked(CapabilityHolder holder) {
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "checkIfContactBlocked");

        boolean isBlocked = false;
        if (OblafenController.isServiceReady()) {
            if (holder.uris != null) {
                RcsMessagingService rcsMessagingService = OblafenController.getInstance().getMessagingService();
                for (int i = 0; !isBlocked && i < holder.uris.size(); i++) {
                    isBlocked = rcsMessagingService.isBlockedUri(holder.uris.get(i).getValue());
                    if (isBlocked) {
                        Log.log(ContactCardFragment.class.getSimpleName(), ": checkIfContactBlocked number blocked= " + String.valueOf(holder.uris.get(i)));
                    }
                }
            }

            if (isBlocked) {
                BeamDialog.showUnblockContactDialog(getActivity(), contact, new ConfirmActionClickListener(this, holder));
            }
        }
        Log.log(ContactCardFragment.class.getSimpleName(), ": checkIfContactBlocked isBlocked = " + isBlocked);
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "checkIfContactBlocked");
        return isBlocked;
    }

    /**
     * The same check for one file transfer target. The dialog's listener keeps both the item and
     * the URI.
     */
    private boolean isBlockedForFileTransfer(FileTransferPopupItemsAdapter.FileTransferItem triggeredFileTransfer, Uri uri) {
        TraceLog.begin(ContactCardFragment.class.getSimpleName(), "checkIfContactBlockedFileTransfers");

        boolean isBlocked = false;
        if (OblafenController.isServiceReady()) {
            if (uri != null) {
                isBlocked = OblafenController.getInstance().getMessagingService().isBlockedUri(uri.getValue());
                if (isBlocked) {
                    Log.log(ContactCardFragment.class.getSimpleName(), ": checkIfContactBlocked number blocked= " + String.valueOf(uri));
                }
            }
            if (isBlocked) {
                BeamDialog.showUnblockContactDialog(getActivity(), contact, new ConfirmTransferClickListener(this, triggeredFileTransfer, uri));
            }
        }
        Log.log(ContactCardFragment.class.getSimpleName(), ": checkIfContactBlocked isBlocked = " + isBlocked);
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "checkIfContactBlockedFileTransfers");
        return isBlocked;
    }

    /**
     * Only entry action 0 reacts. One URI opens dialog type 5 at once; several open the number
     * picker with request 56, which onActivityResult routes to the same dialog.
     */
    public void onActionLongPressed(ContactCardEntry contactCardEntry) {
        Log.log(ContactCardFragment.class.getSimpleName(), ": : onActionLongPressed called : action : ", contactCardEntry.action);
        if (contactCardEntry.action == 0) {
            if (buddyUris.size() == 1) {
                BeamDialogActivity.startDialog(getActivity(), 5, buddyUris.get(0).getValue(), String.valueOf(contact.contactId));
            } else {
                ChoosePhoneNumberActivity.startForContact(this, contact.uid, getString(R.string.contact_card_call), 56);
            }
        }
    }

    /**
     * send an intent with URI using the mailto scheme
     */
    private void sendEmail(Uri uri) {
        try {
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": sendEmail : uri = ", uri.getValue());
            // The URI value becomes the mailto address, and the chooser title is the email entry
            // string. Any exception is printed.
            Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.fromParts("mailto", uri.getValue(), null));
            startActivity(Intent.createChooser(intent, getString(R.string.contact_card_entry_email)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the card sits on a ChatActivity already showing a one-to-one chat with the same URI
     * value, the card just closes instead of starting another chat. Group chats and other host
     * activities always start a new chat.
     */
    private void startChat(final Uri chatUri) {
        boolean openNewChat = true;
        if (getActivity() instanceof ChatActivity) {
            boolean sameParticipant = false;
            Uri criticalUri = ((ChatActivity) getActivity()).getRemoteUri();
            if (criticalUri != null) {
                sameParticipant = chatUri.getValue().equals(criticalUri.getValue());
            }
            if (!((ChatActivity) getActivity()).isGroupChat() && sameParticipant) {
                openNewChat = false;
            }
        }

        if (openNewChat) {
            ChatActivity.startChat(getActivity(), chatUri, -11);
        } else {
            closePanel();
        }
    }

    private void openVideoShare(Uri uri) {
        UiCommons.openVideoShare(getActivity(), uri.getValue(), 1);
    }

    /**
     * Camera permission flow. It completes in placeVideoCallGranted, which reads videoUri.
     */
    private void placeVideoCall(Uri uri) {
        videoUri = uri;
        pendingActionName = "placeVideoCall";
        pendingPermissions = new HashMap<PermissionType, String[]>();
        pendingPermissions.put(PermissionType.Camera, PermissionsFragment.CAMERA_PERMISSIONS);
        checkPermissions(pendingPermissions);
    }

    /**
     * Phone-state permission flow for HD calls. It completes in placeHdCallGranted, which reads
     * callUri.
     */
    private void placeHDCall(Uri uri) {
        Log.log(ContactCardFragment.class.getSimpleName(), ": placeHDCall");
        callUri = uri;
        pendingActionName = "placeHDCall";
        pendingPermissions = new HashMap<PermissionType, String[]>();
        pendingPermissions.put(PermissionType.Calls, PermissionsFragment.PHONE_STATE_PERMISSIONS);
        checkPermissions(pendingPermissions);
    }

    /**
     * An offline service here shows the call-service-unavailable dialog, not the generic offline
     * one.
     */
    private void placeHdCallGranted() {
        if (callUri != null) {
            try {
                Log.log(ContactCardFragment.class.getSimpleName(), ": placeHDCall: hasService=", UiCommons.isEnrichedVoiceCallEnabledForUri(callUri.getUriString()));
                DialerInCallActivity.placeHdCall(getActivity(), callUri.getValue(), 1);
            } catch (AlreadyOnCallException e) {
                e.printStackTrace();
                ActivityTracker.showAlreadyOnCall();
            } catch (ServiceOfflineException e) {
                BeamDialog.showCallServiceUnavailableDialog((Context) getActivity());
            }
        }
    }

    /**
     * Keeps URIs whose reported network code is longer than three characters and yields a
     * non-empty prefix. For example, a five-character code can pass, while a three-character one
     * is skipped. mccPrefix is overwritten for every URI with a long enough code, so it ends with
     * the prefix of the last such URI.
     */
    private ArrayList<Uri> filterUrisWithMcc(List<Uri> actionSelectedUris) {
        ArrayList<Uri> filteredUris = new ArrayList<>();

        for (Uri uri : actionSelectedUris) {
            String mcc = OblafenController.getInstance().getBuddyListManager().getMccForUri(uri);
            if (!TextUtils.isEmpty(mcc) && mcc.length() > 3) {

                mccPrefix = ContactHelper.getMccPrefixFromNumber(mcc);
                if (!TextUtils.isEmpty(mccPrefix)) {
                    filteredUris.add(uri);
                }
            }
        }
        return filteredUris;
    }

    /**
     * A result for a URI that is not in buddyUris is treated as not capable. mccPrefix is updated
     * from mccMnc whenever the contact has URIs. A refresh is posted one second later only for a
     * capable URI with a non-empty prefix while discoveryDone is false. The list object is locked
     * while it is searched.
     */
    public void onDiscoverUserNetworkFinished(String uri, boolean isCapable, boolean isMobile, String mccMnc) {
        boolean mccValid;
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onDiscoverUserNetworkFinished: uri ", uri, " sucess: ", isCapable, " ismobile ", isMobile, " mccMnc", mccMnc);
        if (buddyUris != null && buddyUris.size() > 0) {
            synchronized (buddyUris) {
                boolean found = false;
                for (Uri u : buddyUris) {
                    if (u.getValue().equals(uri)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    isCapable = false;
                }
            }
            mccPrefix = ContactHelper.getMccPrefixFromNumber(mccMnc);
            mccValid = !TextUtils.isEmpty(mccPrefix);
            if (isCapable && mccValid && !discoveryDone) {
                this.handler.postDelayed(new ContactCardRefreshTask(this), 1000L);
            }
        }
    }

    /**
     * Posts a refresh to run one second later.
     */
    public void onInvitationsNeedRefresh() {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": onACSBulkNeedsRefresh");
        this.handler.postDelayed(new ContactCardRefreshTask(this), 1000L);
    }

    /**
     * Stops and drops the text animator. Does nothing when none is set.
     */
    public void stopTimer() {
        if (textAnimator != null) {
            textAnimator.stopAnimation();
            textAnimator = null;
        }
    }

    /**
     * Skips actions already in shownActions. Otherwise ContactOptionAdder runs on the app-wide UI
     * handler.
     */
    private void postCapabilityAction(final CapabilityHolder capabilityAction) {
        if (shownActions.contains(capabilityAction.action)) {
            return;
        }
        ActivityTracker.getUiHandler().post(new ContactOptionAdder(this, capabilityAction));
    }

    /**
     * Posts a ContactOptionRemover for the action on the UI handler. Posting errors are printed.
     */
    private void postActionType(final CapabilityAction capabilityAction) {
        try {
            ActivityTracker.getUiHandler().post(new ContactOptionRemover(this, capabilityAction));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the four main holders to a single SeparatorVisibilityLogger task on the UI handler.
     */
    public void postCapabilityBatch(final CapabilityHolder chat, final CapabilityHolder file,
                                    final CapabilityHolder call, final CapabilityHolder video) {
        ActivityTracker.getUiHandler().post(new SeparatorVisibilityLogger(this,chat, file, call, video));
    }


    /**
     * handles capability button state
     */
    void executeButtonAction(final ImageView cardCapabilityButton, final CapabilityHolder capabilityHolder, final boolean batchAction) {
        Log.log("ContactCardFragment: handleButton: capabilityHolder.status=", capabilityHolder.status, ", capabilityHolder.action=", capabilityHolder.action);
        // A gone holder hides the button and attaches no listener. Any other state attaches the
        // click listener; then online shows the button enabled and opaque, offline hides it but
        // leaves it enabled, and disabled hides and disables it. A state not listed leaves the
        // button visible.
        if (capabilityHolder.status == CapabilityState.gone) {
            cardCapabilityButton.setVisibility(View.GONE);
        } else {
            cardCapabilityButton.setVisibility(View.VISIBLE);
            cardCapabilityButton.setOnClickListener(new ContactActionClickListener(this, capabilityHolder, batchAction));
            if (capabilityHolder.status == CapabilityState.online) {
                cardCapabilityButton.setEnabled(true);
                cardCapabilityButton.setAlpha(1f);
                cardCapabilityButton.setVisibility(View.VISIBLE);
            } else if (capabilityHolder.status == CapabilityState.offline) {
                cardCapabilityButton.setEnabled(true);
                cardCapabilityButton.setVisibility(View.GONE);
            } else if (capabilityHolder.status == CapabilityState.disabled) {
                cardCapabilityButton.setEnabled(false);
                cardCapabilityButton.setAlpha(1f);
                cardCapabilityButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Duplicates are detected with addedOptions.contains, using the holder's equals. Dispatch goes
     * through runOnUiThread, which runs the task at once when already on the UI thread.
     */
    public void addContactService(final CapabilityHolder capabilityAction, final View view, final boolean fireAnimation) {
        // if we have already posted a matching action, we do not post again
        if (addedOptions.contains(capabilityAction)) {
            return;
        }

        Log.logToSinks("ContactCardFragment: addContactService: action=", capabilityAction.action, ", state=", capabilityAction.status);
        getActivity().runOnUiThread(new ContactActionDispatcher(this, capabilityAction, fireAnimation));
        TraceLog.end(ContactCardFragment.class.getSimpleName(), "addContactService");
    }

    /**
     * A stack configuration change redraws the card through a refresh task.
     */
    public void onOblafenConfigurationChanged() {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), " onOblafenConfigurationChanged:");
        this.handler.post(new ContactCardRefreshTask(this));
    }

    // Pull-down refresh callback: shows the progress bar while refreshing
    @Override
     public void onRefreshing() {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), " onRefreshing");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        // The progress bar and the disabling overlay are shown together. ContactCardHideTask is
        // posted to run 2000 ms later, however long RefreshPostTask takes.
        disablingOverlay.setVisibility(View.VISIBLE);
        this.handler.post(new RefreshPostTask(this));
        this.handler.postDelayed(new ContactCardHideTask(this), 2000);

        getChildFragmentManager().findFragmentByTag("ContactCardUserInfoFragment");
    }

    /**
     * A contact counts as VIP when the controller permits its buddy URI. With no buddy, it does
     * not.
     */
    private boolean isVipContact() {
        if (contact.buddy != null) {
            return OblafenController.isBuddyPermitted(contact.buddy.getUri());
        }
        return false;
    }

    /**
     * Callback from showContactServiceDialog. actionType is the ordinal of a CapabilityAction.
     */
    public void onUriSelected(Uri uri, int actionType) {
        executeAction(actionType, uri);
     }

    /**
     * Matches actionType against CapabilityAction ordinals. CS and Wi-Fi voice variants go through
     * Wi-Fi-or-CS, IMS variants through HD call, and chat and SMS both open a chat. Ordinals not
     * listed do nothing.
     */
    private void executeAction(int actionType, Uri uri){
        Log.log("ContactCardFragment: executeAction action= " + actionType);
        if (actionType == CapabilityAction.ACTION_VIDEO_CALL.ordinal()) {
            try {
                placeVideoCall(uri);
            } catch (ServiceOfflineException e) {
                BeamDialog.showServiceOfflineDialog(getActivity());
            }
        } else if (actionType == CapabilityAction.ACTION_CALL_CS.ordinal()) {
                placeWiFiOrCsCall(uri);
        } else if (actionType == CapabilityAction.ACTION_CALL_CS_ENRICHED.ordinal()) {
                    placeWiFiOrCsCall(uri);
        } else if (actionType == CapabilityAction.ACTION_CALL_WIFI.ordinal()) {
                        placeWiFiOrCsCall(uri);
        } else if (actionType == CapabilityAction.ACTION_CALL_WIFI_ENRICHED.ordinal()) {
                            placeWiFiOrCsCall(uri);
        } else if (actionType == CapabilityAction.ACTION_CALL_IMS.ordinal()) {
                            placeHDCall(uri);
        }else if (actionType == CapabilityAction.ACTION_CALL_IMS_ENRICHED.ordinal()) {
                                placeHDCall(uri);
        }else if (actionType == CapabilityAction.ACTION_CHAT.ordinal()) {
                                    startChat(uri);
        } else if (actionType == CapabilityAction.ACTION_SEND_SMS.ordinal()) {
                                        startChat(uri);
        } else if (actionType == CapabilityAction.ACTION_SEND_FILE.ordinal()) {
                                            // Uses the transfer item stored in
                                            // pendingTransferItem, then clears it.
                                            onFileTransferSelected(pendingTransferItem, uri);
                                            pendingTransferItem = null;
        } else if (actionType == CapabilityAction.ACTION_SHARE_PRESENCE.ordinal()) {
                                                openVipDialog(uri);
        } else if (actionType == CapabilityAction.ACTION_CREATE_SHORTCUT.ordinal()) {
                                                    ActivityTracker.addSingleChatShortcut(getActivity(), contact, uri.getValue());
        }
    }

    /**
     * Blocked contacts get the blocked avatar overlay and an invisible location button. Unblocked
     * contacts get the overlay set to INVISIBLE and the location button left as it is. The social
     * header follows the block state only when presence is enabled.
     */
    public void changeBlockedContactVisibility() {
        Log.log("ContactCardFragment: changeBlockedContactVisibility");
        int blockedContactAvatarVisibility = View.INVISIBLE;
        int blockedContactPrecenceVisibility = View.INVISIBLE;

        if (isContactBlocked()) {
            blockedContactAvatarVisibility = View.VISIBLE;
        }
        blockedAvatarView.setVisibility(blockedContactAvatarVisibility);
        if (BeamApp.getStackConfig().presenceEnabled) {
            socialPresenceHeader.setVisibility(isContactBlocked() ? View.INVISIBLE : View.VISIBLE);
        }

        if (isContactBlocked()) {
            locationButton.setVisibility(blockedContactPrecenceVisibility);
        }
    }

    /**
     * No URIs does nothing. One URI creates the chat shortcut directly. Several open a chooser
     * whose pick returns through onUriSelected as ACTION_CREATE_SHORTCUT.
     */
    public void addShortcut() {
        Log.log(ContactCardFragment.class.getSimpleName(), ": addShortcut");
        if (buddyUris == null || buddyUris.size() == 0) return;
        if (buddyUris.size() == 1) {
            ActivityTracker.addSingleChatShortcut(getActivity(), contact, buddyUris.get(0).getValue());
        } else {
            UiCommons.showContactServiceDialog(getActivity(), CapabilityAction.ACTION_CREATE_SHORTCUT, null, this, buddyUris);
        }
    }

    /**
     * Display the contact actions
     */
    public void showContactActions(final ContactActionCallback callback) {
        // The callback, even null, is wrapped with this fragment before going to the
        // delete-contact dialog.
        ActivityTracker.showDeleteContactDialog(getActivity(), contact, new ContactCardCallbackWrapper(this,callback));
    }

    /**
     * On Android M and later, each permission group is requested through setupPermission. Earlier
     * versions grant permissions at install time, so setGrantedPermission runs at once.
     */
    private void checkPermissions( HashMap<PermissionType, String[]> permissions) {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), "method checkPermissions");
        for (Map.Entry<PermissionType, String[]> item : permissions.entrySet()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setupPermission(getActivity(), item.getKey(), item.getValue());
            } else {
                setGrantedPermission(item.getKey());
            }
        }
    }


    /**
     * Only request code 81 is handled. The permission type is recovered from pendingPermissions.
     * The first denied permission shows its rationale and returns without running the action; when
     * all are granted, setGrantedPermission runs the pending action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 81) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        } else {
            PermissionType type = PermissionsFragment.getPermissionKey(pendingPermissions, permissions);
            Log.logToSinks(ContactCardFragment.class.getSimpleName(), "method onRequestPermissionsResult : key = " + (type != null ? type.name() : ""));
            for(int i = 0;i < permissions.length;i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if(type != null) {
                        PermissionHelper.showRationale(this,
                                PermissionHelper.rationaleFor(getActivity(), permissions[i]), type);
                        Log.logToSinks(ContactCardFragment.class.getSimpleName(), "method onRequestPermissionsResult : Some Permission is Denied : "+type.name());
                    }
                    return;
                }
            }
            setGrantedPermission(type);
        }
    }

    /**
     * Runs the action named in pendingActionName when it fits the granted type. Camera runs only a
     * pending video call; Calls runs a pending CS, Wi-Fi-or-CS or HD call. The name is cleared
     * before the action runs. A null key or any other type does nothing.
     */
    void setGrantedPermission(PermissionType key) {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), "method setGrantedPermission : " + (key != null ? key.name() : ""));
        if(key != null) {
            switch (key) {
                case Camera:
                    if(!TextUtils.isEmpty(pendingActionName) && "placeVideoCall".equals(pendingActionName)) {
                        pendingActionName = null;
                        try {
                            placeVideoCallGranted();
                        } catch (ServiceOfflineException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case Calls:
                    if(!TextUtils.isEmpty(pendingActionName) && "placeCsCall".equals(pendingActionName)) {
                        pendingActionName = null;
                        placeCsCallGranted();
                    } else if(!TextUtils.isEmpty(pendingActionName) && "placeWiFiOrCsCall".equals(pendingActionName)) {
                        pendingActionName = null;
                        placeWiFiOrCsCallGranted();
                    }  else if(!TextUtils.isEmpty(pendingActionName) && "placeHDCall".equals(pendingActionName)) {
                        pendingActionName = null;
                        placeHdCallGranted();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the first permission string goes to PermissionHelper.request. The callback receives the
     * type and the whole array. Nothing happens if the activity, the permissions or the key is
     * null.
     */
    public void setupPermission(final Activity activity, final PermissionType key, final String[] permissions) {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), "method setupPermission ");
        if(activity != null && permissions != null && key != null) {
            PermissionHelper.request(activity, permissions[0], new ContactPermissionCallback(this,key, activity, permissions));
        }
    }

    /**
     * ServiceOfflineException is thrown to the caller, which prints it. Already-on-call shows its
     * own message.
     */
    private void placeVideoCallGranted() throws ServiceOfflineException {
        try {
            UiCommons.startVideoCall(getActivity(), videoUri.getValue(), 1);
        } catch (AlreadyOnCallException e) {
            e.printStackTrace();
            ActivityTracker.showAlreadyOnCall();
        }
    }

    /**
     * Rechecks every pending group. For the first group now fully held, the pending action runs
     * and its name is cleared, so later groups find nothing to run.
     */
    public void checkIfPermissionChanged() {
        Log.logToSinks(ContactCardFragment.class.getSimpleName(), ": method checkIfPermissionChanged");
        if(pendingPermissions !=  null) {
            for (Map.Entry<PermissionType, String[]> item : pendingPermissions.entrySet()) {
                String[] permissions = item.getValue();
                if (PermissionHelper.hasPermissions(getActivity(), permissions)) {
                    Log.log(ContactCardFragment.class.getSimpleName(), ": checkIfPermissionChanged: permission granted");
                    if (!TextUtils.isEmpty(pendingActionName) && "placeVideoCall".equals(pendingActionName)) {
                        pendingActionName = null;
                        try {
                            placeVideoCallGranted();
                        } catch (ServiceOfflineException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(pendingActionName) && "placeCsCall".equals(pendingActionName)) {
                        pendingActionName = null;
                        placeCsCallGranted();
                    } else if (!TextUtils.isEmpty(pendingActionName) && "placeWiFiOrCsCall".equals(pendingActionName)) {
                        pendingActionName = null;
                        placeWiFiOrCsCallGranted();
                    } else if (!TextUtils.isEmpty(pendingActionName) && "placeHDCall".equals(pendingActionName)) {
                        pendingActionName = null;
                        placeHdCallGranted();
                    }
                }
            }
        }
    }

    /**
     * Pull header state callbacks do no work here. Refresh work starts in onRefreshing.
     */
    @Override
    public void onReleaseToRefresh() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * No action is taken when watchers change.
     */
    @Override
    public void onWatchersUpdated(Watcher[] watchers) {

    }

    @Override
    public void refresh() {

    }
}
