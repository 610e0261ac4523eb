/*
 * Contact detail panel that shows one contact's about section and a row of capability buttons
 * (call, video, chat, SMS) for each of the contact's numbers, and turns a button tap into a call,
 * chat or share. onCreateView loads the vCard and the buddy URIs, and onResume schedules a refresh
 * task. onServiceReady and onBuddyStateChanged rebuild the about section through
 * ContactCardBuilderTask, and capability discovery is started. For each number,
 * updateIndividualNumberCap builds CapabilityHolders, and addContactService maps each one to icon,
 * text, visibility and alpha values, then posts a CapabilityRowUpdater to the UI thread. Taps come
 * back through onActionSelected. It first checks blocked numbers, then dispatches on the action
 * type, reading the video state that addContactService recorded in videoCallStates.
 */
package com.meldevo.beam;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.oblafen.service.CapabilityFilter;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.acs.CapabilityAction;
import com.meldevo.beam.acs.CapabilityHelper;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardHelper;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.chat.RcsMessagingService;
import oblafen.config.StackConfig;
import oblafen.mmtel.AlreadyOnCallException;
import oblafen.vcard.VCard;

public class UserInfoFragment extends Fragment implements BuddyListListener {

    /**
     * True when at least one of the contact's numbers passes the RCSE capability filter; computed
     * once in onCreateView from the URIs loaded at that time.
     */
    private boolean rcsCapable;
    boolean isFromChat;
    private View rootView;
    /**
     * Capability action types already posted as rows; recreated empty on every onCreateView.
     */
    private ArrayList<CapabilityAction> addedActions;


    /**
     * Set only by newInstance, before the fragment is attached; read by onCreateView,
     * loadBuddyUris, checkIfContactBlocked and unblockContact.
     */
    Contact contactRecord;
    /**
     * Stays null when contactRecord is null; generateAboutLayout treats null or empty as "no about
     * section".
     */
    private VCard vCard;
    /**
     * The contact's numbers with the local user's own number removed; reloaded by loadBuddyUris on
     * creation and on every matching buddy state change.
     */
    private List<Uri> buddyUris;
    /**
     * Title of the about section; hidden when there is no vCard, otherwise it becomes the tap
     * target that expands or collapses the section.
     */
    View aboutTitleView;
    /**
     * Video availability per number as first seen by addContactService; later entries for the same
     * URI are ignored, and a CS call to a number stored as true is routed through placeWifiCall.
     */
    HashMap<Uri, Boolean> videoCallStates = new HashMap<>();
    Object lock = new Object();

    /**
     * The contact and flag are stored straight on the fields, so a fragment recreated by the
     * system from saved state comes back with contactRecord null.
     */
    public static UserInfoFragment newInstance(final Contact contactRecord, final boolean isFromChat) {
        Log.log(UserInfoFragment.class.getSimpleName(), " newInstance");
        final UserInfoFragment mFragment = new UserInfoFragment();
        mFragment.contactRecord = contactRecord;
        mFragment.isFromChat = isFromChat;
        return mFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.log(UserInfoFragment.class.getSimpleName(), " onCreateView");
        // The content resolver is needed before the layout is used, both for the vCard and inside
        // loadBuddyUris.
        final ContentResolver contentResolver = getActivity().getContentResolver();
        this.addedActions = new ArrayList<>();
        this.rootView = inflater.inflate(R.layout.contact_card_details_fragment, container, false);
        if (this.contactRecord != null) {
            this.vCard = VCardHelper.loadVCard(contentResolver, this.contactRecord.contactId);
            Log.log(UserInfoFragment.class.getSimpleName(), " onCreateView: contactId=", Long.valueOf(this.contactRecord.contactId), " vCard=", this.vCard);
        }
        // The buddy URIs must be loaded before the RCS check below, which filters them.
        loadBuddyUris();
        this.aboutTitleView = this.rootView.findViewById(R.id.contact_card_about_section_container_title);
        boolean hasRcsUris = false;
        // keep only the RCS numbers
        final List<Uri> filteredUris = CapabilityFilter.filterUris(this.buddyUris, Buddy.HAS_RCSE);
        // A null or empty filter result leaves rcsCapable false; one RCSE number is enough to make
        // it true.
        if (filteredUris != null && filteredUris.size() > 0) {
            hasRcsUris = true;
        }
        this.rcsCapable = hasRcsUris;
        return this.rootView;
    }

