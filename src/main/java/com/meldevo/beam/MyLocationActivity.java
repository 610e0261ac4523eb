/*
 * Shows a map for one location and lets the user send their own position to a contact, a group
 * session or a pending location request. The launch intent picks one of two actions: the user's
 * own live position, with place search and a send button, or a position stored in a history entry.
 * onCreate checks Google Play services and where the intent came from, and reads the extras.
 * onStart then runs loadIntentData, which wires the views, requests the map asynchronously and
 * either starts location updates or draws the history position. Drawing always goes through
 * addLocationMarker and markMap, which clear the map and redraw the main marker, the other
 * participants' markers and their circles. Sending builds a payload with buildLocationPayload,
 * hands it to the file transfer service, then usually finishes and opens the chat.
 */
package com.meldevo.beam;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.beam.adapter.PlaceSearchAdapter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;

/**
 * Registers itself as the location listener, the map-ready callback, the history listener and the
 * click handler for its own views, so most of the work arrives here as callbacks rather than
 * direct calls.
 */
public class MyLocationActivity extends SessionOblafenFragmentActivity implements LocationListener, View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, OnMapReadyCallback, CompletionListener, HistoryListener,
        View.OnLongClickListener {
    /**
     * Stroke colours for the 100 m circles drawn by markMap: colorOther for other people's
     * positions, colorNotShared for an own position that differs from the last one shared, and
     * colorShared when it matches.
     */
    private static final int colorOther = Color.parseColor("#33FFA9A9");
    private static final int colorNotShared = Color.parseColor("#3360F4FF");
    private static final int colorShared = Color.parseColor("#3398ff60");

    /**
     * Request code for the resolution dialog shown in onCreate; onActivityResult matches on it to
     * check availability again.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 9000;
    private LocationManager locationManager;

    private AutoCompleteTextView placeSearchView;
    private PlaceSearchAdapter placeAdapter;
    GoogleMap googleMap;
    /**
     * The one reused marker for the main position. onMapReady creates it right after assigning
     * googleMap, and every path into addLocationMarker returns early while googleMap is null, so
     * the marker exists before it is used.
     */
    MarkerOptions myMarker;
    /**
     * Latest accepted fix. setUpLocationUpdates seeds it from the network provider's last known
     * location, and onLocationChanged replaces it.
     */
    public Location lastLocation;
    /**
     * Position that refreshLocation and buildLocationPayload use when mode is 5.
     */
    LatLng lastLatLng;
    /**
     * Free-text place name and description. setPlaceText sets them, the refresh button clears
     * them, and getPlaceDescription joins them into the address that is sent.
     */
    String placeName;
    String placeDesc;
    /**
     * Becomes true with the first GPS fix. After that, onLocationChanged drops network fixes so a
     * coarser position cannot replace a GPS one.
     */
    private boolean gotGpsLocation;
    private Geocoder geocoder;
    private AlertDialog gpsDialog = null;
    private final String pendingText = null;
    private ArrayList<oblafen.Uri> sendToUris;
    /**
     * Values used in this class: 1 draws lastLocation, 5 draws lastLatLng, and 0 draws nothing.
     * buildLocationPayload treats any other value as an address-only payload.
     */
    int mode = 0;
    private boolean goToChat;
    /**
     * Stays false until onLocationChanged accepts a fix. Until then refreshLocation shows a
     * loading text instead of geocoding the cached last-known position.
     */
    private boolean locationReceived;
    /**
     * Markers for the other participants, rebuilt by showGroupLocations. markMap adds them again
     * after every clear.
     */
    private final LinkedList<MarkerOptions> remoteMarkers = new LinkedList<>();
    /**
     * Portraits keyed by marker title, filled in addLocationMarker and showGroupLocations so each
     * marker's picture can be looked up by its title.
     */
    final MarkerIconCache markerIcons = new MarkerIconCache();
    /**
     * Location shares from others (remoteHistory) and the user's own last shared entry
     * (groupHistoryEntry), both loaded by refreshShowGroupButton. markMap compares the current
     * marker with groupHistoryEntry to pick the shared or not-shared look.
     */
    private List<HistoryEntry> remoteHistory = null;
    private HistoryEntry groupHistoryEntry = null;
    /**
     * Set once the group is shown. It keeps the show-group area hidden and keeps the activity open
     * after a send.
     */
    boolean showingGroup = false;
    HistoryEntry historyEntry;
    /**
     * The first markMap call without span zoom jumps the camera straight to the marker; later
     * calls animate.
     */
    private boolean firstZoom = true;
    private String sessionId;
    private boolean fromCsCall = false;
    private boolean fromEcCall = false;
    /**
     * When non-empty, the send button answers this pending pull request instead of starting a new
     * share.
     */
    private String acceptRequestId;
    /**
     * ACTION_SHOW_MYSELF or ACTION_SHOW_OTHER. loadIntentData throws for any other value.
     */
    int action;
    public static final String EXTRA_SEND_TO_URIS = "EXTRA_SEND_TO_URIS";
    public static final String EXTRA_GO2CHAT = "EXTRA_GO2CHAT";
    public static final String EXTRA_ACTION = "EXTRA_ACTION";
    public static final String EXTRA_IS_MYSELF = "EXTRA_IS_MYSELF";
    public static final String EXTRA_HISTORY_ENTRY = "EXTRA_HISTORY_ENTRY";
    public static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    public static final String EXTRA_ACCEPT_LOCATION_REQUEST = "EXTRA_ACCEPT_LOCATION_REQUEST";
    public static final String EXTRA_IS_FROM_CS_CALL = "EXTRA_IS_FROM_CS_CALL";
    public static final String EXTRA_IS_FROM_EC_CALL = "EXTRA_IS_FROM_EC_CALL";
    public static final int ACTION_SHOW_MYSELF = 0;
    public static final int ACTION_SHOW_OTHER = 1;
    boolean locationShown = false;
    /**
     * Listener objects bound to this activity. The info-window click listener is installed only
     * for ACTION_SHOW_MYSELF. The long-click listener is also called directly by onItemClick to
     * move to a searched place.
     */
    private final GoogleMap.OnInfoWindowClickListener locationChangeListener = new InfoWindowClickListener(this);
    private final GoogleMap.InfoWindowAdapter mapClickListener = new MarkerInfoWindowAdapter(this);
    public final GoogleMap.OnMapLongClickListener cameraMover = new MapLongClickListener(this);

    /**
     * Does nothing but log when BeamApp blocks the launch; otherwise starts the own-location
     * screen with fromEcCall false.
     */
    public static void showMyselfLocation(Context context, ArrayList<Uri> sendToUris, String sessionId,
            boolean newTask, boolean goToChat, boolean fromCsCall) {
        if (BeamApp.isLaunchBlocked(context, true)) {
            Log.log("MyLocationActivity: ", " showMyselfLocation: exit");
            return;
        }
        Intent intent = buildShowMyselfIntent(context, sendToUris, sessionId, newTask, goToChat, fromCsCall, false);
        context.startActivity(intent);
    }

    /**
     * With goToChat false, the flags NEW_TASK, MULTIPLE_TASK and CLEAR_TASK start the screen in a
     * fresh task. With goToChat true, only newTask decides whether NEW_TASK is added. For example,
     * goToChat true and newTask false adds no flags, so the screen opens in the caller's task.
     */
    public static Intent buildShowMyselfIntent(Context context, ArrayList<Uri> sendToUris, String sessionId,
            boolean newTask, boolean goToChat, boolean fromCsCall, boolean fromEcCall) {
        final Intent intent = new Intent(context, MyLocationActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SEND_TO_URIS, sendToUris);
        intent.putExtra(EXTRA_IS_MYSELF, true);
        intent.putExtra(EXTRA_GO2CHAT, goToChat);
        intent.putExtra(EXTRA_ACTION, ACTION_SHOW_MYSELF);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_IS_FROM_CS_CALL, fromCsCall);
        intent.putExtra(EXTRA_IS_FROM_EC_CALL, fromEcCall);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!goToChat) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * Opens the own-location screen for a single recipient with the request id set. Because no
     * session id is passed, the send button calls acceptLocationPullRequest.
     */
    public static void showAndAcceptLocationRequest(Context context, Uri to, String requestHistoryId) {
        if (BeamApp.isLaunchBlocked(context, true)) {
            Log.log("MyLocationActivity: ", " showAndAcceptLocationRequest: exit");
            return;
        }
        final Intent intent = new Intent(context, MyLocationActivity.class);
        ArrayList<Uri> sendToUris = new ArrayList<Uri>();
        sendToUris.add(to);
        intent.putParcelableArrayListExtra(EXTRA_SEND_TO_URIS, sendToUris);
        intent.putExtra(EXTRA_IS_MYSELF, true);
        intent.putExtra(EXTRA_ACCEPT_LOCATION_REQUEST, requestHistoryId);
        intent.putExtra(EXTRA_ACTION, ACTION_SHOW_MYSELF);
        context.startActivity(intent);
    }

    /**
     * Launch is skipped, with only a log line, when BeamApp blocks it.
     */
    public static void showViewLocation(Context context, HistoryEntry historyEntry) {
        Log.log("MyLocationActivity: ", " showViewLocation");
        if (BeamApp.isLaunchBlocked(context, true)) {
            Log.log("MyLocationActivity: ", " showViewLocation: exit");
            return;
        }
        final Intent intent = buildViewLocationIntent(context, historyEntry);
        context.startActivity(intent);
    }

    /**
     * loadIntentData reads the entry back with getParcelableExtra and falls back to a Bundle
     * stored under the same key.
     */
    public static Intent buildViewLocationIntent(Context context, HistoryEntry historyEntry) {
        final Intent intent = new Intent(context, MyLocationActivity.class);
        intent.putExtra(EXTRA_HISTORY_ENTRY, historyEntry);
        intent.putExtra(EXTRA_ACTION, ACTION_SHOW_OTHER);
        return intent;
    }

    // Replaces the launch intent when the activity is started by the location share action with a phone number.
    private void handleIntent(MyLocationActivity activity, Intent intent) {
        try {
            if ("com.meldevo.beam.LOCATION_SHARE".equals(intent.getAction())) {
                final String phoneNumber = intent.getStringExtra("phone_number");
                Log.log("MyLocationActivity: ", ": handleIntent: phoneNumber =", phoneNumber);
                // An empty or missing number leaves the launch intent unchanged.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    final String normalized = ContactHelper.normalizeNumber(phoneNumber);
                    final Uri uri = new Uri(normalized);
                    // Capabilities are refreshed before HAS_GEO_PUSH is checked. A number without
                    // that capability keeps the original intent.
                    ContactHelper.refreshServiceCaps(uri);
                    if (uri.hasCapability(Buddy.HAS_GEO_PUSH)) {
                        ArrayList<Uri> list = new ArrayList<>();
                        list.add(uri);
                        // sessionId is still null here, because only loadIntentData assigns it and
                        // that runs from onStart. goToChat false gives the rebuilt intent
                        // fresh-task flags, and fromCsCall is passed as true.
                        activity.setIntent(buildShowMyselfIntent(activity, list, sessionId, true, false, true,
                                fromEcCall));
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure while rebuilding only logs and leaves the original intent in place.
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. Play services are checked, the origin of the intent is verified, then
     * handleIntent may swap the intent before the action and flags are read from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkGooglePlayServices();
        setContentView(R.layout.mylocation);
        // A non-zero code hides the search area. A user-resolvable error shows a dialog whose
        // result comes back in onActivityResult; any other error finishes the activity.
        final int errorCode = BeamApp.getGmsAvailability(this);
        if (errorCode != 0) {
            findViewById(R.id.search_area).setVisibility(View.GONE);
            if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                GoogleApiAvailability.getInstance().showErrorDialogFragment(this, errorCode, REQUEST_GOOGLE_PLAY_SERVICES, new FinishOnCancelListener2(this));
            } else {
                finish();
            }
        }
        Intent intent = getIntent();
        // An intent not from this app finishes the activity and returns, so nothing below runs for it.
        if (!UiCommons.isIntentFromBeamApp(getContext(), intent)) {
            Log.log(new Object[] { "MyLocationActivity: isIntentFromBeamApp: finish activity" });
            finish();
            return;
        }
        // Read before handleIntent, because handleIntent copies this value into the rebuilt
        // intent.
        fromEcCall = intent.getBooleanExtra(EXTRA_IS_FROM_EC_CALL, false);
        handleIntent(this, intent);
        // Read again, since handleIntent may have replaced the intent through setIntent.
        intent = getIntent();
        Log.log("MyLocationActivity: ", ": onCreate");
        // A missing action defaults to 0, which is ACTION_SHOW_MYSELF.
        action = intent.getIntExtra(EXTRA_ACTION, 0);
        goToChat = intent.getBooleanExtra(EXTRA_GO2CHAT, true);
        acceptRequestId = intent.getStringExtra(EXTRA_ACCEPT_LOCATION_REQUEST);
        fromCsCall = intent.getBooleanExtra(EXTRA_IS_FROM_CS_CALL, false);
        findViewById(R.id.search_btn).setOnClickListener(this);
        if (action == ACTION_SHOW_OTHER) {
            findViewById(R.id.search_area).setVisibility(View.GONE);
        } else if (action == ACTION_SHOW_MYSELF) {
            mode = 1;
        }
        try {
            // A failure to initialise the maps library is only logged.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadIntentData runs on every start, so coming back from the background rebuilds the
     * listeners, the search adapter, the map request and the location updates.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadIntentData();
    }

    /**
     * Cancelling or dismissing the error dialog finishes the activity. When no dialog is returned,
     * nothing is shown here and the check in onCreate handles the error.
     */
    private void checkGooglePlayServices() {
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        Log.log("MyLocationActivity: checkGooglePlayService: result=", result);
        if (result != 0) {
            final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, this, -1,
                    new FinishOnDialogCancelListener(this));
            if (errorDialog != null) {
                errorDialog.setOnDismissListener(new FinishOnDismissListener(this));
                errorDialog.show();
            }
        }
    }

    /**
     * Loads the user's own shared entry and the other participants' shares for the current
     * conversation, then shows the show-group area only when there is something to show. It does
     * all this only when the showGroupLocation setting is on.
     */
    final void refreshShowGroupButton() {
        findViewById(R.id.show_group_bn).setOnClickListener(this);
        final String localUri = OblafenController.getInstance().getLocalUserUri();
        final boolean showGroupLoc = BeamApp.getSettings().showGroupLocation;
        if (showGroupLoc) {
            try {
                // A viewed history entry loads the conversation's history only when the entry is
                // outgoing; an incoming entry leaves both fields untouched.
                if (action == ACTION_SHOW_OTHER) {
                    if (historyEntry.outgoing) {
                        remoteHistory = HistoryHandler.getLocationSharedHistory(this, localUri, historyEntry.remoteUri);
                        groupHistoryEntry = HistoryHandler
                                .getMyLocationSharedEntry(this, localUri, historyEntry.remoteUri);
                    }
                } else if (action == ACTION_SHOW_MYSELF) {
                    // With a session id, the group-chat history is used. Otherwise the first
                    // recipient is used. A null or empty recipient list throws inside the try, the
                    // exception is only logged, and the fields keep their previous values.
                    if (!TextUtils.isEmpty(sessionId)) {
                        remoteHistory = HistoryHandler.getGroupLocationSharedHistory(this, sessionId, localUri);
                        groupHistoryEntry = HistoryHandler.getMyGroupLocationSharedEntry(this, sessionId, localUri);
                    } else {
                        final String remoteUri = sendToUris.get(0).toUriString();
                        remoteHistory = HistoryHandler.getLocationSharedHistory(this, localUri, remoteUri);
                        groupHistoryEntry = HistoryHandler.getMyLocationSharedEntry(this, localUri, remoteUri);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The area is visible only when at least one remote share exists and the group is not
            // already on the map.
            if (remoteHistory == null || remoteHistory.size() == 0 || showingGroup) {
                findViewById(R.id.show_group_area).setVisibility(View.GONE);
            } else {
                findViewById(R.id.show_group_area).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.show_group_area).setVisibility(View.GONE);
        }
        findViewById(android.R.id.content).invalidate();
        Log.log("MyLocationActivity: refreshShowUsButton: sendToUris=",
                sendToUris == null ? 0 : sendToUris.size(), " remoteLocationHistory=",
                remoteHistory == null ? 0 : remoteHistory.size(), " entry.remoteUri =",
                historyEntry == null ? null : historyEntry.remoteUri);
    }

    /**
     * Restores recipients, session and history entry from the current intent, then sets up views
     * and the map according to the action. It runs from onStart.
     */
    private void loadIntentData() {
        final Intent intent = getIntent();
        sendToUris = intent.getParcelableArrayListExtra(EXTRA_SEND_TO_URIS);
        sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
        final Parcelable entrybundle = intent.getParcelableExtra(EXTRA_HISTORY_ENTRY);
        // Accepts the entry either as a direct parcelable extra or wrapped in a Bundle under the
        // same key.
        if (entrybundle instanceof HistoryEntry) {
            historyEntry = entrybundle != null ? (HistoryEntry) entrybundle : null;
        } else {
            final Bundle parcelableExtra = intent.getBundleExtra(EXTRA_HISTORY_ENTRY);
            historyEntry = parcelableExtra != null ? (HistoryEntry) parcelableExtra
                    .getParcelable(EXTRA_HISTORY_ENTRY) : null;
        }
        // The history update is scheduled first, then the group button state is computed from the
        // data already stored.
        loadLocationHistory();
        refreshShowGroupButton();
        findViewById(R.id.info_tab).setVisibility(action == ACTION_SHOW_MYSELF ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
        findViewById(R.id.bottom_bar_close_button).setOnLongClickListener(this);
        findViewById(R.id.location_refresh).setOnClickListener(this);
        placeSearchView = (AutoCompleteTextView) findViewById(R.id.place_autocomplete);
        // Place suggestions start after a single typed character.
        placeSearchView.setThreshold(1);

        placeSearchView.setOnItemClickListener(this);
        placeAdapter = new PlaceSearchAdapter(this);
        placeSearchView.setAdapter(placeAdapter);
        initMap();

        // EXTRA_FROM_APP hides search, the info tab, the place editor and the group area, leaving
        // only the map.
        if (getIntent().getBooleanExtra("EXTRA_FROM_APP", false)) {
            findViewById(R.id.search_area).setVisibility(View.GONE);
            findViewById(R.id.info_tab).setVisibility(View.GONE);
            findViewById(R.id.location_place).setVisibility(View.GONE);
            findViewById(R.id.show_group_area).setVisibility(View.GONE);
        }
        // The own location starts updates and draws through setMode. A history location draws
        // through showHistoryLocation, which waits for onMapReady if the map is not ready yet.
        if (action == ACTION_SHOW_MYSELF) {
            setUpLocationUpdates();
            mode = 1;
            setMode(mode);
        } else if (action == ACTION_SHOW_OTHER) {
            ((TextView) findViewById(R.id.location_push_name)).setText(getString(R.string.mylocation_title));
            showHistoryLocation();
        } else {
            throw new IllegalArgumentException(getString(R.string.mylocation_invalid_action));
        }
    }

    /**
     * A successful resolution shows the search area again only if services are now available. A
     * failed or cancelled resolution finishes the activity.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
            if (resultCode == RESULT_OK) {
                if (BeamApp.getGmsAvailability(this) != 0) {
                    finish();
                } else {
                     findViewById(R.id.search_area).setVisibility(View.VISIBLE);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Schedules UpdateHistoryTask right away, and only for an incoming entry that is not yet
     * visible. A null, visible or outgoing entry returns without scheduling.
     */
    private void loadLocationHistory() {
        if (historyEntry == null || historyEntry.visible || historyEntry.outgoing) {
            return;
        }
        TaskScheduler.schedule(new UpdateHistoryTask(this), 0);
    }

    /**
     * Called from loadIntentData and from every onResume. It reopens the settings prompt if needed
     * and registers this activity for fixes from both providers.
     */
    private void setUpLocationUpdates() {
        Log.logToSinks("MyLocationActivity: ", " setUpLocationGranted");
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        final boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        final boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.log("MyLocationActivity : ", " setUpLocationGranted : networkEnabled: ", networkEnabled,
                " isGPSEnabled ", isGPSEnabled);
        // Dismissing the earlier prompt first keeps repeated onResume calls from stacking dialogs.
        if (gpsDialog != null) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
        if (action == ACTION_SHOW_MYSELF) {
            // With both providers off, the full settings dialog is shown. With only GPS on, a
            // prompt asks for more location settings. Nothing is shown when the network provider
            // is on.
            if (!networkEnabled && !isGPSEnabled) {
                gpsDialog = BeamDialog.showLocationSettingsDialog(MyLocationActivity.this, true);
            } else if (!networkEnabled) {
                gpsDialog = BeamDialog.showMoreLocationSettingsDialog(MyLocationActivity.this);
            }
        }
        if (networkEnabled || isGPSEnabled) {
            try {
                // The arguments are a 20 ms minimum interval and a 15000 m minimum distance.
                // onLocationChanged removes these registrations after the first accepted fix, so
                // each setup yields about one update. Missing permission or any other exception is
                // only logged.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20,
                        15000F, this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20, 15000F,
                        this);
                // Seeds the display with the network provider's cached fix, which may be null or
                // old. locationReceived stays false for it.
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates and the history listener are registered on every resume. onStop removes
        // both.
        this.setUpLocationUpdates();
        OblafenController.getInstance().getListener().addListener(this);
    }

    @Override public void onStop() {
        super.onStop();
        // A fresh LocationManager is fetched, so this works even before setUpLocationUpdates has
        // assigned the field.
        final LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        lm.removeUpdates(this);
        OblafenController.getInstance().getListener().removeListener(this);
    }

    /**
     * Creates the Geocoder that GeocodeTask uses, then redraws. refreshDisplay then sets mode
     * again to 1, or to 0 when there is no fix and the action is not ACTION_SHOW_MYSELF, so the
     * passed value does not survive that call.
     */
    public void setMode(final int mode) {
        this.mode = mode;
        findViewById(R.id.send_location_btn).setOnClickListener(this);
        geocoder = new Geocoder(this);

        refreshDisplay(true);

        Log.log("MyLocationActivity: ", ": onActivityCreated");
    }

    private void initMap() {
        // The map arrives later in onMapReady. Until then googleMap is null and the drawing
        // methods return early.
        final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.location_map);
        Log.log("MyLocationActivity: ", ": initMap mapFragment=", mapFragment);
        mapFragment.getMapAsync(this);
    }

    private void showAddressStatus() {
        final int resid = mode == 1 ? R.string.mylocation_waiting_for_location : R.string.mylocation_unavailable;
        ((TextView) findViewById(R.id.address)).setText(getString(resid));
    }

    private void refreshAddressStatus() {
        // The status text is written only when a fix exists. refreshLocation then replaces it with
        // the address or the loading text.
        boolean showStatus = lastLocation != null;
        if (showStatus) {
            showAddressStatus();
        }
    }

    public void refreshDisplay(boolean anim) {
        refreshAddressStatus();
        // Example: viewing another person's entry with no fix gives mode 0, while the own-location
        // action always gives mode 1.
        if (lastLocation == null && action != ACTION_SHOW_MYSELF) {
            mode = 0;
        } else {
            mode = 1;
        }
        Log.log("MyLocationActivity: ", ": show");
        refreshLocation();
    }

    /**
     * Called from both loadIntentData and onMapReady, so the history position is drawn by
     * whichever call finds the map ready. The coordinates come from the entry through
     * LocationShareInfo.
     */
    private void showHistoryLocation() {
        if (googleMap == null) {
            return;
        }
        googleMap.clear();
        final LocationShareInfo info = LocationShareInfo.fromHistoryEntry(historyEntry);
        addLocationMarker(new LatLng(info.lat, info.lng));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.log("MyLocationActivity: ", " onItemClick: itemPosition=" + position);
        // Takes the first address line of the chosen suggestion as the place name, with an empty
        // description.
        final Address entry = placeAdapter.getAddress(position);
        final String s = entry.getAddressLine(0);
        placeSearchView.setText(s);
        final LatLng latLng = new LatLng(entry.getLatitude(), entry.getLongitude());

        UiCommons.hideKeyboard(this, placeSearchView);

        // Reuses the map's long-click handling to move to the chosen coordinates.
        cameraMover.onMapLongClick(latLng);

        setPlaceText(s, "");
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        Log.log("MyLocationActivity: ", " onMapReady: googleMap=" + googleMap);
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        // The map's own my-location layer is turned on only if fine or coarse location permission
        // has been granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }
        myMarker = new MarkerOptions();
        myMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_notshared));
        this.googleMap.setOnMapLongClickListener(this.cameraMover);
        this.googleMap.setInfoWindowAdapter(this.mapClickListener);
        // Only the own-location screen reacts to info-window clicks. A history view draws its
        // entry now, since loadIntentData may have run before the map existed.
        if (action == ACTION_SHOW_MYSELF) {
            this.googleMap.setOnInfoWindowClickListener(this.locationChangeListener);
        } else if (action == ACTION_SHOW_OTHER) {
            showHistoryLocation();
        }
    }

    /**
     * Clears the map and redraws according to mode. Mode 0 leaves the map empty.
     */
    final void refreshLocation() {
        try {
            if (this.googleMap == null) {
                return;
            }
            this.googleMap.clear();
            Log.log(new Object[] { "MyLocationActivity: refreshLocation : " });
            final int curMode = mode;
            final TextView addr = (TextView) findViewById(R.id.address);
            if (curMode == 1) {
                locationShown = true;
                addr.setText("");
                // A fix without an accuracy value is treated like no fix, and the waiting or
                // unavailable status is shown instead.
                if (lastLocation != null && lastLocation.hasAccuracy()) {
                    Log.log("MyLocationActivity: refreshLocation: myLatestLocation : altitude: ",
                            lastLocation.getLatitude(), " longtitude: ", lastLocation.getLongitude());
                    addLocationMarker(new LatLng(lastLocation.getLatitude(), lastLocation
                            .getLongitude()));

                    // While only the cached last-known fix exists, the address is not looked up.
                    // GeocodeTask runs 100 ms later on the scheduler's timer and fills the address
                    // view.
                    if (!locationReceived) {
                        addr.setText(getString(R.string.mylocation_loading));
                    } else {
                        TaskScheduler.getTimer().schedule(new GeocodeTask(this, geocoder, addr,
                                        lastLocation.getLatitude(), lastLocation.getLongitude()),
                                100L);
                    }
                } else {
                    showAddressStatus();
                }
            } else if (curMode == 5) {
                locationShown = true;
                addLocationMarker(lastLatLng);
                TaskScheduler.getTimer().schedule(new GeocodeTask(this, geocoder,
                                addr, lastLatLng.latitude, lastLatLng.longitude),
                        100L);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the given number of decimal places with Math.round. Example: 12.34567 with 2
     * places gives a factor of 100, 1234.567 rounds to 1235, and the result is 12.35. A negative
     * place count returns the value unchanged.
     */
    public static double roundDecimal(double value, int places) {
        if (places < 0) {
            return value;
        }
        try {
            long factor = (long) Math.pow(10, places);
            value = value * factor;
            long tmp = Math.round(value);
            return (double) tmp / factor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Sets title, snippet, icon and portrait on myMarker, then hands off to markMap, which clears
     * the map and redraws everything.
     */
    private void addLocationMarker(LatLng latLng) {
        Log.log("MyLocationActivity: addPoint: latLng =", latLng);
        String name;
        Bitmap portrait;
        String address;
        if (isMarkerAboutMyself()) {
            final boolean showVcard = BeamApp.getSettings().showMyProfile;
            portrait = null;
            name = null;
            if (showVcard) {
                // With the profile setting on, the profile's full name and avatar are used. An
                // empty name falls back to a fixed string, and a missing avatar falls back to the
                // buddy avatar.
                final MyProfile.Profile vcard = BeamApp.getInstance().getMyProfile().getProfile();
                name = vcard.getFullName();
                portrait = vcard.getAvatar();
            }
            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.mylocation_me);
            }
            if (portrait == null) {
                portrait = ActivityTracker.getBuddyAvatar(OblafenController.getInstance().getMyself(), 0);
            }
            // An own position with no entry gets the not-shared icon and the typed place text. An
            // outgoing entry gets the shared icon, its place parsed as JSON from
            // remoteDisplayName, and that same field as the title.
            if (historyEntry == null) {
                myMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_notshared));
                address = getPlaceDescription();
            } else {
                Log.log("MyLocationActivity: addPoint: entry = ", historyEntry.toString());
                myMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_shared));
                final LocationShareInfo locationShareInfo = LocationShareInfo
                        .parseJson(historyEntry.remoteDisplayName);
                address = locationShareInfo != null ? locationShareInfo.place : null;
                name = historyEntry.remoteDisplayName;
            }
        } else {
            // Another person's entry gets the place from the share info and the name and portrait
            // from the matching contact.
            final LocationShareInfo info = LocationShareInfo.fromHistoryEntry(historyEntry);
            address = info.place;
            myMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_otherperson));
            final Contact contact = ContactHelper
                    .getContactForHistory(getContentResolver(), historyEntry);
            portrait = ActivityTracker.getContactAvatar(contact, 0, this);
            name = contact.displayName;
        }
        // Both null and the literal text "null" become empty strings, so the info window never
        // shows the word null.
        if (name == null) {
            name = "";
        } else if (name.equals("null")) {
            name = "";
        }
        if (address == null) {
            address = "";
        } else if ("null".equals(address)) {
            address = "";
        }
        myMarker.position(latLng);
        myMarker.title(name);
        myMarker.snippet(address);
        markerIcons.put(myMarker.getTitle(), portrait);
        markMap(false);
    }

    /**
     * No history entry means the live own position; otherwise the entry's outgoing flag decides.
     */
    private boolean isMarkerAboutMyself() {
        return historyEntry == null ? true : historyEntry.outgoing;
    }

    /**
     * Clears the map, picks the main circle colour and icon, redraws the main marker and all
     * remote markers, and then moves the camera.
     */
    void markMap(boolean isZoomSpan) {
        Log.log("MyLocationActivity: markMap: isZoomSpan=", isZoomSpan);
        googleMap.clear();

        final LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        int colorMarker = colorNotShared;
        Log.logToSinks("MyLocationActivity: markMap: myLocationHistory=", groupHistoryEntry,
                ", isMarkerAboutMyself=", isMarkerAboutMyself());
        // Without an own shared entry, a live position is not-shared, an outgoing entry is shared
        // and anything else uses colorOther.
        if (groupHistoryEntry == null) {
            if (isMarkerAboutMyself()) {
                colorMarker = historyEntry == null ? colorNotShared : colorShared;
            } else {
                colorMarker = colorOther;
            }
        } else {
            final LocationShareInfo oldLocInfo = LocationShareInfo.fromHistoryEntry(groupHistoryEntry);
            final LatLng location = myMarker != null ? myMarker.getPosition() : null;
            // Exact double comparison. A marker at the very coordinates last shared counts as
            // shared, and any difference, however small, counts as not shared.
            if (oldLocInfo != null && location != null && oldLocInfo.lat == location.latitude && oldLocInfo.lng == location.longitude) {
                myMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_shared));
                colorMarker = colorShared;
            } else {
                myMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_notshared));
                colorMarker = colorNotShared;
            }
        }
        Log.logToSinks("MyLocationActivity: markMap: markerColor=", colorMarker, ", [other=",
                colorOther, ", me_shared=", colorShared, ", me_not_shared=", colorNotShared);
        if (myMarker != null && myMarker.getPosition() != null) {
            googleMap.addMarker(myMarker);
            // CircleOptions radius is in metres, so each position gets a 100 m ring.
            googleMap.addCircle(new CircleOptions().center(myMarker.getPosition()).radius(100.0).strokeColor(colorMarker).strokeWidth(2.0F));
            boundBuilder.include(myMarker.getPosition());
        }
        for (final MarkerOptions marker : remoteMarkers) {
            googleMap.addMarker(marker);
            googleMap.addCircle(new CircleOptions().center(marker.getPosition()).radius(100.0).strokeColor(colorOther).strokeWidth(2.0F));
            boundBuilder.include(marker.getPosition());
        }

        // Span zoom fits all included positions with 50 px padding. LatLngBounds.Builder.build
        // throws IllegalStateException if no position was included.
        if (isZoomSpan) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), 50));
        } else if (firstZoom) {
            firstZoom = false;
            // The first view jumps to zoom 15, bearing 10, then MoveCameraTask runs 700 ms later
            // on uiHandler. Later views animate to zoom 16, bearing 30.
            final CameraPosition position = new CameraPosition.Builder().target(myMarker.getPosition()).zoom(15f).bearing(10f).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            uiHandler.postDelayed(new MoveCameraTask(this), 700L);
        } else {
            try {
                final CameraPosition position = new CameraPosition.Builder().target(myMarker.getPosition())
                    .zoom(16f)
                    .bearing(30f)
                    .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        Log.log("MyLocationActivity: ", " onCick: ");

        // Refresh goes back to live mode and drops the typed place text before redrawing.
        if (viewId == R.id.location_refresh) {
            mode = 1;
            placeDesc = null;
            placeName = null;
            refreshLocation();
        } else if (viewId == R.id.bottom_bar_close_button) {
            finish();
        } else if (viewId == R.id.send_location_btn) {
            // Priority for sending: a pending pull request first, then the group session, then the
            // first single recipient. When none of these is set, the click does nothing.
            if (!TextUtils.isEmpty(acceptRequestId)) {
                acceptLocationPullRequest();
            } else if (!TextUtils.isEmpty(sessionId)) {
                sendLocation(null, sessionId);
            } else if (sendToUris != null) {
                sendLocation(sendToUris.get(0), null);
            }
        } else if (viewId == R.id.show_group_bn) {
            showGroupLocations(true);
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(this);
        }
        locationManager = null;
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rebuilds the other participants' markers from remoteHistory, each titled with the contact
     * name and given the contact's portrait, then markMap redraws the whole map. With no remote
     * history, nothing is drawn, but the group area is still hidden.
     */
    final void showGroupLocations(final boolean zoomSpan) {
        showingGroup = true;
        remoteMarkers.clear();
        if (remoteHistory != null) {
            Log.log("MyLocationActivity: onClick: locationHistory =",
                    remoteHistory == null ? 0 : remoteHistory.size());
            for (final HistoryEntry entry : remoteHistory) {
                final LocationShareInfo info = LocationShareInfo.fromHistoryEntry(entry);
                final Contact contact = ContactHelper.getContactForUri(getContentResolver(),
                        new Uri(entry.remoteUri, entry.remoteDisplayName));

                final Bitmap portrait = ActivityTracker.getContactAvatar(contact, 0, this);

                final LatLng latlng = new LatLng(info.lat, info.lng);
                final String place = info.place;
                MarkerOptions marker = new MarkerOptions().title(contact.displayName).position(latlng).snippet(place)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_otherperson));
                remoteMarkers.add(marker);
                googleMap.addMarker(marker);
                markerIcons.put(marker.getTitle(), portrait);

            }
            markMap(zoomSpan);
        }

        if (findViewById(R.id.show_group_area).getVisibility() == View.VISIBLE) {
            findViewById(R.id.show_group_area).setVisibility(View.GONE);
        }
    }

    public void showPlaceEditor(final boolean show) {
        final View placeView = findViewById(R.id.location_place);
        if (show) {
            ((EditText) findViewById(R.id.location_place_edit)).setText(placeName);
            ((EditText) findViewById(R.id.location_desc_edit)).setText(placeDesc);
            final Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_right_center);
            anim.setAnimationListener(new HideAnimationListener2(this));
            placeView.startAnimation(anim);
            placeView.setVisibility(View.VISIBLE);
        } else {
            // Hiding runs the slide-out animation, and the listener is given the view to hide once
            // the animation ends.
            final Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_center_right);
            anim.setAnimationListener(new HideViewAnimationListener6(this, placeView));
            placeView.startAnimation(anim);
        }
    }

    /**
     * Builds the payload: coordinates from the fix in mode 1 or from lastLatLng in mode 5.
     * resolved is set when that source is null, and hasAddress is set for any other mode. The
     * address is always the joined place text.
     */
    private LocationInfo buildLocationPayload() {
        final LocationInfo result = new LocationInfo();

        if (1 == mode) {
            if (lastLocation != null) {
                result.latitude = lastLocation.getLatitude();
                result.longitude = lastLocation.getLongitude();
            } else {
                result.resolved = true;
            }
        } else if (5 == mode) {
            if (lastLatLng == null) {
                result.resolved = true;
            } else {
                result.latitude = lastLatLng.latitude;
                result.longitude = lastLatLng.longitude;
            }
        } else {
            result.hasAddress = true;
        }
        result.address = getPlaceDescription();
        return result;
    }

    public void setPlaceText(String placeName, String placeDesc) {
        this.placeName = placeName;
        this.placeDesc = placeDesc;
    }

    /**
     * Example: name "Cafe" and description "Table 4" give "Cafe\nTable 4". Only a description
     * gives "Table 4" with no leading line break. Neither gives "".
     */
    final String getPlaceDescription() {
        final StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(placeName)) {
            sb.append(placeName);
        }
        if (!TextUtils.isEmpty(placeDesc)) {
            sb.append(TextUtils.isEmpty(placeName) ? "" : "\n").append(placeDesc);
        }
        final String result = sb.toString();
        Log.logToSinks("MyLocationActivity: getPlaceDescription: placeName=", placeName,
                ", placeDesc=", placeDesc, ", result=", result);
        return result;
    }

    private boolean isGeoPushSentInChat() {
        try {
            // The config value is compared to "1" ignoring case. A missing config or an exception
            // counts as false.
            return "1".equalsIgnoreCase(OblafenController.getInstance().getConfig("RCS.GeoPush.SendInChat"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void sendLocation(final Uri to, final String groupChatSessionId) {
        final LocationInfo location;
        try {
            location = buildLocationPayload();
            final boolean geoPageInchat = isGeoPushSentInChat();
            Log.logToSinks("MyLocationActivity: sendLocation: to=", to,
                    ", groupChatSessionId=", groupChatSessionId, ", isShowingGroup=",
                    showingGroup, " isGeoPushSentInChat=", geoPageInchat, " isShareFromCSCall =",
                    fromCsCall, ", placeType=", location.address);
            // A payload with hasAddress only shows a toast and sending continues. A resolved
            // payload shows the same toast and sends nothing.
            if (location.hasAddress) {
                Log.log("MyLocationActivity: sendLocation: ", " unexpected loc type: ", mode);
                ActivityTracker.showToast(getContext(), getString(R.string.mylocation_looking_up), true, false);
            }
            if (location.resolved) {
                ActivityTracker.showToast(getContext(), getString(R.string.mylocation_looking_up), true, false);
            } else {
                // A coordinate pair of exactly -1.0, -1.0 ends the send silently.
                if (location.latitude == -1.0 && location.longitude == -1.0) {
                    return;
                }
                final FileTransferService fts = OblafenController.getInstance()
                        .getFt2();
                if (to != null) {
                    // A direct share goes into the chat when the config asks for it, but not when
                    // the screen was opened from a CS call; otherwise it is sent as a plain
                    // location share.
                    if (geoPageInchat && !fromCsCall) {
                        fts.sendLocationShareToChat(to.toUriString(), location.address,
                                location.latitude, location.longitude);
                    } else {
                        fts.sendLocationShare(to.toUriString(), location.address, location.latitude,
                                location.longitude);
                    }
                } else if (!TextUtils.isEmpty(groupChatSessionId)) {
                    fts.sendShareLocationToGroup(groupChatSessionId, location.address, location.latitude, location.longitude);
                }
                // Outside the group view, the activity finishes, then shows a toast for an EC call
                // or opens the one-to-one or group chat. In the group view it stays open and the
                // send button's icon changes to shared.
                if (!showingGroup) {
                    finish();
                    if (fromEcCall) {
                        Toast.makeText(this, getString(R.string.mylocation_location_sent), Toast.LENGTH_SHORT).show();
                    } else if (to != null) {
                        ChatActivity.showChat(this, to);
                    } else if (!TextUtils.isEmpty(groupChatSessionId)) {
                        ChatActivity.startGroupChat(this, null, groupChatSessionId);
                    }
                } else {
                    ActivityTracker.showToast(getContext(), getString(R.string.mylocation_location_sent), true, true);
                    final TextView sendLocationButton = (TextView) findViewById(R.id.send_text);
                    if (sendLocationButton != null) {
                        sendLocationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.my_location_shared, 0, 0);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while building or sending shows the error dialog instead of finishing.
            e.printStackTrace();
            ActivityTracker.showMessageDialog(this, getString(R.string.dialog_error),
                    getString(R.string.mylocation_sending_error), false);
        }
    }

    /**
     * Same payload checks as sendLocation. The reply carries only placeName, not the description,
     * and the activity finishes after it is handed to the file transfer service.
     */
    private void acceptLocationPullRequest() {
        try {
            final LocationInfo location = buildLocationPayload();
            if (location.hasAddress) {
                Log.log("MyLocationActivity: ", " send location : ", " unexpected loc type: ", mode);
                ActivityTracker.showToast(getContext(), getString(R.string.mylocation_looking_up), true, false);
            }
            if (location.resolved) {
                ActivityTracker.showToast(getContext(), getString(R.string.mylocation_looking_up), true, false);
            } else {
                if (location.latitude == -1.0 && location.longitude == -1.0) {
                    return;
                }
                final FileTransferService fts = OblafenController.getInstance()
                        .getFt2();
                fts.acceptLocationPull(acceptRequestId, placeName, location.latitude, location.longitude);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityTracker.showMessageDialog(this, getString(R.string.dialog_error),
                    getString(R.string.mylocation_sending_error), false);
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {

        Log.log("MyLocationActivity: onLocationChanged: ", newLocation.getLatitude(), " provider : ",
                newLocation.getProvider());
        // Example: a network fix, then a GPS fix, then a network fix. The first two are kept and
        // the third is ignored.
        if (LocationManager.GPS_PROVIDER.equals(newLocation.getProvider())) {
            gotGpsLocation = true;
        } else if (gotGpsLocation) {
            Log.log(new Object[] { "MyLocationActivity: onLocationChanged: ignore location, use GPS instead" });
            return;
        }
        lastLocation = newLocation;
        locationReceived = true;
        if (locationManager != null) {
            // Updates are removed after the first accepted fix, so the map does not keep following
            // movement.
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(this);
        }
        // The redraw happens in LocationChangedTask, posted to uiHandler.
        uiHandler.post(new LocationChangedTask(this));
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Consumes the enter and search editor actions and does nothing else with them.
        return actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override public void onComplete() {
    }

    /**
     * Returning true consumes the long press, so it does not also act as a click.
     */
    @Override public boolean onLongClick(View v) {
        Log.logToSinks("MyLocationActivity: onLongPress: view=", v);
        return true;
    }

    /**
     * Incoming entries ask MapStateTask to update the location as well; outgoing ones do not.
     * Returning false does not consume the entry.
     */
    @Override public boolean onNewHistoryEntry(final HistoryEntry historyEntry) {
        Log.log("MyLocationActivity: onNewHistoryEntry: isOutgoing=", historyEntry.outgoing);
        refreshShowingGroup(!historyEntry.outgoing);
        return false;
    }

    @Override public void onHistoryEntryUpdated(final HistoryEntry historyEntry) {
        Log.log("MyLocationActivity: onHistoryEntryUpdated: isOutgoing=", historyEntry.outgoing);
        refreshShowingGroup(!historyEntry.outgoing);
    }

    /**
     * Group chat changes always ask for a location update.
     */
    @Override public void onGroupChatEntryUpdated(GroupChatEntry entry) {
        Log.log(new Object[] { "MyLocationActivity: onGroupChatEntryUpdated:" });
        refreshShowingGroup(true);
    }

    void refreshShowingGroup(boolean needLocationUpdate) {
        Log.log(new Object[] { "MyLocationActivity: refreshShowingGroup:" });
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new MapStateTask(this, needLocationUpdate));
    }

}
