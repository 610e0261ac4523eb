/*
 * Shows the members overlay for one group chat session. The arguments supply a starting
 * participant set, the history entry and a connection flag, and refreshAll merges them with live
 * Oblafen group info and the stored history row into the adapter's contact list. Refreshes run on
 * resume, after a subject save and, through RefreshMembersTask posted on the handler, on
 * participant, connectivity or (for state 1 entries) message events for the same session. Opening
 * and closing are two-stage animations driven by SlideInAnimationListener2,
 * HideContentAnimationListener and PopBackAnimationListener2, which work on contentLayout and
 * backgroundLayout. Mute choices persist in MuteNotificationDatabase, keyed by session id.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.database.MuteNotificationDatabase;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryHandler;

/**
 * Overlay listing the local user first, then the group participants. It also offers add, leave,
 * rename and mute actions, and refreshes on Oblafen events for its own session.
 */
public class GroupChatMembersFragment extends ListFragment implements
        View.OnClickListener,
        CompletionListener,
        RcsGroupChatListener {

    /**
     * Created with the fragment, so tasks posted from event callbacks run on that thread's looper
     * rather than inside the callback.
     */
    private final Handler handler = new Handler();

    /**
     * Grows across refreshes: refreshAll adds each live participant not in connectivity state 3
     * but never removes any, and the set drops duplicates. Every URI in it except the local user's
     * becomes a list row.
     */
    private HashSet<Uri> participantUris;
    /**
     * Rebuilt from scratch on each refresh from the live participants not in state 3, and passed
     * to the contact picker as its preselected entries.
     */
    private final ArrayList<Uri> memberUris = new ArrayList<Uri>();

    private GroupChatMembersAdapter ad;
    private View rootView;

    /**
     * True only when the entry is not ad hoc and the live info reports connectivity state 2; the
     * adapter receives it.
     */
    private boolean isGroupConnected;

    /**
     * Mirrors the check icon: true means messages notify, false means the session is muted in
     * MuteNotificationDatabase.
     */
    private boolean isShowNotification = true;


    /**
     * Set by animateClosure so that a second close request while the animations run is ignored;
     * reset in onCreateView.
     */
    private boolean isClosing;

    /**
     * Package-visible so that the animation listeners can hide or reveal these two layouts.
     */
    RelativeLayout backgroundLayout;
    FrameLayout contentLayout;
    private Uri clickedUri;
    /**
     * Live info from OblafenController. It is null until a refresh runs while connected, and it
     * keeps its last value while the controller is disconnected.
     */
    private RcsGroupChatInfo groupChatInfo;
    /**
     * Package-visible for LeaveGroupChatClickListener; replaced by the stored history row whenever
     * refreshAll finds one.
     */
    GroupChatEntry groupChatEntry;
    private boolean isConnected;
    /**
     * Set by the subject save click and consumed by the next refreshAll, which uses it in place of
     * the history subject once and then clears it.
     */
    String pendingSubject = null;
    /**
     * Both flags are recomputed in refreshAll: false for ad hoc entries (no history row, or state
     * 1) and true otherwise.
     */
    private boolean isAddParticipantAllowed;
    private boolean isShowRemoveMySelfArea;
    /**
     * The host activity, cast in onAttach. It is told about a saved subject through onPicked and
     * asked to reload on every stop.
     */
    private RowActionListener rowActionListener;
    private Context context;

    private CustomEditText subjectEditText;
    ImageButton subjectCancelButton;
    private RelativeLayout subjectArea;
    private TextView creationDateView;
    private ImageView groupNameEditButton;
    private TextView groupNameView;

    public GroupChatMembersFragment() {
    }

    /**
     * Packs the three inputs into the argument bundle so they survive fragment recreation;
     * onCreateView unpacks them with the same keys.
     */
    public static GroupChatMembersFragment newInstance(HashSet<Uri> participantUris,
                                                       GroupChatEntry groupChatBundle, boolean isConnected) {

        Bundle b = new Bundle();
        b.putSerializable("EXTRA_PARTICIPANT_URIS", participantUris);
        b.putParcelable("EXTRA_GROUP_CHAT_ENTRY", groupChatBundle);
        b.putBoolean("EXTRA_IS_CONNECTED", isConnected);
        GroupChatMembersFragment i = new GroupChatMembersFragment();
        i.setArguments(b);
        return i;
    }

    /**
     * Keeps the activity both as the context and as the row action listener. A host that does not
     * implement RowActionListener fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            context = activity;
            rowActionListener = (RowActionListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement ContactPickerFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Pan mode and the portrait lock hold while the overlay is open; animateClosure switches
        // back to resize mode and the user's orientation.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View layout = inflater.inflate(R.layout.group_chat_members_extended, container, false);
        // Without arguments the three fields keep their previous or default values, and
        // groupChatEntry may stay null.
        if (getArguments() != null) {
            participantUris = (HashSet<Uri>) getArguments().getSerializable("EXTRA_PARTICIPANT_URIS");
            groupChatEntry = getArguments().getParcelable("EXTRA_GROUP_CHAT_ENTRY");
            isConnected = getArguments().getBoolean("EXTRA_IS_CONNECTED");
        }

        isClosing = false;
        rootView = layout;

        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.group_chat_members_background_layout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.group_chat_members_content);

        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The panel is 90 percent of the display width. For example, 0.9 × 1080 = 972 pixels,
        // which is truncated to an int on the next line.
        float dw = 0.9F * display.getWidth();

        contentLayout.getLayoutParams().width = (int) dw;
        contentLayout.requestLayout();

        // Taps outside the panel land on the background and close the overlay through onClick.
        backgroundLayout.setOnClickListener(this);

        rootView.findViewById(R.id.chat_add_participant_button).setOnClickListener(this);

        rootView.findViewById(R.id.back_to_chat_btn).setOnClickListener(this);
        Log.log("GroupChatMembersFragment", ": onCreate: sessionId: ", groupChatEntry.sessionId, " isAddPartipantAllowed ", isAddParticipantAllowed, " isShowRemoveMySelfArea ", isShowRemoveMySelfArea);

        // On first creation both flags are still false here, so these controls start hidden until
        // the refreshAll call below sets them.
        rootView.findViewById(R.id.chat_add_participant_button).setVisibility(isAddParticipantAllowed ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.leave_group_chat_btn).setVisibility(isShowRemoveMySelfArea ? View.VISIBLE : View.GONE);
        // The leave button gets a listener only when it is shown; otherwise its listener is
        // cleared.
        rootView.findViewById(R.id.leave_btn).setOnClickListener(isShowRemoveMySelfArea ? this : null);
        rootView.findViewById(R.id.contact_card_more_btn).setOnClickListener(this);
        rootView.findViewById(R.id.group_chat_notif_message_received).setOnClickListener(this);

        groupNameEditButton = (ImageView) rootView.findViewById(R.id.group_name_edit);
        subjectArea = (RelativeLayout) rootView.findViewById(R.id.contact_picker_subject_area);
        subjectEditText = (CustomEditText) rootView.findViewById(R.id.contact_picker_subject);
        subjectCancelButton = (ImageButton) rootView.findViewById(R.id.subject_cancel_button);
        // Subject editing is wired only when the app-wide flag is on; otherwise the edit icon is
        // not made visible here and the subject controls get no listeners.
        if (BeamApp.getInstance().isGroupSubjectEditEnabled) {
            groupNameEditButton.setVisibility(View.VISIBLE);
            groupNameEditButton.setOnClickListener(this);
            subjectCancelButton.setOnClickListener(this);
            rootView.findViewById(R.id.contact_picker_subject_save).setOnClickListener(this);
            subjectEditText.addTextChangedListener(new SubjectTextWatcher2(this));
        }

        // Fills the list and labels during view creation; onResume runs it again.
        refreshAll();

        if (BeamApp.getInstance().isGroupChatNotificationSettingEnabled) {

            // Entries in state 1 never show the mute setting, and refreshAll applies the same rule
            // on every refresh.
            if(groupChatEntry.state== 1)
            {
                rootView.findViewById(R.id.notifications_area).setVisibility(View.GONE);
            }
            else {
                rootView.findViewById(R.id.notifications_area).setVisibility(View.VISIBLE);
            }

            // The checkbox starts from the stored mute state, so a muted session shows the empty
            // box.
            boolean isMutedConversation = MuteNotificationDatabase.getInstance().isConversationMuted(groupChatEntry.sessionId);
            isShowNotification = !isMutedConversation;

            Log.log("GroupChatMembersFragment", ": onCreate: isMutedConversation=", isMutedConversation, ", isShowNotificationFromGroupChatEnabled=", isShowNotification);
            setMessageNotificationChecked(isShowNotification);
        } else {
            rootView.findViewById(R.id.notifications_area).setVisibility(View.GONE);
        }

        return layout;
    }



    /**
     * Rebuilds everything the overlay shows from three sources: the live group info (fetched only
     * when the controller is connected), the stored history row and the accumulated
     * participantUris. The local user always becomes row 0, followed by one row for each other URI
     * in the set. Any exception is printed and swallowed, which leaves the views as far as the
     * refresh got. It touches views, so event callbacks reach it through the handler instead of
     * calling it directly.
     */
    public void refreshAll() {
        try {
            if (OblafenController.isConnected()) {
                groupChatInfo = OblafenController.getInstance().getGroupChat().getGroupChatInfo(groupChatEntry.sessionId);

            }
            // A history row that is found replaces the in-memory entry, so subject, state and
            // timestamp come from storage. When none is found, the entry from the arguments stays
            // and the chat counts as ad hoc below.
            GroupChatEntry loadedEntry = HistoryHandler.getGroupChatEntry(ActivityTracker.getContext().getContentResolver(), groupChatEntry.sessionId);
            if (loadedEntry != null) {
                groupChatEntry = loadedEntry;
            }
            Log.log("GroupChatMembersFragment", ": refreshAll: groupChatSessionId=", groupChatEntry.sessionId);
            Log.log("GroupChatMembersFragment", ": refreshAll: groupChatBundle.getSubject()=", groupChatEntry.subject);
            if (groupChatInfo != null) {
                // A pending subject from the save click wins over the stored one exactly once,
                // then is cleared so later refreshes go back to the history subject.
                if (pendingSubject == null) {
                    groupChatInfo.subject = groupChatEntry.subject;
                } else {
                    groupChatInfo.subject = pendingSubject;
                    pendingSubject = null;
                }
            }


            boolean isAdHoc = false;


            // Ad hoc here means there is no stored history row or the entry is in state 1; such
            // chats offer neither add nor leave.
            if (loadedEntry == null || groupChatEntry.state==1) {
                isAdHoc = true;
                isShowRemoveMySelfArea = false;
                isAddParticipantAllowed = false;
            } else {
                isShowRemoveMySelfArea = true;
                isAddParticipantAllowed = true;
            }

            // Full month name, two-digit day and four-digit year, formatted in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
            String date = sdf.format(groupChatEntry.timestamp);


            creationDateView = (TextView) rootView.findViewById(R.id.creation_date_tv);
            creationDateView.setText(getString(R.string.chat_creation_date, date));

            ArrayList<RcsGroupChatParticipant> participants = null;
            if (groupChatInfo != null) {
                participants = groupChatInfo.getParticipants();
                Log.log("GroupChatMembersFragment", ": refreshAll: groupChatInfo.subject=", groupChatInfo.subject);
            }

            // Example: a stored entry not in state 1, with live connectivityState 2, gives true;
            // the same entry while groupChatInfo is still null gives false.
            isGroupConnected = !isAdHoc && groupChatInfo != null && groupChatInfo.connectivityState == 2;



            // memberUris is rebuilt on every refresh, while participantUris keeps URIs added
            // earlier. A participant reported in state 3 is left out of both additions but stays
            // in the set if it was added before.
            memberUris.clear();
            if (participants != null) {
                // add the participants
                for (RcsGroupChatParticipant par : participants) {
                    if (par.connectivityState != 3) {
                        participantUris.add(new Uri(par.uri));
                    }
                    if (par.connectivityState != 3) {
                        memberUris.add(new Uri(par.uri));
                    }
                }
            }



            ArrayList<Contact> contacts = new ArrayList<Contact>();
            // add myself first
            String myUri = OblafenController.getInstance().getLocalUserUri();
            // The local row gets a synthetic participant in state 2 only when the group itself is
            // in state 2; otherwise its participant field stays as the lookup returned it.
            Contact myContact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), new Uri(myUri));
            if (groupChatInfo != null && groupChatInfo.connectivityState == 2) {
                RcsGroupChatParticipant me = new RcsGroupChatParticipant();
                me.connectivityState = 2;
                myContact.participant = me;
            }
            contacts.add(myContact);
            // then the rest
            for (Uri uri : participantUris) {

                // Skips the local user, who already holds row 0. If the local URI is null, every
                // set entry is skipped and the list has one row.
                if (myUri == null || myUri.equals(uri.getUriString())) {

                } else {
                    Contact contact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), uri);
                    RcsGroupChatParticipant par = findParticipant(participants, uri);
                    // URIs from the set that the live info no longer lists get a placeholder
                    // participant in connectivity state 0, so the adapter still has a state to
                    // show.
                    if (par == null) {
                        par = new RcsGroupChatParticipant();
                        par.uri = uri.getUriString();
                        par.connectivityState = 0;
                    }
                    Log.log("GroupChatMembersFragment", ": refreshAll: participant: uri=", par.uri,
                            ", state=", par.connectivityState);
                    contact.participant = par;
                    // isParticipant sends clicks on this row to the contact dialog in
                    // onListItemClick.
                    contact.isParticipant = true;
                    contacts.add(contact);
                }
            }


            ad = new GroupChatMembersAdapter(this, getActivity(), R.layout.group_chat_members_row, contacts, isGroupConnected);
            // Re-applies the add and leave controls, because the ad hoc check above may have
            // changed the flags since onCreateView.
            rootView.findViewById(R.id.chat_add_participant_button).setVisibility(isAddParticipantAllowed ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.leave_group_chat_btn).setVisibility(isShowRemoveMySelfArea ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.leave_btn).setOnClickListener(isShowRemoveMySelfArea ? this : null);


            if (BeamApp.getInstance().isGroupChatNotificationSettingEnabled) {
                if(groupChatEntry.state== 1)
                {
                    rootView.findViewById(R.id.notifications_area).setVisibility(View.GONE);
                }
                else {
                    rootView.findViewById(R.id.notifications_area).setVisibility(View.VISIBLE);
                }
            } else {
                rootView.findViewById(R.id.notifications_area).setVisibility(View.GONE);
            }

            String groupName = getResources().getString(R.string.chat_history_row_name_group_chat);
            // Falls back to the generic group-chat label when there is no live info, or when its
            // subject is null or empty.
            if (groupChatInfo != null && groupChatInfo.subject != null && !groupChatInfo.subject.equals("")) {
                groupName = groupChatInfo.subject;
            }

            // Entries with isBroadcast 1 keep whatever name the layout shows, and their name view
            // gets no click listener.
            if (groupChatEntry.isBroadcast != 1) {
                Log.log("GroupChatMembersFragment", ": refreshAll: groupName=", groupName);
                groupNameView = ((TextView) rootView.findViewById(R.id.group_chat_name));
                groupNameView.setText(ActivityTracker.formatText(getActivity(), groupName));
                groupNameView.requestFocus();
                groupNameView.setOnClickListener(this);
            }

            try {
                // A new adapter replaces the old one on each refresh, so the list always reflects
                // the contacts just built.
                ListView lv = getListView();
                View t = lv.getEmptyView();
                t.setVisibility(contacts.size() == 0 ? View.GONE : View.VISIBLE);
                lv.setSelector(R.drawable.gen_selector);
                lv.setDrawSelectorOnTop(true);
                lv.setAdapter(ad);
                ad.notifyDataSetChanged();
                ad.notifyDataSetInvalidated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the list linearly by URI string and returns the first non-null participant that
     * matches. It returns null when either argument is null or nothing matches.
     */
    private RcsGroupChatParticipant findParticipant(ArrayList<RcsGroupChatParticipant> participant, Uri uri) {
        if (uri == null || participant == null) {
            return null;
        }
        String stringUri = uri.getUriString();
        for (RcsGroupChatParticipant par : participant) {
            if (par != null) {
                if (stringUri.equals(par.uri)) {
                    return par;
                }
            }
        }
        return null;
    }



    @Override
    public void onClick(View v) {
        // Opens the contact picker with request code 1100, the current live members preselected
        // and the local user hidden.
        if (v.getId() == R.id.chat_add_participant_button) {

            ContactPickerBuilder contactPickerBuilder = new ContactPickerBuilder();
            contactPickerBuilder.selectMode = 0;
            contactPickerBuilder.filter = 4;
            contactPickerBuilder.requestCode = 1100;
            contactPickerBuilder.preselected = memberUris;
            contactPickerBuilder.showMyself = false;
            contactPickerBuilder.typePicker = 0;
            contactPickerBuilder.forceTitle = 7;
            ContactPickerActivity.start(getActivity(), contactPickerBuilder);

        } else if (v.getId() == R.id.leave_btn) {
            // The dialog's Leave button leaves the session through LeaveGroupChatClickListener,
            // and Cancel only dismisses the dialog; the overlay starts closing at once either way.
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.group_chat_members_leave_msg))
                    .setPositiveButton(R.string.dialog_leave, new LeaveGroupChatClickListener(this))
                    .setNegativeButton(R.string.dialog_cancel, new CancelDialogClickListener2(this))
                    .create().show();
            animateClosure();

        } else if (v.getId() == R.id.contact_card_more_btn) {
            getActivity().openOptionsMenu();

        } else if (v.getId() == R.id.group_chat_notif_message_received) {

            toggleGroupChatMessageReceivedNotification();
        } else if (v.getId() == R.id.group_chat_members_background_layout) {
            animateClosure();
        } else if (v.getId() == R.id.group_name_edit) {

            // The edit icon toggles the subject area, and setSubjectEditVisible also swaps the
            // icon between edit and close.
            if (subjectArea.getVisibility() != View.VISIBLE) {
                setSubjectEditVisible(true);
            } else {
                setSubjectEditVisible(false);
            }

        } else if (v.getId() == R.id.subject_cancel_button) {
            subjectEditText.setText("");


        } else if (v.getId() == R.id.contact_picker_subject_save) {

            // Saving writes the subject to the history row, the name view and the live info, then
            // reports it to the host and refreshes. An exception stops the remaining steps and is
            // only printed, and the edit area closes either way.
            pendingSubject = subjectEditText.getText().toString();

            Log.log("GroupChatMembersFragment", "contact_picker_subject_save: onClick: newName=", pendingSubject);


            if (pendingSubject != null && groupChatEntry != null) {

                try {
                    groupChatEntry.subject = pendingSubject;
                    HistoryHandler.updateGroupChatEntry(context.getContentResolver(), groupChatEntry);
                    groupNameView.setText(ActivityTracker.formatText(context, pendingSubject));
                    groupChatInfo.subject = pendingSubject;
                    rowActionListener.onPicked(pendingSubject);
                    refreshAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            setSubjectEditVisible(false);
            subjectEditText.hideKeyboard();

        }
    }

    /**
     * Showing the area focuses the text field; hiding it also dismisses the keyboard.
     */
    private void setSubjectEditVisible(boolean isVisible)
    {
        if(isVisible)
        {


            subjectArea.setVisibility(View.VISIBLE);
            groupNameEditButton.setImageResource(R.drawable.icon_close);
            subjectEditText.requestFocus();

        } else {

            groupNameEditButton.setImageResource(R.drawable.icon_group_subject_edit);
            subjectArea.setVisibility(View.GONE);
            subjectEditText.hideKeyboard();
        }
    }

    /**
     * Does nothing while a close is already running. Otherwise it restores the soft input mode and
     * orientation, slides the panel out and then fades the background; PopBackAnimationListener2
     * pops the back stack when the fade ends.
     */
    public void animateClosure() {
        Log.log("GroupChatMembersFragment", ": animateClosure");
        if (isClosing) {

            Log.log("GroupChatMembersFragment", ": animateClosure: fragment already closing");
            return;
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        isClosing = true;
        Animation a1 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_right);
        a1.setAnimationListener(new HideContentAnimationListener(this));
        contentLayout.startAnimation(a1);
        Animation a2 = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        // The fade waits for the slide to finish. For example, a 300 ms slide makes the background
        // fade begin at 300 ms.
        a2.setStartOffset(a1.getDuration());
        a2.setAnimationListener(new PopBackAnimationListener2(this));
        backgroundLayout.startAnimation(a2);
    }

    /**
     * Flips the flag first, then updates the icon and persists the new value, so all three stay in
     * step.
     */
    private void toggleGroupChatMessageReceivedNotification() {

        Log.log("GroupChatMembersFragment", ": toggleGroupChatMessageReceivedNotification: isShowNotificationFromGroupChatEnabled=", isShowNotification);
        isShowNotification = !isShowNotification;

        setMessageNotificationChecked(isShowNotification);
        saveGroupChatMessageReceivedNotification(isShowNotification);
    }

    private void setMessageNotificationChecked(boolean isShowNotification) {

        Log.log("GroupChatMembersFragment", ": setGroupChatMessageReceivedNotification: isShowNotification=", isShowNotification);
        ImageView iv = (ImageView) rootView.findViewById(R.id.group_chat_notif_message_received_chk);

        if (isShowNotification) {
            iv.setImageResource(R.drawable.newgroup_check);
        } else {
            iv.setImageResource(R.drawable.newgroup_checkempty);
        }
    }

    /**
     * Unmuting deletes the session's mute row, and muting stores MUTE_FOREVER. An empty session id
     * skips both writes, even though the icon has already changed.
     */
    private void saveGroupChatMessageReceivedNotification(boolean isShowNotification) {

        String groupId = groupChatEntry.sessionId;

        boolean isMutedConversation = MuteNotificationDatabase.getInstance().isConversationMuted(groupChatEntry.sessionId);

        Log.log("GroupChatMembersFragment", ": saveGroupChatMessageReceivedNotification: isShowNotification=", isShowNotification, ", sessionID=",groupId,", Before isMutedConversation=" , isMutedConversation);

        if (!TextUtils.isEmpty(groupId)) {
            if (isShowNotification) {
                MuteNotificationDatabase.getInstance().deleteConversationMute(groupId);
            } else {
                MuteNotificationDatabase.getInstance().setMuteNotification(groupId, MuteNotificationDatabase.MUTE_FOREVER);
            }
        }

        Log.log("GroupChatMembersFragment", ": saveGroupChatMessageReceivedNotification: muteEndTime=" , MuteNotificationDatabase.getInstance().getMuteNotification(groupChatEntry.sessionId), ", After isMutedConversation=" , MuteNotificationDatabase.getInstance().isConversationMuted(groupChatEntry.sessionId));
    }



    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts from start to stop, so Oblafen events arrive only while the fragment is
        // started.
        OblafenController.getInstance().getListener().register(this);
        // Runs on every start, so coming back to the screen replays the fade and slide.
        animateOpening();
    }

    @Override
    public void onStop() {
        super.onStop();
        OblafenController.getInstance().getListener().unregister(this);
        // Asks the host to reload each time the overlay stops.
        rowActionListener.reload();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, in addition to the refresh in onCreateView.
        refreshAll();
    }

    /**
     * Fades the background in; SlideInAnimationListener2 then slides the panel in once the fade
     * ends.
     */
    private void animateOpening() {
        Animation fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        backgroundLayout.setAnimation(fade);
        backgroundLayout.setVisibility(View.VISIBLE);
        fade.setAnimationListener(new SlideInAnimationListener2(this));
        fade.startNow();
    }

    @Override
    public void onComplete() {
        if (handler != null) {
            handler.post(new ShowMembersTask(this));
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position == 0) {
            // the first row is the local user
            return;
        }
        try {
            // Positions follow the contacts list built in refreshAll, where each row after the
            // first comes from participantUris. Any exception, such as a failed cast, is printed
            // and swallowed.
            final Contact contact = ad.getItem(position);
            if (contact.isParticipant) {
                final RcsGroupChatParticipant participant = (RcsGroupChatParticipant) contact.participant;
                clickedUri = new Uri(participant.uri);
                UiCommons.showNewContactDialog(getActivity(), contact, clickedUri);


            } else if (getActivity() instanceof ChatActivity) {
                ((ChatActivity) getActivity()).showContactOptionsDialog(contact.uri, contact.displayName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Group creation and one-to-one message events do not affect this overlay.
     */
    @Override
    public void onNewGroupChat(String gid, String from, String[] participants, int state) {

    }

    @Override
    public void onParticipantChange(String gid, String uri, int state, int reason) {
        refreshIfSessionMatches(gid);
    }

    /**
     * Message events refresh only state 1 entries; for other entries, participant and connectivity
     * events drive the refreshes.
     */
    @Override
    public void onGroupMessage(String gid, String from, String msg, String contentType, String mid, int disp) {
        if (groupChatEntry != null && groupChatEntry.state==1) {
            refreshIfSessionMatches(gid);
        }
    }

    @Override
    public void onConnectivityChange(String gid, int state) {

        refreshIfSessionMatches(gid);
    }

    @Override
    public void onChatMessageSucceeded(String mid, String to) {

    }

    @Override
    public void onChatMessageFailed(String mid, String to, int reason) {

    }

    @Override
    public void onComposing(String uri, String[] composers) {

    }

    /**
     * Ignores null ids and other sessions. A match posts RefreshMembersTask instead of refreshing
     * inline.
     */
    private void refreshIfSessionMatches(String sessionId) {
        if (sessionId != null) {
            if (sessionId.equals(groupChatEntry.sessionId)) {
                handler.post(new RefreshMembersTask(this));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