    @Override
    public void onResume() {
        Log.logToSinks(UserInfoFragment.class.getSimpleName(), ": onresume() ");
        super.onResume();
        try {
            // Delay 0 runs the refresh as soon as the scheduler allows, each time the fragment
            // resumes; scheduling errors are only printed, so the view keeps its previous content.
            TaskScheduler.schedule(new UserInfoRefreshTask(this), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TraceLog.trace(UserInfoFragment.class.getSimpleName(), "onResume");
    }


    /**
     * Rebuilds the about section, then asks for fresh capabilities of this contact; if
     * generateAboutLayout throws, discovery is skipped because both share one try block.
     */
    public void onServiceReady() {
        Log.logToSinks(UserInfoFragment.class.getSimpleName(), " onServiceReady : ");
        try {
            generateAboutLayout();
            ContactHelper.discoverCaps(getActivity().getContentResolver(), this.contactRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * No-op; of the listener callbacks only onBuddyStateChanged updates this view.
     */
    @Override
    public void refresh() {
    }


    /**
     * No-op; buddy list updates are handled per URI in onBuddyStateChanged.
     */
    @Override
    public void onBuddiesUpdated(final Buddy[] buddies) {
    }

    /**
     * No-op; watcher changes do not affect the card.
     */
    @Override
    public void onWatchersUpdated(final Watcher[] watchers) {
    }

    @Override
    public void onBuddyStateChanged(final boolean needsFreshCapabilities, final Uri uri, final int serviceCaps) {
        // A stored capability value of 0 with no fresh capabilities needed still forces a refresh,
        // even when the reported caps did not change. Example: uri.serviceCaps 0, serviceCaps 0,
        // needsFreshCapabilities false gives true, so the number search below runs.
        final boolean isRefreshForInvitationRequired = uri.serviceCaps == 0 && !needsFreshCapabilities;
        // Nothing happens when the caps are unchanged and no refresh is forced, e.g.
        // uri.serviceCaps 5 and serviceCaps 5.
        if (uri.serviceCaps != serviceCaps || isRefreshForInvitationRequired) {
            Log.logToSinks(UserInfoFragment.class.getSimpleName(), ": onServiceCapsUpdated: isRefreshForInvitationRequired=", Boolean.valueOf(isRefreshForInvitationRequired));
            boolean found;
            // When fresh capabilities are needed the card is rebuilt without checking that the URI
            // belongs to this contact.
            if (needsFreshCapabilities) {
                found = true;
            } else {
                found = false;
                if (this.buddyUris != null) {
                    final Iterator<Uri> it = this.buddyUris.iterator();
                    while (it.hasNext()) {
                        // Numbers are compared by their phone-number username, so two URI forms of
                        // the same number match; the first match ends the search.
                        if (Uri.isPhoneNumberEqual(it.next().getUsername(), uri.getUsername())) {
                            found = true;
                            break;
                        }
                    }
                }
                Log.logToSinks(UserInfoFragment.class.getSimpleName(), ": onServiceCapsUpdated: found=" + found + " uri.getValue()=" + uri.getUri());
            }
            if (found) {
                Log.logToSinks(UserInfoFragment.class.getSimpleName(), ": onServiceCapsUpdated: updated service caps : found", Boolean.valueOf(found));
                // URIs are reloaded before the layout is rebuilt so the rows reflect the numbers
                // and capabilities just reported.
                loadBuddyUris();
                generateAboutLayout();
            }
        }
    }

    public void generateAboutLayout() {
        Log.log(UserInfoFragment.class.getSimpleName(), " generateAboutLayout");
        // A missing or empty vCard hides the about title, and no expand toggle is bound. Buddy
        // callbacks and the scheduled refresh run this off the UI thread, so the views are changed
        // on it.
        if (this.vCard == null || this.vCard.isEmpty()) {
            this.aboutTitleView.post(() -> this.aboutTitleView.setVisibility(View.GONE));
            return;
        }
        // The inflater comes from the activity's system service; this throws if the fragment is no
        // longer attached, because getActivity() is null then.
        addAboutSection((LayoutInflater) getActivity().getSystemService("layout_inflater"), this.rootView, this.vCard);
        this.aboutTitleView.post(() -> bindExpandToggle(this.aboutTitleView,
                this.rootView.findViewById(R.id.contact_card_about_section_container)));
    }

    /**
     * The card contents are built by ContactCardBuilderTask on the UI thread; when the fragment
     * has no activity nothing is built.
     */
    private void addAboutSection(final LayoutInflater inflater, final View contactCardView, VCard vCard) {
        Log.log(UserInfoFragment.class.getSimpleName(), " generateAboutLayout vCard=", vCard);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ContactCardBuilderTask(this, vCard, contactCardView, inflater));
        }
    }

    private void bindExpandToggle(View expandTitleView, View expandContentView) {
        // SectionToggleListener gets this fragment so it can call expand or collapse on the
        // content view.
        expandTitleView.setOnClickListener(new SectionToggleListener(this, expandContentView, expandTitleView));
    }

    /**
     * Measures the wrapped height first, then starts the view at 1 pixel high and visible, so
     * SectionCollapseAnimation can grow it to the measured height without a jump.
     */
    void expand(View expandView) {
        Log.log(UserInfoFragment.class.getSimpleName(), " expand");
        expandView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int targetHeight = expandView.getMeasuredHeight();
        expandView.getLayoutParams().height = 1;
        expandView.setVisibility(View.VISIBLE);
        Animation animation = new SectionCollapseAnimation(this, expandView, targetHeight);
        // Duration is one millisecond per dp of height. Example: 300 px at density 2.0 gives 150
        // ms.
        animation.setDuration((int) (((float) targetHeight) / expandView.getContext().getResources().getDisplayMetrics().density));
        expandView.startAnimation(animation);
    }

    void collapse(View collapseView) {
        Log.log(UserInfoFragment.class.getSimpleName(), " collapse");
        // Animates from the current drawn height down to 0; CollapseListener is attached to react
        // to the animator's lifecycle events.
        ValueAnimator mAnimator = slideAnimator(collapseView.getHeight(), 0, collapseView);
        mAnimator.addListener(new CollapseListener(this, collapseView));
        mAnimator.start();
    }

    private ValueAnimator slideAnimator(int start, int end, View animatedView) {
        Log.log(UserInfoFragment.class.getSimpleName(), " slideAnimator");
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        // ValueAnimator only produces numbers; SectionHeightUpdateListener is what applies each
        // value to the view.
        animator.addUpdateListener(new SectionHeightUpdateListener(this, animatedView));
        return animator;
    }

    /**
     * Loads every number of the contact and removes the ones whose local phone form equals the
     * local user URI, so the card never offers actions to yourself.
     */
    private void loadBuddyUris() {
        this.buddyUris = ContactHelper.getBuddyUris(getActivity().getContentResolver(), this.contactRecord);
        String mySelf = OblafenController.getInstance().getLocalUserUri();
        String localNumber = null;
        // Walks backwards so removing index i does not shift the entries still to be visited.
        for (int i = this.buddyUris.size() - 1; i >= 0; i--) {
            try {
                localNumber = ContactHelper.toLocalPhoneNumber(this.buddyUris.get(i).getUri());
            } catch (InvalidNumberException e) {
                // localNumber keeps the previous value
            }
            Log.log("UserInfoFragment", ": loadBuddyUris: uri = ", localNumber, " mySelf =", mySelf);
            // Equality is against the raw local user URI string, so a number is removed only when
            // its local form matches that string exactly.
            if (localNumber != null && localNumber.equals(mySelf)) {
                this.buddyUris.remove(i);
            }
        }
        Log.log("UserInfoFragment", ": loadBuddyUris: size = ", Integer.valueOf(this.buddyUris.size()));
    }

    /**
     * Adds three rows for one number, in order voice, video and chat, each with a status derived
     * from that number's capabilities.
     */
    void updateIndividualNumberCap(View parentView, Uri uri) {
        Log.log("UserInfoFragment", " updateIndividualNumberCap remoteUri=", uri);
        final CapabilityHolder cardDetailsVoipCall;
        CapabilityHolder cardDetailsChat;
        final CapabilityAction callAction = CapabilityHelper.getVoiceCap(getActivity(), uri);
        // Only the disabled CS call action gets an explicit disabled status; other voice actions
        // use the holder's default status.
        if (callAction == CapabilityAction.ACTION_CALL_CS_DISABLE) {
            cardDetailsVoipCall = new CapabilityHolder(uri, callAction, PresenceStatus.disabled);
        } else {
            cardDetailsVoipCall = new CapabilityHolder(uri, callAction);
        }
        Log.log("UserInfoFragment", " updateIndividualNumberCap: callAction=", callAction);

        addContactService(cardDetailsVoipCall, parentView, true);
        final CapabilityAction videoAction = CapabilityHelper.getVideoCap(uri);
        final ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        // The single number is run through the same RCSE filter as in onCreateView; a non-RCS
        // number keeps its video row but marked gone, which addContactService records in
        // videoCallStates as unavailable.
        if (CapabilityFilter.filterUris(uris, Buddy.HAS_RCSE).size() != 0) {
            addContactService(new CapabilityHolder(uri, videoAction), parentView, true);
        } else {
            addContactService(new CapabilityHolder(uri, videoAction, PresenceStatus.gone), parentView, true);
        }
        final CapabilityAction messageAction = CapabilityHelper.getChatCap(uri);
        PresenceStatus presenceStatus;
        boolean addRcsBuddies = CapabilityHelper.isRcsBuddyPresent(uri);
        // Chat is shown online only when an RCS buddy exists for this number; otherwise it is
        // gone, which hides the row.
        if (addRcsBuddies) {
            presenceStatus = PresenceStatus.online;
        } else {
            presenceStatus = PresenceStatus.gone;
        }

        cardDetailsChat = new CapabilityHolder(uri, messageAction, presenceStatus);
        Log.log("UserInfoFragment", " updateIndividualNumberCap: chatAction=", messageAction);
        // When the holder has no target, a hidden ACTION_CHAT row is used instead, so every number
        // still gets a chat entry.
        if (cardDetailsChat.target == null) {
            cardDetailsChat = new CapabilityHolder(uri, CapabilityAction.ACTION_CHAT, PresenceStatus.gone);
        }
        Log.log("UserInfoFragment", " updateIndividualNumberCap: chatCapabilityHolder.state=", cardDetailsChat.option, ", uri=", uri);
        addContactService(cardDetailsChat, parentView, true);
    }

    /**
     * Turns one capability holder into display values and posts them to the UI thread as a
     * CapabilityRowUpdater; isCapCard is passed through unchanged.
     */
    public void addContactService(final CapabilityHolder capabilityHolder, final View parent, final boolean isCapCard) {
        if (!this.addedActions.contains(capabilityHolder)) {
            Log.logToSinks("UserInfoFragment: addContactService: action=", capabilityHolder.target, ", state=", capabilityHolder.option);
            float alpha = 1.0f;
            int text = 0;
            int idResource = 0;
            int backgroundResource = R.drawable.contact_card_variable_bg_selector;
            int visibility = View.VISIBLE;
            int actionResource = 0;
            int actionViewId = 0;
            // Default spacing strip height is 9 dp and the label spacing 5 dp, converted to pixels
            // and truncated. At density 2.0 these are 18 and 10 px.
            int heightOfColorView = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0f, getResources().getDisplayMetrics());
            int textLabelSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics());
            int amountOfPadding;
            // Buttons with text labels get no extra padding; icon-only buttons get 8.
            if (getResources().getBoolean(R.bool.contact_card_display_cap_buttons_labels)) {//show label
                amountOfPadding = 0;
            } else {
                amountOfPadding = 8;
            }
            // IMS calls show the Wi-Fi icon and voice-call label only when online; offline,
            // disabled and gone all hide the row.
            if (capabilityHolder.target == CapabilityAction.ACTION_CALL_IMS || capabilityHolder.target == CapabilityAction.ACTION_CALL_IMS_ENRICHED) {
                idResource = R.drawable.icon_cs_call;
                if (capabilityHolder.option == PresenceStatus.online) {
                    idResource = R.drawable.icon_wifi_call;
                    text = R.string.contact_card_entry_voice_call;
                    heightOfColorView = textLabelSpacing;
                } else if (capabilityHolder.option == PresenceStatus.offline || capabilityHolder.option == PresenceStatus.disabled) {
                    backgroundResource = 0;
                    visibility = View.GONE;
                    alpha = 0.5f;
                } else if (capabilityHolder.option == PresenceStatus.gone) {
                    heightOfColorView = 0;
                    idResource = 0;
                    backgroundResource = 0;
                    visibility = View.GONE;
                } else {
                    heightOfColorView = 0;
                    idResource = 0;
                    backgroundResource = 0;
                }
                actionResource = R.id.info_call_btn;
                actionViewId = R.id.info_call_btn;
            } else if (capabilityHolder.target == CapabilityAction.ACTION_CALL_WIFI || capabilityHolder.target == CapabilityAction.ACTION_CALL_WIFI_ENRICHED) {
                idResource = R.drawable.icon_cs_call;
                backgroundResource = 0;
                if (capabilityHolder.option == PresenceStatus.online) {
                    idResource = R.drawable.icon_wifi_call;
                    heightOfColorView = textLabelSpacing;
                    backgroundResource = R.drawable.contact_card_variable_bg_selector;
                } else if (capabilityHolder.option == PresenceStatus.offline) {
                    visibility = View.GONE;
                    alpha = 0.5f;
                } else if (capabilityHolder.option == PresenceStatus.disabled) {
                    heightOfColorView = 25;
                    visibility = View.GONE;
                    alpha = 0.5f;
                } else if (capabilityHolder.option == PresenceStatus.gone) {
                    heightOfColorView = 0;
                    idResource = 0;
                    visibility = View.GONE;
                } else {
                    heightOfColorView = 0;
                    idResource = 0;
                }
                text = R.string.contact_card_entry_wifi_call;
                actionResource = R.id.info_call_btn;
                actionViewId = R.id.info_call_btn;
            }
            //capability chat
            else if (capabilityHolder.target == CapabilityAction.ACTION_CHAT) {
                idResource = R.drawable.ccard_chat;
                if (capabilityHolder.option == PresenceStatus.online) {
                    heightOfColorView = textLabelSpacing;
                } else if (capabilityHolder.option == PresenceStatus.offline || capabilityHolder.option == PresenceStatus.disabled) {
                    backgroundResource = 0;
                    visibility = View.GONE;
                    alpha = 0.5f;
                } else if (capabilityHolder.option == PresenceStatus.gone) {
                    heightOfColorView = 0;
                    idResource = 0;
                    backgroundResource = 0;
                    visibility = View.GONE;
                } else {
                    heightOfColorView = 0;
                    idResource = 0;
                    backgroundResource = 0;
                }
                actionResource = R.id.info_chat_btn;
                actionViewId = R.id.info_chat_btn;
            }
            else if (capabilityHolder.target == CapabilityAction.ACTION_VIDEO_CALL || capabilityHolder.target == CapabilityAction.ACTION_VIDEO_CALL_DISABLED) {
                boolean videoCallAvailable;
                // Any status other than gone counts as available, so the online test adds nothing.
                // Only gone hides the row and zeroes the spacing.
                if (capabilityHolder.option == PresenceStatus.online || capabilityHolder.option != PresenceStatus.gone) {
                    videoCallAvailable = true;
                } else {
                    videoCallAvailable = false;
                    textLabelSpacing = 0;
                    backgroundResource = 0;
                    visibility = View.GONE;
                }

                Log.logToSinks(UserInfoFragment.class.getSimpleName(), ": onOblafenConfigurationChanged:, hasRCSCap=", Boolean.valueOf(isRcsCapable()), ", visibility=", Integer.valueOf(visibility));
                // The first status seen for a URI wins; later rebuilds do not overwrite it even if
                // video availability changes.
                if (!this.videoCallStates.containsKey(capabilityHolder.uri)) {
                    this.videoCallStates.put(capabilityHolder.uri, videoCallAvailable);
                }
                heightOfColorView = textLabelSpacing;
                actionResource = R.id.info_video_call_btn;
                actionViewId = R.id.info_video_call_btn;
                // Video rows always get full opacity and the video icon, whatever the status
                // branch set above.
                alpha = 1.0f;
                idResource = R.drawable.ccard_videocall;
            }
            else if (capabilityHolder.target == CapabilityAction.ACTION_CALL_CS_ENRICHED) {
                idResource = R.drawable.icon_cc_enriched_call;
                backgroundResource = 0;
                if (capabilityHolder.option == PresenceStatus.online) {
                    heightOfColorView = textLabelSpacing;
                    backgroundResource = R.drawable.contact_card_variable_bg_selector;
                } else if (capabilityHolder.option == PresenceStatus.offline || capabilityHolder.option == PresenceStatus.disabled) {
                    visibility = View.GONE;
                    alpha = 0.5f;
                } else if (capabilityHolder.option == PresenceStatus.gone) {
                    heightOfColorView = 0;
                    idResource = 0;
                    visibility = View.GONE;
                } else {
                    heightOfColorView = 0;
                    idResource = 0;
                }
                text = R.string.contact_card_entry_call;
                actionResource = R.id.info_call_btn;
                actionViewId = R.id.info_call_btn;
            }
            else if (capabilityHolder.target == CapabilityAction.ACTION_CALL_CS || capabilityHolder.target == CapabilityAction.ACTION_CALL_CS_DISABLE) {
                idResource = R.drawable.icon_cs_call;
                if (capabilityHolder.option == PresenceStatus.online) {
                    heightOfColorView = textLabelSpacing;
                } else if (capabilityHolder.option == PresenceStatus.gone) {
                    heightOfColorView = 0;
                    visibility = View.GONE;
                } else {
                    visibility = View.GONE;
                    alpha = 0.5f;
                }
                text = R.string.contact_card_entry_call;
                actionResource = R.id.info_call_btn;
                actionViewId = R.id.info_call_btn;
            }
            else if (capabilityHolder.target == CapabilityAction.ACTION_SEND_SMS) {
                heightOfColorView = textLabelSpacing;
                actionResource = R.id.info_chat_btn;
                actionViewId = R.id.info_chat_btn;
                idResource = R.drawable.ccard_sms;
                visibility = View.GONE;
            }
            else {
                // Unknown targets keep actionResource at 0, so no row is posted for them.
                heightOfColorView = 0;
                backgroundResource = 0;
            }

            //hide capacity for user's own uri
            try {
                // Compared against the full local user URI string; a failure here is only printed
                // and leaves the computed visibility unchanged.
                if (capabilityHolder.uri.getUri().equals(OblafenController.getInstance().getLocalUserUri())) {
                    visibility = View.GONE;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The update is posted instead of applied directly because this method runs from
            // background callbacks as well as the UI thread.
            if (actionResource != 0) {
                ActivityTracker.getUiHandler().post(new CapabilityRowUpdater(this, text, idResource, actionResource, 0, actionViewId, backgroundResource, capabilityHolder, visibility, 0, heightOfColorView, alpha, amountOfPadding, isCapCard, parent));
                // Records the action type once so addedActions holds each target at most once.
                if (!this.addedActions.contains(capabilityHolder.target)) {
                    this.addedActions.add(capabilityHolder.target);
                }
            }
        }
    }

    /**
     * Blocked-number check first, then dispatch by action type; a ServiceOfflineException from
     * requireOnline or placeVideoCall ends in the offline dialog, and any other exception is only
     * printed.
     */
    public void onActionSelected(final CapabilityHolder capabilityHolder, final boolean isNewContact) {
        Log.log(UserInfoFragment.class.getSimpleName(), ": onActionSelected capabilityHolder.action=", capabilityHolder.target);
        // SMS and circuit-switched calls skip the blocked-number check
        if (capabilityHolder.target != CapabilityAction.ACTION_SEND_SMS
                && capabilityHolder.target != CapabilityAction.ACTION_CALL_CS
                && capabilityHolder.target != CapabilityAction.ACTION_CALL_CS_ENRICHED
                && checkIfContactBlocked(capabilityHolder)) {
            return;
        }
        // Read once and used by the chat and video-share branches to decide whether the feature is
        // offered.
        final StackConfig config = BeamApp.getOblafenConfig();
        try {
            if (capabilityHolder.target == CapabilityAction.ACTION_CALL_IMS || capabilityHolder.target == CapabilityAction.ACTION_CALL_IMS_ENRICHED) {
                // Throws ServiceOfflineException when not online, which skips the call and shows
                // the offline dialog below.
                OblafenController.requireOnline();
                Log.log(UserInfoFragment.class.getSimpleName(), ": onActionSelected ACTION_CALL_IMS");
                if (UiCommons.isHdVoiceCallEnabled()) {
                    if (capabilityHolder.uri != null) {
                        placeHdCall(capabilityHolder.uri);
                    }
                } else {
                    BeamDialog.showFeatureNotAvailableDialog(getActivity());
                }
            } else if (capabilityHolder.target == CapabilityAction.ACTION_CHAT) {
                // Chat opens if either IM or chat is enabled; only both being off shows the
                // not-available dialog.
                if (!config.imEnabled && !config.chatEnabled) {
                    BeamDialog.showFeatureNotAvailableDialog(getActivity());
                } else if (capabilityHolder.uri != null) {
                    openConversation(capabilityHolder.uri);
                }
            } else if (capabilityHolder.target == CapabilityAction.ACTION_VIDEO_CALL || capabilityHolder.target == CapabilityAction.ACTION_VIDEO_CALL_DISABLED) {
                OblafenController.requireOnline();
                Log.log(UserInfoFragment.class.getSimpleName(), ": onActionSelected ACTION_VIDEO_CALL: UICommons.isVideoCallEnabled()=" + UiCommons.isVideoCallEnabled());
                if (UiCommons.isVideoCallEnabled()) {
                    Log.log(UserInfoFragment.class.getSimpleName(), ": onActionSelected ACTION_VIDEO_CALL");
                    if (capabilityHolder.uri != null) {
                        placeVideoCall(capabilityHolder.uri);
                    }
                } else {
                    BeamDialog.showFeatureNotAvailableDialog(getActivity());
                }
            } else if (capabilityHolder.target == CapabilityAction.ACTION_VIDEO_SHARE) {
                OblafenController.requireOnline();
                Log.log(UserInfoFragment.class.getSimpleName(), ": onActionSelected ACTION_VIDEO_SHARE");
                if (config.videoShareEnabled) {
                    if (capabilityHolder.uri != null) {
                        shareVideo(capabilityHolder.uri);
                    }
                } else {
                    BeamDialog.showFeatureNotAvailableDialog(getActivity());
                }
            } else if (capabilityHolder.target == CapabilityAction.ACTION_CALL_CS || capabilityHolder.target == CapabilityAction.ACTION_CALL_CS_ENRICHED) {
                Log.log(UserInfoFragment.class.getSimpleName(), ": onActionSelected ACTION_CALL_CS");
                if (capabilityHolder.uri != null) {
                    // numbers that showed video capability are called through placeWifiCall
                    if (videoCallStates.get(capabilityHolder.uri)) {
                        placeWifiCall(capabilityHolder.uri);
                    } else {
                        placeCsCall(capabilityHolder.uri);
                    }
                }
            } else if (capabilityHolder.target == CapabilityAction.ACTION_CALL_WIFI || capabilityHolder.target == CapabilityAction.ACTION_CALL_WIFI_ENRICHED) {
                Log.log(UserInfoFragment.class.getSimpleName(), ": onActionSelected ACTION_CALL_WIFI");
                if (capabilityHolder.uri != null) {
                    placeWifiCall(capabilityHolder.uri);
                }
            }
        } catch (ServiceOfflineException e) {
            BeamDialog.showServiceOfflineDialog(getActivity());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns true only while the service is connecting or connected and at least one of the
     * contact's numbers is on the blocked list. In that case it also shows the unblock dialog,
     * whose listener gets the holder. When disconnected this always returns false.
     */
    private boolean checkIfContactBlocked(final CapabilityHolder capabilityHolder) {
        boolean isBlocked = false;
        if (OblafenController.isConnectingOrConnected()) {
            if (this.buddyUris != null) {
                final RcsMessagingService rcsMessaging = OblafenController.getInstance().getRcsMessaging();
                int i = 0;
                // Stops at the first blocked number; one blocked number blocks the whole contact.
                while (!isBlocked && i < this.buddyUris.size()) {
                    isBlocked = rcsMessaging.isBlockedUri(this.buddyUris.get(i).getUri());
                    if (isBlocked) {
                        Log.log("UserInfoFragment", ": checkIfContactBlocked number blocked= " + String.valueOf(this.buddyUris.get(i)));
                    }
                    i++;
                }
            }
            if (isBlocked) {
                BeamDialog.showRemoveFromBlockedDialog(getActivity(), this.contactRecord.displayName, new UserInfoDeleteListener(this, capabilityHolder));
            }
        }
        Log.log("UserInfoFragment", ": checkIfContactBlocked isBlocked = " + isBlocked);
        return isBlocked;
    }


    /**
     * Opens the chat screen unless the host is a one-to-one ChatActivity already talking to this
     * number; in that case it closes the parent panel or dialog instead.
     */
    private void openConversation(Uri remoteUri) {
        boolean isChatGroup = true;

        if (getActivity() instanceof ChatActivity) {
            Uri currentUri = ((ChatActivity) getActivity()).getRemoteUri();
            // With no current remote URI the numbers count as different, which leads to opening a
            // new chat screen.
            boolean isSameRemoteUri = currentUri != null ? remoteUri.getUri().equals(currentUri.getUri()) : false;
            if (((ChatActivity) getActivity()).isGroupChat() || !isSameRemoteUri) {
                isChatGroup = true;
            } else {
                isChatGroup = false;
            }
        }
        if (isChatGroup) {
            UiCommons.openChatScreen(getActivity(), remoteUri, -11);
        }else{
            // Parents that are neither ContactCardFragment nor CallLogDetailFragment get no action
            // in this case.
            if(getParentFragment() instanceof ContactCardFragment){
               ((ContactCardFragment)getParentFragment()).closePanel();
            }
            else if(getParentFragment() instanceof CallLogDetailFragment){
                ((CallLogDetailFragment)getParentFragment()).dismiss();
            }
        }

    }

    private void placeCsCall(Uri uri) {
        try {
            String remoteUri = uri.getUri();
            Log.logToSinks(UserInfoFragment.class.getSimpleName(), " placeCsCall: uri=", remoteUri);
            // Prefers the number's display name and falls back to the username. useDisplayName is
            // true whenever the chosen string is non-empty, even if it came from the username.
            // Example: displayName null, username "123" gives telephoneNumber "123" and
            // useDisplayName true.
            String telephoneNumber = uri.displayName;
            boolean useDisplayName;
            if (telephoneNumber == null) {
                telephoneNumber = uri.getUsername();
            }
            if (telephoneNumber != null && telephoneNumber.length() != 0) {
                useDisplayName = true;
            } else {
                telephoneNumber = uri.getUsername();
                useDisplayName = false;
            }
            String localFormattedNumber = UiCommons.formatToLocalPhoneNumber(telephoneNumber);
            String mcc = ActivityTracker.getSimMcc(getActivity());
            // for these mobile country codes the number is used as stored
            String phoneNumberToUse = ("716".equals(mcc) || "730".equals(mcc)) && useDisplayName ? telephoneNumber : localFormattedNumber;
            Log.logToSinks(UserInfoFragment.class.getSimpleName(), " placeCsCall: uri=", remoteUri, ", uri.displayName=", uri.displayName, ", phoneNumber=", telephoneNumber, ", phoneNumberToUse=", phoneNumberToUse, ", localFormattedNumber=", localFormattedNumber, ", mcc=", mcc);
            // The call is placed with the whole Uri object; any failure shows the CS call error
            // message.
            UiCommons.placeCsCall(getContext(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            ActivityTracker.showMessage(getString(R.string.dialog_error), getString(R.string.contact_card_failed_cs_call));
        }
    }

    private void placeHdCall(Uri uri) {
        try {
            Log.log(UserInfoFragment.class.getSimpleName(), ": placeHDCall: hasService=", Boolean.valueOf(UiCommons.isUriExcluded(uri)));
            // An existing call makes the attempt end with notifyCallDismissed; a
            // ServiceOfflineException shows the not-connected dialog instead of the generic
            // offline one.
            DialerInCallActivity.placeHdCall(getActivity(), uri.getUri(), 1);
        } catch (AlreadyOnCallException e) {
            e.printStackTrace();
            ActivityTracker.notifyCallDismissed();
        } catch (ServiceOfflineException ec) {
            BeamDialog.showJoynNotConnectedDialog(getActivity());
        }
    }

    /**
     * ServiceOfflineException is passed up to onActionSelected, which shows the offline dialog;
     * only AlreadyOnCallException is handled here.
     */
    private void placeVideoCall(Uri uri) throws ServiceOfflineException {
        try {
            UiCommons.startVideoCall(getActivity(), uri.getUri(), 1);
        } catch (AlreadyOnCallException e) {
            e.printStackTrace();
            ActivityTracker.notifyCallDismissed();
        }
    }

    private void placeWifiCall(Uri uri) {
        try {
            // Used both for Wi-Fi call actions and for CS calls to numbers recorded as
            // video-capable; it handles both exceptions itself.
            UiCommons.placeCallAfterVideoCheck(getActivity(), uri);
        } catch (AlreadyOnCallException e) {
            e.printStackTrace();
            ActivityTracker.notifyCallDismissed();
        } catch (ServiceOfflineException e2) {
            BeamDialog.showServiceOfflineDialog(getActivity());
        }
    }

    private void shareVideo(Uri uri) {
        UiCommons.openVideoShare(getActivity(), uri.getUri(), 1);
    }


    /**
     * Unblocks the whole contact record; failures show the unblock-failed message using the
     * activity's strings.
     */
    public void unblockContact() {
        try {
            ContactHelper.unblockContact(getActivity(), contactRecord);
        } catch (Exception e) {
            e.printStackTrace();
            ActivityTracker.showMessage(getActivity().getString(R.string.dialog_error), getActivity().getString(R.string.beamdialog_unblock_failed));
        }
    }

    /**
     * Removes the underlining from links in the specified {@link TextView}.
     *
     * @param textView The {@link TextView} to modify the links in.
     */
    void stripUnderlineFromLinks(TextView textView) {
        // Requires the TextView to hold Spannable text, which is the case when links were added to
        // it; plain text makes this cast throw.
        Spannable spanText = (Spannable) textView.getText();
        URLSpan[] spans = spanText.getSpans(0, spanText.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = spanText.getSpanStart(span);
            int end = spanText.getSpanEnd(span);

            spanText.removeSpan(span);

            // The replacement covers the same range as the original, so the clickable area is
            // unchanged; flags 0 uses the default span behaviour.
            span = new URLSpanNoUnderline(this, span.getURL());
            spanText.setSpan(span, start, end, 0);
        }

        // Setting the text again makes the view draw the new spans.
        textView.setText(spanText);
    }


    /**
     * Returns the value computed in onCreateView; it is not recomputed when capabilities change
     * later.
     */
    public boolean isRcsCapable() {
        Log.log(UserInfoFragment.class.getSimpleName(), ":  = ", Boolean.valueOf(this.rcsCapable));
        return this.rcsCapable;
    }
}
