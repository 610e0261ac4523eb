/*
 * Presents a bottom sheet of attachment choices for one or more contact uris, a group chat or an
 * MMS thread, and routes a tapped choice to the matching screen. Arguments from a newInstance
 * factory are read in onCreate, onCreateView inflates and animates the sheet, and onStart finds
 * the grid so refreshList can decide which items to show from the uris' flags, CapabilityHelper
 * and config. Taps arrive in onItemClick, which either launches FileTransferActivity with a type
 * code or starts a permission-gated action. Gated actions store pendingAction, pendingUri and
 * permissionsMap, and setGrantedPermission or checkIfPermissionChanged resume them once the
 * permissions are held.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.acs.CapabilityHelper;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.beam.views.FileTransferPopupItemsAdapter.FileTransferItem;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.RecordingUnavailableException;
import com.meldevo.portal.controllers.SDCardMissingException;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

/**
 * Serves as both the overlay click listener and the grid item listener, so one instance handles
 * dismissing the sheet and choosing an item.
 */
public class FileTransferOptionsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tags stored in pendingAction to name which gated action to resume once its permission is
     * held; setGrantedPermission and checkIfPermissionChanged compare against them with equals.
     */
    private static final String ACTION_TAKE_PHOTO_CLICKED = "onTakePhotoClicked";
    private static final String ACTION_TAKE_VIDEO_CLICKED = "onTakeVideoClicked";
    private static final String ACTION_SET_UP_LOCATION = "setUpLocation";
    private static final String ACTION_VIDEO_SHARE_OUT_OF_CALL = "sendVideoShareOutOfCall";
    private static final String ACTION_VIDEO_SHARE_IN_CALL = "sendVideoShareInCall";
    /**
     * Request code whose result onRequestPermissionsResult handles as this fragment's permission
     * answer; any other code goes to the superclass.
     */
    private static final int PERMISSION_REQUEST_CODE_2 = 81;

    /**
     * Host activity captured in onCreate; package-visible so FileTransferCaptureListener can show
     * dialogs on it, and checked by type to decide how to dismiss the sheet or register with the
     * host.
     */
    Activity activity;

    private float initPosition;
    private String groupChatSessionId;
    /**
     * Defaults to true, but every newInstance factory here writes its own value into the
     * arguments; onCreate falls back to this default only when the key is absent.
     */
    private boolean isForImageShare = true;
    private boolean isForMMS = false;
    private boolean isFromEnrichedCall = false;
    private ArrayList<Uri> uris;
    private GridView gridView;
    private FileTransferPopupItemsAdapter adapter;
    private CapabilityHelper capabilityHelper;
    private boolean onlyOperateIfCapable;
    private boolean forceConfirmationScreen = false;
    private boolean multipleSelected = false;
    private ImageView checkIcon;
    private TextView textView;
    /**
     * -1 when no MMS thread is given; forwarded with each showWithGroupChat launch.
     */
    private long mmsThreadId = -1;

    private boolean showLocationPullForOffline;
    private boolean showLocationPullForOnline;
    private boolean allowPushToOffline;
    private boolean hideOther;
    private boolean hideDraw;
    private boolean hideVoiceNote;
    /**
     * State for the one permission-gated action in flight: permissionsMap lists what it needs,
     * pendingAction names it and pendingUri holds its target for video share. Starting another
     * gated action replaces all three.
     */
    private HashMap<PermissionType, String[]> permissionsMap;
    private String pendingAction = null;
    private Uri pendingUri = null;

    public void setShowLocationPullForOffline(boolean showLocationPullForOffline)
    {
        Log.debug("FileTransferOptionsFragment", ": setShowLocationPullForOffline");
        this.showLocationPullForOffline = showLocationPullForOffline;
    }

    public void setAllowPushToOffline(boolean allowPushToOffline)
    {
        Log.debug("FileTransferOptionsFragment", ": setAllowPushToOffline");
        this.allowPushToOffline = allowPushToOffline;
    }

    public void setShowLocationPullForOnline(boolean showLocationPullForOnline)
    {
        Log.debug("FileTransferOptionsFragment", ": setShowLocationPullForOffline");
        this.showLocationPullForOnline = showLocationPullForOnline;
    }

    /**
     * Factory for a contact-card style sheet: records whether capabilities are requested on start
     * and forces isForImageShare to false, so photo and draw go through showWithGroupChat.
     */
    public static FileTransferOptionsFragment newInstance(ArrayList<Uri> uris, float initPosition, boolean operateIfCapable,
        boolean forceConfirmationScreen)
    {
        Log.debug("FileTransferOptionsFragment", ": newInstance");
        FileTransferOptionsFragment f = new FileTransferOptionsFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList("uris", uris);
        b.putFloat("initPosition", initPosition);
        b.putBoolean("onlyOperateIfCapable", operateIfCapable);
        b.putBoolean("forceConfirmationScreen", forceConfirmationScreen);
        b.putBoolean("isForImageShare", false);
        f.setArguments(b);
        return f;
    }

    /**
     * Factory for a group chat: the session id suppresses the location pull item in refreshList
     * and is forwarded to every launched screen.
     */
    public static FileTransferOptionsFragment newInstance(String groupChatSessionId, ArrayList<Uri> uris)
    {
        Log.debug("FileTransferOptionsFragment", ": newInstance");
        FileTransferOptionsFragment f = new FileTransferOptionsFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList("uris", uris);
        b.putString("groupChatSessionId", groupChatSessionId);
        b.putBoolean("isForImageShare", false);
        b.putFloat("initPosition", 0);
        f.setArguments(b);
        return f;
    }

    /**
     * Factory for image share or MMS; the thread id is stored under EXTRA_MMS_THREAD_ID and read
     * back in onCreate with -1 as the fallback.
     */
    public static FileTransferOptionsFragment newInstance(ArrayList<Uri> uris, boolean isForImageShare, boolean isForMMS,
        long mmsThreadId)
    {
        Log.debug("FileTransferOptionsFragment", ": newInstance");
        FileTransferOptionsFragment f = new FileTransferOptionsFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList("uris", uris);
        b.putFloat("initPosition", 0);
        b.putBoolean("isForImageShare", isForImageShare);
        b.putBoolean("isForMMS", isForMMS);
        b.putLong("EXTRA_MMS_THREAD_ID", mmsThreadId);
        f.setArguments(b);
        return f;
    }

    /**
     * Same as the four-argument form with no MMS thread (-1).
     */
    public static FileTransferOptionsFragment newInstance(ArrayList<Uri> uris, boolean isForImageShare, boolean isForMMS)
    {
        Log.debug("FileTransferOptionsFragment", ": newInstance");
        return newInstance(uris, isForImageShare, isForMMS, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.debug("FileTransferOptionsFragment", ": onCreateView");
        View v = inflater.inflate(R.layout.file_transfer_box_lift, container, false);

        if (BeamApp.getConfig().multipleSendEnabled == true && isForMMS == false)
        {
            // the multiple selection layout stays hidden
        }
        v.findViewById(R.id.layout_multiple).setVisibility(View.GONE);

        if (isForMMS)
        {
            // Relies on onCreate having built capabilityHelper, which Android runs before
            // onCreateView; the MMS sheet also relabels its title text.
            capabilityHelper.pushLocationToAll();
            textView = (TextView) v.findViewById(R.id.file_transfer_text_view);
            textView.setText(getActivity().getResources().getString(R.string.phone_type_MMS));
        }

        animationExpand(v.findViewById(R.id.file_container), v.findViewById(R.id.file_transfer_overlay));

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.debug("FileTransferOptionsFragment", ": onCreate");
        Bundle b = getArguments();
        activity = getActivity();
        // Reads back whatever the chosen factory stored; keys a factory did not write keep the
        // default, for example groupChatSessionId is null for the MMS factory and
        // onlyOperateIfCapable is false for the group chat one.
        initPosition = b.getFloat("initPosition");
        groupChatSessionId = b.getString("groupChatSessionId");
        isForImageShare = b.getBoolean("isForImageShare", isForImageShare);
        isForMMS = b.getBoolean("isForMMS", isForMMS);
        uris = b.getParcelableArrayList("uris");
        onlyOperateIfCapable = b.getBoolean("onlyOperateIfCapable", onlyOperateIfCapable);
        forceConfirmationScreen = b.getBoolean("forceConfirmationScreen", forceConfirmationScreen);
        // None of the newInstance factories here put isFromEnrichedCall, so for them it stays
        // false and onItemClick never finishes the activity.
        isFromEnrichedCall = b.getBoolean("isFromEnrichedCall", isFromEnrichedCall);
        mmsThreadId = b.getLong("EXTRA_MMS_THREAD_ID", -1);

        // Resource booleans let a build hide the other, voice note and draw items; refreshList
        // reads hideOther and hideVoiceNote.
        hideOther = getContext().getResources().getBoolean(R.bool.hide_filetransfer_other);
        hideVoiceNote = getContext().getResources().getBoolean(R.bool.hide_filetransfer_voice_note);
        hideDraw = getContext().getResources().getBoolean(R.bool.hide_filetransfer_draw);

        // Built from the same uris list the sheet acts on; refreshList and onCreateView query it
        // for location capabilities.
        capabilityHelper = new CapabilityHelper(uris);

        Log.debug("FileTransferNewLift: onCreate: initPostion: ", initPosition, ", groupChatSessionId=", groupChatSessionId,
            ", isForImageShare=", isForImageShare, ", isForMMS=", isForMMS);
    }

    /**
     * Rebuilds the item list from scratch on each call and hands it to initOptionView. capture,
     * photo, location_push and vcard are always present; audio, location_pull, music and other
     * depend on resources, capabilities, config and the group chat and MMS settings.
     */
    private void refreshList()
    {
        Log.debug("FileTransferOptionsFragment", ": refreshList");
        capabilityHelper.pushLocationToAll();
        List<FileTransferItem> items = new ArrayList<FileTransferItem>();

        items.add(FileTransferItem.capture);

        items.add(FileTransferItem.photo);

        if (!hideVoiceNote)
        {
            items.add(FileTransferItem.audio);
        }

        // stops at the first uri lacking the capability flag or the online flag
        boolean hasCaps = true;
        // After the loop, hasCaps is false when the first failing uri lacked flag 2048, and
        // isOnline is false when it had flag 2048 but no IM session; only one of them can turn
        // false, and an empty list leaves both true.
        boolean isOnline = true;
        for (Uri uri : uris)
        {
            if (!uri.hasFlag(2048))
            {
                hasCaps = false;
                break;
            }
            if (!uri.hasFlag(Buddy.HAS_IM_SESSION))
            {
                isOnline = false;
                break;
            }
        }

        Log.debug("FileTransferOptionsFragment", " refreshList: hasCaps=", hasCaps, " isOnline=", isOnline,
            " hasLocationPush=", capabilityHelper.hasLocationPush(), " hasLocationPull=", capabilityHelper.allLocationPullCapable());

        items.add(FileTransferItem.location_push);

        // location_pull needs every uri pull capable per CapabilityHelper, or the uris capable
        // with one lacking an IM session, plus the config switch and no group chat. Example: one
        // uri with flag 2048 but no HAS_IM_SESSION gives hasCaps true and isOnline false, so pull
        // is offered when enabled outside a group chat.
        if ((capabilityHelper.allLocationPullCapable() || (hasCaps && !isOnline)) && BeamApp.getConfig().locationPullEnabled
            && TextUtils.isEmpty(groupChatSessionId))
        {
            items.add(FileTransferItem.location_pull);
        }

        items.add(FileTransferItem.vcard);

        // music is offered only when ActivityTracker reports an audio picker on the device.
        if (ActivityTracker.isAudioPickerAvailable(activity))
        {
            items.add(FileTransferItem.music);
        }

        // other is left out of MMS sheets and wherever the resource hides it.
        if (!isForMMS && !hideOther)
        {
            items.add(FileTransferItem.other);
        }

        initOptionView(items);
    }

    /**
     * Installs a new adapter on each call, so a rebuilt list fully replaces the old items.
     * Example: voice note hidden, no pull, no music and an MMS sheet leave capture, photo,
     * location_push and vcard, four items and so 2 columns (a 2x2 grid); any other count gets 3.
     */
    private void initOptionView(List<FileTransferItem> items)
    {
        Log.debug("FileTransferOptionsFragment", ": initOptionView");
        adapter = new FileTransferPopupItemsAdapter(getActivity(), R.layout.file_transfer_new_item_lift, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        int columns = 3;
        if (items.size() == 4)
            columns = 2;
        else
            columns = 3;

        gridView.setNumColumns(columns);
    }

    @Override
    public void onStart()
    {
        // Everything sits in one try, so a failure in the lookup or the list build is only printed
        // and can leave the grid without an adapter.
        try
        {
            Log.debug("FileTransferOptionsFragment", ": onStart");
            super.onStart();
            // gridView must be set before refreshList, since initOptionView attaches the adapter
            // to it; the view exists here because onCreateView has already run.
            gridView = (GridView) getView().findViewById(R.id.file_transfer_gridview);
            getView().findViewById(R.id.file_transfer_overlay).setOnClickListener(this);

            // When the service is ready the list is built inside onStartWithService and then once
            // more on the next line; otherwise only the next line builds it.
            if (BeamApp.isServiceReady())
            {
                onStartWithService();
            }
            refreshList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With onlyOperateIfCapable set, asks ContactHelper for fresh capabilities of each uri before
     * building the list.
     */
    private void onStartWithService()
    {
        Log.debug("FileTransferOptionsFragment", ": onStartWithService");
        if (onlyOperateIfCapable)
        {
            for (Uri u : uris)
            {
                ContactHelper.requestCapabilities(u);
            }
        }

        refreshList();
    }

    /**
     * Fades the overlay from transparent to opaque on an accelerating curve while the container
     * slides up; the slide's duration is overridden to 300 ms so both animations end together.
     */
    public void animationExpand(View containerInner, View overlayInner)
    {
        Log.debug("FileTransferOptionsFragment", ": animationExpand");
        Animation inAnim = new AlphaAnimation(0.0f, 1.0f);
        inAnim.setInterpolator(new AccelerateInterpolator());
        inAnim.setDuration(300);
        overlayInner.startAnimation(inAnim);
        Animation slideInFromBottomAnim = AnimationUtils.loadAnimation(activity, R.anim.activity_slide_up);
        slideInFromBottomAnim.setDuration(300);
        containerInner.startAnimation(slideInFromBottomAnim);
    }

    /**
     * Does nothing on a device without a camera feature; otherwise launches capture with type code
     * 4, through showForImageShare or showWithGroupChat depending on isForImageShare. Called from
     * the capture popup listener, the take_photo item and the permission resume paths.
     */
    final void takePhoto() throws RecordingUnavailableException, SDCardMissingException
    {
        Log.info("FileTransferOptionsFragment", "method onTakePhotoClickedGranted");
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            if (isForImageShare)
                FileTransferActivity.showForImageShare(activity, uris, 4);
            else
                FileTransferActivity.showWithGroupChat(activity, uris, 4, multipleSelected,
                    groupChatSessionId, mmsThreadId);
        }
    }

    /**
     * Unlike takePhoto it has no camera check and no image-share path; it always launches
     * showWithGroupChat with type code 8.
     */
    final void takeVideo() throws RecordingUnavailableException, SDCardMissingException
    {
        Log.debug("FileTransferOptionsFragment", ": onTakeVideoClickedGranted");
        FileTransferActivity.showWithGroupChat(activity, uris, 8, multipleSelected,
            groupChatSessionId, mmsThreadId);
    }

    /**
     * Sends the pull to the first uri's address only and then opens that chat; any failure,
     * including an empty uri list, is only printed.
     */
    private void sendLocationPull()
    {
        Log.debug("FileTransferOptionsFragment", ": sendLocationPull");
        try
        {
            OblafenController.getInstance().getFt2().sendLocationPull(uris.get(0).getAddress());
            ChatActivity.showChat(activity, uris.get(0));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers this fragment only when the host is a ChatActivity; other hosts are left alone.
     */
    final void registerWithHost()
    {
        if (activity instanceof ChatActivity)
        {
            ((ChatActivity) activity).registerOptionsFragment(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Log.debug("FileTransferOptionsFragment", ": onItemClick");
        try
        {
            // The item is resolved from the tapped view through the adapter, not from position.
            FileTransferItem item = adapter.getItemForView(view);

            // registerWithHost runs before every launch except the two location items and capture,
            // whose popup listener registers after its own capture call.
            if (item != FileTransferItem.capture && item != FileTransferItem.location_pull
                && item != FileTransferItem.location_push)
                registerWithHost();

            if (item == FileTransferItem.photo)
            {
                if (isForImageShare)
                    FileTransferActivity.showForImageShare(activity, uris, 1);
                else
                    FileTransferActivity.showWithGroupChat(activity, uris, 1, multipleSelected,
                        groupChatSessionId, mmsThreadId);
            }
            else if (item == FileTransferItem.video)
            {
                FileTransferActivity.showWithGroupChat(activity, uris, 3, multipleSelected, groupChatSessionId,
                    mmsThreadId);
            }
            else if (item == FileTransferItem.vcard)
            {
                FileTransferActivity.showWithGroupChat(activity, uris, 6, multipleSelected, groupChatSessionId,
                    mmsThreadId);
            }
            else if (item == FileTransferItem.location_push)
            {
                setUpLocation();
            }
            else if (item == FileTransferItem.location_pull)
            {
                sendLocationPull();
            }
            else if (item == FileTransferItem.other)
            {
                FileTransferActivity.showWithGroupChat(activity, uris, 5, multipleSelected, groupChatSessionId,
                    mmsThreadId);
            }
            else if (item == FileTransferItem.audio)
            {
                ActivityTracker.prepareAudioCapture();
                if (activity instanceof ChatActivity)
                {
                    ((ChatActivity) activity).toggleVoicePanel(false);
                    ((ChatActivity) activity).collapseOptions();
                }
                else
                    ChatActivity.showChatWithVoiceScreen(getActivity(), uris.get(0), -1);
            }
            else if (item == FileTransferItem.music)
            {
                FileTransferActivity.showWithGroupChat(activity, uris, 2, multipleSelected, groupChatSessionId,
                    mmsThreadId);
            }
            else if (item == FileTransferItem.video_share)
            {
                try
                {
                    OblafenController.requireOnline();
                    Log.debug("FileTransferNewLift onActionSelected ACTION_VIDEO_SHARE");
                    if (BeamApp.getConfig().videoShareEnabled)
                    {
                        // With more than one uri the user first picks a number in
                        // ChoosePhoneNumberActivity; the return also skips the enriched-call
                        // finish below.
                        if (uris.size() != 1)
                        {
                            ChoosePhoneNumberActivity.startForUris(activity, uris,
                                getString(R.string.contact_card_entry_videoshare),
                                1);
                            return;
                        }
                        else
                        {
                            Uri uri = uris.get(0);
                            // An existing voice session with the uri's address picks the in-call
                            // share over the out-of-call one; both wait for storage permission.
                            if (isInIPCallWithUri(uri))
                            {
                                sendVideoShareInCall(uri);
                            }
                            else
                            {
                                sendVideoShareOutOfCall(uri);
                            }

                        }
                    }
                    else if (BeamApp.getConfig().videoShareInCallEnabled)
                    {
                        // When only in-call share is enabled, a single uri goes straight to the
                        // in-call path without looking for a session; several uris do nothing.
                        if (uris.size() == 1)
                        {
                            Uri uri = uris.get(0);
                            sendVideoShareInCall(uri);
                        }
                    }
                    else
                    {
                        BeamDialog.showServiceUnavailableInCallDialog(activity);
                    }

                }
                catch (ServiceOfflineException e)
                {
                    // An offline service ends this branch with a printed trace, but the
                    // enriched-call finish below still runs.
                    e.printStackTrace();
                }
            }
            else if (item == FileTransferItem.take_photo)
            {
                takePhoto();
            }
            else if (item == FileTransferItem.take_video)
            {
                takeVideo();
            }
            else if (item == FileTransferItem.capture)
            {
                // The popup lists take photo then take video; FileTransferCaptureListener acts on
                // item ids 0 and 1, calling takePhoto or takeVideo and then registerWithHost.
                FileTransferCaptureListener itemClickListener = new FileTransferCaptureListener(this);
                List<String> menuContents = new ArrayList<String>();
                menuContents.add(getContext().getString(R.string.file_transfer_popup_option_take_photo));
                menuContents.add(getContext().getString(R.string.file_transfer_popup_option_take_video_text));
                DialogHelper.showPopupMenu(getActivity(), view, R.drawable.share_photo_select, "",
                    getContext().getString(R.string.file_transfer_popup_option_capture_text), itemClickListener,
                    menuContents);
            }
            else if (item == FileTransferItem.draw)
            {
                if (isForImageShare)
                    FileTransferActivity.showForImageShare(activity, uris, 11);
                else
                    FileTransferActivity.showWithGroupChat(activity, uris, 11, multipleSelected,
                        groupChatSessionId, mmsThreadId);
            }
            else
            {
                Log.info("FileTransferNewLift: unknown file transfer type");
            }

            // Finishes an enriched-call host after any handled item, but not after an exception or
            // the multi-uri video share return.
            if (isFromEnrichedCall)
                activity.finish();
        }
        catch (SDCardMissingException e)
        {
            BeamDialog.showSdcardMissingDialog(activity);
        }
        catch (RecordingUnavailableException e)
        {
            e.printStackTrace();
            BeamDialog.showRecordingUnavailable(activity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view)
    {
        Log.debug("FileTransferOptionsFragment", ": onClick");
        // Taps on the overlay dismiss the sheet in the way each known host provides; any other
        // host ignores the tap.
        if (view.getId() == R.id.file_transfer_overlay)
        {
            if (activity instanceof ChatActivity)
                ((ChatActivity) activity).collapseOptions();
            else if (activity instanceof ContactCardActivity)
                ((ContactCardActivity) activity).animateOut();
            else if (activity instanceof DialerInCallActivity)
                ((DialerInCallActivity) activity).slideDownFragment();
        }
        else if (view.getId() == R.id.layout_multiple)
        {
            // Toggles the multiple-send flag passed to every showWithGroupChat launch and mirrors
            // it in the check icon.
            multipleSelected = !multipleSelected;
            if (multipleSelected)
                checkIcon.setImageResource(R.drawable.newgroup_check);
            else
                checkIcon.setImageResource(R.drawable.newgroup_checkempty);
        }
    }

    /**
     * Valid only while the fragment has a view; getView returns null before onCreateView and after
     * the view is destroyed.
     */
    public View getOverlay()
    {
        Log.debug("FileTransferOptionsFragment", ": getOverlay");
        return getView().findViewById(R.id.file_transfer_overlay);
    }

    public View getContainer()
    {
        Log.debug("FileTransferOptionsFragment", ": getContainer");
        return getView().findViewById(R.id.file_container);
    }

    /**
     * Defers the in-call share until storage permission is held by storing the tag and uri,
     * building a one-entry map and starting the check; below API level M the share runs at once.
     */
    private void sendVideoShareInCall(Uri uri)
    {
        Log.info("FileTransferOptionsFragment", "method sendVideoShareInCall");
        pendingAction = ACTION_VIDEO_SHARE_IN_CALL;
        pendingUri = uri;
        permissionsMap = new HashMap<>();
        permissionsMap.put(PermissionType.Storage, PermissionsFragment.STORAGE_PERMISSIONS);
        checkPermissions(permissionsMap);
    }

    private void sendVideoShareOutOfCall(Uri uri)
    {
        Log.info("FileTransferOptionsFragment", "method sendVideoShareOutOfCall");
        pendingAction = ACTION_VIDEO_SHARE_OUT_OF_CALL;
        pendingUri = uri;
        permissionsMap = new HashMap<>();
        permissionsMap.put(PermissionType.Storage, PermissionsFragment.STORAGE_PERMISSIONS);

        checkPermissions(permissionsMap);
    }

    /**
     * Passes mode 1 for out-of-call and mode 2 for in-call, with the address taken from the stored
     * uri.
     */
    private void sendVideoShareOutOfCallGranted(Uri uri)
    {
        Log.info("FileTransferOptionsFragment", "method sendVideoShareOutOfCallGranted");
        UiCommons.openVideoShareFor(activity, uri.getAddress(), 1);
    }

    private void sendVideoShareInCallGranted(Uri uri)
    {
        Log.info("FileTransferOptionsFragment", "method sendVideoShareOutOfCallGranted");
        UiCommons.openVideoShareFor(activity, uri.getAddress(), 2);
    }

    /**
     * True when the voice call handler has a session whose remote uri matches this address.
     */
    private boolean isInIPCallWithUri(Uri uri)
    {
        Log.debug("FileTransferOptionsFragment", ": isInIPCallWithUri");

        return VoiceCallHandler.getInstance().findSessionByRemoteUri(uri.getAddress()) != null;
    }

    /**
     * Same deferral as the video share paths, but with the Location permission set and no
     * pendingUri.
     */
    private void setUpLocation()
    {
        Log.info("FileTransferOptionsFragment", " setUpLocation");
        pendingAction = ACTION_SET_UP_LOCATION;
        permissionsMap = new HashMap<>();
        permissionsMap.put(PermissionType.Location, PermissionsFragment.LOCATION_PERMISSIONS);

        checkPermissions(permissionsMap);
    }

    private void setUpLocationGranted()
    {
        Log.info("FileTransferOptionsFragment", " setUpLocationGranted");

        // Opens own-location sharing for all uris and the group chat session, if any.
        MyLocationActivity.showMyselfLocation(activity, uris, groupChatSessionId, false, true, false);
    }

    /**
     * Handles entries one by one: from M on each starts a runtime request through setupPermission;
     * below M there are no runtime requests, so each entry counts as granted and its pending
     * action runs immediately.
     */
    private void checkPermissions(HashMap<PermissionType, String[]> map)
    {
        Log.info("FileTransferOptionsFragment", "method checkPermissions");
        for (Map.Entry<PermissionType, String[]> entry : map.entrySet())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                setupPermission(getActivity(), entry.getKey(), entry.getValue());
            }
            else
            {
                setGrantedPermission(entry.getKey());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {

            case PERMISSION_REQUEST_CODE_2:
            {

                // Maps the returned permission names back to the PermissionType in permissionsMap;
                // key may be null when nothing matches.
                PermissionType key = PermissionController.getPermissionKey(permissionsMap, permissions);
                Log.info("FileTransferOptionsFragment", "method onRequestPermissionsResult : key = "
                    + (key != null ? key.name() : ""));
                for (int i = 0; i < permissions.length; i++)
                {

                    // A single denial stops processing: the missing-permission dialog is shown
                    // when the type is known, offering to ask again unless the permission is
                    // marked never-ask-again, and pendingAction stays set for
                    // checkIfPermissionChanged to read later.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {

                        if (key != null)
                        {
                            PermissionController.showPermissionMissingDialog(this, !PermissionController.isNeverAskAgain(getActivity(), permissions[i]),
                                key);

                            Log.info("FileTransferOptionsFragment",
                                "method onRequestPermissionsResult : Some Permission is Denied : "
                                    + key.name());
                        }
                        return;
                    }
                }

                // Reached when every result is granted, including an empty result array; a null
                // key makes setGrantedPermission do nothing.
                setGrantedPermission(key);

                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * Returns silently if any argument is null. Only the first permission string goes to
     * PermissionHelper.request, while the listener receives the whole array and the type.
     */
    public void setupPermission(Activity activity, final PermissionType permissionType, final String[] permission)
    {
        Log.info("FileTransferOptionsFragment", "method setupPermission ");
        if (activity != null && permission != null && permissionType != null)
        {
            PermissionHelper.request(activity, permission[0], new PermissionRequestListener2(this, permissionType, activity, permission));
        }
    }

    /**
     * Resumes the pending action that matches the granted type, clearing pendingAction first so a
     * later grant of the same type does not repeat it. A mismatched tag, such as a Location grant
     * while a video share is pending, does nothing.
     */
    void setGrantedPermission(PermissionType key)
    {

        Log.info("FileTransferOptionsFragment",
            "method setGrantedPermission : " + (key != null ? key.name() : ""));

        if (key != null)
        {

            switch (key)
            {
                case Location:
                    if (!TextUtils.isEmpty(pendingAction) && ACTION_SET_UP_LOCATION.equals(pendingAction))
                    {
                        pendingAction = null;
                        setUpLocationGranted();
                    }
                    break;

                // Resumes photo or video capture; capture exceptions are only logged here, with no
                // dialog.
                case CameraAndStorage:
                    try
                    {
                        if (!TextUtils.isEmpty(pendingAction) && ACTION_TAKE_PHOTO_CLICKED.equals(pendingAction))
                        {
                            pendingAction = null;
                            takePhoto();
                        }
                        else if (!TextUtils.isEmpty(pendingAction) && ACTION_TAKE_VIDEO_CLICKED.equals(pendingAction))
                        {
                            pendingAction = null;
                            takeVideo();
                        }
                    }
                    catch (RecordingUnavailableException e)
                    {
                        Log.info("FileTransferOptionsFragment",
                            "method setGrantedPermission : RecordingUnavailableException exception occurs = " + e.getMessage());
                    }
                    catch (SDCardMissingException e)
                    {
                        Log.info("FileTransferOptionsFragment",
                            "method setGrantedPermission : SDCardMissingException exception occurs = " + e.getStackTrace());
                    }

                    break;

                case Storage:
                    if (!TextUtils.isEmpty(pendingAction) && ACTION_VIDEO_SHARE_OUT_OF_CALL.equals(pendingAction))
                    {
                        pendingAction = null;
                        // pendingUri is cleared only after a share actually launches.
                        if (pendingUri != null)
                        {
                            sendVideoShareOutOfCallGranted(pendingUri);
                            pendingUri = null;
                        }

                    }
                    else if (!TextUtils.isEmpty(pendingAction) && ACTION_VIDEO_SHARE_IN_CALL.equals(pendingAction))
                    {
                        pendingAction = null;
                        if (pendingUri != null)
                        {
                            sendVideoShareInCallGranted(pendingUri);
                            pendingUri = null;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Rechecks every entry in permissionsMap and reruns the pending action for each entry whose
     * permissions are now all held. Unlike setGrantedPermission it leaves pendingAction and
     * pendingUri set, so a second call while still granted runs the action again.
     */
    public void checkIfPermissionChanged()
    {
        Log.info("FileTransferOptionsFragment", "method checkIfPermissionChanged ");
        if (permissionsMap != null)
            for (Map.Entry<PermissionType, String[]> entry : permissionsMap.entrySet())
            {

                String[] needs = entry.getValue();
                if (PermissionHelper.hasPermissions(
                    getActivity(), needs))
                {
                    Log.debug("FileTransferOptionsFragment", ": checkIfPermissionChanged: permission granted");
                    if (!TextUtils.isEmpty(pendingAction) && ACTION_SET_UP_LOCATION.equals(pendingAction))
                    {
                        setUpLocationGranted();
                    }
                    else if (!TextUtils.isEmpty(pendingAction) && ACTION_TAKE_PHOTO_CLICKED.equals(pendingAction))
                    {
                        try
                        {
                            takePhoto();
                        }
                        catch (RecordingUnavailableException e)
                        {
                            Log.info("FileTransferOptionsFragment",
                                "method setGrantedPermission : exception occurs = " + e.getStackTrace());
                        }
                        catch (SDCardMissingException e)
                        {
                            Log.info("FileTransferOptionsFragment",
                                "method setGrantedPermission : exception occurs = " + e.getStackTrace());
                        }

                    }
                    else if (!TextUtils.isEmpty(pendingAction) && ACTION_TAKE_VIDEO_CLICKED.equals(pendingAction))
                    {
                        try
                        {
                            takeVideo();
                        }
                        catch (RecordingUnavailableException e)
                        {
                            Log.info("FileTransferOptionsFragment",
                                "method setGrantedPermission : exception occurs = " + e.getStackTrace());
                        }
                        catch (SDCardMissingException e)
                        {
                            Log.info("FileTransferOptionsFragment",
                                "method setGrantedPermission : exception occurs = " + e.getStackTrace());
                        }
                    }
                    else if (!TextUtils.isEmpty(pendingAction) && ACTION_VIDEO_SHARE_OUT_OF_CALL.equals(pendingAction))
                    {

                        if (pendingUri != null)
                        {
                            sendVideoShareOutOfCallGranted(pendingUri);
                        }
                    }
                    else if (!TextUtils.isEmpty(pendingAction) && ACTION_VIDEO_SHARE_IN_CALL.equals(pendingAction))
                    {

                        if (pendingUri != null)
                        {
                            sendVideoShareInCallGranted(pendingUri);
                        }

                    }
                }

            }
    }

    /**
     * Returns null when there is no map or no input; otherwise the names of the types whose
     * permission array equals the input element by element, in order. Example: with map {Location
     * → LOCATION_PERMISSIONS}, passing that same array yields ["Location"], while a reordered
     * array yields an empty list.
     */
    ArrayList<String> getPermissionNamesDenied(String[] permissions)
    {

        Log.debug("FileTransferOptionsFragment", ": getlistPermissionNameDenied");
        ArrayList<String> listPermissionNamesDenied = null;

        if (permissionsMap != null && permissions != null)
        {

            listPermissionNamesDenied = new ArrayList<>();

            for (Map.Entry<PermissionType, String[]> entry : permissionsMap.entrySet())
            {
                if (Arrays.equals(entry.getValue(), permissions))
                {
                    listPermissionNamesDenied.add(entry.getKey().name());
                }
            }

        }

        return listPermissionNamesDenied;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.debug("FileTransferOptionsFragment", ": onActivityResult");

        switch (requestCode)
        {
            // Request code 91 triggers a recheck of pending permission-gated actions; other codes
            // are ignored here.
            case 91:
                checkIfPermissionChanged();

                break;
        }
    }

}
