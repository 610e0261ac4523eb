/*
 * Shows one call-log entry's contact (avatar, name, number label, blocked state, presence) with
 * voice, video and chat buttons, and runs the chosen action. The view is built in onCreateView:
 * initViews finds the views, loadContactInfo resolves the contact and avatar, and refreshActions
 * asks the capability helpers which action each button should carry. Button clicks, list row
 * clicks and onActionSelected all go through executeAction, which checks blocking and then routes
 * by CapabilityAction ordinal. Calls store pendingPermissionAction, pendingCallUri and
 * permissionMap before asking for permissions. The grant paths (setGrantedPermission,
 * checkIfPermissionChanged) then match that stored action name and place the call. Fade and slide
 * animations drive showing, dismissing and expanding the numbers area, guarded by the dismissing,
 * overlayHidden, animating and numbersExpanded flags.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.service.CapabilityFilter;
import com.meldevo.beam.acs.CapabilityAction;
import com.meldevo.beam.acs.CapabilityHelper;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.history.CallLogLoader;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.RecentCallAdapter;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.beam.views.ContactCard.ContactCardListener;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.AlreadyOnCallException;

/**
 * Shows the details of a call log entry together with call and chat actions for its contact.
 */
public class CallLogDetailFragment  extends ListFragment implements View.OnClickListener, ContactCardListener, CompletionListener {

    /**
     * Stores the entry in the fragment's arguments rather than a field, because the framework
     * keeps arguments when it recreates the fragment. onCreateView reads it back under the same
     * key and passes it to setEntry.
     */
    public static CallLogDetailFragment newInstance(final CallLogHistoryEntry callLogEntry) {
        final CallLogDetailFragment f = new CallLogDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_CURRENT_CALL_LOG_ENTRY", callLogEntry);
        f.setArguments(args);
        return f;
    }

    /**
     * Besides keeping the entry, records whether it carries any history rows. For example, a null
     * array or a zero-length array both give hasHistoryEntries false, and one row or more gives
     * true.
     */
    public void setEntry(CallLogHistoryEntry entry) {
        this.callLogEntry = entry;
        final HistoryEntry[] entries = entry.getEntries();
        hasHistoryEntries = (entries != null && entries.length > 0) ? true : false;
    }

    // Paths related:
    private Uri videoCallUri;
    private Uri hdVoiceUri;
    private Uri chatCapUri;
    private ArrayList<Uri> buddyUris;
    // Flags:
    private boolean dismissing;
    /**
     * Set by hideOverlay so the overlay fade runs at most once. isOverlayShown reads it too.
     */
    boolean overlayHidden;
    private boolean animating;
    /**
     * Chooses which way animatePhoneNumbers runs. When true, the details subarea is showing and
     * the next toggle collapses it.
     */
    private boolean numbersExpanded;
    // UI Elements:
    private View blockedView;
    View rootFull;
    View contentOverlay;
    private View phoneNumbersArea;
    View numberSubarea;
    View numberDetailsArea;
    View capArea;
    private TextView numberCounter;
    private TextView numberCounterDesc;
    private View addContactButton;
    private View chatButton;
    private View voiceCallButton;
    private View videoCallButton;
    View progressBar;
    private TextView presenceStateText;
    private ImageView presenceStateImg;
    /**
     * A null voiceAction means no voice action is offered, so the voice button and voice list rows
     * do nothing. The same holds for chatAction. onClick calls videoAction.ordinal() without a
     * null check.
     */
    private CapabilityAction voiceAction;
    private CapabilityAction videoAction;
    private CapabilityAction chatAction;
    // Transactional data:
    Contact contact;
    RecentCallAdapter adapter;
    CallLogHistoryEntry callLogEntry;
    /**
     * Built by loadContactInfo from the entry's remote URI and display name. It is the target of
     * every button and list-row action. showPhoneContext may also copy a buddy URI's type onto it.
     */
    private Uri uri;
    /**
     * Held while a permission request is open, so the grant callbacks know which address to call.
     */
    private Uri pendingCallUri;
    List<CallLogHistoryEntry> callHistory;
    /**
     * Replaced by each request method with a single-entry map. onRequestPermissionsResult uses it
     * to find the permission type, and checkIfPermissionChanged uses it to recheck permissions.
     */
    HashMap<PermissionType, String[]> permissionMap;
    private Runnable hidePresenceTask;
    /**
     * Extra distance added to the numbers area's Y to get the position the capability area moves
     * to when the numbers expand.
     */
    private int expandedOffset;
    /**
     * Key into the contact-card status cache. It is the contact id as text when the contact has a
     * positive id, otherwise the entry's remote URI.
     */
    private String contactKey;
    /**
     * Name of the call step to run once permission is granted. It must match one of the string
     * literals tested in setGrantedPermission and checkIfPermissionChanged exactly.
     */
    private String pendingPermissionAction = null;
    // Error states:
    private boolean serviceUnavailable = false;
    private boolean hasRelatedUris;
    private boolean hasHistoryEntries;
    View backgroundView;
    /**
     * Posts the periodic presence task. The same instance must be used to remove it in onStop.
     */
    final Handler handler = new Handler();
    final CallLogLoader dataHolder = new CallLogLoader();

    /**
     * Set by refreshVoiceCallButton from the video capability, then possibly replaced in
     * onCreateView from the cached online status.
     */
    PresenceState onlineStatus;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceLog.traceEnter("CallLogDetailFragment", "onCreateView");
        View v = inflater.inflate(R.layout.call_log_details, container, false);

        rootFull = v.findViewById(R.id.root_full);
        View rootFullScroll = v.findViewById(R.id.root_full_scroller);
        
        // Sizes the scroller to 90 percent of the display width. For example, a 1080 px wide
        // display gives 972 px after the int cast.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        float width = display.getWidth()*0.9F;
        rootFullScroll.getLayoutParams().width = (int) width;
        rootFullScroll.requestLayout();

