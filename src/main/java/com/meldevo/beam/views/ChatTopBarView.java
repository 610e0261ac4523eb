/*
 * Builds and refreshes the top bar of the chat screen by inflating one of two layouts into itself:
 * one for a 1-1 chat (mode 0) and one for a group chat (modes 1, 2, 3 and 5). changeMode must run
 * before almost anything else, because it stores the chat objects, the callback interface and the
 * inflated row that the other methods dereference. Clicks on the bar's controls come back to
 * onClick, which either forwards them to the ChatTopBarCommands callbacks or to the current
 * ChatActivity, or places calls and opens the contact picker itself. Title text is refreshed
 * through updateTitle, refreshGroupTitle and refreshBuddySpecificContent, using a display-name
 * cache supplied from outside. onBuddiesChanged moves its refresh onto the main thread.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatController;
import com.meldevo.beam.CallSessionInfo;
import com.meldevo.beam.ContactPickerActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.RunnableTask;
import com.meldevo.utils.SeparatedTextBuilder;
import com.meldevo.utils.TextItem;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.config.StackConfig;
import oblafen.mmtel.AlreadyOnCallException;

/**
 * This view manages the whole top part of the chatbox screen and enables to switch between individual
 * and group chat mode
 *
 */
public class ChatTopBarView extends RelativeLayout implements View.OnClickListener {
    
    /**
     * Request code set on the contact picker builder in openContactPicker when a chat is extended
     * with more participants.
     */
    private static final int REQUEST_ADD_PARTICIPANT = 1100;

    /**
     * Interface that should be implemented in order to receive callbacks from the ChatTopBarView
     *
     */
    public interface ChatTopBarCommands {

        /**
         * Should be invoked when an AddParticipants action is selected
         */
        void onAddParticipant();

        /**
         * Should be invoked when the group settings option is selected
         */
        void onGroupSettings();
        
        /**
         * Will be called when UI representation hierarchy is ready and the chat bar is ready to access its components
         */
        void onChatModeReady();
    }

    /** The interface for receiving information from this view */
    private ChatTopBarCommands commands;

    /**
     * Assigned only in initMode (modes 2 and 3, or modes 1 and 5 when the controller has no
     * display name), so it can still be null; refreshGroupChatRegion checks it before writing
     * text.
     */
    private ChatTextView groupChatStatusLine;

    /** The call session information for the currently viewed chat session */
    private CallSessionInfo chatBundle;

    /** The chat controller for managing the group chat session */
    private ChatController groupChatBundle;

    /** Reference to the inflated chat bar view of the current mode */
    private View contactRow;

    /** The id of the mode according to which the chat top bar should be shown (0 single chat, 1, 2, 3 and 5 group chat) */
    private int mode;

    /** Reference to the video call button */
    private View addVideoButton;

    /** Cache of contacts used when resolving display names */
    private HashMap<String, Contact> displayNameCache;

    /**
     * Ctor
     * @param context The context
     */
    public ChatTopBarView(Context context) {
        super(context);
        // Every constructor ends here, whether the view is created in code or inflated from XML,
        // so mode always starts at the -1 sentinel that changeMode treats as "nothing inflated
        // yet".
        initDefaults();
    }

    /**
     * Ctor
     * @param context The context
     * @param attrs The attributes
     */
    public ChatTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    /**
     * Ctor
     * @param context The context
     * @param attrs The attributes
     * @param defStyle The style
     */
    public ChatTopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * Initializes default values for this instance
     */
    private void initDefaults() {
        // -1 matches none of the real modes 0, 1, 2, 3 and 5, so the first changeMode call always
        // inflates and skips removeAllViews.
        mode = -1;
    }

    /**
     * Clear references to avoid leakages
     */
    public void clearReferences() {
        // Drops the callback and the chat objects so the bar stops holding them once the screen is
        // finished; contactRow, mode and the name cache keep their values.
        commands = null;
        chatBundle = null;
        groupChatBundle = null;
        addVideoButton = null;
    }

    /**
     * Updates bar mode
     * @param mode The new mode
     * @param chatBundle The current chat bundle
     * @param groupChatBundle The group chat controller
     * @param cmds The interface for receiving updates from this view
     */
    public void changeMode(int mode, CallSessionInfo chatBundle , ChatController groupChatBundle, ChatTopBarCommands cmds) {

        Log.log("ChatTopBarView: changeMode: mode: " , mode);

        // When the mode is unchanged, nothing is rebuilt, and the bundles and callbacks passed in
        // this call are not stored either.
        if (this.mode == mode) {
            return;
        } else if ((this.mode == 3 && mode == 5)
                || (this.mode == 5 && mode == 3)) {
            // Moving between modes 3 and 5 counts as no change: the current views, bundles and
            // callbacks are all kept.
            return;
        } else if (this.mode != -1) {
            Log.log("ChatTopBarView: " , " changeMode : release singleBar views");
            // Removes the previous layout before the new one is inflated into this same view. For
            // example, -1 to 0 inflates straight away, while 0 to 3 first removes the single-chat
            // bar.
            removeAllViews();
        }

        // Stored before inflating, because the setup methods, initMode and refreshGroupChatRegion
        // below all read mode and groupChatBundle.
        this.mode = mode;
        this.chatBundle = chatBundle;
        this.commands = cmds;
        this.groupChatBundle = groupChatBundle;

        View view = null;
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mode == 0) {
            Log.log("ChatTopBarView: changeMode : CHAT_MODE_ACTIVE_SINGLE_CHAT");
            // With attachToRoot set to true, inflate returns the root (this bar) rather than the
            // inflated layout. As a result contactRow becomes the bar itself, and findRowView
            // searches the whole bar.
            view = vi.inflate(R.layout.chat_top_bar_2, ChatTopBarView.this, true);
            setupSingleChatBar();
        } else if (mode == 3 || mode == 2 || mode == 1 || mode == 5) {
            Log.log("ChatTopBarView: changeMode : CHAT_MODE_GROUP");
            view = vi.inflate(R.layout.chat_top_bar_group, ChatTopBarView.this, true);
            setupGroupChatBar();
        } else {
            // By the time this throws, the fields above already hold the new values and any
            // earlier views have been removed.
            throw new IllegalArgumentException(" ununkwn mode mode: " + mode);
        }

        // The order matters. initMode sets contactRow before onChatModeReady, so the callback can
        // already use findRowView and getTitleView. refreshGroupChatRegion then dereferences
        // groupChatBundle, so a controller is needed even in single-chat mode, and cmds must not
        // be null.
        initMode(view);
        cmds.onChatModeReady();
        refreshGroupChatRegion();
    }

    /**
     * Returns the view that displays the title text (number and display name)
     * @return The view that displays the title text
     */
    public View getTitleView() {
        // In a group chat whose layout contains the status line, that line serves as the title.
        // Otherwise the contact name view is used.
        if (isGroupChat() && (findRowView(R.id.group_chat_status_line) != null))
            return findRowView(R.id.group_chat_status_line);
        else
            return findRowView(R.id.contact_row_name);
    }

    /**
     * Returns the view that displays the description or status text
     * @return The view that displays the description or status text
     */
    public View getDescriptionView() {
        // Returns null exactly when getTitleView returns the group status line, so callers must
        // null-check the result.
        if (isGroupChat() && (findRowView(R.id.group_chat_status_line) != null))
            return null;
        else
            return findRowView(R.id.contact_row_desc);
    }

    /**
     * Sets the display name cache
     * @param displayNameCache The display name cache
     */
    public void setDisplayNameCache(HashMap<String, Contact> displayNameCache) {
        // The map is kept by reference, not copied. setGroupChatTitleText passes it to
        // ChatActivity.getContactDisplayName for every participant it names.
        this.displayNameCache = displayNameCache;
    }

    /**
     * Finds a view in the top chat bar
     * @param viewId The id of the view to lookup
     * @return The view if found or null otherwise
     */
    public View findRowView(int viewId) {
        // Valid only after changeMode has run initMode; before that, contactRow is null and this
        // throws NullPointerException.
        return contactRow.findViewById(viewId);
    }

    /**
     * Updates UI components to correspond to the new mode
     * @param view The view argument that represents the new chat bar UI
     */
    private void initMode(View view) {

        // If the view is null, the previous contactRow and its listeners stay in place.
        if (view == null)
            return;

        contactRow = view;

        addVideoButton = null;
        Log.log("ChatTopBarView: initMode: mode: " , mode);
        // The name area opens the contact card through onClick, but only when no active group chat
        // is shown.
        PhoneFormatter.setClickListener(findRowView(R.id.contact_row_name_area), this);
        // Single chat wires the add-participant button through refreshAddParticipantButton.
        // refreshVoiceCallButton reaches that same method again at its end.
        if (mode == 0) {

            PhoneFormatter.setClickListener(addVideoButton, this);
            refreshAddParticipantButton();
            refreshVoiceCallButton();
        } else if (mode == 3 || mode == 2) {
            // In modes 2 and 3, the add-participant, members and settings buttons all route to
            // this view's onClick. From there they go to commands.onAddParticipant or
            // commands.onGroupSettings.
            PhoneFormatter.setClickListener(findRowView(R.id.chat_add_participant_button), this);
            groupChatStatusLine = (ChatTextView) findRowView(R.id.group_chat_status_line);

            // This log line dereferences groupChatBundle, so group modes need a non-null
            // controller here.
            Log.log("ChatTopBarView: initMode: groupChatBundle.isInitialized()=" , groupChatBundle.isInitialized() );
            PhoneFormatter.setClickListener(findRowView(R.id.show_group_chat_memebers_btn), this);
            PhoneFormatter.setClickListener(findRowView(R.id.settings_btn), this);
        } else if (mode == 1 || mode == 5) {
            // In modes 1 and 5, the status line is captured only when the controller reports no
            // display name. Otherwise groupChatStatusLine keeps whatever value it had, and the
            // text writes in refreshGroupChatRegion are skipped while it is null.
            if(!groupChatBundle.hasDisplayName()) {
                groupChatStatusLine = (ChatTextView) findRowView(R.id.group_chat_status_line);
            }
        } else {
            throw new IllegalArgumentException(" unknown mode" + mode);
        }
    }

    /**
     * Updates the top bar with single chat mode components
     */
    void setupSingleChatBar() {
        // These lookups assume that the inflated layout contains each id. A missing view throws
        // NullPointerException on the following call.
        View threeDots = findViewById(R.id.menu_three_dots_btn);
        threeDots.setVisibility(View.VISIBLE);
        threeDots.setOnClickListener(this);

        // At most one call-related icon is shown, and only when calls are enabled and not blocked.
        // showSingleCallIcon wins over showExtendGroupIcon, and single_chat_icon is the fallback.
        if (BeamApp.getOblafenConfig().isCallEnabled && !BeamApp.getOblafenConfig().isCallBlocked) {
            if (BeamApp.getOblafenConfig().showSingleCallIcon) {
                findViewById(R.id.single_chat_call_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.single_chat_call_icon).setOnClickListener(this);

            } else if (BeamApp.getOblafenConfig().showExtendGroupIcon) {
                findViewById(R.id.extend_group_chat).setVisibility(View.VISIBLE);
                findViewById(R.id.extend_group_chat).setOnClickListener(this);

            } else {

                findViewById(R.id.single_chat_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.single_chat_icon).setOnClickListener(this);

            }
        }

        View backButton = findViewById(R.id.go_to_chat_histroy_btn);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();


        // The back button is resized and padded in density-independent units, converted through
        // UiCommons.dpToPx, so it keeps the same physical size on every screen.
        layoutParams.width = UiCommons.dpToPx(getContext(), 45);
        backButton.setLayoutParams(layoutParams);

        int padding = UiCommons.dpToPx(getContext(), 14);

        backButton.setPadding(padding,padding,padding,padding);
        backButton.setBackgroundResource(R.drawable.gen_button_selector);
        // The surrounding area's background is cleared, so only the button's own selector shows a
        // pressed state.
        findViewById(R.id.go_to_chat_histroy_area).setBackgroundResource(0);

        // The cast requires that this view lives in a ChatActivity; any other host context throws
        // ClassCastException here. The activity itself handles the back click.
        backButton.setOnClickListener((ChatActivity) getContext());

    }

    /**
     * Updates the top bar with group chat mode components
     */
    void setupGroupChatBar() {
        View threeDots = findViewById(R.id.menu_three_dots_btn);
        threeDots.setVisibility(View.VISIBLE);
        threeDots.setOnClickListener(this);

        // Unlike the single bar, this checks only isCallEnabled and not isCallBlocked. It swaps
        // the plain settings button for group_chat_settings_btn, and both of them lead to
        // onGroupSettings.
        if (BeamApp.getOblafenConfig().isCallEnabled) {
            findViewById(R.id.group_chat_settings_btn).setOnClickListener(this);
            ((TextView) findViewById(R.id.settings_btn)).setVisibility(View.GONE);
            findViewById(R.id.group_chat_settings_btn).setVisibility(View.VISIBLE);
        }

        View backButton = findViewById(R.id.go_to_chat_histroy_btn);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();

        layoutParams.width = UiCommons.dpToPx(getContext(), 45);
        backButton.setLayoutParams(layoutParams);

        int padding = UiCommons.dpToPx(getContext(), 14);

        backButton.setPadding(padding,padding,padding,padding);
        backButton.setBackgroundResource(R.drawable.gen_button_selector);
        findViewById(R.id.go_to_chat_histroy_area).setBackgroundResource(0);

        backButton.setOnClickListener((ChatActivity) getContext());
    }

    /**
     * Invoked when the subject of a group chat has been modified.
     */
    public void onSubjectChanged(String subject) {
        // The controller reloads its subject first, so that refreshGroupChatRegion below reads the
        // new value through getSubject.
        groupChatBundle.updateSubject();
        Log.logToSinks("ChatTopBarView: onSubjectChanged: groupChatBundle.getSubject()=",groupChatBundle.getSubject() );
        refreshGroupChatRegion();
    }

    /**
     * Updates the title text of the group chat region when it is in active mode
     */
    private void refreshGroupChatRegion() {
        Log.log("ChatTopBarView: refreshActiveGroupChatRegion: groupChatBundle=" , groupChatBundle);
        // The status line is touched only while the group is active; for an inactive group it
        // keeps its current text.
        if (groupChatBundle.isGroupActive()) {
            String subject = groupChatBundle.getSubject();
            // A null or zero-length subject shows the generic group chat string instead. For
            // example, subject "" shows the default text, while "Team" shows "Team" formatted by
            // ActivityTracker.formatDisplayText.
            final boolean showDefaultText = ((subject==null) || (subject.length() <= 0));
            Log.log("ChatTopBarView: refreshActiveGroupChatRegion: subject=" , subject , ", showDefaultText=" , showDefaultText);

            if (showDefaultText) {
                if (groupChatStatusLine != null)
                {
                    groupChatStatusLine.setText(ActivityTracker.formatDisplayText(getContext(), getContext().getString(R.string.chat_history_row_name_group_chat)));
                }
            } else {
                if (groupChatStatusLine != null)
                {
                    groupChatStatusLine.setText(ActivityTracker.formatDisplayText(getContext(), subject));
                }
            }

            if (groupChatBundle.isInactive()) {
                PhoneFormatter.setViewVisibility(groupChatStatusLine, View.VISIBLE);
            } else {
                PhoneFormatter.setViewVisibility(groupChatStatusLine, View.VISIBLE);
            }
        }

    }

    public boolean isGroupChat()
    {
        // This throws if groupChatBundle is null, and every public entry point that calls it
        // shares that requirement. A group that has ended (left) is still a group chat.
        return groupChatBundle.isGroupChat();
    }

    /**
     * Updates the text that is displayed as the group title
     */
    private void setGroupChatTitleText(TextView status) {

        Log.log("ChatTopBarView: setGroupChatTitleText " );

        // The title is built in one of two ways: a plain comma-joined list while the group is
        // inactive or not yet initialized, or a SeparatedTextBuilder list that uses online state.
        boolean groupNotActive = groupChatBundle.isInactive();

        ContentResolver resolver = getContext().getContentResolver();
        Uri localUri = null;
		// The local user is added to the title only while the controller is connecting or
		// connected; otherwise only the listed participants appear.
		if (OblafenController.isConnectingOrConnected())
		{
			localUri = new Uri(OblafenController.getInstance().getLocalUserUri());
		}
        SpannableStringBuilder groupChatTitle;

        if (groupNotActive || !groupChatBundle.isInitialized()) {
            groupChatTitle = new SpannableStringBuilder();

            List<Uri> participants = groupChatBundle.getParticipants();

            if (localUri != null && participants != null)
            {
            	// The local user goes first, then the remote participants in controller order.
            	List<Uri> result = new ArrayList<Uri>(participants.size());
            	result.add(localUri);
            	result.addAll(participants);
            	participants = result;
            }

            if (participants != null) {
                // The count runs down so that a separator follows every name except the last. With
                // three names the count goes 2, 1, 0, which gives "A, B, C".
                int participantCount = participants.size();

                for (Uri participantUri : participants) {

                    --participantCount;

                    // Names come from the shared cache, then the content resolver, and fall back
                    // to the display name carried on the Uri.
                    String participantDisplayName = ChatActivity.getContactDisplayName(displayNameCache, resolver,
                            participantUri.getValue(), participantUri.displayName, false);
                    if (participantCount > 0) {
                        participantDisplayName += ", ";
                    }
                    groupChatTitle.append(participantDisplayName);

                }
            }
            if (groupChatBundle != null) {
                String subject = groupChatBundle.getSubject();
                if (!TextUtils.isEmpty(subject)) {
                    status.setText(ActivityTracker.formatDisplayText(getContext(), subject));
                }
                Log.log("ChatTopBarView: setGroupChatTitleText: subject=" , subject);
            }

        } else {
            // The active and initialized path joins the items with ", " through
            // SeparatedTextBuilder instead of manual concatenation.
            SeparatedTextBuilder builder = new SeparatedTextBuilder(getContext());
            builder.setSeparator(", ");
            boolean
                    onlineStatusAvailable = groupChatBundle.isGroupConnected();

            List<Uri> participants = groupChatBundle.getParticipants();
            if (localUri != null)
            {
            	List<Uri> result = new ArrayList<Uri>(participants.size());
            	result.add(localUri);
            	result.addAll(participants);
            	participants = result;
            }

            // Per-participant connectivity states, which isParticipantOnline matches against each
            // Uri's value.
            ArrayList<oblafen.chat.RcsGroupChatParticipant> groupChatParticipantsStates = groupChatBundle.getRcsParticipants();

            for (Uri participantUri : participants) {


                String participantDisplayName = ChatActivity.getContactDisplayName(displayNameCache, resolver,
                        participantUri.getValue(), participantUri.displayName, false);
                boolean isOnline = isParticipantOnline(groupChatParticipantsStates, participantUri);

                TextItem ti = new TextItem();

                // Both branches set the same colour, weight and text; only position differs. It is
                // -1 for the local user when online, 0 for other online participants, and 1 for
                // anyone offline or when the group is not connected.
                if (onlineStatusAvailable && isOnline) {
                    ti.style = this.getContext().getResources().getColor(R.color.skin_second_color);
                    ti.weight = 1.0f;
                    ti.text = participantDisplayName;
                    // This is an identity comparison, so it matches only the localUri object
                    // inserted above, not another Uri with an equal value.
                    if (participantUri == localUri)
                    {
                    	ti.position = -1;
                    }
                    else
                    {
                    	ti.position = 0;
                    }
                } else {
                    ti.style = this.getContext().getResources().getColor(R.color.skin_second_color);
                    ti.weight = 1.0f;
                    ti.text = participantDisplayName;
                    ti.position = 1;

                }

                // Skips an item the builder already reports as present, so a participant is not
                // listed twice.
                if (!builder.containsItem(ti)) {
                    builder.addItem(ti);
                }
            }

            groupChatTitle = builder.build();
        }

        String debugStr = groupChatTitle.toString();
        TextView chatParticipants = null;
        // findRowView throws if contactRow is still null. The exception is ignored and
        // chatParticipants stays null, just as for a layout without that id.
        try {
            chatParticipants = (TextView)findRowView ( R.id.chat_participants);
        }catch(Exception e)
        {}
        // An empty title, for example no participants while offline, falls back to the
        // unknown-participants string for both the status view and the participants view.
        if (debugStr == null || debugStr.length() == 0) {
            String emptyString = getContext().getString(R.string.chat_unknown_participants);
            if (status != null) status.setText(emptyString);
            if (chatParticipants!= null) chatParticipants.setText(emptyString);
        } else {
            if (status != null) status.setText(groupChatTitle);
            if (chatParticipants!= null) chatParticipants.setText(groupChatTitle);

        }

    }


    /**
     * Returns boolean value indicating if participant is online or offline
     * @param groupChatParticipantsStates The states of the group chat participants
     * @param participantUri The participant to check
     * @return true if the participant is connected
     */
    private boolean isParticipantOnline(ArrayList<oblafen.chat.RcsGroupChatParticipant> groupChatParticipantsStates, Uri participantUri)
    {
        // A missing state list or Uri counts as offline.
        if ((groupChatParticipantsStates==null) || (participantUri==null))
            return false;



        // the local user's online state comes from the chat controller
        if (OblafenController.isConnectingOrConnected() && groupChatBundle != null)
        {
            // The local user has no entry to match in the state list, so their online state
            // follows whether the group session is connected.
            String localUser = OblafenController.getInstance().getLocalUserUri();
            if ((localUser != null && participantUri!=null) && (localUser.equals(participantUri.getValue())))
            {
            	
            	return this.groupChatBundle.isGroupConnected();
            }
        }
        // A remote participant counts as online only when an entry's uri equals this value and its
        // connectivityState is 2. The first such entry decides the result; a null value gives
        // false.
        final String uriString = participantUri.getValue();
        if (uriString != null){
            for(oblafen.chat.RcsGroupChatParticipant participantState : groupChatParticipantsStates)
            {
                if ((participantState != null) && (uriString.equals(participantState.uri))
                        && (participantState.connectivityState == 2))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Change the group chat title in the chatbar
     * @param status The new text status
     */
    public void refreshGroupTitle(TextView status) {
        // setGroupChatTitleText runs first, then refreshGroupChatRegion. While the group is
        // active, the second call rewrites the status line with the subject or the default text,
        // so when status is that line, the subject wins.
        setGroupChatTitleText(status);
        refreshGroupChatRegion();
    }

    /**
     * Updates the bar's title: a group chat's from its participants and subject, a 1-1 chat's
     * from the remote party.
     * @param title The view that shows the title
     */
    public void updateTitle(TextView title) {
        // isGroupChat dereferences groupChatBundle. The 1-1 path ignores the argument and writes
        // to getTitleView instead.
        if (isGroupChat()) {
            refreshGroupTitle(title);
        } else {
            refreshBuddySpecificContent();
        }
    }

    /**
     * Refreshes the buddy specific content of the bar
     */
    public void refreshBuddySpecificContent() {
        Log.log("ChatTopBarView: refreshBuddySpecificContent: " );
        if ( isGroupChat()) {
            // For group chats the title is refreshed only when BeamApp allows it. The target is
            // getTitleView, which is the status line when the layout has one.
            if (BeamApp.isGroupTitleRefreshEnabled()) {
                refreshGroupTitle((TextView) getTitleView());
            }
        } else {
            refreshAddParticipantButton();
            Buddy buddy = null;
            // The buddy is fetched only when presence is enabled. Otherwise it stays null and is
            // passed as null to PhoneFormatter.getBuddyDisplayName below.
            if (BeamApp.getOblafenConfig().presenceEnabled) {
                buddy = ContactHelper.getBuddyForContact(chatBundle.contact);
                UiCommons.refreshPresenceStateForRow(contactRow , buddy);
                // A presenceStatus of -1 hides the presence indicator that
                // refreshPresenceStateForRow may have set.
                if (buddy.presenceStatus == -1) {
                    contactRow.findViewById(R.id.contact_row_presence_state).setVisibility(View.INVISIBLE);

                }

                // The tagline is shown only when both the view and a buddy tagline exist;
                // otherwise it is hidden with GONE.
                View taglineView = findRowView(R.id.contact_row_tagline);
                if (taglineView != null && buddy.tagLine != null) {
                    PhoneFormatter.setViewVisibility(taglineView, View.VISIBLE);
                    ((TextView) taglineView).setText(ActivityTracker.formatDisplayText(getContext(), buddy.tagLine));
                } else {
                    PhoneFormatter.setViewVisibility(taglineView, View.GONE);
                }
            }
            View nameView = getTitleView();
            View descriptionView = getDescriptionView();


            if (nameView != null) {
                // The name area opens the contact card through onClick.
                contactRow.findViewById(R.id.contact_row_name_area).setOnClickListener(this);
                if (! getContext().getResources().getBoolean(R.bool.is_chat_name_button))
                {
                    contactRow.findViewById(R.id.contact_row_name_area).setClickable(true);
                }

                CharSequence remotePartyName ;
                CharSequence remotePartyDescription = "";

                // Shows either the remote URI alone, or the buddy or contact display name with the
                // contact_unknown string as fallback.
                if (BeamApp.getOblafenConfig().isShowRemoteUriOnly) {
                    remotePartyName = ActivityTracker.getRichText(getContext(), PhoneFormatter.getUriDisplayName(chatBundle.remoteUri));
                } else {
                    remotePartyName = ActivityTracker.formatDisplayText(getContext(), PhoneFormatter.getBuddyDisplayName(buddy, chatBundle.contact.displayName, getContext().getString(R.string.contact_unknown)));

                    // With participant count enabled, the description becomes the formatted remote
                    // number, but only when the contact has at least one related buddy URI.
                    if (BeamApp.getOblafenConfig().showParticipantCount) {
                        remotePartyName = ActivityTracker.formatDisplayText(getContext(), PhoneFormatter.getBuddyDisplayName(buddy, chatBundle.contact.displayName, getContext().getString(R.string.contact_unknown)));

                        ArrayList<Uri> relatedUris = ContactHelper.getBuddyUris(getContext().getContentResolver(), chatBundle.contact);
                        if (relatedUris != null && relatedUris.size() > 0) {
                            remotePartyDescription = PhoneFormatter.formatDisplayNumber(chatBundle.remoteUri.toString(), "");
                        }
                    }
                }

                // the description view shows the number; without a description view the number is appended to the name
                if (!BeamApp.getOblafenConfig().showParticipantCount && descriptionView!=null) {
                    // Without participant count, the description view is hidden whatever its text.
                    descriptionView.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(remotePartyDescription)) {
                    if (descriptionView!=null) {
                        ((TextView) descriptionView).setText(remotePartyDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                    }
                    else{
                        // Without a description view, the number is appended to the name, so name
                        // N and description D become "N (D)". The string concatenation turns the
                        // CharSequence into a plain String, so any spans on the name are dropped.
                        remotePartyName = remotePartyName + " (" + remotePartyDescription + ")";
                    }

                }

                Log.log("ChatTopBarView: refreshBuddySpecificContent: remoteUri=" , chatBundle.remoteUri.toString());
                ((TextView) nameView).setText(remotePartyName);
            }
        }
    }

    /**
     * Sets the click listener of the add participant button
     */
    private void refreshAddParticipantButton() {
        boolean isAddParticipantEnabled = BeamApp.getOblafenConfig().addParticipantEnabled;
        if (chatBundle != null && chatBundle.remoteUri != null) {
            isAddParticipantEnabled &= (isAddParticipantEnabled) ? chatBundle.isActive : false;
        }
        // Button clicks reach commands.onAddParticipant through onClick.
        PhoneFormatter.setClickListener(findRowView(R.id.chat_add_participant_button), this);
    }

    private void refreshVoiceCallButton() {

        Log.log("ChatTopBarView: refreshVoiceCallBtnOnServiceCap" );

        boolean hasCsCallCap = OblafenController.getInstance().hasServiceCap(6144);
        boolean hasHdCallCap = OblafenController.getInstance().hasServiceCap(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);

        // Voice icon condition: Wi-Fi calling is enabled, or HD voice is enabled together with the
        // CS call capability and a local URI on the chat bundle.
        boolean isShowVoiceIcon = BeamApp.getOblafenConfig().isWiFiCallingEnabled ||
                ((UiCommons.isHdVoiceCallEnabled() && hasCsCallCap && chatBundle.localUri!=null));

        // Video icon condition: video calling is enabled, the HD capability is present, there is a
        // remote URI, and the controller is connected.
        boolean isShowVideoIcon = UiCommons.isVideoCallEnabled() && hasHdCallCap
                && chatBundle.remoteUri != null && OblafenController.isConnected();

        Log.log("ChatTopBarView: refreshVoiceCallBtnOnServiceCap: isShowVideoIcon=" , isShowVideoIcon , ", isShowVoiceIcon=" , isShowVoiceIcon , ", addVideoButton=" , addVideoButton , " UICommons.isWiFiCallingActive()=" , UiCommons.isWiFiCallingActive());

        refreshAddParticipantButton();
    }

    /**
     * Invoked by the messaging screen when service capabilities have been modified.
     * Should check if by modifying conditions, UI changes needs to be applied.
     */
    public void refreshUponServiceCapsChanged() {
        // isGroupChat is evaluated here for logging and again below; both calls need a non-null
        // controller.
        Log.logToSinks("ChatTopBarView: refreshUponServiceCapsChanged: isGroupChat=" , isGroupChat());

        if (isGroupChat()) {
            Log.logToSinks("ChatTopBarView: refreshUponServiceCapsChanged: groupChatBundle=" , groupChatBundle);
            if (groupChatBundle != null) {
                TextView title = (TextView) getTitleView();

                // For groups, only a non-empty subject is written to the title; an empty subject
                // leaves the current text.
                if (title != null) {
                    String subject = groupChatBundle.getSubject();
                    if (!TextUtils.isEmpty(subject)) {
                        title.setText(ActivityTracker.formatDisplayText(getContext(), subject));
                    }
                }
            }
        } else {
            StackConfig stackConfig = BeamApp.getOblafenConfig();
            refreshAddParticipantButton();
            refreshVoiceCallButton();

            // The add-video button is updated only when it exists and the chat has a call session.
            if (addVideoButton != null && chatBundle.session != null) {

                boolean isAddVideoEnabled = false;
                int sessionState = chatBundle.session.getState();
                // Only session states 1, 11 and 10 can enable video; any other state leaves it
                // disabled and the button GONE.
                if (sessionState == 1
                        || sessionState == 11
                        || sessionState == 10) {

                    boolean validNumber = Buddy.isValidUri(chatBundle.remoteUri.getValue());
                    boolean isAnonymous = chatBundle.session.getCallPrivacy() == 1;
                    // The party counts as identified when the remote URI is valid and the call
                    // privacy is not 1.
                    int partyIdentified = validNumber && !isAnonymous ? 1 : 0;
                    boolean localHeld = VoiceCallHandler.getInstance().isSessionOnHold(chatBundle.session);
                    boolean videoCallBlocked = stackConfig.isVideoCallBlocked;

                    // Every condition must hold: a remote URI, no local hold, no remote hold, an
                    // identified party, and video not blocked by configuration.
                    isAddVideoEnabled = chatBundle.remoteUri != null
                            && !localHeld
                            && !chatBundle.session.isRemoteOnHold()
                            && partyIdentified == 1
                            && !videoCallBlocked;
                }

                Log.logToSinks("ChatTopBarView: refreshUponServiceCapsChanged: isAddVideoEnabled=" , isAddVideoEnabled);
                PhoneFormatter.setViewVisibility(addVideoButton, isAddVideoEnabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The whole handler is wrapped, so failures such as a ClassCastException when the current
        // activity is not a ChatActivity, or null commands after clearReferences, are printed
        // instead of propagating.
        try {
            int id = v.getId();
            Log.logToSinks("ChatTopBarView: onClick: id=" , id);

            if (id == R.id.contact_row_name_area) {
                // The contact card opens only when group chat is disabled, there is no controller,
                // or the group is not active.
                if (!BeamApp.getOblafenConfig().isGroupChatEnabled || (groupChatBundle == null) || (!groupChatBundle.isGroupActive())) {
                    ((ChatActivity) ActivityTracker.getCurrentActivity()).showContactCard(BeamApp.getOblafenConfig().isContactCardVisible);
                }
            } else if (id == R.id.single_chat_call_icon) {

                StackConfig stackConfig = BeamApp.getOblafenConfig();

                Log.log("ChatTopBarView: onClick: chat_voice_call_button : stackConfig.isWiFiCallingEnabled = " , stackConfig.isWiFiCallingEnabled);
                Log.log("ChatTopBarView: onClick: chat_voice_call_button : stackConfig.isHdCallIgnoreCaps = " , stackConfig.isHdCallIgnoreCaps);
                Log.log("ChatTopBarView: onClick: chat_voice_call_button : stackConfig.isHDVoiceCallEnabled = " , stackConfig.isHDVoiceCallEnabled);

                // Call routing, in order of priority: Wi-Fi calling places a call to the remote
                // URI after a video check; ignore-caps places a voice call to the remote URI; HD
                // voice with a local URI calls that local URI; otherwise a CS call goes to the
                // remote URI if CS calls are enabled.
                if (stackConfig.isWiFiCallingEnabled) {
                    try {

                        Log.log("ChatTopBarView: onClick: chatBundle.remoteUri.getValue() = " , chatBundle.remoteUri.getValue());

                        UiCommons.placeCallAfterVideoCheck(getContext(), chatBundle.remoteUri);

                    } catch (AlreadyOnCallException e) {
                        // A call already in progress dismisses this call attempt through
                        // ActivityTracker.
                        e.printStackTrace();
                        ActivityTracker.notifyCallDismissed();
                    } catch (ServiceOfflineException e) {
                        // Offline service shows a dialog instead of placing the call.
                        BeamDialog.showServiceOfflineDialog(getContext());
                    }
                } else if (stackConfig.isHdCallIgnoreCaps) {
                    Log.log("ChatTopBarView: onClick: chatBundle.remoteUri.getValue() = " , chatBundle.remoteUri.getValue());
                    if (chatBundle != null && chatBundle.remoteUri != null) {
                        Log.log("ChatTopBarView: onClick: start HD call ignore caps");
                        UiCommons.placeVoiceCall(ActivityTracker.getCurrentActivity(), chatBundle.remoteUri);
                    }

                } else {
                    Log.log("ChatTopBarView: onClick: popup 1 chatBundle = " , chatBundle , " | chatBundle.uriHDVoice = " , chatBundle.localUri);
                    if (stackConfig.isHDVoiceCallEnabled && chatBundle != null && chatBundle.localUri != null) {
                        Log.log("ChatTopBarView: onClick: start HD call");
                        UiCommons.placeVoiceCall(ActivityTracker.getCurrentActivity(), chatBundle.localUri);
                    } else if (BeamApp.getOblafenConfig().isCsCallEnabled) {
                        Log.log("ChatTopBarView: onClick: start CS call");
                        UiCommons.placeCsCall(ActivityTracker.getCurrentActivity(), chatBundle.remoteUri);
                    }
                }
            } else if (id == R.id.chat_add_participant_button) {
                commands.onAddParticipant();
            } else if (R.id.show_group_chat_memebers_btn == id || R.id.settings_btn == id || id == R.id.group_chat_settings_btn || id == R.id.group_chat_status_line) {
                // All four group controls lead to the same settings callback.
                commands.onGroupSettings();
            } else if (id == R.id.single_chat_icon) {
                ((ChatActivity) ActivityTracker.getCurrentActivity()).showContactCard(false);
            } else if (id == R.id.extend_group_chat) {
                // Extending to a group requires that the current activity is a ChatActivity and
                // that group chat is enabled.
                if (ActivityTracker.getCurrentActivity() instanceof ChatActivity)
                    if(BeamApp.getOblafenConfig().isGroupChatEnabled)
                        openContactPicker();
            } else if (id == R.id.menu_three_dots_btn) {
                ((ChatActivity) ActivityTracker.getCurrentActivity()).showOverflowMenu();
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens contact picker
     */
    private void openContactPicker() {

        try {
            // Starting a new group needs the service online. requireOnline throws
            // ServiceOfflineException, which is caught below and shows a dialog instead of the
            // picker.
            if (!groupChatBundle.isGroupActive()) {
                OblafenController.requireOnline();
            }

            ContactPickerBuilder builder = new ContactPickerBuilder();
            builder.filter = 4;
            builder.typePicker = 0;
            builder.requestCode = REQUEST_ADD_PARTICIPANT;
            // An active group preselects its current participants, or an empty list when the
            // controller is not initialized or returns null.
            if (groupChatBundle.isGroupActive()) {
                if (groupChatBundle.isInitialized()) {
                    builder.preselected = groupChatBundle.getParticipantUris();
                }

                if (builder.preselected == null) {
                    builder.preselected = new ArrayList<Uri>(0);
                }
            } else {
                // A 1-1 chat preselects only the remote party.
                ArrayList<Uri> selectedUris = new ArrayList<Uri>(1);
                selectedUris.add(chatBundle.remoteUri);
                builder.preselected = selectedUris;
                builder.selectMode = 0;
            }
            builder.extendSingleChatToGroupChat = true;
            builder.showTabs = false;
            builder.forceTitle = 7;
            Activity activity = ActivityTracker.getCurrentActivity();
            // The picker is started from the current activity rather than this view's context.
            ContactPickerActivity.start(activity, builder);

        } catch (ServiceOfflineException soe) {
            soe.printStackTrace();
            BeamDialog.showServiceOfflineDialog(getContext());
        }

    }

    /**
     * Load buddy information for endpoint URI corresponding to passed up intent
     * @param savedInstanceState The saved state
     * @param intent The incoming intent
     */
    public void loadSelectedBuddy(Bundle savedInstanceState, Intent intent) {
        // Group chats have no single buddy to load.
        boolean isGroup = isGroupChat();
        if (isGroup) {
            return;
        }
        // Saved state takes priority. A bundle without "BUNDLE_URI" sets remoteUri to null, and
        // the intent extra is then used instead.
        if (savedInstanceState != null) {
            chatBundle.remoteUri = savedInstanceState.getParcelable("BUNDLE_URI");
            Log.log("ChatTopBarView: loadSelectedBuddy: from state = " + chatBundle.remoteUri);
        }

        if (chatBundle.remoteUri == null && intent != null) {
            chatBundle.remoteUri = intent.getParcelableExtra("EXTRA_URI");
            // When the extra is missing, status defaults to -1.
            chatBundle.status = intent.getIntExtra("EXTRA_SNS", -1);

            Log.log("ChatTopBarView: loadSelectedBuddy: from intent = " + chatBundle.remoteUri);
        }

        // The contact is looked up even when remoteUri is still null.
        chatBundle.contact = ContactHelper.getContactByAndroidUri(getContext().getContentResolver(), chatBundle.remoteUri);

        if (chatBundle.remoteUri != null) {


            Log.log("ChatTopBarView: loadSelectedBuddy: uri = " + chatBundle.remoteUri);

            if (!TextUtils.isEmpty(chatBundle.remoteUri.getValue())) {
                // A call session is attached only for a non-empty remote URI value; otherwise
                // session keeps its previous value.
                chatBundle.session = VoiceCallHandler.getInstance().findSessionByRemoteUri(chatBundle.remoteUri.getValue());
            }

            Log.log("ChatTopBarView: loadSelectedBuddy: chatBundle.remoteUri=" , chatBundle.remoteUri);

            boolean isMySeflHasChatCap = OblafenController.getInstance().hasServiceCap(Buddy.HAS_IM_SESSION);
            Log.log("ChatTopBarView: loadSelectedBuddy: hasIMSession=" , chatBundle.remoteUri.hasCapability(Buddy.HAS_IM_SESSION)
                    , ", hasRCSE=" , chatBundle.remoteUri.hasCapability(Buddy.HAS_RCSE)
                    , ", isIMCapsAlwaysOn=" , OblafenController.getInstance().isImAlwaysOn());
            // Capabilities are loaded after the log above, so that log shows the values from
            // before loading, while isUriChatCapable uses the loaded ones.
            ContactHelper.loadCapabilities(chatBundle.remoteUri);
            // The remote side is chat capable either through HAS_IM_SESSION, or through HAS_RCSE when
            // IM is always on.
            boolean isUriChatCapable = chatBundle.remoteUri.hasCapability(Buddy.HAS_IM_SESSION)
                    || (chatBundle.remoteUri.hasCapability(Buddy.HAS_RCSE)
                    && OblafenController.getInstance().isImAlwaysOn());
            Log.log("ChatTopBarView: loadSelectedBuddy: isMySeflHasChatCap=" , isMySeflHasChatCap
                    , ", isUriChatCapable=" , isUriChatCapable);

            // mode == 0 means this runs only in single chat, where the single-chat icon views
            // are inflated. If they are missing, the exception leads to opening the contact
            // picker instead.
            if (BeamApp.getOblafenConfig().addParticipantEnabled && this.mode == 0) {
                // The single-chat icon is swapped for the extend-to-group icon only when group
                // chat is enabled, the local user has IM session capability and the remote side is
                // chat capable.
                if (BeamApp.getOblafenConfig().isGroupChatEnabled && isMySeflHasChatCap && isUriChatCapable) {
                    try {
                        findRowView(R.id.single_chat_icon).setVisibility(View.GONE);
                        findRowView(R.id.extend_group_chat).setVisibility(View.VISIBLE);
                        PhoneFormatter.setClickListener(findRowView(R.id.extend_group_chat), this);

                    } catch(Exception e)
                    {
                        openContactPicker();
                    }

                }
            }

        }



    }

    public void switchToGroupMode() {
        // Reuses the stored bundles and callbacks. From mode 0 this rebuilds the bar as a group
        // bar; from mode 3 or 5 it does nothing, and commands must not be null because changeMode
        // calls onChatModeReady.
        changeMode(3, chatBundle , groupChatBundle , commands);
    }

    public void onBuddiesChanged(final Buddy[] buddies) {

        // The array is used only for this count and is dereferenced, so a null array throws here.
        Log.log(new Object[]{"ChatHistoryScreen: onBuddiesChanged: buddies count=" + buddies.length});

        // Posted to the main handler so the views are touched on the UI thread whatever thread
        // reports the change. The refresh reads buddy data again through ContactHelper rather than
        // from this array.
        ActivityTracker.getMainHandler().post(new RunnableTask() {
            @Override
            public void doRun() {
                refreshBuddySpecificContent();
            }
        });

    }
}