        // Without arguments, callLogEntry must already have been set through setEntry, because the
        // code below dereferences it.
        Bundle args = getArguments();
        if (args != null) {
            CallLogHistoryEntry entry = (CallLogHistoryEntry) args.getParcelable("ARG_CURRENT_CALL_LOG_ENTRY");
            setEntry(entry);
        }
        initViews(v);
        loadContactInfo(v);
        // This first pass uses the field uri built in loadContactInfo, so buttons get a state even
        // when the service is not ready yet.
        ContactHelper.loadCapsIfNeeded(uri);
        refreshActions(uri);

        // When the service is ready, caps are rediscovered for the contact. A fresh Uri is built
        // from the remote URI and tagged with the contact id, so this second refreshActions pass
        // overwrites the button state from the first pass.
        if (BeamApp.isServiceReady()) {
            // Update from service:
            ContactHelper.discoverCaps(getActivity().getContentResolver(), contact);
            HistoryEntry entry = callLogEntry.entry;
            Uri uri = new Uri(entry.remoteUri);
            if (contact != null) {
                uri.contactId = contact.contactId;
            }
            ContactHelper.loadCapsIfNeeded(uri);
            refreshActions(uri);
        }

        showContent();

        // Update the online state from cache
        contactKey = callLogEntry.entry.remoteUri;
        // For example, a contact with id 42 uses the key "42". A null contact, or an id of 0 or
        // less, keeps the remote URI string as the key.
        if (contact != null && contact.contactId > 0) {
            contactKey = String.valueOf(contact.contactId);
        }
        // Cached online maps to DISCOVERY and cached offline maps to OFFLINE. This replaces the
        // onlineStatus that refreshVoiceCallButton set during the passes above.
        boolean wasContactOnline = BeamApp.getContactCardStatusCache().getStatus(contactKey);
        if (BeamApp.getOblafenConfig().presenceEnabled) {
            onlineStatus = wasContactOnline ? PresenceState.DISCOVERY : PresenceState.OFFLINE;
            Log.log("CallLogDetailFragment", ": onCreateView: wasContactOnline=", wasContactOnline, ", onlineStatus=", onlineStatus);
            updatePresence();
        }
        TraceLog.traceExit("CallLogDetailFragment", "onCreateView");
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (BeamApp.getOblafenConfig().presenceEnabled) {
            hidePresenceTask = new PeriodicRefreshRunnable(this);
            handler.postDelayed(hidePresenceTask, 15000L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (BeamApp.getOblafenConfig().presenceEnabled) {
            handler.removeCallbacks(hidePresenceTask);
        }
    }

    @Override
    public void onResume() {
        TraceLog.traceEnter("CallLogDetailFragment", "onResume");
        Log.log("CallLogDetailFragment: onResume");
        super.onResume();

        loadBuddyUris();
        showPhoneContext();
        updateBlockedView();

        TraceLog.traceExit("CallLogDetailFragment", "onResume");
    }

    /**
     * Looks up the top-bar buttons and attaches this fragment as their click listener through
     * PhoneFormatter. Their labels are hidden when the resource flag is false. The progress bar is
     * shown, and the remaining setup for v is handed to InitUiTask through the scheduler with zero
     * delay.
     */
    private void initViews(View v) {
        TraceLog.traceEnter("CallLogDetailFragment", "initUI");

        // Setup the top bar
        presenceStateText = (TextView) v.findViewById(R.id.presence_state_text);
        presenceStateImg = (ImageView) v.findViewById(R.id.presence_state_img);
        chatButton = v.findViewById(R.id.chat_top_bar_chat_btn);
        PhoneFormatter.attachClickListener(chatButton, this);

        voiceCallButton = v.findViewById(R.id.chat_voice_call_button);
        PhoneFormatter.attachClickListener(voiceCallButton, this);

        videoCallButton = v.findViewById(R.id.chat_video_call_button);
        PhoneFormatter.attachClickListener(videoCallButton, this);

        // With the flag false, the three button caption views are set to GONE, so only the icons
        // remain.
        if (!getResources().getBoolean(R.bool.contact_card_display_cap_buttons_labels)) {
            // hide text view
            View titleView = voiceCallButton.findViewById(R.id.voice_call_button_text);
            titleView.setVisibility(View.GONE);

            titleView = chatButton.findViewById(R.id.chat_button_text);
            titleView.setVisibility(View.GONE);

            titleView = videoCallButton.findViewById(R.id.video_call_button_text);
            titleView.setVisibility(View.GONE);

        }

        backgroundView = v.findViewById(R.id.call_log_details_background);
        backgroundView.setOnClickListener(this);
        contentOverlay = v.findViewById(R.id.main_content_overlay);
        contentOverlay.setOnClickListener(this);
        phoneNumbersArea = v.findViewById(R.id.phone_numbers_area);
        phoneNumbersArea.setOnClickListener(this);
        capArea = v.findViewById(R.id.cap_area_mid);
        progressBar = v.findViewById(R.id.call_log_details_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        blockedView = v.findViewById(R.id.contact_chat_blocked);

        TaskScheduler.schedule(new InitUiTask(this, v), 0);

        // Resets the animation and state flags on every view creation. A recreated view therefore
        // starts collapsed, not dismissing and with the overlay not hidden.
        dismissing = false;
        overlayHidden = false;
        animating = false;
        numbersExpanded = false;
        phoneNumbersArea = v.findViewById(R.id.phone_numbers_area);
        numberSubarea = v.findViewById(R.id.number_subarea);
        numberDetailsArea = v.findViewById(R.id.number_details_subarea);
        numberCounter = (TextView) v.findViewById(R.id.number_counter);
        numberCounterDesc = (TextView) v.findViewById(R.id.number_counter_desc);
        addContactButton = v.findViewById(R.id.add_contact_btn);

        TraceLog.traceExit("CallLogDetailFragment", "initUI");
    }

    private void updateBlockedView() {
        // Uses GONE here, so the blocked banner takes no space. unblockContact uses INVISIBLE
        // instead.
        if (isBlocked()) {
            blockedView.setVisibility(View.VISIBLE);
        } else {
            blockedView.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the call-log party to a device contact through the content resolver, then fills the
     * contact row from the contact and its buddy. It sets serviceUnavailable before
     * updateAddContactButton reads it, and fills the avatar last.
     */
    private void loadContactInfo(View v) {
        TraceLog.traceEnter("CallLogDetailFragment", "onInitWithService");

        uri = new Uri(callLogEntry.entry.remoteUri, callLogEntry.entry.remoteDisplayName);
        contact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), uri);
        Buddy buddy = ContactHelper.getBuddyForContact(contact);

        UiCommons.refreshContactRow(null, v.findViewById(R.id.contact_area), buddy, contact, false);

        // At this point serviceUnavailable reflects only the unknown-contact check.
        // refreshActions, which runs later, replaces it.
        serviceUnavailable = ActivityTracker.isUnknownContact(uri);
        updateAddContactButton();

        // Assign the contact avatar:
        populateAvatar(v, buddy);

        TraceLog.traceExit("CallLogDetailFragment", "onInitWithService");
    }

    /**
     * Looks the avatar up in the app cache by contact uid. On a miss it builds one from the buddy
     * avatar, then the contact avatar, and finally the default drawable with type 5, and caches
     * the result so later views reuse it. Without a bitmap it shows a tinted circle with initials,
     * or the default image when the name is empty.
     */
    private void populateAvatar(View v, Buddy buddy) {
        ImageView avatar = (ImageView) v.findViewById(R.id.contact_row_avatar);

        if (avatar != null) {

            AvatarWrapper wrapper = BeamApp.getAvatarCache().get(contact.uid);
            if (wrapper == null) {
                wrapper = new AvatarWrapper();
                wrapper.uri = contact.uid;

                if (buddy != null) {
                    wrapper.bitmap = ActivityTracker.getBuddyAvatar(buddy, 1);
                }

                if (wrapper.bitmap == null) {
                    wrapper.bitmap = ActivityTracker.getContactAvatar(contact, 1, getActivity());
                }

                if (wrapper.bitmap == null) {
                    wrapper.defaultResId = ActivityTracker.getAvatarDrawable(1);
                    wrapper.type = 5;
                }

                BeamApp.getAvatarCache().put(wrapper);
            }

            TextView initials = (TextView) v.findViewById(R.id.initials_text);
            View vAvatarFrame = v.findViewById(R.id.avatar_frame);

            initials.setTextColor(UiCommons.getAvatarTextColor(getActivity()));
            // ClearBackgroundTask is posted before SetBackgroundTask, so the tinted circle set
            // below is not wiped by the clear.
            getActivity().runOnUiThread(new ClearBackgroundTask(this, vAvatarFrame));

            if (wrapper.bitmap == null) {
                String name = UiCommons.getContactDisplayName(contact);
                Drawable pic = getResources().getDrawable(R.drawable.avatar_circle);
                // SRC_ATOP paints the contact's colour only over the circle's opaque pixels. The
                // colour is derived from the phone number, so the same number always gets the same
                // circle colour.
                pic.setColorFilter(UiCommons.getContactCircleColor(contact.phoneNumber, getActivity()), PorterDuff.Mode.SRC_ATOP);
                getActivity().runOnUiThread(new SetBackgroundTask(this, vAvatarFrame, pic));

                // With an empty name, the avatar ImageView stays visible and shows the default
                // resource chosen when the wrapper was built.
                if (name.length() > 0) {
                    initials.setText(ActivityTracker.formatInitials(getActivity(), name));
                    initials.setVisibility(View.VISIBLE);
                    avatar.setVisibility(View.GONE);
                }
                else {
                    avatar.setImageResource(wrapper.defaultResId);
                }
            } else {
                avatar.setImageBitmap(wrapper.bitmap);
                avatar.setVisibility(View.VISIBLE);
                initials.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only attaches the click listener in the visible case. The button's visibility in that case
     * comes from the layout.
     */
    private void updateAddContactButton() {
        // Hide the add button for an already stored contact or when the number has no service
        if ((contact != null && !contact.isLocal) || serviceUnavailable) {
            addContactButton.setVisibility(View.GONE);
        }
        else {
            addContactButton.setOnClickListener(this);
        }
    }

    /**
     * Writes the contact id into the caller's uri object, then refreshes the call buttons. After
     * that, the chat button is made fully opaque only when the local account has the IM session
     * capability and a chat capability URI exists. Its label is set only when serviceUnavailable
     * is false. updatePresence runs last because refreshVoiceCallButton has just changed
     * onlineStatus.
     */
    final void refreshActions(Uri uri) {
        if (contact != null) {
            uri.contactId = contact.contactId;
        }
        
        refreshVoiceCallButton(uri);

        boolean isSelfChatEnabled = OblafenController.getInstance().hasServiceCap(Buddy.HAS_IM_SESSION);
        ContentResolver cr = getActivity().getContentResolver();
        chatCapUri = ContactHelper.getCapUri(cr, contact, uri, Buddy.HAS_IM_SESSION);

        if (isSelfChatEnabled && chatCapUri != null) {
            chatButton.setAlpha(1f);
            ImageView chatBtnIcon = (ImageView) chatButton.findViewById(R.id.icon);
            TextView btnText = (TextView) chatButton.findViewById(R.id.chat_button_text);
            if (!serviceUnavailable) {
                // This repeats the outer condition, so within this branch the chat label and icon
                // are what get applied.
                if (isSelfChatEnabled && chatCapUri != null) {
                    chatBtnIcon.setImageResource(R.drawable.contact_card_button_chat);
                    btnText.setText(getResources().getString(R.string.contact_card_entry_chat));
                } else {
                    chatBtnIcon.setImageResource(R.drawable.contact_card_button_chat);
                    btnText.setText(getResources().getString(R.string.sms_term));
                }
            }
        }
        updatePresence();
    }

    /**
     * Returns early with both presence views GONE when the local account lacks the IM session
     * capability or presence is disabled. Each of the three status branches below also sets both
     * views to GONE.
     */
    private void updatePresence() {
        boolean isMySeflHasChatCap = OblafenController.getInstance().hasServiceCap(Buddy.HAS_IM_SESSION);
        Log.log("CallLogDetailFragment", ": updateUserPresenceBasedOnVideoCaps: isMySeflHasChatCap = ", isMySeflHasChatCap, ", onlineStatus=", onlineStatus);

        if (!isMySeflHasChatCap || !BeamApp.getOblafenConfig().presenceEnabled) {
            presenceStateText.setVisibility(View.GONE);
            presenceStateImg.setVisibility(View.GONE);
            return;
        }
        if (onlineStatus == PresenceState.ONLINE) {
            presenceStateText.setVisibility(View.GONE);
            presenceStateImg.setVisibility(View.GONE);
        } else if (onlineStatus == PresenceState.DISCOVERY) {
            presenceStateText.setVisibility(View.GONE);
            presenceStateImg.setVisibility(View.GONE);
        } else {
            presenceStateText.setVisibility(View.GONE);
            presenceStateImg.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the voice button's label and icon from the voice action, the video action and online
     * status, and the chat label from the chat action. The CapabilityHelper lookups use the field
     * uri. getCapUri and the anonymous-number check use the parameter.
     */
    private void refreshVoiceCallButton(Uri uri) {
        ContentResolver cr = getActivity().getContentResolver();

        Log.log("CallLogDetailFragment", " refreshVoiceCallBtnOnServiceCap: uri=", uri.toString());

        boolean isEnabledVoiceIcon = true;
        boolean isEnabledVideoIcon = true;

        //Cap call: Show HD voice when caps are available.
        hdVoiceUri = ContactHelper.getCapUri(cr, contact, uri, 6144);
        //Cap call: Show Video call when caps are available.
        videoCallUri = ContactHelper.getCapUri(cr, contact, uri, Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);

        //Cap call: check cap Voice status
        ImageView callBtnIcon = (ImageView) voiceCallButton.findViewById(R.id.icon);
        TextView btnText = (TextView) voiceCallButton.findViewById(R.id.voice_call_button_text);

        // A null voiceAction leaves the default call label and icon in place. Among the shown
        // cases, only ACTION_CALL_CS_DISABLE changes the icon state flag to false besides null.
        voiceAction = CapabilityHelper.getVoiceCap(getActivity(), this.uri);
        isEnabledVoiceIcon = (voiceAction != null);
        int strId = R.string.contact_card_entry_call;
        int drawableId = R.drawable.contact_card_button_call;
        // IMS actions get the voice-call label, WiFi actions get the WiFi-call label, and CS
        // enriched keeps the call label but swaps in the enriched icon.
        if (voiceAction == CapabilityAction.ACTION_CALL_IMS || voiceAction == CapabilityAction.ACTION_CALL_IMS_ENRICHED) {
            strId = R.string.contact_card_entry_voice_call;
            drawableId = R.drawable.contact_card_button_call;
        } else if (voiceAction == CapabilityAction.ACTION_CALL_WIFI || voiceAction == CapabilityAction.ACTION_CALL_WIFI_ENRICHED) {
            strId = R.string.contact_card_entry_wifi_call;
            drawableId = R.drawable.contact_card_button_call;
        } else if (voiceAction == CapabilityAction.ACTION_CALL_CS_ENRICHED) {
            strId = R.string.contact_card_entry_call;
            drawableId = R.drawable.icon_cc_enriched_call;
        } else if (voiceAction == CapabilityAction.ACTION_CALL_CS_DISABLE) {
            strId = R.string.contact_card_entry_call;
            drawableId = R.drawable.contact_card_button_call;
            isEnabledVoiceIcon = false;
        }
        
        
        callBtnIcon.setImageResource(drawableId);
        btnText.setText(strId);

        // Notifies the adapter so list rows that depend on capability state are redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        //Cap call: Add Video call if available on the call log screen.

        videoAction = CapabilityHelper.getVideoCap(this.uri);

        ImageView videoCallBtnIcon = (ImageView) videoCallButton.findViewById(R.id.icon);
        videoCallButton.setVisibility(View.VISIBLE);

        // The video result also decides presence. ACTION_VIDEO_CALL marks the contact online and
        // stores true in the status cache under contactKey. Any other result, including null,
        // marks it offline and stores false.
        if (videoAction == CapabilityAction.ACTION_VIDEO_CALL) {
            isEnabledVideoIcon = true;
            onlineStatus = PresenceState.ONLINE;
            BeamApp.getContactCardStatusCache().setOnline(contactKey, true);
        } else {
            isEnabledVideoIcon = false;
            onlineStatus = PresenceState.OFFLINE;
            BeamApp.getContactCardStatusCache().setOnline(contactKey, false);
        }

        int strIdTextBtnChat = 0;
        chatAction = CapabilityHelper.getChatCap(this.uri);
        // The number counts as anonymous when it equals the unknown-contact or private-number
        // string, ignoring case.
        boolean isAnonymousTable = uri.getNumber().equalsIgnoreCase(getString(R.string.contact_unknown)) || uri.getNumber().equalsIgnoreCase(getString(R.string.contact_private_number));
        boolean enableChatButton = !isAnonymousTable && chatAction != null;
        // For example, ACTION_CHAT gives the chat label. ACTION_SEND_SMS or null gives the SMS
        // label.
        strIdTextBtnChat = (chatAction == CapabilityAction.ACTION_CHAT) ? R.string.contact_card_entry_chat : R.string.sms_term;

        ImageView chatBtnIcon = (ImageView) this.chatButton.findViewById(R.id.icon);
        TextView chatBtnText = (TextView) this.chatButton.findViewById(R.id.chat_button_text);

        chatBtnIcon.setImageResource(R.drawable.contact_card_button_chat);
        chatBtnText.setText(strIdTextBtnChat);

        // For example, an anonymous number with ACTION_CHAT gives enableChatButton false and
        // therefore serviceUnavailable true, even though the label reads chat.
        if (enableChatButton) {
            serviceUnavailable = false;
        } else {
            serviceUnavailable = true;
        }
        Log.log("CallLogDetailActivity: refreshVoiceCallBtnOnServiceCap: isEnabledVoiceIcon=", isEnabledVoiceIcon," isEnabledVideoIcon =",isEnabledVideoIcon, " uriHDVoice =",hdVoiceUri, " uriVideoCall =",videoCallUri, " uri=",uri.getUriString());
    }

    /**
     * True only while the overlay is visible, has not been hidden through hideOverlay, and no
     * animation flag is set.
     */
    public boolean isOverlayShown() {
        return contentOverlay.getVisibility() == View.VISIBLE && !overlayHidden && !animating;
    }

    /**
     * Fades the dimmed background in. The SlideInAnimationListener is attached before startNow so
     * it is in place when the animation begins.
     */
    private void showContent() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        backgroundView.setAnimation(anim);
        backgroundView.setVisibility(View.VISIBLE);
        anim.setAnimationListener(new SlideInAnimationListener(this));
        anim.startNow();
    }

    /**
     * Runs once per view. It hides the overlay first if it is shown, then slides the content to
     * the right. The background fade-out is offset by the slide's duration: if the slide lasts 300
     * ms, the fade begins 300 ms later, so the two play one after the other.
     */
    public void dismiss() {
        if (dismissing) return;
        dismissing = true;

        if (isOverlayShown()) {
            boolean fromFragment = false;
            // The overlay pop is flagged as coming from a fragment when a contact card or
            // more-options fragment is shown in a OblafenFragmentActivity.
            if (getActivity() instanceof OblafenFragmentActivity) {
                OblafenFragmentActivity myActivity = (OblafenFragmentActivity) getActivity();
                if (myActivity.isFragmentShown(ContactCardFragment.class.getName()) || myActivity.isFragmentShown(ContactMoreOptionsFragment.class.getName())) {
                    fromFragment = true;
                }
            }
            hideOverlay(fromFragment);
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_right);
        anim.setAnimationListener(new HideOnEndAnimationListener(this));
        rootFull.startAnimation(anim);

        Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        anim2.setStartOffset(anim.getDuration());
        anim2.setAnimationListener(new CallLogFadeOutEndListener(this));
        backgroundView.startAnimation(anim2);
    }

    /**
     * Runs once per view. It fades the overlay out over 100 ms and hands fromFragment to
     * PopBackAnimationListener. A direct tap on the overlay passes true.
     */
    public void hideOverlay(boolean fromFragment) {
        if (overlayHidden) return;
        overlayHidden = true;

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        anim.setDuration(100L);
        anim.setAnimationListener(new PopBackAnimationListener(this, fromFragment));
        contentOverlay.startAnimation(anim);
    }

    private void togglePhoneNumbers() {
        animatePhoneNumbers();
    }

    /**
     * Does nothing when there are zero or one buddy URIs. Collapsing moves the capability area to
     * the area's Y plus the subarea height. For example, an area at y 400 with a 120 px subarea
     * gives 520. Expanding moves it to Y plus expandedOffset. Both moves take 300 ms while the
     * subarea and details cross-fade.
     */
    private void animatePhoneNumbers() {
        if (buddyUris.size() <= 1)
            return;

        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);

        if (numbersExpanded) {
            out.setAnimationListener(new HideViewAnimationListener(this));
            float targetY = phoneNumbersArea.getY() + numberSubarea.getHeight();
            capArea.animate().y(targetY).setDuration(300).setListener(new PhoneNumbersShowListener(this, targetY)).start();
            numberSubarea.startAnimation(in);
            numberDetailsArea.startAnimation(out);

            numbersExpanded = false;
        }
        else {
            out.setAnimationListener(new HideLayoutAnimationListener(this));
            float targetY = phoneNumbersArea.getY() + expandedOffset;
            capArea.animate().y(targetY).setDuration(300).setListener(new PhoneNumbersHideListener(this, targetY)).start();
            numberSubarea.startAnimation(out);
            // The details view is made visible before its fade-in starts, otherwise the animation
            // would play on a hidden view.
            numberDetailsArea.setVisibility(View.VISIBLE);
            numberDetailsArea.startAnimation(in);

            numbersExpanded = true;
        }
    }

    private void loadBuddyUris() {
        // Loads an array of all uris related to the contact including virtual CS and IMS
        Log.log("CallLogDetailFragment", " loadBuddyUris: contact=", contact);
        // When the contact has no buddy URIs but has an address, a single URI built from that
        // address is used. In that case length is 0, so the removal loop below does not examine
        // the added entry.
        buddyUris = ContactHelper.getBuddyUris(getActivity().getContentResolver(), contact);

        String myUri = OblafenController.getInstance().getLocalUserUri();
        int length = buddyUris.size();
        if (length == 0 && contact.address != null) {
            buddyUris = new ArrayList<Uri>();
            Uri phoneUri = new Uri(contact.address);
            buddyUris.add(phoneUri);
        }
        String uri = null;
        // Walks backwards so that removing index i does not shift indices still to be visited. For
        // example, with three URIs where index 1 normalizes to the local user's URI, the loop
        // visits 2, 1, 0 and leaves two entries. Numbers that fail to normalize are ignored by the
        // catch.
        for (int i = length - 1; i >= 0; i--) {
            try {
                uri = ContactHelper.normalizeNumber(buddyUris.get(i).getUriString());
            } catch (InvalidNumberException e) {
                // Do nothing
            }
            Log.log("CallLogDetailFragment", " loadBuddyUris: uri=", uri, " mySelf=", myUri);
            if (uri != null && uri.equals(myUri)) {
                buddyUris.remove(i);
            }
        }

        List<Uri> relUris = CapabilityFilter.filterByCapability(buddyUris, 2048);
        // A null or empty filter result gives false.
        hasRelatedUris = (relUris != null && relUris.size() > 0);

        Log.log("CallLogDetailFragment", " loadBuddyUris: size=", buddyUris.size());
    }

    /**
     * Hides the number counters, then looks for the first buddy URI whose number matches uri. Its
     * display name becomes the label, and its type is copied onto uri so the type label below
     * reflects it. Both texts are shown only when that label is non-empty.
     */
    private void showPhoneContext() {
        TextView textContext = (TextView) getView().findViewById(R.id.phone_number_context);
        TextView textContextType = (TextView) getView().findViewById(R.id.phone_number_context_type);

        numberCounter.setVisibility(View.GONE);
        numberCounterDesc.setVisibility(View.GONE);

        if (uri != null) {
            String label = null;
            for (Uri u : buddyUris) {
                if (uri.getNumber().equals(u.getNumber())) {
                    label = u.displayName;
                    uri.type = u.type;
                    break;
                }
            }
            String labelRes = UiCommons.getPhoneTypeLabel(getActivity(), uri).toLowerCase();

            if (!TextUtils.isEmpty(label)) {
                textContext.setVisibility(View.VISIBLE);
                textContext.setText(UiCommons.getLtrMark() + label);
                textContextType.setVisibility(View.VISIBLE);
                textContextType.setText(labelRes);
            }
        }
    }

    /**
     * Only rows of TYPE_2 and TYPE_3 react: the first runs the voice action and the second runs
     * the video action. Both target the fragment's uri, not the tapped row's address. Other row
     * types do nothing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.log("CallLogDetailFragment", ": onListItemClick");
        if (adapter != null) {
            CallLogHistoryEntry entry = (CallLogHistoryEntry) adapter.getItem(position);
            if (entry != null) {
                if (entry.entry.type == HistoryEntry.TYPE_2) {
                    if (voiceAction != null) {
                        executeAction(voiceAction.ordinal(), uri);
                    }
                } else if (entry.entry.type == HistoryEntry.TYPE_3) {
                    if (videoAction != null) {
                        executeAction(videoAction.ordinal(), uri);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.log("CallLogDetailFragment", ": onClick");
        int id = v.getId();
        try {
            if (id == R.id.chat_video_call_button) {
                executeAction(videoAction.ordinal(), uri);
            } else if (id == R.id.chat_top_bar_chat_btn) {
                if (chatAction != null) {
                    executeAction(chatAction.ordinal(), uri);
                }
            } else if (id == R.id.chat_voice_call_button) {
                if (voiceAction != null) {
                    executeAction(voiceAction.ordinal(), uri);
                }
            } else if (id == R.id.call_log_details_background) {
                dismiss();
            } else if (id == R.id.main_content_overlay) {
                hideOverlay(true);
            } else if (id == R.id.phone_numbers_area) {
                togglePhoneNumbers();
            } else if (id == R.id.add_contact_btn) {
                addContact();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system contact editor prefilled with the number. finishActivityOnSaveCompleted is
     * added when the SDK string parses above 14. Request code 500 is matched in onActivityResult.
     * An empty number starts nothing.
     */
    private void addContact() {
        try {
            if (!contact.phoneNumber.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.phoneNumber);
                if (Integer.valueOf(Build.VERSION.SDK) > 14) {
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                }
                startActivityForResult(intent, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == 500 && data != null && data.getData() != null && addContactButton != null) {
            addContactButton.setVisibility(View.GONE);
        } else if (reqCode == 91) {
            checkIfPermissionChanged();
        }
    }

    /**
     * Initiates a video call
     */
    public void requestVideoCall(Uri uri) {
        Log.logToSinks("CallLogDetailFragment", "method placeVideoCall ");
        pendingPermissionAction = "placeVideoCall";
        pendingCallUri = uri;
        permissionMap = new HashMap<>();
        permissionMap.put(PermissionType.Camera, PermissionsFragment.CAMERA_PERMISSIONS);
        checkPermissions(permissionMap);
    }

    /**
     * Video permission granted
     */
    public void onVideoCallGranted() {
        Log.logToSinks("CallLogDetailFragment", "method placeVideoCallGranted ");
        if (pendingCallUri != null) {
            try {
                dismiss();
                UiCommons.startVideoCall(getActivity(), pendingCallUri.getUriString(), 1);
            } catch (AlreadyOnCallException e) {
                e.printStackTrace();
                ActivityTracker.showAlreadyOnCallError();
            } catch (ServiceOfflineException e) {
                BeamDialog.showServiceOfflineDialog(getActivity());
            }
        }
    }

    /**
     * Initiate HD Voice call
     */
    public void requestHdCall(Uri uri) {
        Log.logToSinks("CallLogDetailFragment", "method placeHDCall ");
        pendingPermissionAction = "placeHDCall";
        pendingCallUri = uri;
        permissionMap = new HashMap<>();
        permissionMap.put(PermissionType.Calls, PermissionsFragment.PHONE_STATE_PERMISSIONS);
        checkPermissions(permissionMap);
    }

    /* HD Voice call permission granted */
    public void onHdCallGranted() {
        Log.logToSinks("CallLogDetailFragment", "method placeHDCallGranted ");
        if (pendingCallUri != null) {
            try {
                dismiss();
                DialerInCallActivity.placeHdCall(getActivity(), pendingCallUri.getUriString(), 1);
            } catch (AlreadyOnCallException e) {
                e.printStackTrace();
                ActivityTracker.showAlreadyOnCallError();
            } catch (ServiceOfflineException e) {
                BeamDialog.showServiceOfflineDialog(getActivity());
            }
        }
    }

    /**
     * Requests for opening Chat screen
     */
    public void sendChatMessage(Uri uri) {
        // Blocked URIs with a known contact get the unblock dialog, with a listener that carries
        // the uri. Otherwise the chat screen opens directly. For SMS this is the only blocked
        // check, since executeAction skips it for that action.
        Log.log("CallLogDetailFragment", " sendChatMsg: uri=", uri);

        boolean isBlocked = OblafenController.isBlocked(uri.getUriString());
        if (isBlocked && contact != null) {
            BeamDialog.showUnblockContactDialog(getActivity(), contact, new ConfirmCallListener(this, uri));
        } else {
            UiCommons.openChatScreen(getActivity(), uri, -11);
        }
    }

    /**
     * unBlock contact on contact card
     */
    public void unblockContact() {
        try {
            if (!contact.isLocal) {
                Log.log("CallLogDetailFragment", " unblockContact: contact=", contact.phoneNumber);

                ContactHelper.unblockContact(getActivity(), contact);
                boolean isBlocked = ContactHelper.isContactBlocked(getActivity(), contact);
                // INVISIBLE keeps the banner's space in the layout, unlike the GONE used in
                // updateBlockedView.
                blockedView.setVisibility((isBlocked ? View.VISIBLE : View.INVISIBLE));
            } else if (buddyUris != null && buddyUris.size() == 1) {
                Uri uri = buddyUris.get(0);
                if (uri != null) {
                    Log.log("CallLogDetailFragment", " unblockContact: URI=", uri.getUriString());

                    RcsMessagingService messagingService = OblafenController.getInstance().getRcsMessaging();
                    messagingService.removeBlockedUri(uri.getUriString());
                    boolean isBlocked = messagingService.isBlockedUri(uri.getUriString());
                    blockedView.setVisibility((isBlocked ? View.VISIBLE : View.INVISIBLE));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ActivityTracker.showErrorDialog(getActivity().getString(R.string.dialog_error), getActivity().getString(R.string.beamdialog_unblock_failed));
        }
    }

    /**
     * Add WiFi or CS call permissions
     */
    public void requestWifiOrCsCall(Uri uri) {
        Log.logToSinks("CallLogDetailFragment", "method placeWiFiOrCsCall ");
        pendingPermissionAction = "placeWiFiOrCsCall";
        pendingCallUri = uri;
        permissionMap = new HashMap<>();
        permissionMap.put(PermissionType.Calls, PermissionsFragment.PHONE_STATE_PERMISSIONS);
        checkPermissions(permissionMap);
    }

    /* WiFi or CS call permission granted */
    public void onWifiOrCsCallGranted() {
        Log.logToSinks("CallLogDetailFragment", "method placeWiFiOrCsCallGranted ");
        if (pendingCallUri != null) {
            try {
                dismiss();
                UiCommons.placeWiFiOrCsCall(getActivity(), pendingCallUri);
            } catch (AlreadyOnCallException e) {
                e.printStackTrace();
                ActivityTracker.showAlreadyOnCallError();
            } catch (ServiceOfflineException e) {
                BeamDialog.showServiceOfflineDialog(getActivity());
            }
        }
    }

    /**
     * CS call
     */
    public void placeCsCall() {
        if (pendingCallUri != null) {
            try {
                String phoneNumber = pendingCallUri.displayName;
                boolean isValidCSNumber = true;
                if (phoneNumber == null) {
                    phoneNumber = pendingCallUri.getNumber();
                }
                if (phoneNumber == null || phoneNumber.length() == 0) {
                    phoneNumber = pendingCallUri.getNumber();
                    isValidCSNumber = false;
                }
                String localFormattedNumber = UiCommons.formatToLocalPhoneNumber(phoneNumber);
                String mcc = ActivityTracker.getMcc(getActivity());
                String csCall = localFormattedNumber;
                if (("716".equals(mcc) || "730".equals(mcc)) && isValidCSNumber) { // Peru, Chile
                    csCall = phoneNumber;
                }
                Log.logToSinks(
                        "ContactCardActivity: placeCsCall: uri=", pendingCallUri.getUriString(),
                        ", uri.displayName=", pendingCallUri.displayName,
                        ", phoneNumber=", phoneNumber,
                        ", phoneNumberToUse=", csCall,
                        ", localFormattedNumber=", localFormattedNumber,
                        ", mcc=", mcc);

                UiCommons.placeCsCall(getContext(), pendingCallUri);
            }
            catch(Exception e) {
                e.printStackTrace();
                ActivityTracker.showErrorDialog(getString(R.string.dialog_error), getString(R.string.contact_card_failed_cs_call));
            }
        }

    }

    @Override
    public void onComplete() {
        if (ActivityTracker.getMainHandler() != null) {
            ActivityTracker.getMainHandler().post(new RefreshEventTask(this));
        }
    }

    @Override
    public void onDestroy() {
        Log.log("CallLogDetailFragment", " onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.log("CallLogDetailFragment", " onDestroyView");
        removeNestedFragments();
        super.onDestroyView();
    }

    /**
     * Takes a CapabilityAction ordinal. SMS, CS and CS-enriched skip the blocked check. All others
     * return early after showing the unblock dialog if the contact is blocked. For example,
     * ACTION_CALL_WIFI passes the check and reaches requestWifiOrCsCall. Ordinals not listed, such
     * as ACTION_CALL_CS_DISABLE, do nothing.
     */
    void executeAction(int action, Uri uri) {
        Log.log("CallLogDetailFragment", " executeAction action= " + action);
        if (action != CapabilityAction.ACTION_SEND_SMS.ordinal() && action != CapabilityAction.ACTION_CALL_CS.ordinal()
                && action != CapabilityAction.ACTION_CALL_CS_ENRICHED.ordinal())
        {
            boolean isContactBlocked = checkBlockedBeforeAction(action, uri);
            if (isContactBlocked) {
                return;
            }
        }
        if (action == CapabilityAction.ACTION_VIDEO_CALL.ordinal()
                || action == CapabilityAction.ACTION_VIDEO_CALL_DISABLED.ordinal()) {
            requestVideoCall(uri);
        } else if (action == CapabilityAction.ACTION_CALL_CS.ordinal()
                || action == CapabilityAction.ACTION_CALL_CS_ENRICHED.ordinal()
                || action == CapabilityAction.ACTION_CALL_WIFI.ordinal()
                || action == CapabilityAction.ACTION_CALL_WIFI_ENRICHED.ordinal()) {
            requestWifiOrCsCall(uri);
        } else if (action == CapabilityAction.ACTION_CALL_IMS.ordinal()
                || action == CapabilityAction.ACTION_CALL_IMS_ENRICHED.ordinal()) {
            requestHdCall(uri);
        } else if (action == CapabilityAction.ACTION_CHAT.ordinal()
                || action == CapabilityAction.ACTION_SEND_SMS.ordinal()) {
            sendChatMessage(uri);
        }

    }

    /**
     * Forwards to executeAction with the arguments in its order.
     */
    public void onActionSelected(Uri uri, int action) {

        executeAction(action, uri);
    }

    /**
     * When blocked, shows the unblock dialog with a listener carrying the action and uri. The
     * caller must stop when this returns true.
     */
    private boolean checkBlockedBeforeAction(int action, Uri uri) {
        boolean isContactBlocked = isBlocked();
        if (isContactBlocked) {
            BeamDialog.showUnblockContactDialog(getActivity(), contact, new ConfirmDeleteListener(this, action, uri));
        }
        Log.log("CallLogDetailFragment", ": checkIfContactBlocked isBlocked = " + isContactBlocked);
        return isContactBlocked;
    }

    /**
     * contact must be non-null, as it is dereferenced first. Non-local contacts are checked
     * through ContactHelper. Local contacts are checked by their single buddy URI. Any other case
     * counts as not blocked.
     */
    public boolean isBlocked() {
        boolean ret = false;
        if (!contact.isLocal) {
            ret = ContactHelper.isContactBlocked(getActivity(), contact);
        } else if (buddyUris != null && buddyUris.size() == 1) {
            Uri uri = buddyUris.get(0);
            if (uri != null) {
                ret = OblafenController.isBlocked(uri.getUriString());
            }
        }
        return ret;
    }

    private void removeNestedFragments() {
        try {
            Log.log("CallLogDetailFragment", " removeNestedFragments");
            Fragment fragment = getChildFragmentManager().findFragmentByTag("USER_INFO_FRAGMENT_TAG");
            if (fragment != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the event.
     */
    public void onBulkNeedsRefresh() {
        Log.logToSinks("CallLogDetailFragment", ": onACSBulkNeedsRefresh");
    }

    /**
     * On Android M and later, each permission type goes through the runtime check. Below M,
     * permissions are granted at install, so each type is marked granted at once and the pending
     * action runs immediately.
     */
    private void checkPermissions(HashMap<PermissionType, String[]> permissionMap) {
        Log.logToSinks("CallLogDetailFragment", "method checkPermissions");
        for (Map.Entry<PermissionType, String[]> entry : permissionMap.entrySet()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setupPermission(getActivity(), entry.getKey(), entry.getValue());
            } else {
                setGrantedPermission(entry.getKey());
            }
        }
    }


    /**
     * Only the first permission string of the group is checked. If any argument is null, nothing
     * happens and the pending action stays stored.
     */
    public void setupPermission(final Activity context, final PermissionType key, final String[] permissions){
        Log.logToSinks("CallLogDetailFragment", "method setupPermission ");
        if (context != null && permissions != null && key != null)  {
            PermissionHelper.checkPermission(context, permissions[0], new PermissionCallback(this, key, context, permissions));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 81:
                PermissionType key = PermissionsFragment.getPermissionKey(permissionMap, permissions);
                Log.logToSinks("CallLogDetailFragment", "method onRequestPermissionsResult : key = " + (key != null ? key.name() : ""));
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (key != null) {
                            PermissionHelper.handleDenied(this, PermissionHelper.buildSettingsIntent(getActivity(), permissions[i]), key);
                            Log.logToSinks("CallLogDetailFragment", "method onRequestPermissionsResult : Some Permission is Denied : " + key.name());
                        }
                        return;
                    }
                }
                setGrantedPermission(key);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /*
     * This is called when a permission check is over
     * */
    void setGrantedPermission(PermissionType key) {
        Log.logToSinks("CallLogDetailFragment", "method setGrantedPermission : " + (key != null ?  key.name() : ""));
        if (key != null) {
            switch (key) {
                case Camera:
                    if(!TextUtils.isEmpty(pendingPermissionAction) && "placeVideoCall".equals(pendingPermissionAction)) {
                        pendingPermissionAction = null;
                        onVideoCallGranted();
                    }
                    break;

                case Calls:
                    if(!TextUtils.isEmpty(pendingPermissionAction) && "placeHDCall".equals(pendingPermissionAction)) {
                        pendingPermissionAction = null;
                        onHdCallGranted();
                    } else if(!TextUtils.isEmpty(pendingPermissionAction) && "placeCsCall".equals(pendingPermissionAction)) {
                        pendingPermissionAction = null;
                        placeCsCall();
                    } else if(!TextUtils.isEmpty(pendingPermissionAction) && "placeWiFiOrCsCall".equals(pendingPermissionAction)) {
                        pendingPermissionAction = null;
                        onWifiOrCsCallGranted();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs after returning from the settings screen (request 91). For each permission group the
     * app now holds, it runs the pending call step. Unlike setGrantedPermission, it does not clear
     * pendingPermissionAction.
     */
    public void checkIfPermissionChanged() {
        Log.logToSinks("CallLogDetailFragment", "method checkIfPermissionChanged ");
        if (permissionMap != null) {
            for (Map.Entry<PermissionType, String[]> entry : permissionMap.entrySet()) {
                String[] permission = entry.getValue();
                if (PermissionHelper.hasPermissions(getActivity(), permission)) {
                    Log.log("CallLogDetailFragment", ": checkIfPermissionChanged: permission granted");

                    if(!TextUtils.isEmpty(pendingPermissionAction) && "placeVideoCall".equals(pendingPermissionAction)) {
                        onVideoCallGranted();
                    } else if(!TextUtils.isEmpty(pendingPermissionAction) && "placeHDCall".equals(pendingPermissionAction)) {
                        onHdCallGranted();
                    } else if(!TextUtils.isEmpty(pendingPermissionAction) && "placeCsCall".equals(pendingPermissionAction)) {
                        placeCsCall();
                    } else if(!TextUtils.isEmpty(pendingPermissionAction) && "placeWiFiOrCsCall".equals(pendingPermissionAction)) {
                        onWifiOrCsCallGranted();
                    }
                }
            }
        }
    }

}
