/*
 * Runs the conversation screen for one-to-one chats, group chats and broadcasts. Static helpers
 * build the launch intents, and handleIntent reads those extras back to open or create the group
 * session and to fill chatBundle's send options. The two state holders, chatBundle for the
 * single-chat peer and its capability URIs and groupChatBundle for the group session, survive
 * configuration changes through a SessionHolder, so only a fresh start parses the intent. History
 * rows load off the UI thread through historyLoadTask. History, composing, group-chat and call
 * events are registered in onStart and removed in onStop, and most of them are turned into tasks
 * posted to uiHandler that change the adapter or the bars. Picker and contact-editor results
 * return through onActivityResult to add participants, forward entries or refresh contact data.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.oblafen.service.CapabilityFilter;
import com.oblafen.service.OblafenServiceHelper;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.history2.ChatLoader;
import com.meldevo.beam.receiver.NetworkChangeListener;
import com.meldevo.beam.receiver.NetworkStateReceiver;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ChatBottomBarView;
import com.meldevo.beam.views.ChatRowAdapter;
import com.meldevo.beam.views.ChatTopBarView;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.CustomContextMenu;
import com.meldevo.beam.views.EmoticonFragmentNew;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.beam.views.VoiceNoteView;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.MessageStoreManager;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.RunnableTask;
import com.meldevo.utils.VCardHelper;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListManager;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.config.StackConfig;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;
import oblafen.im.IMParticipant;
import oblafen.im.ImSessionListener;
import oblafen.im.IsComposingListener;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.vcard.VCard;

/**
 * Chat screen for single and group chats.
 */
public class ChatActivity extends OblafenFragmentActivity implements View.OnClickListener, ContactCardFragmentListener,
        GroupChatRestartListener, ContactPickerCallbacks, RowActionListener, NetworkChangeListener, OptionSelectionListener,
        ChatBottomBarView.ChatBottomCommands, ChatTopBarView.ChatTopBarCommands, CompletionListener,
        RcsGroupChatListener, HistoryListener, ImSessionListener, IsComposingListener, MMtelSessionListener {
    private static final String TAG = "ChatActivity";

    public static String voiceReplyExtraKey = "EXTRA_VOICE_REPLY";

    /**
     * Distance in dp that the bottom bar slides down when the emoticon or voice panel is closed
     * with an animation. dpToPx converts it for the TranslateAnimation; for example, 221 dp at
     * density 2.0 gives 221 × 2.0 + 0.5 = 442.5, which truncates to 442 px.
     */
    static int slideDistanceDp = 221;

    private static String remoteUriEnrichedCallKey = "remote_uri_enriched_call";

    /**
     * Banner holding the copy, details, delete and forward buttons, shown while history rows are
     * selected. updateSelectedOptionsForEntries sets which buttons are visible, and the show and
     * hide banner methods slide it in and out with the animations built in initAnimations.
     */
    View selectedItemOptionsView;

    private ImageView entryCopyButton;

    private ImageView entryDetailsButton;

    private ImageView entryDeleteButton;

    private ImageView entryForwardButton;

    /**
     * Entries chosen for forwarding, kept from forwardEntries until the contact picker returns
     * with request code 429. The forward and share helpers compare each entry's index in this list
     * with its last index to decide which send also opens the target chat, so the list must not
     * change while the picker is open.
     */
    private ArrayList<HistoryEntry> forwardEntries;

    /**
     * Members panel most recently built by onGroupSettings from the current participants, the
     * group entry and the connection flag.
     */
    private GroupChatMembersFragment groupChatMembersFragment;

    /**
     * Bundle to hold data related to Chat
     */
    CallSessionInfo chatBundle;

    /**
     * Group session state, created or restored in onCreate together with chatBundle. Single chats
     * also get one, whose isGroupChat() reports false, so most code asks it for the chat type
     * instead of testing the field for null.
     */
    ChatController groupChatBundle;

    /**
     * Carries both state holders across a configuration change. onCreate reads it from
     * getLastNonConfigurationInstance and builds new holders, parsing the intent, only when it is
     * null. The inconsistent-state branch in onCreate clears it before the screen closes.
     */
    private SessionHolder retainedBundles;

    /**
     * Display-name cache keyed by buddy UID, shared with the top bar through setDisplayNameCache
     * and filled lazily by getContactDisplayName. A new map is made in each onCreate, so cached
     * names last for one activity instance.
     */
    HashMap<String, Contact> contactCache;

    /**
     * Taken from EXTRA_IS_BROADCAST in onCreate and copied into the new group holder's broadcast
     * flag. handleIntent passes it on when it creates a session from a participant list.
     */
    private boolean isBroadcast;

    /**
     * Row adapter
     */
    ChatRowAdapter adapter;

    HistoryEntry pendingEntry;

    /**
     * Loader for the single-chat peer, built again in each onStartWithService while the screen
     * shows a one-to-one chat with a known peer.
     */
    ChatLoader chatTracker;

    /**
     * dirty flag - when set, the adapter is reloaded
     */
    boolean needsReload;

    /**
     * Position of the anchor view.
     * See {@link ChatActivity#setAnchorPosition(int)}
     */
    private int anchorPosition;

    /**
     * Handle of the last scheduled history load. onPause cancels it with interruption so that a
     * load does not keep running while the screen is paused, and loadHistory replaces it on each
     * schedule.
     */
    private ScheduledFuture<?> historyLoadFuture;

    /**
     * Banner slide animations, built once in initAnimations and reused for every show and hide of
     * the selected-items banner. The hide animation carries a listener that runs when the slide
     * ends.
     */
    private Animation hideBannerAnimation;

    private Animation showBannerAnimation;

    /**
     * File transfer options overlay. It is set by registerOptionsFragment, or taken from the
     * current fragment by getOptionsView and getOverlayView. onActivityResult uses it for request
     * code 91 only while that fragment is still the current one.
     */
    FileTransferOptionsFragment optionsFragment;

    /**
     * Time in ms of the last refresh done in onServiceReady. needsContactReload compares it with
     * the contacts timestamp, so while it is still 0 any positive timestamp causes a reload.
     */
    private long lastSyncTime;

    /**
     * bar view - bottom
     */
    public ChatBottomBarView bottomBarView;

    boolean isFromEnrichedCall;

    /**
     * Contacts matching the peer URI, filled by showContactCard before it shows the picker with
     * tag 1002. onOptionSelected indexes this list with the picked position, so positions match
     * the order of the values array built from it.
     */
    List<Contact> contactCards;

    /**
     * list of fetched history entries
     */
    List<HistoryEntry> historyEntries;

    /**
     * Maximum number of chat messages, from the chat settings. A default parsed from a string
     * resource is passed in, and 2000 is used when that resource does not parse as an integer.
     */
    int chatHistoryLimit;

    /**
     * Holds the state of the history list.
     */
    private Parcelable listState;

    /**
     * Alert banner view - on top of list (Date - Time)
     */
    RelativeLayout alertBannerView;

    /**
     * Chat bottom bar
     */
    RelativeLayout chatBottomBarLayout;

    /**
     * Voice note view
     */
    VoiceNoteView voiceNoteView;

    /**
     * Together with isEmoticonPanelOpen, this flag tracks which bottom panel is open. Every branch
     * of the two toggle methods leaves at most one of the two flags true, and switching from one
     * panel to the other clears the first flag without an animation.
     */
    private boolean isVoicePanelOpen;

    private boolean isEmoticonPanelOpen;

    /**
     * Chat bottom panel height (with keyboard height)
     */
    int bottomBarHeight;

    /**
     * Voice note view visible offset
     */
    int voiceNoteOffsetPx;

    /**
     * Emoticon panel
     */
    EmoticonFragmentNew emoticonFragment;

    ChatTopBarView topBarView;

    /**
     * Registered for USER_PRESENT in onStart and unregistered in onStop. Unregistering catches
     * IllegalArgumentException, so onStop does not crash when onStart failed before it could
     * register the receiver.
     */
    private final UserPresentReceiver userPresentReceiver = new UserPresentReceiver(this);

    /**
     * Values of EXTRA_ACTION. With actionCreateGroup, onCreate starts a new group session at once.
     * When neither the saved state nor the intent gives an action, onCreate falls back to
     * actionShow. actionNone is the field's starting value.
     */
    private final int actionNone = 0;

    private final int actionShow = 1;

    private final int actionCreateGroup = 2;

    boolean isInitialized = false;

    /**
     * While true, loadHistory returns without scheduling another load, so calls that come in
     * during a running load are dropped rather than queued.
     */
    boolean isLoadingHistory = false;

    /**
     * Stores the position of the first visible message.
     */
    int savedFirstVisible = -1;

    /**
     * Stores the position of the top of the first visible message.
     */
    int savedListTop = -1;

    /**
     * Set by requestHistoryRefresh just before it calls loadHistory. The flag is set even when
     * loadHistory skips the call because a load is already running.
     */
    boolean isHistoryRefreshRequested = false;

    /**
     * Current EXTRA_ACTION. It is restored from saved state (saved for group chats only) or read
     * from the intent. After a create it becomes actionShow and is written back into the intent,
     * so a later onCreate that reads the intent or the saved state shows the session and does not
     * create it again.
     */
    private int actionMode = 0;

    boolean isOverlayActive = false;

    /**
     * Request code of the overlay fragment added by addFragment. removeFragment and
     * collapseOptions reset it to -1.
     */
    private int pendingRequestCode = -1;

    /**
     * Updated by onKeyboardVisibilityChanged. onGroupSettings closes the bottom bar panel first
     * when it is true, before the members panel is shown.
     */
    private boolean isKeyboardShown = false;

    /**
     * Same 525 ms that initAnimations passes as a literal to both banner animations.
     */
    private final int animationDurationMs = 525;

    /**
     * Number of selected rows at the last banner update. updateSelectedOptionsForEntries does
     * nothing while the adapter's selection count still equals it, so repeated calls with an
     * unchanged selection cost nothing.
     */
    private int selectedCount = 0;

    /**
     * Async fetch the history entries.
     */
    private final RunnableTask historyLoadTask;

    /**
     * The history load task is built once per activity instance. Each loadHistory call schedules
     * this same task again rather than building a new one.
     */
    public ChatActivity() {
        historyLoadTask = new LoadChatHistoryTask(this);
    }

    /**
     * Static bridges through which helper tasks and listeners holding an activity reference reach
     * its private methods: the undelivered-message check, store deletion, dp conversion and
     * history refresh.
     */
    static void callCheckForUndeliveredMessages(ChatActivity activity, List list, ChatRowAdapter adapter) {
        activity.checkForUndeliveredMessages(list, adapter);
    }

    static void callDeleteMessageFromStore(ChatActivity activity, HistoryEntry entry) {
        activity.deleteMessageFromStore(entry);
    }

    static int callDpToPx(ChatActivity activity, int dp) {
        return activity.dpToPx(dp);
    }

    static void callRefreshOperations(ChatActivity activity, boolean reloadHistory) {
        activity.refreshOperations(reloadHistory);
    }

    /**
     * Returns the single-chat peer, or null when chatBundle does not exist. After detachSingleChat
     * converts the chat to a group, the peer is null here too, which onStart relies on to skip
     * marking peer messages read.
     */
    public Uri getRemoteUri() {
        if (chatBundle != null) {
            Log.debug(TAG, ": getSingleChatRemoteUri: uri = ", chatBundle.remoteUri.toString());
            return chatBundle.remoteUri;
        } else {
            return null;
        }
    }

    /**
     * Every single-chat entry point goes through here. It sets the peer and sns extras and
     * EXTRA_IS_GROUP_CHAT false, and adds CLEAR_TOP so that activities stacked above an existing
     * ChatActivity in the task are cleared. The Uri is cast to Parcelable, so it must implement
     * that interface.
     */
    public static Intent buildChatIntent(Context context, Uri remoteUri, int sns) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("EXTRA_URI", (Parcelable) remoteUri);
        intent.putExtra("EXTRA_SNS", sns);
        intent.putExtra("EXTRA_IS_GROUP_CHAT", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * remoteUri must be non-null, because it is logged before the intent is built. The text goes
     * into EXTRA_PRE_FILL_MESSAGE, which handleIntent copies to chatBundle.preFillMessage.
     */
    public static Intent buildSendIntent(Context context, Uri remoteUri, int sns, String prefillMsg) {
        Log.debug(TAG, ": getSendIntent: uri = ", remoteUri.toString(), " sns = ", sns, " message = ", prefillMsg);

        Intent intent = buildChatIntent(context, remoteUri, sns);
        intent.putExtra("EXTRA_PRE_FILL_MESSAGE", prefillMsg);
        return intent;
    }

    /**
     * Uses sns -1 and puts the text under EXTRA_SEND_MESSAGE. handleIntent copies it to
     * chatBundle.messageToSend, which is kept apart from the prefill text.
     */
    public static Intent buildSendMessageIntent(Context context, Uri remoteUri, String prefillMsg) {
        Log.debug(TAG, ": getSendIntent: uri = ", remoteUri.toString(), " message = ", prefillMsg);

        Intent intent = buildChatIntent(context, remoteUri, -1);
        intent.putExtra("EXTRA_SEND_MESSAGE", prefillMsg);
        return intent;
    }

    /**
     * Either argument may be null. With no session id, handleIntent creates a session from the URI
     * list (or opens one when the list is null too). With a session id, the existing session is
     * opened and the list is only logged here.
     */
    public static Intent buildGroupChatIntent(Context context, ArrayList<Uri> remoteUriList, String sessionId) {
        Log.debug(TAG, ": getGroupChatIntent: #participant", remoteUriList != null ? remoteUriList.size() : 0, " sessionId=", sessionId, ", participantsList=", remoteUriList == null ? null : remoteUriList.toString());

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_GROUP_URI", remoteUriList);
        intent.putExtra("EXTRA_SESSION_URI", sessionId);
        intent.putExtra("EXTRA_SNS", -1);
        intent.putExtra("EXTRA_IS_GROUP_CHAT", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Same as buildGroupChatIntent, plus EXTRA_SEND_MESSAGE, which handleIntent stores as
     * chatBundle.messageToSend.
     */
    public static Intent buildGroupChatSendIntent(Context context, ArrayList<Uri> remoteUriList, String sessionId, String prefillMessage) {
        Log.debug(TAG, ": getGroupChatSendIntent: #participant", remoteUriList != null ? remoteUriList.size() : 0,
                " sessionId=", sessionId, ", participantsList=", remoteUriList == null ? null : remoteUriList.toString(),
                ", prefillMessage=", prefillMessage);

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_GROUP_URI", remoteUriList);
        intent.putExtra("EXTRA_SESSION_URI", sessionId);
        intent.putExtra("EXTRA_SNS", -1);
        intent.putExtra("EXTRA_IS_GROUP_CHAT", true);
        intent.putExtra("EXTRA_SEND_MESSAGE", prefillMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Group intent with EXTRA_IS_BROADCAST added. onCreate reads that flag into isBroadcast before
     * handleIntent creates or opens the session.
     */
    public static Intent buildBroadcastIntent(Context context, ArrayList<Uri> remoteUriList, String sessionId, boolean isBroadcast) {
        Log.debug(TAG, ": getGroupChatIntent: participants = ", remoteUriList != null ? remoteUriList.size() : 0, " sessionId = ", sessionId);

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_GROUP_URI", remoteUriList);
        intent.putExtra("EXTRA_SESSION_URI", sessionId);
        intent.putExtra("EXTRA_IS_BROADCAST", isBroadcast);
        intent.putExtra("EXTRA_SNS", -1);
        intent.putExtra("EXTRA_IS_GROUP_CHAT", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * A null list gives an empty set. Duplicate URIs collapse into one entry according to the Uri
     * class's equals and hashCode.
     */
    private static HashSet<Uri> toUriSet(ArrayList<Uri> intent) {
        HashSet<Uri> set = new HashSet<Uri>();

        if (intent == null) return set;

        for (int i = 0; i < intent.size(); i++) {
            set.add(intent.get(i));
        }

        return set;
    }

    /**
     * Reads the whole participant map for the local user and picks the given session. An unknown
     * session gives an empty list, never null. Each participant becomes a Uri that carries the
     * display name stored in history.
     */
    public static ArrayList<Uri> getGroupChatParticipants(Context context, String sessionId) {
        HashMap<String, List<GroupChatParticipantEntry>> groupChatParticipantsMap =
                HistoryHandler.getGroupParticipantsMap(context.getContentResolver(), OblafenController.getInstance().getMyUri());
        ArrayList<Uri> list = new ArrayList<Uri>(10);

        List<GroupChatParticipantEntry> groupChatParticipants = groupChatParticipantsMap.get(sessionId);
        if (groupChatParticipants != null) {
            for (GroupChatParticipantEntry participant : groupChatParticipants) {
                Uri uri = new Uri(participant.uri, participant.displayName);
                list.add(uri);
                Log.debug(TAG, ": getGroupChaParticipants: uri=", uri.getUriString(), ", name=", uri.displayName);
            }
        }

        return list;
    }

    /**
     * The local user's own UID returns the "me" string, but only while the controller is
     * initialized and a current activity is tracked; that path does not touch the cache. Otherwise
     * a cache miss looks up the contact and stores the result, unknown contacts included. With
     * skipUnknown, an unknown contact gives null instead of its display name.
     */
    public static String getContactDisplayName(HashMap<String, Contact> contactCache, ContentResolver resolver, String buddyUid, String buddyUri, boolean skipUnknown) {
        String displayName = null;
        Contact contact = contactCache.get(buddyUid);

        if (OblafenController.isInitialized()) {
            Activity activity = ActivityTracker.getCurrentActivity();
            String myUid = OblafenController.getInstance().getMyUri();

            if (activity != null && buddyUid != null && buddyUid.equals(myUid)) {
                displayName = activity.getString(R.string.mylocation_me);
                return displayName;
            }
        }

        if (contact == null) {
            Uri uri = new Uri(buddyUid, buddyUri);
            contact = ContactHelper.getContact(resolver, uri);
            contactCache.put(buddyUid, contact);
        }

        if (skipUnknown && contact.isUnknown) {
            displayName = null;
        } else {
            displayName = contact.displayName;
        }

        return displayName;
    }

    /**
     * Unlike getContactDisplayName, this uses no cache and queries the contact on each call.
     * skipUnknown turns an unknown contact into null.
     */
    public static String getContactName(ContentResolver resolver, String buddyUID, String uri, boolean skipUnknown) {
        Uri peerUri = new Uri(buddyUID, uri);
        Contact contact = ContactHelper.getContact(resolver, peerUri);

        return skipUnknown ? contact.isUnknown ? null : contact.displayName : contact.displayName;
    }

    /**
     * A null or empty session id does nothing. Otherwise the participants are rebuilt from stored
     * history before the group screen is opened.
     */
    public static void openGroupChatBySession(Context context, String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            ArrayList<Uri> uriList = getGroupChatParticipants(context, sessionId);
            context.startActivity(ChatActivity.buildGroupChatIntent(context, uriList, sessionId));
        }
    }

    /**
     * Null or empty session ids are ignored, so this method can only open an existing session. A
     * new session goes through the subject or file helpers, which pass a null session id.
     */
    public static void startGroupChat(Context context, ArrayList<Uri> remoteUriList, String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            context.startActivity(ChatActivity.buildGroupChatIntent(context, remoteUriList, sessionId));
        }
    }

    public static void startBroadcast(Context context, ArrayList<Uri> remoteUriList, String sessionId, boolean isBroadcast) {
        if (!TextUtils.isEmpty(sessionId)) {
            context.startActivity(ChatActivity.buildBroadcastIntent(context, remoteUriList, sessionId, isBroadcast));
        }
    }

    /**
     * NEW_TASK lets a context that is not an activity start the screen.
     * EXTRA_IS_FROM_FLOATING_BUBBLE keeps onResume from finishing the screen when the
     * refresh-history preference is set.
     */
    public static void showFromFloatingBubble(Context context, ArrayList<Uri> remoteUriList, String conferenceUri) {
        Intent intent = ChatActivity.buildGroupChatIntent(context, remoteUriList, conferenceUri);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtra("EXTRA_IS_FROM_FLOATING_BUBBLE", true);
            context.startActivity(intent);
        }
    }

    /**
     * @param context
     * @param list
     * @param subject
     * @param actionMode
     */
    public static void showGroupChatWithSubject(Context context, ArrayList<Uri> list, String subject, int actionMode) {
        // The session id is null, so handleIntent creates a session from the list and the subject.
        // When the caller passes actionCreateGroup, onCreate starts that session right away and
        // rewrites the intent to show it.
        Log.debug(TAG, ": showGroupChatWithSubject: participants = ", list != null ? list.size() : 0, " subject = ", subject);

        Intent intent = ChatActivity.buildGroupChatIntent(context, list, null);
        if (intent != null) {
            intent.putExtra("EXTRA_SUBJECT", subject);
            intent.putExtra("EXTRA_ACTION", actionMode);
            context.startActivity(intent);
        }
    }

    /**
     * @param context
     * @param list
     * @param subject
     * @param actionMode
     */
    public static void showBroadcastWithSubject(Context context, ArrayList<Uri> list, String subject, int actionMode, boolean isBroadcast) {
        Log.debug(TAG, ": showGroupChatWithSubject: participants = ", list != null ? list.size() : 0, " subject = ", subject);

        // Same as showGroupChatWithSubject, with the broadcast flag added so the created session
        // is marked as a broadcast.
        Intent intent = ChatActivity.buildGroupChatIntent(context, list, null);
        if (intent != null) {
            intent.putExtra("EXTRA_SUBJECT", subject);
            intent.putExtra("EXTRA_ACTION", actionMode);
            intent.putExtra("EXTRA_IS_BROADCAST", isBroadcast);
            context.startActivity(intent);
        }
    }

    public static void sendFilesToGroup(Context context, ArrayList<Uri> list, String[] filesArray, int actionMode) {
        // The file paths ride in EXTRA_FILE_TO_SEND. onCreate adds them to the session after
        // starting it when actionMode is actionCreateGroup, or straight away when the opened chat
        // is a group chat.
        Intent intent = ChatActivity.buildGroupChatIntent(context, list, null);
        if (intent != null) {
            intent.putExtra("EXTRA_FILE_TO_SEND", filesArray);
            intent.putExtra("EXTRA_ACTION", actionMode);
            context.startActivity(intent);
        }
    }

    public static void sendFilesToChat(Context context, String sessionId, String[] filesArray, int actionMode) {
        // The list is null, so handleIntent opens the existing session by its id. onCreate then
        // adds each file to that session, one at a time.
        Intent intent = ChatActivity.buildGroupChatIntent(context, (ArrayList<Uri>) null, sessionId);
        if (intent != null) {
            intent.putExtra("EXTRA_FILE_TO_SEND", filesArray);
            intent.putExtra("EXTRA_ACTION", actionMode);
            context.startActivity(intent);
        }
    }

    /**
     * @param context
     * @param list
     * @param filesArray
     * @param subject
     * @param actionMode
     */
    public static void sendFilesWithSubject(Context context, ArrayList<Uri> list, String[] filesArray, String subject, int actionMode) {
        // Creates a session from the list and subject. The files are added after the session
        // starts when actionMode is actionCreateGroup.
        Intent intent = ChatActivity.buildGroupChatIntent(context, list, null);
        if (intent != null) {
            intent.putExtra("EXTRA_SUBJECT", subject);
            intent.putExtra("EXTRA_FILE_TO_SEND", filesArray);
            intent.putExtra("EXTRA_ACTION", actionMode);
            context.startActivity(intent);
        }
    }

    /**
     * EXTRA_VOICE_SCREEN makes onStartWithService post SetInputEnabledTask 700 ms after start. An
     * invalid number shows a toast instead of opening the chat.
     */
    public static void showChatWithVoiceScreen(Context context, Uri remoteUri, int sns) {
        if (isValidNumber(remoteUri)) {
            Intent intent = ChatActivity.buildChatIntent(context, remoteUri, sns);
            intent.putExtra("EXTRA_VOICE_SCREEN", true);
            context.startActivity(intent);
        } else {
            android.widget.Toast.makeText(context,
                    context.getResources().getString(
                            R.string.smsactivity_invalid_phone),
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the plain single chat with sns -1, or shows the invalid-phone toast when isValidNumber
     * rejects the URI.
     */
    public static void showChat(Context context, Uri remoteUri) {
        if (isValidNumber(remoteUri)) {
            Intent intent = ChatActivity.buildChatIntent(context, remoteUri, -1);
            context.startActivity(intent);
        } else {
            android.widget.Toast.makeText(context,
                    context.getResources().getString(
                            R.string.smsactivity_invalid_phone),
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike showChat, this does not validate the number before starting.
     */
    public static void startChat(Context context, Uri remoteUri, int sns) {
        context.startActivity(buildChatIntent(context, remoteUri, sns));
    }

    /**
     * Wraps the single path in a one-element EXTRA_FILE_TO_SEND array on a single-chat intent.
     */
    public static void openWithAttachments(Context context, Uri remoteUri, String filePath) {
        Intent intent = buildChatIntent(context, remoteUri, -1);
        intent.putExtra("EXTRA_FILE_TO_SEND", new String[] { filePath });
        context.startActivity(intent);
    }

    /**
     * The uri argument is used as a group session id. Its participants come from stored history,
     * and the text is handed over as EXTRA_SEND_MESSAGE.
     */
    public static void showChatWithPrefill(Context context, String uri, String prefillMsg) {
        context.startActivity(ChatActivity.buildGroupChatSendIntent(context, getGroupChatParticipants(context, uri), uri, prefillMsg));
    }

    /**
     * Validates the number, then opens the single chat with the text in EXTRA_SEND_MESSAGE. An
     * invalid number shows a toast.
     */
    public static void sendMessageToChat(Context context, Uri remoteUri, String prefillMsg) {
        if (isValidNumber(remoteUri)) {
            Intent intent = ChatActivity.buildSendMessageIntent(context, remoteUri, prefillMsg);
            context.startActivity(intent);
        } else {
            android.widget.Toast.makeText(context,
                    context.getResources().getString(
                            R.string.smsactivity_invalid_phone),
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Like sendMessageToChat, but the text goes into EXTRA_PRE_FILL_MESSAGE instead.
     */
    public static void showChatWithMessage(Context context, Uri remoteUri, String preFillMsg) {
        if (isValidNumber(remoteUri)) {
            Intent intent = ChatActivity.buildSendIntent(context, remoteUri,
                    -1, preFillMsg);
            context.startActivity(intent);
        } else {
            android.widget.Toast.makeText(context,
                    context.getResources().getString(
                            R.string.smsactivity_invalid_phone),
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds NEW_TASK and marks the launch as coming from the floating bubble, which changes how
     * onResume treats the refresh-history preference.
     */
    public static void showInNewTask(Context context, Uri remoteUri, int sns) {

        boolean valid = isValidNumber(remoteUri);

        Log.info(TAG + ": showWithNewTask=", remoteUri);

        if (valid) {
            Intent intent = ChatActivity.buildChatIntent(context, remoteUri,
                    sns);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_IS_FROM_FLOATING_BUBBLE", true);
            context.startActivity(intent);
        } else {
            android.widget.Toast.makeText(context,
                    context.getResources().getString(
                            R.string.smsactivity_invalid_phone),
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A number needs more than one character: "5" is rejected and "55" is accepted. Any exception,
     * such as a null URI or a null number, is printed and gives false.
     */
    public static boolean isValidNumber(Uri remoteUri) {
        try {
            Log.info(TAG + ": checkValidNumber=", remoteUri);
            return remoteUri.getNumber().length() > 1 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return The list view representing the chat messages
     */
    final ListView getMessageList() {
        // Looked up on every call rather than cached, so it only works after setContentView in
        // onCreate.
        return (ListView) findViewById(android.R.id.list);
    }

    /**
     * Builds the screen in a fixed order: views and listeners, the retained or new state holders,
     * the bar layout from that state, the EXTRA_ACTION handling, and then the theme and the first
     * history load. Each step reads what the step before it set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, ": onCreate");

        TraceLog.start(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_layout_new);
        // The history limit is set before anything can schedule a history load.
        initHistoryLimit();
        OblafenController.getInstance();
        // Needs the content view, because getMessageList looks up the list in the inflated layout.
        setupScrollListener();
        TraceLog.step(TAG, "onCreate", "step1");

        isBroadcast = getIntent().getBooleanExtra("EXTRA_IS_BROADCAST", false);
        isFromEnrichedCall = getIntent().getBooleanExtra("com.meldevo.beam.IS_FROM_ENRICHED_CALL", false);

        // Instantiate requested objects
        contactCache = new HashMap<String, Contact>();

        topBarView = (ChatTopBarView) findViewById(R.id.top_bar_view);
        // The top bar and getContactDisplayName share one map, so a name looked up by one is
        // cached for the other.
        topBarView.setDisplayNameCache(contactCache);

        bottomBarView = (ChatBottomBarView) findViewById(R.id.bottom_bar_view);

        alertBannerView = (RelativeLayout) findViewById(R.id.alert_banner_view);
        TextView alertSubTitle = (TextView) findViewById(R.id.alert_subtitle);
        alertSubTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        alertBannerView.setOnClickListener(this);

        chatBottomBarLayout = (RelativeLayout) findViewById(R.id.chat_bottom_bar);

        // Voice note view
        voiceNoteView = (VoiceNoteView) findViewById(R.id.voice_note_view);
        // The voice note view is tied to the bottom bar before the panel flags and toggle methods
        // start using it.
        voiceNoteView.attach(bottomBarView);

        isVoicePanelOpen = false;

        selectedItemOptionsView = findViewById(R.id.selected_item_options_view);
        entryCopyButton = (ImageView) selectedItemOptionsView.findViewById(R.id.entry_option_copy);
        entryDetailsButton = (ImageView) selectedItemOptionsView.findViewById(R.id.entry_option_details);
        entryDeleteButton = (ImageView) selectedItemOptionsView.findViewById(R.id.entry_option_delete);
        entryForwardButton = (ImageView) selectedItemOptionsView.findViewById(R.id.entry_option_forward);

        entryCopyButton.setOnClickListener(this);
        entryDetailsButton.setOnClickListener(this);
        entryDeleteButton.setOnClickListener(this);
        entryForwardButton.setOnClickListener(this);

        // The banner animations are built before any selection can trigger
        // showSelectedOptionsBanner.
        initAnimations();

        // Keyboard visibility handler
        bottomBarView.getViewTreeObserver().addOnGlobalLayoutListener(new EmoticonLayoutListener(this));

        // Check during a configuration changing
        retainedBundles = (SessionHolder) getLastNonConfigurationInstance();

        TraceLog.step(TAG, "onCreate", "step2");

        // On a fresh start the new holders are stored in retainedBundles before handleIntent fills
        // them, so a later configuration change restores these same objects.
        if (retainedBundles == null) {
            groupChatBundle = new ChatController(this);
            groupChatBundle.broadcast = isBroadcast;
            chatBundle = new CallSessionInfo();

            // Store in holder for configuration change
            retainedBundles = new SessionHolder();
            retainedBundles.groupChatBundle = groupChatBundle;
            retainedBundles.chatBundle = chatBundle;

            try {
                handleIntent(savedInstanceState);
            } catch (Throwable e) {
                e.printStackTrace();
                // If something goes wrong, fall back to the SMS composer
                String phoneNumber = getIntent().getStringExtra("phone_number");
                if (!TextUtils.isEmpty(phoneNumber)) {
                    openSmsComposer(phoneNumber);
                }
                finish();
                return;
            }
            // Group info is loaded only on a fresh start. A restored holder keeps its state, and
            // onServiceReady loads the info again once the service is up.
            if (groupChatBundle.isGroupChat()) {
                loadGroupChatInfo();
            }
        } else {
            //restore holders
            groupChatBundle = retainedBundles.groupChatBundle;
            chatBundle = retainedBundles.chatBundle;
        }

        // The list drops its top margin for group chats, or when the stack config says the list
        // does not sit under the top bar.
        if (groupChatBundle.groupChat
                || (BeamApp.getStackConfig() != null && !BeamApp.getStackConfig().listUnderTopBar)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getMessageList().getLayoutParams();
            params.topMargin = 0;
            getMessageList().setLayoutParams(params);
        }

        Log.debug(TAG, ": onCreate: groupChatBundle = ", groupChatBundle);

        // Sets up the top and bottom bars from the chat type and the group state that the holders
        // now hold.
        updateChatLayout(true);

        topBarView.loadSelectedBuddy(savedInstanceState, getIntent());

        // OnClickListener to go to chat history
        PhoneFormatter.attachClickListener(topBarView.findViewById(R.id.go_to_chat_histroy_btn), this);
        PhoneFormatter.attachClickListener(bottomBarView.findViewById(R.id.go_to_chat_histroy_area), this);

        // Closes the screen if either holder is missing. The retained holder is cleared first so
        // the broken state is not kept.
        if (groupChatBundle == null
                || chatBundle == null) {
            Log.info(TAG + ": onCreate: inconsistent state! groupChatBundle or chatBundle is null");
            retainedBundles = null;

            closeOnError();
        }

        // Only group chats save EXTRA_ACTION. A restored single chat gets the default 1, which is
        // actionShow.
        if (savedInstanceState != null) {
            actionMode = savedInstanceState.getInt("EXTRA_ACTION", 1);
        }

        // The intent decides only when nothing was restored, that is, when actionMode is still
        // actionNone; it defaults to actionShow.
        if (actionMode == actionNone) {
            actionMode = getIntent().getIntExtra("EXTRA_ACTION", actionShow);
        }

        String[] filesArray = getIntent().getStringArrayExtra("EXTRA_FILE_TO_SEND");

        // Starts the new session through the bottom bar with the subject. The new session id and
        // actionShow are then written back into the intent, so recreation opens this session
        // instead of creating another.
        if (actionMode == actionCreateGroup) {
            Log.info(TAG + ": onCreate: create new group chat session!!!!!!");

            try {
                bottomBarView.startGroupChat(groupChatBundle.getSubject(), false, null);
                String conferenceUri = groupChatBundle.getSessionId();
                actionMode = actionShow;

                Intent intent = getIntent();
                intent.putExtra("EXTRA_ACTION", actionMode);
                intent.putExtra("EXTRA_SESSION_URI", conferenceUri);
                intent.putExtra("EXTRA_IS_GROUP_CHAT", true);
                setIntent(intent);

                if (filesArray != null) {
                    addFilesToGroupChat(filesArray);
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            if (groupChatBundle.isGroupChat()) {
                if (filesArray != null) {
                    addFilesToGroupChat(filesArray);
                }
            }
        }

        voiceNoteView.init();

        TraceLog.end(TAG, "onCreate");

        // Set the background image of layout_header
        applyChatTheme();
        // The first history load comes last, after the holders, bars and theme are in place.
        refreshOperations(true);
    }

    /**
     * Decides whether the attach action is offered. For a group chat it first refreshes the group
     * in the tracker when group chat is enabled. If group file transfer is enabled and HTTP
     * transfer is forced or discovered, it needs the local file-transfer cap, at least one
     * participant and an active session. Otherwise, or on an exception, it falls back to
     * isFtGroupChatAllowed. A missing stack config gives false.
     */
    final boolean isFileTransferEnabled() {
        Log.debug(TAG, " isFtEnabled");
        final StackConfig config = BeamApp.getStackConfig();
        if (config == null) {
            return false;
        } else if (groupChatBundle != null && groupChatBundle.isGroupChat()) {
            Log.debug(TAG, " isFtEnabled: isGroupChat=true");
            if (config.groupChatEnabled) {
                ActivityTracker.refreshGroupChat(groupChatBundle.getSessionId());
            }

            if (config.groupFtEnabled) {
                try {
                    boolean isDiscovered = false;

                    if (OblafenController.getInstance().isFtHttpForced()) {
                        isDiscovered = true;
                    } else {
                        isDiscovered = OblafenController.getInstance().getFileTransferService().isFtHttpAvailable();
                    }

                    if (isDiscovered) {
                        boolean isMyselfHasFtCap = OblafenController.getInstance().hasServiceCap(Buddy.HAS_FILE_TRANSFER);
                        int participantsCount = groupChatBundle.getParticipantCount();
                        boolean isInactive = groupChatBundle.isInactive();

                        boolean isFtEnabled = isMyselfHasFtCap && participantsCount > 0 && !isInactive;
                        Log.debug(TAG, " isFtEnabled: isFtEnabled=", isFtEnabled);
                        return isFtEnabled;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return UiCommons.isFtGroupChatAllowed();
        } else {
            Log.debug(TAG, " isFtEnabled: isGroupChat=false");
            boolean isMyselfHasFtCap = OblafenController.getInstance().hasServiceCap(Buddy.HAS_FILE_TRANSFER);
            Log.debug(TAG, " isFtEnabled: isMyselfHasFtCap=", isMyselfHasFtCap, ", chatBundle.uriFileTransfer=", chatBundle.uriFileTransfer, ", isFileTransferEnabled=", config.fileTransferEnabled, ", areCapabilitiesAlwaysOn=", OblafenController.getInstance().areCapabilitiesAlwaysOn());

            // For a single chat, file transfer must be enabled in config. The checks are an
            // else-if chain: with the local cap, true if the peer passes the file-transfer filter,
            // else if the file-transfer cap is always on, true only if the peer passes the RCS
            // filter. For example, local cap true, no filtered file-transfer cap, cap always on
            // and no RCS cap gives false, because the caps-always-on branch is then never reached.
            if (BeamApp.getStackConfig().fileTransferEnabled) {
                // Check whether the remote side of the single chat supports file transfer
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                uriList.add(chatBundle.uriFileTransfer);
                if (chatBundle.uriFileTransfer != null) {
                    if (isMyselfHasFtCap && CapabilityFilter.filter(uriList, Buddy.HAS_FILE_TRANSFER).size() > 0) {
                        return true;
                    } else if (isMyselfHasFtCap && OblafenController.getInstance().isFtCapAlwaysOn()) {
                        if (CapabilityFilter.filter(uriList, Buddy.HAS_RCSE).size() > 0) {
                            return true;
                        }
                    } else if (isMyselfHasFtCap && OblafenController.getInstance().areCapabilitiesAlwaysOn()) {
                        return true;
                    }
                } else {
                    if (isMyselfHasFtCap && OblafenController.getInstance().areCapabilitiesAlwaysOn()) {
                        return true;
                    }
                }
            }
            Log.debug(TAG, " isFtEnabled: isFtEnabled=", false);
            return false;
        }
    }

    /**
     * The default passed to the settings helper is parsed from a string resource. A
     * NumberFormatException sets 2000 instead of failing the screen.
     */
    private void initHistoryLimit() {
        try {
            chatHistoryLimit = ChatSettingsHelper.getChatMessageLimit(getContext(),
                    Integer.parseInt(getContext().getString(R.string.chat_messages_limit_key1)));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
            chatHistoryLimit = 2000;
        }

        Log.debug(TAG, ": initMsgLoadingLimit: chatHistoryLimit=", chatHistoryLimit);
    }

    /**
     * Only replaces the stored intent. handleIntent does not run again, so later getIntent reads
     * see the new extras while the holders keep their current state.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Only group chats save the action and session id. handleIntent falls back to the saved
     * session id when the intent has none.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.debug(TAG, ": onSaveInstanceState");
        if (groupChatBundle.isGroupChat()) {
            outState.putInt("EXTRA_ACTION", actionMode);
            outState.putString("EXTRA_SESSION_URI", groupChatBundle.getSessionId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.debug(TAG, ": onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Each file is added on its own, so a failure on one file does not stop the others.
     */
    private void addFilesToGroupChat(String[] filesArray) {
        if (filesArray != null) {
            for (String file : filesArray) {
                try {
                    OblafenController.getInstance().getFileTransferService().addFileToGroupChat(groupChatBundle.getSessionId(), file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Load the conference information
     */
    private void loadGroupChatInfo() {
        // Needs an initialized session and a running client. A connectivity state of 1 marks the
        // holder as joined, and the participant URIs are then reloaded from the session.
        if (groupChatBundle.isGroupChat() && BeamApp.isClientRunning()) {
            Log.debug(TAG, ": loadGroupChatInfo: initialized=", groupChatBundle.isInitialized(), ", sessionId=", groupChatBundle.getSessionId());

            if (groupChatBundle.isInitialized()) {
                try {
                    RcsGroupChatInfo info = groupChatBundle.getRcsGroupChatInfo();

                    if (info != null) {
                        int state = info.connectivityState;
                        Log.debug(TAG, ": loadGroupChatInfo: session state=", state);

                        if (state == 1) {
                            groupChatBundle.joined = true;
                        }
                    }

                    updateGroupUrisFromSession();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When the refresh-history preference is set, the screen jumps to the history tab and
     * finishes, except when it was opened from the floating bubble. Without the external-storage
     * write permission (a result other than 0, which is PERMISSION_GRANTED), it also goes to the
     * history tab and finishes.
     */
    @Override
    public void onResume() {
        Log.debug(TAG, ": onResume");

        TraceLog.start(TAG, "onResume");

        super.onResume();

        boolean isFromFloatingBubble = getIntent().getBooleanExtra("EXTRA_IS_FROM_FLOATING_BUBBLE", false);
        Log.info(TAG, ": onResume isFromFloatingBubble=" + isFromFloatingBubble);

        if (PreferencesController.getBooleanPreference(getContext(), "SHOULD_REFRESH_CHAT_HISTORY", false, true)) {
            if (!isFromFloatingBubble) {
                Log.info(TAG, ": onResume SHOULD_REFRESH_CHAT_HISTORY - finish()");
                HomeActivityPager.startTab(this, PagerTab.PagerTabType.TAB_HISTORY);

                finish();
            }
        }

        // Once the inherited finishing flag is set, the bar refresh and capability work below are
        // skipped.
        if (finishing) return;

        // Group chats only redraw the bars. Single chats recompute the peer's capability URIs and
        // redraw the buttons.
        if (isGroupChat()) {
            refreshBars();
        } else {
            discoverCapabilities();
        }

        TraceLog.end(TAG, "onResume");

        if (getContext().checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            HomeActivityPager.startTab(this, PagerTab.PagerTabType.TAB_HISTORY);
            finish();
        }

        Uri fileTransferUri = chatBundle.uriFileTransfer;
    }

    /**
     * Check if we need to reload the contact info.
     *
     * @return True if we need to reload.
     */
    final boolean needsContactReload() {
        // True when contacts changed after the last service-ready sync. Besides answering, a true
        // result clears the app-wide contact cache and reloads the peer's contact data, so calling
        // this has side effects.
        boolean continueLoading = (lastSyncTime < OblafenServiceHelper.getContactsTimestamp(ActivityTracker.getCurrentActivity()));

        if (!continueLoading) {
            Log.debug(TAG, " data up-to-date, fragment will not load data");
        }

        if (continueLoading) {
            BeamApp.getContactCache().clear();
            refreshContactInfo();
        }

        Log.debug(TAG, ": isNeedToReloadContact: continueLoading=", Boolean.valueOf(continueLoading));
        return continueLoading;
    }

    /**
     * Resets the settings-changed flag and applies the translucent background. One skin wraps it
     * through ThemeWrapper and the others set it directly; failures are printed and the default
     * background stays.
     */
    private void applyChatTheme() {
        try {
            SettingsCustomiseJoynAppActivity.resetSettingsChanged();
            if (getString(R.string.skin).equals("res_vodafone")) {
                ThemeWrapper.wrapBackground(this, findViewById(R.id.chat_root), R.drawable.translucent_bg);
            } else {
                findViewById(R.id.chat_root).setBackgroundResource(R.drawable.translucent_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the input bar state (telling it whether the activity is finishing), stops voice note
     * playback and records the first visible row. A pending history load is then cancelled with
     * interruption.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.debug(TAG, " onPause");

        bottomBarView.saveState(isFinishing());
        voiceNoteView.stop();
        savedFirstVisible = getMessageList().getFirstVisiblePosition();

        if (historyLoadFuture != null) {
            historyLoadFuture.cancel(true);
        }
    }

    final void refreshGroupControls() {
        if (topBarView != null
                && (groupChatBundle != null && groupChatBundle.isGroupChat())
                || groupChatBundle.isInactive()) {
            setAddParticipantVisibility(null, !groupChatBundle.isInactive());
        }
    }

    /**
     * Builds the menu by feeding a CustomContextMenu to onCreateOptionsMenu, so the popup shows
     * the same items and ids as the options menu. Each title becomes a row under the "title" key,
     * and ContextMenuItemClickListener3 maps a tap back to its menu item. The top bar's three-dots
     * button anchors the popup.
     */
    public void showOverflowMenu() {
        final View anchoredView = topBarView.findViewById(R.id.menu_three_dots_btn);
        final ListPopupWindow popupMenu = UiCommons.createPopupWindow(this);

        final CustomContextMenu contextMenu = new CustomContextMenu();
        onCreateOptionsMenu(contextMenu);

        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        for (CustomContextMenu.CustomMenuItem item : contextMenu.items) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("title", item.title);
            data.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.context_popup_menu_item,
                new String[]{"title"}, new int[]{android.R.id.text1});

        popupMenu.setAnchorView(anchoredView);
        popupMenu.setAdapter(adapter);
        popupMenu.setOnItemClickListener(new ContextMenuItemClickListener3(this, contextMenu, popupMenu));
        popupMenu.show();
    }

    /**
     * Item ids 1 to 6 match the cases in handleMenuAction. Ids 1 to 3 are always added, while 4, 5
     * and 6 depend on config flags. Titles come from the currently tracked activity's resources,
     * so one must be tracked when this runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, ActivityTracker.getCurrentActivity().getString(R.string.home_contacts_text));
        menu.add(0, 2, 0, ActivityTracker.getCurrentActivity().getString(R.string.chat_del_history));
        menu.add(0, 3, 0, ActivityTracker.getCurrentActivity().getString(R.string.chat_settings));
        if (BeamApp.getAppConfig().aboutMenuEnabled) {
            menu.add(0, 4, 0, ActivityTracker.getCurrentActivity().getString(R.string.about_title));
        }

        if (BeamApp.getStackConfig() != null && BeamApp.getStackConfig().contactDetailsMenuEnabled) {
            menu.add(0, 5, 0, ActivityTracker.getCurrentActivity().getString(R.string.contacts_menu_item6));
        }

        if (BeamApp.getAppConfig().addParticipantMenuEnabled) {
            menu.add(0, 6, 0, ActivityTracker.getCurrentActivity().getString(R.string.group_contact_picker_sub_title_add_contacts));
        }

        return true;
    }

    /**
     * Handle the Menu entries
     *
     * @param itemId
     * @return boolean action performed?
     */
    public boolean handleMenuAction(int itemId) {
        // Returns true for every id, unknown ones included. Adding participants (id 6) also needs
        // this screen to be the tracked current activity and the add-participant option to be
        // allowed in app config.
        switch (itemId) {

            case 6: {
                if ((ActivityTracker.getCurrentActivity() instanceof ChatActivity)) {
                    if (BeamApp.getAppConfig().addParticipantAllowed) {
                        startAddParticipantPicker();
                    }
                }
            }
            break;

            case 1: {
                returnToContacts();
            }
            break;

            case 2: {
                confirmDeleteHistory();
            }
            break;

            case 3: {
                BeamSettingsActivity.start(this, false);
            }
            break;

            case 4: {
                AboutActivity.launch(this);
            }
            break;

            case 5: {
                showChatDetails();
            }
            break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuAction(item.getItemId());
    }

    /**
     * Start the contacts activity
     */
    private void returnToContacts() {
        // Goes to the contacts tab and closes the chat, so back from contacts does not return
        // here.
        HomeActivityPager.startTab(this, PagerTab.PagerTabType.TAB_CONTACTS);

        finish();
    }

    /**
     * Pops up a confirmation dialog to delete the current chat conversation.
     */
    private void confirmDeleteHistory() {
        // A non-empty session id switches to the group wording. The positive button hands over to
        // DeleteHistoryDialogListener and the negative one to CancelDialogListener3.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String message = getString(R.string.chat_history_del_all);
        if (groupChatBundle != null && !TextUtils.isEmpty(groupChatBundle.getSessionId())) {
            message = getString(R.string.chat_history_del_sel_group);
        }

        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.chat_del_history_title, 0));
        builder.setPositiveButton(getString(R.string.chat_del_history_confirm_delete),
                new DeleteHistoryDialogListener(this));
        builder.setNegativeButton(getString(R.string.dialog_cancel),
                new CancelDialogListener3(this));
        builder.setMessage(message);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes the conversation from the Message Store.
     */
    final void deleteConversationFromStore() {
        // The conversation key is the group session id, or the peer URI with "sip:" and "tel:"
        // removed; for example "tel:+123" becomes "+123". Nothing is deleted when there is no
        // message store, and failures are printed.
        Log.debug(TAG, ": deleteMessageStoreConversation:");

        MessageStoreManager storeManager = OblafenController.getInstance().getMessageStore(this);
        if (storeManager != null) {
            try {
                // Remove the conversation
                String sessionId = isGroupChat() ? groupChatBundle.getSessionId() : chatBundle.remoteUri.toString().replace("sip:", "").replace("tel:", "");

                OblafenController.getInstance().getMessageStore(getContext()).deleteConversation(sessionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start the add participant picker
     */
    private void startAddParticipantPicker() {
        // A single chat must have the service online first; otherwise ServiceOfflineException
        // shows the offline dialog. A group preselects its participants, or an empty list when the
        // session is not initialized. A single chat preselects the peer and marks the picker as
        // extending the chat to a group. The result returns as request code 1100.
        try {
            if (!groupChatBundle.isGroupChat()) {
                OblafenController.checkServiceOnline();
            }

            ContactPickerBuilder builder = new ContactPickerBuilder();
            builder.filter = 4;
            builder.typePicker = 0;
            builder.requestCode = 1100;

            if (groupChatBundle.isGroupChat()) {
                if (groupChatBundle.isInitialized()) {
                    builder.preselected = groupChatBundle.getParticipantUris();
                }

                if (builder.preselected == null)
                    builder.preselected = new ArrayList<Uri>(0);
            } else {
                ArrayList<Uri> currentParticipants = new ArrayList<Uri>(1);
                currentParticipants.add(chatBundle.remoteUri);
                builder.preselected = currentParticipants;

                builder.selectMode = 0;
            }
            builder.extendSingleChatToGroupChat = true;
            builder.showTabs = false;
            builder.forceTitle = 7;

            ContactPickerActivity.start(ActivityTracker.getCurrentActivity(), builder);

        } catch (ServiceOfflineException e) {
            e.printStackTrace();
            BeamDialog.showServiceOfflineDialog(getContext());
        }
    }

    /**
     * Logs the add participants visibility.
     *
     * @param menu
     * @param adding
     */
    public void setAddParticipantVisibility(View menu, boolean adding) {
        // The visibility is View.VISIBLE only when adding is true and both chat sessions and group
        // chat are enabled in the stack config, otherwise View.GONE. For example, adding true with
        // group chat disabled gives GONE.
        Log.debug(TAG, ": setAddParticipantVisibility");

        int visibility = ((adding && BeamApp.getStackConfig().chatSessionsEnabled))
                && BeamApp.getStackConfig().groupChatEnabled ? View.VISIBLE : View.GONE;

        Log.debug(TAG, ": setAddParticipantVisibility vis1=", visibility);
    }

    /**
     * Runs once the service is ready. It reloads group info, corrects a phone-style peer URI,
     * reloads history and records the sync time that needsContactReload compares against.
     */
    @Override
    public void onServiceReady() {
        Log.debug(TAG, ": onServiceReady");
        if (groupChatBundle != null && groupChatBundle.groupChat) {
            loadGroupChatInfo();
        }
        try {
            if (groupChatBundle != null && chatBundle != null) {
                // A chat opened before the app joined the service (a launcher shortcut on a cold
                // start) holds the "phone:" address that ContactHelper.toSipUri falls back to
                // without a client: the number is resolved again before the history loads.
                if (chatBundle.remoteUri != null && chatBundle.remoteUri.isPhoneUri()) {
                    chatBundle.remoteUri = new Uri(ContactHelper.normalizeNumber(chatBundle.remoteUri.getUsername()));
                }
                refreshOperations(true);
                lastSyncTime = Calendar.getInstance().getTimeInMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the conversation read, then registers the history, call, chat session, composing,
     * group chat and network listeners that onStop removes. An exception anywhere in this block
     * closes the screen. The active conversation is set last so that the message store knows which
     * chat is on screen.
     */
    @Override
    public void onStart() {
        Log.debug(TAG, ": onStart");
        super.onStart();
        Log.debug(TAG, ": start time: " + Calendar.getInstance().getTimeInMillis());
        if (finishing) {
            return;
        }
        try {
            if (isGroupChat()) {
                HistoryHandler.markContribIdAsRead(getContentResolver(), groupChatBundle.getSessionId());
                HistoryHandler.markGroupFileTransfersRead(getContentResolver(), OblafenController.getInstance().getLocalUserUri(), groupChatBundle.getSessionId());
            } else if (getRemoteUri() != null) {
                HistoryHandler.markRemoteUriAsRead(getContentResolver(), getRemoteUri().getUriString());
                HistoryHandler.markFileTransfersRead(getContentResolver(), getRemoteUri().getUriString());
            }
            OblafenController.getInstance().getEventDispatcher().addHistoryListener((HistoryListener) this);
            VoiceCallHandler.getInstance().addSessionListener((MMtelSessionListener) this);
            OblafenController.getInstance().getEventDispatcher().addChatSessionListener((ImSessionListener) this);
            OblafenController.getInstance().getEventDispatcher().addComposingListener((IsComposingListener) this);
            OblafenController.getInstance().getEventDispatcher().addGroupChatListener((RcsGroupChatListener) this);
            NetworkStateReceiver.addListener(this);
            onStartWithService();
            registerUserPresentReceiver();
        } catch (Exception e) {
            e.printStackTrace();
            closeOnError();
        }
        if (OblafenController.getInstance().getMessageStore(this) != null) {
            if (isGroupChat()) {
                OblafenController.getInstance().getMessageStore(this).setActiveConversation(groupChatBundle.getSessionId());
            } else if (chatBundle != null) {
                OblafenController.getInstance().getMessageStore(this).setActiveConversation(chatBundle.remoteUri.getUriString());
            }
        }
    }

    /**
     * Pairs with unregisterUserPresentReceiver in onStop. The receiver object is created once per
     * activity.
     */
    private void registerUserPresentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(userPresentReceiver, filter);
    }

    private void unregisterUserPresentReceiver() {
        if (userPresentReceiver != null) {
            try {
                unregisterReceiver(userPresentReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listeners and the receiver are removed before the finishing check, so they never outlive the
     * stopped screen. On a finishing stop, the list position, buddy notification and
     * active-conversation reset below are skipped.
     */
    @Override
    public void onStop() {
        Log.debug(TAG, ": onStop");
        super.onStop();
        VoiceCallHandler.getInstance().removeSessionListener(this);
        OblafenController.getInstance().getEventDispatcher().removeChatSessionListener((ImSessionListener) this);
        OblafenController.getInstance().getEventDispatcher().removeComposingListener((IsComposingListener) this);
        OblafenController.getInstance().getEventDispatcher().removeHistoryListener((HistoryListener) this);
        OblafenController.getInstance().getEventDispatcher().removeGroupChatListener((RcsGroupChatListener) this);
        NetworkStateReceiver.removeListener(this);
        unregisterUserPresentReceiver();
        if (finishing) {
            return;
        }
        bottomBarView.setActive(false);
        // Saves the first visible row and its pixel offset, with 0 when the list has no children,
        // so that the scroll position can be restored later.
        savedFirstVisible = getMessageList().getFirstVisiblePosition();
        View firstChild = getMessageList().getChildAt(0);
        savedListTop = firstChild != null ? firstChild.getTop() : 0;
        if (!groupChatBundle.groupChat) {
            BuddyListManager buddyListManager = OblafenController.getInstance().getBuddyListManager();
            if (buddyListManager != null) {
                // Pairs with notifyActivityStarted in onStartWithService for the same peer URI.
                buddyListManager.notifyActivityStopped(1, chatBundle.remoteUri.getUriString());
            }
        }
        if (isFinishing() && topBarView != null) {
            topBarView.clearReferences();
        }
        TraceLog.flush();
        if (OblafenController.getInstance().getMessageStore(this) != null) {
            OblafenController.getInstance().getMessageStore(this).setActiveConversation(null);
        }
    }

    /**
     * Releases the adapter's bitmaps and thumbnails, then drops the adapter. Callbacks that check
     * for a null adapter do nothing after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adapter != null) {
                adapter.purgeAllBitmaps();
                adapter.clearThumbCache();
                adapter = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a true argument does any work, which is to schedule a history load. The time taken is
     * logged either way.
     */
    private void refreshOperations(boolean reloadHistory) {
        Log.debug(TAG, " refreshOperations: reloadHistory=", Boolean.valueOf(reloadHistory));
        long startTime = System.currentTimeMillis();
        if (reloadHistory) {
            loadHistory();
        }
        Log.debug(TAG, ": refreshOperations duration : ",
                Long.valueOf(System.currentTimeMillis() - startTime));
    }

    /**
     * For a single chat with a known peer, it builds the loader and tells the buddy list manager
     * the activity started. In session start mode 0 it also reports the chat as opened. Delayed
     * tasks run 700 ms later for the share-screen or voice-screen extras, and only one of them
     * runs.
     */
    private void onStartWithService() {
        needsContactReload();
        if (!groupChatBundle.groupChat && chatBundle.remoteUri != null) {
            Log.debug(TAG, ": onStartWithService: chatBundle.remoteUri=", chatBundle.remoteUri);
            chatTracker = new ChatLoader(this, chatBundle.remoteUri);
            if (OblafenController.isInitialized()) {
                OblafenController.getInstance().getBuddyListManager().notifyActivityStarted(1, chatBundle.remoteUri.getUriString());
                if (OblafenController.getInstance().isSessionStartMode(0)) {
                    notifyChatOpened(chatBundle.remoteUri.getUriString());
                }
            }
        }
        bottomBarView.onChatStarted();
        topBarView.refreshBuddySpecificContent();
        refreshCapabilities(true);
        if (getIntent().getBooleanExtra("EXTRA_SHARE_SCREEN", false)) {
            uiHandler.postDelayed(new ChatEmoticonsHideTask(this), 700L);
        } else if (getIntent().getBooleanExtra("EXTRA_VOICE_SCREEN", false)) {
            uiHandler.postDelayed(new SetInputEnabledTask(this), 700L);
        }
    }

    /**
     * Any Throwable from the messaging service is printed, so a failed notification does not stop
     * the screen from starting.
     */
    private void notifyChatOpened(String remoteUri) {
        try {
            OblafenController.getInstance().getMessagingService().chatOpened(remoteUri);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Used as the fallback when onCreate cannot handle the intent. The new task flags let the
     * composer start in its own task while this screen finishes.
     */
    public void openSmsComposer(String phoneNumber) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setType("vnd.android-dir/mms-sms");
        intent.setData(android.net.Uri.parse("sms:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Load the history.
     */
    public void loadHistory() {
        // Drops the call while a load is running. Otherwise it schedules the shared task at once
        // with no delay, and keeps the future so that onPause can cancel it.
        Log.debug(TAG, ": loadHistory");

        if (isLoadingHistory) {
            Log.debug(TAG, ": loadHistory: ignore, already loading");
            return;
        }

        Log.debug(TAG, ": loadHistory: isGroupChat=", groupChatBundle.groupChat, ", groupChatSessionId=", groupChatBundle.getSessionId());

        historyLoadFuture = TaskScheduler.schedule(historyLoadTask, 0, 0);
    }

    /**
     * Occurs when there is update to the status of an ingoing/outgoing message.
     *
     * @param entry
     */
    @Override
    public void onHistoryEntryUpdated(final HistoryEntry entry) {
        Log.info(TAG + ": onHistoryEntryUpdated: type=", entry.type, ", entry=", entry);

        // Updates to any other entry type, or to an entry without a message id, are ignored here.
        if (!(entry.type == HistoryEntry.TYPE_0 ||
                entry.type == HistoryEntry.TYPE_9 ||
                entry.type == HistoryEntry.TYPE_11 ||
                entry.type == HistoryEntry.TYPE_8 ||
                entry.type == HistoryEntry.TYPE_13)) {
            return;
        }

        if (entry.messageId == null) {
            return;
        }

        // The entry may be updated before the adapter exists; force a reload instead
        if (adapter == null) {
            Log.info(TAG + ": onHistoryEntryUpdated: adapter is null, race condition. Set flag to force reload");
            needsReload = true;
            return;
        }

        // The row update is delayed 400 ms. PendingEntrySendTask touches the adapter and the list
        // too, so it runs on the UI thread, posted at once: always before the row update, which
        // then gives the updated entry the row's selection (from the background handler it could
        // come after and mark the row as selected).
        uiHandler.postDelayed(new UpdateEntryTask(this, entry), 400L);
        uiHandler.post(new PendingEntrySendTask(this, entry));
    }

    /**
     * Scroll the list to the extreme location
     *
     * @param prepend
     */
    /**
     * The scroll after an animation jumps at once when the last row is already in view, and is
     * posted (after the layout settles) otherwise.
     */
    final boolean shouldAnimateScroll() {
        // For example, with 50 rows the last row has position 49. A last visible position of 49
        // gives true, while 47 gives false. A null adapter gives false.
        return adapter != null && getMessageList().getLastVisiblePosition() >= adapter.getCount() - 1;
    }

    /**
     * Clears the saved position first so that a later restore does not pull the list back. With
     * prepend, it jumps to the last row synchronously; otherwise ScrollToBottomTask runs on the UI
     * thread. Nothing scrolls without an adapter.
     */
    public void scrollToEnd(boolean prepend) {
        // Clear the saved position
        savedListTop = -1;
        savedFirstVisible = -1;

        if (adapter == null) {
            return;
        }

        if (prepend) {
            getMessageList().setSelection(adapter.getCount() - 1);
        } else {
            runOnUiThread(new ScrollToBottomTask(this));
        }
    }

    /**
     * Ignored for single chats and for entries of other sessions. The entry is reloaded on the
     * calling thread, and the UI reload is then posted.
     */
    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry entry) {
        if (!groupChatBundle.groupChat) {
            return;
        }

        if (!(entry != null && groupChatBundle.matchesSession(entry.sessionId))) {
            return;
        }

        Log.info(TAG + ": onConnectivityChange");
        groupChatBundle.reloadEntry();
        uiHandler.post(new ReloadChatTask(this));
    }

    /**
     * Reloads the group entry before anything reads it, then redraws the layout, the bottom bar
     * state, the title and the group controls.
     */
    final void refreshGroupChatEntry() {
        Log.info(TAG + ": refreshGroupChatEntry");
        groupChatBundle.reloadEntry();
        updateChatLayout(false);
        bottomBarView.refreshGroupState();
        topBarView.updateTitle(getTitleTextView());
        refreshGroupControls();

    }

    /**
     * Like startAddParticipantPicker, but it uses select mode 1 for single chats, does not force
     * the title or the extend-to-group flag, and starts the picker from this activity. The result
     * still returns as request code 1100.
     */
    @Override
    public void onAddParticipant() {
        try {
            if (!groupChatBundle.groupChat) {
                OblafenController.checkServiceOnline();
            }

            ContactPickerBuilder builder = new ContactPickerBuilder();
            builder.filter = 4;
            builder.typePicker = 0;
            builder.showTabs = false;
            builder.requestCode = 1100;

            if (groupChatBundle.groupChat) {
                if (groupChatBundle.isInitialized()) {
                    builder.preselected = groupChatBundle.getParticipantUris();
                }

                if (builder.preselected == null) builder.preselected = new ArrayList<Uri>(0);
            } else {
                ArrayList<Uri> currentParticipants = new ArrayList<Uri>(1);
                currentParticipants.add(chatBundle.remoteUri);
                builder.preselected = currentParticipants;

                builder.selectMode = 1;
            }

            ContactPickerActivity.start(this, builder);

        } catch (ServiceOfflineException e) {
            e.printStackTrace();
            BeamDialog.showServiceOfflineDialog(this);
        }
    }

    /**
     * The participants are passed as a set, so duplicates collapse. The panel also gets the group
     * entry and whether the session is connected.
     */
    @Override
    public void onGroupSettings() {
        if (isKeyboardShown) {
            closeBottomBarPanel();
        }

        Log.info(TAG + ": onShowGroupChatList: groupChatSessionId=", groupChatBundle.getSessionId());
        groupChatMembersFragment =
                GroupChatMembersFragment.newInstance(toUriSet(groupChatBundle.getParticipants())
                        , groupChatBundle.getGroupChatEntry()
                        , groupChatBundle.isGroupConnected());
        showFragment(groupChatMembersFragment, -1, -1);
    }

    /**
     * Get title text view
     *
     * @return text view
     */
    final TextView getTitleTextView() {
        // Falls back to the contact row's name view when the top bar has no title view.
        TextView view = (TextView) topBarView.getTitleView();
        return view != null ? view : (TextView) findViewById(R.id.contact_row_name);
    }


    /**
     * Posts nothing until both uiHandler and chatBundle exist. onChatModeReady and onComplete both
     * go through here.
     */
    public void postChatRefresh() {
        if (uiHandler != null && chatBundle != null) {
            uiHandler.post(new ChatRefreshTask(this));
        }
    }

    @Override
    public void onChatModeReady() {
        postChatRefresh();
    }

    /**
     * Emoticons are hidden when the local user's own capabilities changed, or when the URI's
     * stored capabilities differ from the reported ones. Every ContactCardFragment in the fragment
     * manager is then told about the change.
     */
    @Override
    public void onServiceCapsUpdated(boolean isMyUpdate, Uri uri, int capability) {
        Log.debug(TAG, ": onServiceCapsUpdated: isMyself=", isMyUpdate, ", uri=", uri);

        if (isMyUpdate || uri.serviceCaps != capability) {
            uiHandler.post(new HideEmoticonsTask(this));
        }

        if (getSupportFragmentManager() != null) {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                Log.debug(TAG, ": onServiceCapsUpdated: fragments=", fragmentList.size());
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof ContactCardFragment) {
                        ((ContactCardFragment) fragment).onBuddyStateChanged(isMyUpdate, uri, capability);
                    }
                }
            }
        }
    }

    /**
     * The removal runs later on uiHandler, not on the caller's thread.
     */
    public void postHistoryEntry(HistoryEntry entry) {
        uiHandler.post(new RemoveEntryTask(this, entry));
    }

    /**
     * A null URI gives false, even for group chats. A group matches only on a contribution id
     * equal to its session id. A single chat matches on the same peer when there is no
     * contribution id or chat sessions are disabled; for example, the same peer with contribution
     * "abc" and sessions enabled gives false.
     */
    public boolean isSetupWithRemoteUri(Uri aRemoteUri, String contributionId) {
        Log.info(TAG + ": isSetupWithRemoteUri: remoteUri=", aRemoteUri, ", contribId=", contributionId);
        if (aRemoteUri == null) {
            return false;
        }

        boolean isEntryRelatedToChatScreen =
                groupChatBundle.isGroupChat() ? (contributionId != null && contributionId.equals(groupChatBundle.getSessionId()))
                        : aRemoteUri.equals(chatBundle.remoteUri)
                        && (TextUtils.isEmpty(contributionId) || !BeamApp.getStackConfig().chatSessionsEnabled);

        Log.info(TAG + ": isSetupWithRemoteUri: remoteUri=", aRemoteUri.getUriString(), ", contribId=", contributionId, ", isEntryRelatedToChatScreen=", isEntryRelatedToChatScreen);
        return isEntryRelatedToChatScreen;
    }

    /**
     * Dismiss chat session related notifications for the current conversation
     */
    /**
     * Shows the "is composing" line under the title while the remote party (or someone in the
     * group) is typing, as the stack reports it; otherwise the contact's own line is shown again.
     *
     * @param refresh also redraw the contact line when nobody is typing
     */
    final void updateTypingState(boolean refresh) {
        // An exception while querying the stack counts as not composing. When someone is composing
        // but there is no description view, the line is not redrawn unless refresh is true.
        boolean composing = false;
        try {
            if (groupChatBundle.isGroupChat()) {
                RcsGroupChatService groupChat = OblafenController.getInstance().getGroupChatService();
                Uri[] composers = groupChat != null && groupChatBundle.getSessionId() != null
                        ? groupChat.getComposingNotifications(groupChatBundle.getSessionId()) : null;
                composing = composers != null && composers.length > 0;
            } else if (chatBundle.remoteUri != null) {
                RcsMessagingService chat = OblafenController.getInstance().getMessagingService();
                composing = chat != null && chat.isComposing(chatBundle.remoteUri.getUri());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView description = (TextView) topBarView.getDescriptionView();
        if (composing && description != null) {
            description.setText(R.string.chat_is_composing);
            description.setVisibility(View.VISIBLE);
        } else if (!composing || refresh) {
            topBarView.refreshBuddySpecificContent();
        }
    }

    /**
     * The chat cannot be shown (its state is inconsistent or the start failed): the screen closes.
     */
    private void closeOnError() {
        Log.info(TAG + ": closeOnError");
        finish();
    }

    /**
     * True when a fragment of the same class is already shown, so that a second one is not added.
     */
    private boolean addBackStackGuard(Fragment fragment) {
        return hasFragment(fragment.getClass().getName());
    }

    /**
     * An operation started from this screen has completed: the chat is refreshed.
     */
    @Override
    public void onComplete() {
        postChatRefresh();
    }

    /**
     * Cancels the notifications only while the app is visible. The key is the group session id, or
     * the peer's URI string for a single chat.
     */
    final void dismissChatNotification() {
        try {
            if (!!UiCommons.isAppVisible((Context) this)) {
                UiCommons.cancelChatNotifications(groupChatBundle.isGroupChat() ? groupChatBundle.getSessionId() : chatBundle.remoteUri.getUriString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the flag is updated synchronously. Hiding the voice note is posted, and only while the
     * screen is not finishing and the app is visible.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean isShow) {
        Log.debug(TAG, ": onKeyBoardChanged : isShow: ", isShow);
        isKeyboardShown = isShow;

        if (!isFinishing() && UiCommons.isAppVisible(this)
                && uiHandler != null) {
            uiHandler.post(new HideVoiceNoteTask(this));
        }
    }

    /**
     * Participant changes for other conferences are ignored. For this session the adapter is
     * reloaded on uiHandler.
     */
    @Override
    public void onParticipantChange(String conferenceId, String uri, int cause, int state) {
        if (groupChatBundle.matchesSession(conferenceId)) {
            Log.info(TAG + ": onParticipantChange");
            uiHandler.post(new ReloadAdapterTask(this));
        }
    }

    /**
     * Only events for this group session post the task.
     */
    @Override
    public void onConnectivityChange(String conferenceId, int connectivity) {
        if (groupChatBundle.matchesSession(conferenceId)) {
            Log.info(TAG + ": onConnectivityChange");
            uiHandler.post(new ChatActivityCleanupTask(this));
        }
    }

    /**
     * Composing events are dropped while finishing. For this session the typing line is redrawn
     * through ChatStateTask.
     */
    @Override
    public void onComposing(String conferenceId, String[] composingUris) {
        if (isFinishing()) {
            return;
        }
        if (groupChatBundle.matchesSession(conferenceId)) {
            uiHandler.post(new ChatStateTask(this));
        }
    }

    /**
     * Always false for group chats and for TYPE_9 entries. Otherwise the peer's URI string must
     * equal the entry's remoteUri exactly.
     */
    public boolean isEntryRelatedToCurrentUser(HistoryEntry entry) {
        if (chatBundle == null || groupChatBundle == null) {
            return false;
        }

        if (groupChatBundle.isGroupChat()) {
            return false;
        } else {
            if (entry.type != HistoryEntry.TYPE_9) {
                if (chatBundle.remoteUri != null) {
                    // 1-to-1 chat
                    if (chatBundle.remoteUri.getUriString().equals(entry.remoteUri)) {
                        Log.debug(TAG, " isEntryRelatedToCurrentUser()");
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Any Throwable from the superclass is printed rather than rethrown.
     */
    @Override
    public void onLowMemory() {

        Log.info(TAG + ": onLowMemory");
        try {
            super.onLowMemory();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most callbacks here, the update runs on the tracker's background handler, not on
     * uiHandler. The array must not be null, because its length is logged.
     */
    public void onBuddiesChanged(Buddy[] buddies) {
        Log.debug(new Object[]{"ChatHistoryScreen: onBuddiesChanged: buddies count=" + buddies.length});
        ActivityTracker.getBackgroundHandler().post(new BuddyUpdateTask(this, buddies));
    }

    public void resetBottomBar() {
        bottomBarView.reset();
    }

    /**
     * Needs an adapter; after onDestroy it is null.
     */
    public void refreshStatuses() {
        Log.info(TAG + ": refreshStatuses");
        adapter.notifyDataSetChanged();
    }

    /**
     * Emoticon panel open/close
     *
     * @param isEmoticon
     */
    public void toggleEmoticonPanel(boolean isEmoticon) {
        // When voice is open and emoticons are closed, the panels swap in place with no animation,
        // and the voice note is reset. When isEmoticon is false, opening waits 100 ms for the
        // keyboard and closing sets a bottom margin of -bottomBarHeight. When it is true, opening
        // blocks input touches and slides the list up by bottomBarHeight, and closing slides the
        // bar down by slideDistanceDp. Both slides last 250 ms.
        if (!isEmoticonPanelOpen && isVoicePanelOpen) {
            chatBottomBarLayout
                    .findViewById(R.id.emoticon_container)
                    .setVisibility(View.VISIBLE);
            chatBottomBarLayout
                    .findViewById(R.id.voice_note_view)
                    .setVisibility(View.INVISIBLE);
            isEmoticonPanelOpen = true;
            bottomBarView.setEmoticonOpen(true);
            isVoicePanelOpen = false;
            voiceNoteView.reset();
            bottomBarView.setVoiceOpen(false);
            return;
        }

        if (!isEmoticon) {
            if (!isEmoticonPanelOpen) {
                ActivityTracker.hideKeyboardForActivity(this);

                // Small delay for handling keyboard hiding
                uiHandler.postDelayed(new ShowEmoticonPanelTask(this), 100);
                isEmoticonPanelOpen = true;
                bottomBarView.setEmoticonOpen(true);
            } else {
                bottomBarView.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) chatBottomBarLayout.getLayoutParams();
                marginLayoutParams.bottomMargin = -1 * bottomBarHeight;
                chatBottomBarLayout.requestLayout();
                isEmoticonPanelOpen = false;
                bottomBarView.setEmoticonOpen(false);
            }
        } else {
            if (!isEmoticonPanelOpen) {
                bottomBarView.inputBar.setOnTouchListener(new ConsumeTouchListener(this));
                ActivityTracker.hideKeyboardForActivity(this);
                bottomBarView.setEnabled(false);

                TranslateAnimation slide = new TranslateAnimation(
                        0, 0, 0, -bottomBarHeight);
                slide.setInterpolator(new AnticipateInterpolator());
                slide.setDuration(250);
                slide.setAnimationListener(new BottomBarShowAnimationListener(this));
                getMessageList().startAnimation(slide);

                isEmoticonPanelOpen = true;
                bottomBarView.setEmoticonOpen(true);

            } else {
                bottomBarView.inputBar.setOnTouchListener(new PassThroughTouchListener(this));
                bottomBarView.setEnabled(true);

                TranslateAnimation slide = new TranslateAnimation(
                        0, 0, 0, dpToPx(slideDistanceDp));
                slide.setInterpolator(new AccelerateInterpolator());
                slide.setDuration(250);
                slide.setAnimationListener(new BottomBarHideAnimationListener(this));
                chatBottomBarLayout.startAnimation(slide);

                isEmoticonPanelOpen = false;
                bottomBarView.setEmoticonOpen(false);
            }
        }
    }

    /**
     * Voice panel open/close
     *
     * @param isVoice
     */
    public void toggleVoicePanel(boolean isVoice) {

        // Mirrors toggleEmoticonPanel. Switching from the emoticons swaps the views with no
        // animation. With isVoice, opening slides the bar up by voiceNoteOffsetPx and closing
        // slides it down by slideDistanceDp, stopping through BottomBarHideAndStopListener.
        // Without it, opening shows the bar after a 100 ms wait for the keyboard, and closing sets
        // the margin to -voiceNoteOffsetPx and resets the voice note.
        if (!isVoicePanelOpen && isEmoticonPanelOpen) {
            chatBottomBarLayout
                    .findViewById(R.id.emoticon_container)
                    .setVisibility(View.INVISIBLE);
            chatBottomBarLayout
                    .findViewById(R.id.voice_note_view)
                    .setVisibility(View.VISIBLE);
            isEmoticonPanelOpen = false;
            bottomBarView.setEmoticonOpen(false);
            isVoicePanelOpen = true;
            bottomBarView.setVoiceOpen(true);
            return;
        }

        if (!isVoicePanelOpen) {
            chatBottomBarLayout
                    .findViewById(R.id.emoticon_container)
                    .setVisibility(View.INVISIBLE);
            chatBottomBarLayout
                    .findViewById(R.id.voice_note_view)
                    .setVisibility(View.VISIBLE);

            if (isVoice) {
                TranslateAnimation slide = new TranslateAnimation(
                        0, 0, 0, -voiceNoteOffsetPx);
                slide.setInterpolator(new AnticipateInterpolator());
                slide.setDuration(250);
                slide.setAnimationListener(new BottomBarExpandAnimationListener(this));
                chatBottomBarLayout.startAnimation(slide);
            } else {
                ActivityTracker.hideKeyboardForActivity(this);
                // Small delay for handling keyboard hiding
                uiHandler.postDelayed(new ShowBottomBarTask(this), 100);
            }

            // The flag changes at once, before any animation ends, so a second toggle during the
            // slide takes the closing branch.
            isVoicePanelOpen = true;
            bottomBarView.setVoiceOpen(true);
        } else {
            if (isVoice) {
                TranslateAnimation slide = new TranslateAnimation(
                        0, 0, 0, dpToPx(slideDistanceDp));
                slide.setInterpolator(new AccelerateInterpolator());
                slide.setDuration(250);
                slide.setAnimationListener(new BottomBarHideAndStopListener(this));
                chatBottomBarLayout
                        .startAnimation(slide);
            } else {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) chatBottomBarLayout.getLayoutParams();
                marginLayoutParams.bottomMargin = -voiceNoteOffsetPx;
                chatBottomBarLayout.setLayoutParams(marginLayoutParams);
                chatBottomBarLayout.requestLayout();
                voiceNoteView.reset();
            }

            isVoicePanelOpen = false;
            bottomBarView.setVoiceOpen(false);
        }
    }

    /**
     * Contact option dialog
     *
     * @param contactUid
     */
    public void showContactOptionsDialog(String displayName, String contactUid) {
        // Offers a single option. ConfirmActionDialogListener receives the contact UID and handles
        // the pick.
        final CharSequence[] contactOptions = {
                getContext().getString(R.string.contacts_menu_item1)};

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(DialogHelper.buildTitleSpannable(this, displayName, null));

        builder.setItems(contactOptions, new ConfirmActionDialogListener(this, contactUid));
        builder.create().show();
    }

    /**
     * Shows the contact card of the remote party.
     */
    public void showContactCard(boolean isContactFragment) {
        // With contact selection enabled, every contact matching the peer URI is offered in a
        // picker with tag 1002. Otherwise, the native preview dialog is used for a contact
        // fragment when a contact is known, and the in-app card by UID is used in the remaining
        // cases. Exceptions are printed.
        Log.debug(TAG, " : showContactCard");
        try {
            if (BeamApp.getAppConfig().contactSelectionEnabled) {
                contactCards = ContactHelper.getContactsByUri(getContentResolver(), chatBundle.remoteUri);

                String[] values = new String[contactCards.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = contactCards.get(i).displayName;
                }

                showSelectionFragment(getString(R.string.contacts_menu_item1), values, 1002, false);
                return;
            } else {
                if (BeamApp.getAppConfig().nativeContactCardEnabled && isContactFragment) {
                    if (chatBundle.contact != null) {
                        ActivityTracker.showContactPreviewDialog(getContext(), chatBundle.contact, chatBundle, chatBundle.contact.displayName, chatBundle.remoteUri.getNumber(), chatBundle.contact.getPhotoUri(), null, chatBundle.remoteUri.getNumber(), true);
                        return;
                    } else {
                        Log.debug(TAG, " : showContactCard: chatBundle.contact is NULL");
                    }
                } else {
                    showContactCardByUid(chatBundle.contact.uid);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The picker reports back through onOptionSelected on this activity, together with the tag.
     */
    private void showSelectionFragment(String title, String[] values, int tag, boolean popBackStack) {
        showFragment(new OptionsPickerFragment(values, tag, title, this, popBackStack), -1, -1);
    }

    /**
     * Unknown contacts do not get a card. A group chat shows the new-contact dialog instead, and a
     * single chat offers a 1001 picker. Otherwise the card is added over the content root with a
     * back stack entry, unless a card of the same class is already there. commitAllowingStateLoss
     * lets this run after the state is saved.
     */
    public void showContactCardByUid(String contactUID) {
        Log.debug(TAG, " :showContactCard: contactUID=", contactUID);

        closeBottomBarPanel();

        boolean errorDisplayed = false;
        if (groupChatBundle != null && groupChatBundle.groupChat) {
            // Group chat
            Contact contact = ContactHelper.getContactByUid(getContentResolver(), contactUID);
            if (contact == null || contact.isUnknown) {
                UiCommons.showNewContactDialog(ActivityTracker.getCurrentActivity(), chatBundle.contact, chatBundle.remoteUri);
                errorDisplayed = true;
            }
        } else {
            if (chatBundle != null && chatBundle.contact.isUnknown) {
                String[] values = {getString(R.string.chat_new_contact_item1),
                        getString(R.string.chat_new_contact_item2)};

                showSelectionFragment(chatBundle.contact.displayName,
                        values, 1001, false);
                errorDisplayed = true;
            }
        }

        if (!errorDisplayed) {
            ContactCardFragment fragment = ContactCardFragment.newInstance(contactUID);
            if (fragment == null) {
                fragment = ContactCardFragment.newInstance(chatBundle.contact.uid);
            }

            if (addBackStackGuard(fragment)) return;

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(getWindow().getDecorView().findViewById(android.R.id.content).getId(), fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A group shows its subject, or the participant names when the subject is empty. A single chat
     * shows the peer's contact details.
     */
    private void showChatDetails() {
        if (groupChatBundle.groupChat) {
            ActivityTracker.showGroupDetails(this, groupChatBundle.getSessionId(),
                    !TextUtils.isEmpty(groupChatBundle.getSubject()) ?
                            groupChatBundle.getSubject() : buildParticipantNames());
        } else {
            ActivityTracker.showContactDetails(this, chatBundle.contact, chatBundle.remoteUri.getUriString());
        }
    }

    /**
     * Just a spaced comma separated list of participants names
     *
     * @return String of participants
     */
    private String buildParticipantNames() {
        // Names are joined with ", " and looked up through the shared cache. For example,
        // participants Ann and Bob give "Ann, Bob", and an empty group gives "".
        String participantNames = "";
        for (Uri uri : groupChatBundle.getParticipants()) {
            if (!participantNames.isEmpty()) {
                participantNames += ", ";
            }

            participantNames += getContactDisplayName(contactCache, getContentResolver(), uri.getUriString(), uri.displayName, false);
        }

        return participantNames;
    }

    /**
     * Convert dp to px
     *
     * @param dp
     * @return px value
     */
    int dpToPx(int dp) {
        // Adds 0.5 before truncating, so the result is rounded. For example, 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, which is 5 px.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + .5f);
    }

    public boolean isVoicePanelOpen() {
        return isVoicePanelOpen;
    }

    public boolean isEmoticonPanelOpen() {
        return isEmoticonPanelOpen;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The menu key closes an open voice or emoticon panel first and shows the overflow only
        // when neither is open. Back closes an open panel and consumes the key. Every other key
        // goes to the default handling.
        Log.debug(TAG, ": onKeyUp: keyCode=", keyCode);
        // Show overflow
        if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
            if (isVoicePanelOpen) {
                toggleVoicePanel(false);
            } else if (isEmoticonPanelOpen) {
                toggleEmoticonPanel(false);
            } else {
                showOverflowMenu();
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && isVoicePanelOpen) {
            toggleVoicePanel(false);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && isEmoticonPanelOpen) {
            toggleEmoticonPanel(false);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * A visible contact card is closed with its own panel animation. Otherwise the top back stack
     * entry is popped.
     */
    @Override
    public void reload() {
        try {
            //close contact card
            Fragment f = getCurrentFragment();
            if (f != null && f.isVisible() && f instanceof ContactCardFragment) {
                ((ContactCardFragment) f).closePanel();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOptionSelected(int index, int tag) {
        // Tag 1001 comes from showContactCardByUid: index 0 creates a new contact and index 1
        // opens the contacts tab. Tag 1002 comes from showContactCard and indexes contactCards.
        if (tag == 1001) {
            if (index == 0) {
                UiCommons.createNewContact(this, chatBundle.contact, chatBundle.remoteUri);
            } else if (index == 1) {
                UiCommons.openContactsTab(this);
            }
        } else if (tag == 1002) {
            Contact item = contactCards.get(index);
            if (BeamApp.getAppConfig().nativeContactCardEnabled) {
                ActivityTracker.showContactPreviewDialog(getContext(), item, null, item.displayName, null, item.getPhotoUri(), null, null, false);
            } else {
                showContactCardByUid(item.uid);
            }
        }
    }

    @Override
    public void onPicked(String subject) {
        // The subject is handed to the top bar, and the adapter redraws rows that may show it. The
        // adapter must exist.
        topBarView.onSubjectChanged(subject);
        Log.info(TAG + ": onSubjectChanged: changeGroupChatSubject > getSubject()=", groupChatBundle.getSubject());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onContactModified() {
        refreshContactInfo();
    }

    /**
     * For a single chat it reloads the peer's contact, flags that contacts changed, clears the
     * adapter's contact and thumbnail caches, and stores the contact in the app-wide cache. A
     * group chat only clears and redraws the adapter caches.
     */
    private void refreshContactInfo() {
        if (chatBundle != null && chatBundle.remoteUri != null) {
            chatBundle.contact = ContactHelper.getContact(getContext().getContentResolver(), chatBundle.remoteUri);
            topBarView.refreshBuddySpecificContent();
            BeamApp.getAppConfig().contactsModified = true;
            Log.info(TAG + ": onContactModify: chatBundle.contact.displayName=", chatBundle.contact.displayName);

            if (adapter != null) {
                adapter.clearContactCache();
                adapter.clearThumbCache();
                adapter.notifyDataSetChanged();
            }

            // update the contact cache with latest contact information
            BeamApp.getContactCache().storeContact(chatBundle.remoteUri.getUriString(), chatBundle.contact);
        } else if (groupChatBundle != null && adapter != null) {
            //group chat
            adapter.clearContactCache();
            adapter.clearThumbCache();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStateChanged() {
        // On reconnect, capabilities are refreshed from what the stack already knows, without a
        // new discovery request.
        Log.debug(TAG, ": onNetworkStateChanged: isSignedIn=" + OblafenController.isConnected());

        if (OblafenController.isConnected()) {
            refreshCapabilities(false);
        }
    }

    public VoiceNoteView getVoiceNoteView() {
        return voiceNoteView;
    }

    public void requestHistoryRefresh() {
        isHistoryRefreshRequested = true;
        loadHistory();
    }

    public void refreshContactCard() {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment.isVisible() && fragment instanceof ContactCardFragment) {
            ((ContactCardFragment) fragment).refreshContact();
        }
    }

    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs only when the selection count changed. One selected entry shows the buttons listed by
     * getEntryOptions. Several show only delete and forward. Forward is hidden if any selected
     * entry has forwarding disabled. An empty selection sets the adapter on the list again,
     * keeping the scroll position, and hides the banner.
     */
    public void updateSelectedOptionsForEntries() {
        if (adapter != null && selectedCount != adapter.getSelectedEntries().size()) {
            Log.debug(TAG, ": updateSelectedOptionsForEntries adapter.getSelectedEntries().size()=",
                    adapter.getSelectedEntries().size());
            if (adapter.getSelectedEntries().size() > 0) {
                String string = getResources()
                        .getString(R.string.selected, Integer.valueOf(adapter.getSelectedEntries().size()));
                ((TextView) selectedItemOptionsView.findViewById(R.id.entry_option_text)).setText(string);
                if (adapter.getSelectedEntries().size() == 1) {
                    // Options: 0 copy, 1 details, 2 delete, 3 forward
                    List<Integer> options = getEntryOptions(adapter.getSelectedEntries().get(0));
                    entryCopyButton.setVisibility(options.contains(Integer.valueOf(0)) ? View.VISIBLE : View.GONE);
                    entryDetailsButton.findViewById(R.id.entry_option_details)
                            .setVisibility(options.contains(Integer.valueOf(1)) ? View.VISIBLE : View.GONE);
                    entryDeleteButton.findViewById(R.id.entry_option_delete)
                            .setVisibility(options.contains(Integer.valueOf(2)) ? View.VISIBLE : View.GONE);
                    entryForwardButton.findViewById(R.id.entry_option_forward)
                            .setVisibility(!options.contains(Integer.valueOf(3)) ? View.GONE : View.VISIBLE);
                } else {
                    entryCopyButton.findViewById(R.id.entry_option_copy).setVisibility(View.GONE);
                    entryDetailsButton.findViewById(R.id.entry_option_details).setVisibility(View.GONE);
                    entryDeleteButton.findViewById(R.id.entry_option_delete).setVisibility(View.VISIBLE);
                    entryForwardButton.findViewById(R.id.entry_option_forward).setVisibility(View.VISIBLE);
                }
                for (HistoryEntry entry : adapter.getSelectedEntries()) {
                    if (UiCommons.isForwardDisabled(entry)) {
                        entryForwardButton.findViewById(R.id.entry_option_forward).setVisibility(View.GONE);
                    }
                }
                showSelectedOptionsBanner();
            } else {
                if (adapter.getSelectedEntries().isEmpty()) {
                    saveListState();
                    getMessageList().setAdapter(adapter);
                    restoreListState();
                }
                hideSelectedOptionsBanner();
            }
            selectedCount = adapter.getSelectedEntries().size();
        }
    }

    /**
     * Shows and animates the banner only when it is not already visible, so a repeated call does
     * not restart the slide.
     */
    private void showSelectedOptionsBanner() {
        Log.debug(TAG, ": showSelectedOptionsBanner");
        if (selectedItemOptionsView != null && selectedItemOptionsView.getVisibility() != View.VISIBLE) {
            selectedItemOptionsView.setVisibility(View.VISIBLE);
            selectedItemOptionsView.startAnimation(showBannerAnimation);
        }
    }

    /**
     * Only starts the slide. The banner is taken away by the listener attached in initAnimations
     * when the slide ends.
     */
    private void hideSelectedOptionsBanner() {
        Log.debug(TAG, ": hideSelectedOptionsBanner");
        if (selectedItemOptionsView != null && selectedItemOptionsView.getVisibility() == View.VISIBLE) {
            selectedItemOptionsView.startAnimation(hideBannerAnimation);
        }
    }

    /**
     * Both animations move by the banner's own height: showing slides from -100% to 0, and hiding
     * slides from 0 to -100%. Both last 525 ms and decelerate.
     */
    public void initAnimations() {
        showBannerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        showBannerAnimation.setInterpolator(new DecelerateInterpolator());
        showBannerAnimation.setDuration(525L);
        hideBannerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
        hideBannerAnimation.setInterpolator(new DecelerateInterpolator());
        hideBannerAnimation.setDuration(525L);
        hideBannerAnimation.setAnimationListener(new HideViewAnimationListener5(this));
    }

    /**
     * Options available for an entry: 0 copy, 1 details, 2 delete, 3 forward, 4 and 5 status dependent.
     */
    private List<Integer> getEntryOptions(HistoryEntry entry) {
        // Codes: 0 copy, 1 details, 2 delete, 3 forward, and 4 or 5 depending on status. An
        // outgoing TYPE_0 entry with no sending, delivery or error status flags gives [2, 0, 3, 4,
        // 1]. A revoked entry gets 5 instead of 4. A TYPE_8 entry gives [2, 3, 1], and a TYPE_13
        // entry gives [2, 1]. For a TYPE_0 entry with error code 10, the status option depends
        // only on FLAG_2.
        List<Integer> options;
        if (entry.type != HistoryEntry.TYPE_0 && entry.type != HistoryEntry.TYPE_9) {
            options = new ArrayList<Integer>();
            options.add(Integer.valueOf(2));
            if (entry.type != HistoryEntry.TYPE_13) {
                options.add(Integer.valueOf(3));
            }
        } else {
            boolean isChatMessage = entry.type == HistoryEntry.TYPE_0;
            boolean outgoing = entry.outgoing;
            boolean statusAllows = isChatMessage && entry.errorCode == 10 ? entry.hasStatus(HistoryEntry.FLAG_2)
                    : !entry.hasStatus(HistoryEntry.STATUS_SENDING) && !entry.hasStatus(HistoryEntry.FLAG_4096)
                    && !entry.hasStatus(HistoryEntry.FLAG_65536)
                    && !entry.hasStatus(HistoryEntry.FLAG_16) && !entry.hasStatus(HistoryEntry.STATUS_DELIVERED)
                    && !entry.hasStatus(HistoryEntry.STATUS_DISPLAYED);
            boolean showStatusOption = isChatMessage && outgoing && statusAllows;
            options = new ArrayList<Integer>();
            options.add(Integer.valueOf(2));
            options.add(Integer.valueOf(0));
            options.add(Integer.valueOf(3));
            if (entry.hasStatus(HistoryEntry.STATUS_REVOKED)) {
                options.add(Integer.valueOf(5));
            } else if (showStatusOption) {
                options.add(Integer.valueOf(4));
            }
        }
        options.add(Integer.valueOf(1));
        return options;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.info(TAG, "method onRequestPermissionsResult ");
        // Results for request code 81 go to the file transfer options fragment when it is the
        // current fragment. Other codes only reach the superclass call at the top.
        if (requestCode == 81) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof FileTransferOptionsFragment) {
                ((FileTransferOptionsFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The return value is always entry.visible, whether or not this screen took the entry. System
     * entries that are incoming and not displayed are dropped with true.
     */
    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry) {
        Log.debug(TAG, ": onNewHistoryEntry: type=", entry.type,
                ", msgid=", entry.messageId,
                ", content2=", entry.content2,
                " entry.content =", entry.content);

        if (UiCommons.isSystemEntry(entry) && !UiCommons.isDisplayedSystemEntry(entry) && !entry.outgoing) {
            return true;
        }

        boolean isMsgHandled = false;
        boolean isOutgoingGroupMessage = entry.type == HistoryEntry.TYPE_9 && entry.outgoing;
        boolean isLocationShare = entry.type == HistoryEntry.TYPE_11;
        boolean isLocationPull = entry.type == HistoryEntry.TYPE_13;
        boolean isGroupFileTransfer = isGroupFileEntry(entry);

        // Group chats take location shares, location pulls and outgoing TYPE_9 entries whose
        // content2 matches the session, together with group file entries. For example, an outgoing
        // TYPE_9 entry for another session is ignored.
        if ((groupChatBundle.isGroupChat()
                && (isLocationShare || isOutgoingGroupMessage || isLocationPull)) || isGroupFileTransfer) {
            if (groupChatBundle.matchesSession(entry.content2)) {
                uiHandler.post(new AppendEntryTask(this, entry));
                isMsgHandled = true;
            }
        } else if (chatBundle.remoteUri != null
                && chatBundle.remoteUri.equals(entry.remoteUri)
                && entry.type != HistoryEntry.TYPE_9) {
            boolean isChatMessage = entry.type == HistoryEntry.TYPE_0;
            boolean isLocationMessage = entry.type == HistoryEntry.TYPE_11;
            boolean isLocationPullMessage = entry.type == HistoryEntry.TYPE_13;
            boolean isGroupChatFileTransfer = false;

            // A single chat takes TYPE_0, TYPE_8, TYPE_11 and TYPE_13 entries from its peer. A
            // TYPE_8 entry that belongs to a group chat is skipped.
            if (entry.type == HistoryEntry.TYPE_8 || isLocationMessage || isChatMessage || isLocationPullMessage) {
                isGroupChatFileTransfer = entry.type == HistoryEntry.TYPE_8 && entry.isGroupChat();

                if (!isGroupChatFileTransfer) {
                    uiHandler.post(new AddEntryTask(this, entry));
                    isMsgHandled = true;
                }
            }

            Log.info(TAG + ": onNewHistoryEntry: isChatMessage = ", isChatMessage, " isLocationMessage =", isLocationMessage, " isLocationPull =", isLocationPullMessage, " isGroupChatFileTransfer =", isGroupChatFileTransfer);
        }

        Log.info(TAG + ": onNewHistoryEntry: entry.visible=", entry.visible, " isMsgHandled =", isMsgHandled);
        return entry.visible;
    }

    /**
     * Called when chat history entry is posted.
     *
     * @param entry
     * @return True if the entry belongs to this chat screen. False otherwise
     */
    public boolean onNewChatHistoryEntry(HistoryEntry entry) {
        Log.debug(TAG, ": onNewChatHistoryEntry: entry: ", entry.remoteUri, " myself uri : ", chatBundle.remoteUri);
        boolean isMsgHandled = false;
        if (groupChatBundle.isGroupChat()) {
            String sessionId = entry.content2;
            Log.debug(TAG, ": onNewChatHistoryEntry: entry.sessionId=", sessionId, ", extra=", entry.pending);
            if (groupChatBundle.matchesSession(sessionId)) {
                uiHandler.post(new AppendEntryTask(this, entry));
                isMsgHandled = true;
            }
        } else {
            // Check if this chat history entry is related to 1-1 chat screen
            if (chatBundle.remoteUri.equals(entry.remoteUri)
                    && (entry.type == HistoryEntry.TYPE_0
                    || entry.type == HistoryEntry.TYPE_11
                    || entry.type == HistoryEntry.TYPE_13)) {

                // Save the IMDN status of the most recent message for a 1-1 chat
                if (entry.type == HistoryEntry.TYPE_0) {
                    chatBundle.lastImdnStatus = entry.imdnFlags;
                }

                if (OblafenController.getInstance().isSessionStartMode(0)) {
                    notifyChatOpened(entry.remoteUri);
                }

                uiHandler.post(new NewEntryTask(this, entry));
                isMsgHandled = true;
            }
        }

        return isMsgHandled;
    }

    /**
     * Called when the service has updated the history entries
     *
     * @param updates from entries
     * @param removed removed from entries
     */
    public void updateHistoryEntries(List<HistoryEntry> updates,
                                     ArrayList<HistoryEntry> removed) {
        if (isFinishing()) {
            return;
        }
        uiHandler.post(new HistoryEntriesUpdateRunnable(this, updates, removed));
    }

    /**
     * Rows are redrawn after a configuration change, because the activity handles the change
     * itself instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies an anchor to the specified position.
     *
     * @param position as the anchor position to work after refresh
     */
    public void setAnchorPosition(int position) {
        anchorPosition = position;
    }

    /**
     * Restores the list state.
     */
    final void restoreListState() {
        // Any Throwable is printed. This covers, for example, a restore before any state was
        // saved.
        try {
            getMessageList().onRestoreInstanceState(listState);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the list state.
     */
    final void saveListState() {
        listState = getMessageList().onSaveInstanceState();
    }

    /**
     * Marks the single chat as checked for undelivered messages.
     *
     * @param newList
     */
    private void checkForUndeliveredMessages(List<HistoryEntry> newList,
                                             ChatRowAdapter adapter) {
        try {
            Log.debug(TAG, ": checkForUndeliveredMessages: isChecked=", chatBundle.isUndeliveredCheckPerformed);

            if (!groupChatBundle.isGroupChat() && !chatBundle.isUndeliveredCheckPerformed) {
                chatBundle.isUndeliveredCheckPerformed = true;
                Intent intent = getIntent();
                intent.putExtra("EXTRA_CHECK_UNDELIVERED_MESSAGES", true);
                setIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the top bar in mode 0 and the bottom bar in single-chat mode, and logs how long each
     * step took.
     */
    private void handleSingleChat() {
        long startTime = System.currentTimeMillis();

        topBarView.changeMode(0, chatBundle,
                groupChatBundle, this);

        long topBarEndTime = System.currentTimeMillis();

        bottomBarView.setup(ChatBottomBarView.TYPE_SINGLE_CHAT, chatBundle,
                groupChatBundle, this);

        long endTime = System.currentTimeMillis();

        Log.debug(TAG, ": handleSingleChat : duration 1: ",
                (topBarEndTime - startTime),
                " duration2: ", (endTime - topBarEndTime));
    }

    /**
     * The group bar is set up again only when the bar currently shows another type. The
     * new-session and inactive bars are set up on every call.
     */
    private void showGroupBottomBar() {
        if (bottomBarView.getViewType() != ChatBottomBarView.TYPE_GROUP_CHAT) {
            bottomBarView.setup(ChatBottomBarView.TYPE_GROUP_CHAT,
                    chatBundle, groupChatBundle, this);
        }
    }

    private void showNewGroupChatBottomBar() {
        bottomBarView.setup(ChatBottomBarView.TYPE_NEW_GROUP_CHAT,
                chatBundle, groupChatBundle, this);
    }

    private void showGroupInactiveBar() {
        bottomBarView.setup(ChatBottomBarView.TYPE_GROUP_CHAT_INACTIVE,
                chatBundle, groupChatBundle, this);
        //remove add participant
        setAddParticipantVisibility(null, false);
    }

    /**
     * @see View.OnClickListener
     */
    @Override
    public void onClick(View view) {
        // The history buttons remove any current fragment and then go back. The banner opens the
        // system date settings and hides itself. Copy and details act on the first selected entry
        // and then clear the selection. Delete asks for confirmation first. Forward passes the
        // whole selection to forwardEntries.
        final int viewId = view.getId();

        if (viewId == R.id.go_to_chat_histroy_area
                || viewId == R.id.go_to_chat_histroy_btn) {
            if (getCurrentFragment() != null) {
                removeFragment(getCurrentFragment());
            }
            onBackPressed();
        } else if (viewId == R.id.alert_banner_view) {
            Intent i = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
            startActivity(i);
            alertBannerView.setVisibility(View.GONE);
        } else if (viewId == R.id.chat_row_load_more) {
            // Load more items
            uiHandler.post(new LoadMoreHistoryTask(this));
        } else if (viewId == R.id.entry_option_copy) {
            ClipboardManager clipboard =
                    (ClipboardManager) getContext().getSystemService(CLIPBOARD_SERVICE);
            HistoryEntry mEntry = adapter.getSelectedEntries().get(0);
            clipboard.setText(mEntry.content);
            adapter.clearSelection();
        } else if (viewId == R.id.entry_option_details) {
            HistoryEntry entry = adapter.getSelectedEntries().get(0);
            BeamDialog.showChatStatusesInfoDialog(getContext(), entry);
            adapter.clearSelection();
        } else if (viewId == R.id.entry_option_delete) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.dialog_delete, 0))
                    .setMessage(R.string.chat_delete_dialog)
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(R.string.dialog_yes,
                            new DeleteSelectedEntriesDialogListener(this));
            alertDialogBuilder.show();
        } else if (viewId == R.id.entry_option_forward) {
            forwardEntries(adapter.getSelectedEntries());
        }
    }

    /**
     * Remove an entry in history.
     */
    public void deleteEntryInHistory(final HistoryEntry entryToDelete) {
        // A TYPE_0 entry with error code 10 cannot be deleted while this app is not the default
        // SMS app; a dialog is shown instead. Otherwise the row goes from the adapter at once, and
        // the stored entry is deleted on the background handler when one exists.
        Log.info(TAG + ": deleteEntryInHistory: entryToDelete=", entryToDelete);

        boolean isChatMessage = (entryToDelete.type == HistoryEntry.TYPE_0);
        boolean isRestrictedStatus = isChatMessage && (entryToDelete.errorCode == 10);

        if (isChatMessage && isRestrictedStatus && ActivityTracker.isNotDefaultSmsApp(getContext())) {
            BeamDialog.showCannotDeleteSmsDialog(getContext());
            return;
        }

        adapter.remove(entryToDelete);
        adapter.notifyDataSetChanged();

        Handler handler = ActivityTracker.getBackgroundHandler();
        if (handler != null) {
            handler.post(new DeleteHistoryEntryTask(this, entryToDelete));
        }

        // The preference records that a chat entry was deleted.
        PreferencesController.setPreference(this, "CHAT_ENTRY_WAS_DELETED", true);
    }

    /**
     * Removes the message from the Message Store.
     *
     * @param historyEntry
     */
    private void deleteMessageFromStore(HistoryEntry historyEntry) {
        // Group or single is decided from the currently tracked activity, not from this instance.
        // The key is content2 for a group, or the remote URI without "sip:". Only TYPE_0, TYPE_8,
        // TYPE_9 and TYPE_11 messages are deleted, and other types leave the store unchanged.
        try {
            Activity activity = ActivityTracker.getCurrentActivity();
            boolean isGroupChat = false;

            if (activity != null &&
                    activity instanceof ChatActivity) {
                ChatActivity chatActivity = (ChatActivity) activity;
                isGroupChat = chatActivity.isGroupChat();
            }

            Log.debug(TAG, ": deleteMessageStoreMessage: historyEntry=", historyEntry, ", activity=", activity, ", isGroupChat=", isGroupChat, ", historyEntry.type=", historyEntry.type);

            if (OblafenController.getInstance().getMessageStore(getContext()) != null) {
                // Remove the message
                MessageStoreManager manager = OblafenController.getInstance().getMessageStore(getContext());
                String contributionOrSessionId = null;
                if (isGroupChat) {
                    contributionOrSessionId = historyEntry.content2;
                } else {
                    contributionOrSessionId = historyEntry.remoteUri.replace("sip:", "");
                }

                if (historyEntry.type == HistoryEntry.TYPE_11) {
                    manager.deleteMessage(contributionOrSessionId, historyEntry.messageId);
                } else if (historyEntry.type == HistoryEntry.TYPE_0
                        || historyEntry.type == HistoryEntry.TYPE_9
                        || historyEntry.type == HistoryEntry.TYPE_8) {
                    manager.deleteMessage(contributionOrSessionId, historyEntry.messageId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @see GroupChatRestartListener
     */
    @Deprecated
    @Override
    public void onRestartGroupChat() {
        Log.debug(TAG, ": onRestartGroupChat: THIS IS DEPRECATED, IT SHOULD NOT BE INVOKED");
    }

    /**
     * Each known overlay fragment closes in its own way. ContactMoreOptionsFragment uses the
     * default back handling. With any other fragment, or with none, the screen goes to the history
     * tab and finishes instead of returning to the previous activity.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentFragment() != null) {
            Log.debug(TAG, ": onBackPressed: getFragment=", getCurrentFragment().getClass().getName());

            if (getCurrentFragment() instanceof ContactCardFragment) {
                Log.debug(TAG, ": onBackPressed: ContactCardFragment");
                ((ContactCardFragment) getCurrentFragment()).closePanel();

            } else if (getCurrentFragment() instanceof ContactMoreOptionsFragment) {
                super.onBackPressed();
            } else if (getCurrentFragment() instanceof GroupChatMembersFragment) {
                Log.debug(TAG, ": onBackPressed: GroupChatMembersFragment");
                ((GroupChatMembersFragment) getCurrentFragment()).animateClosure();
            } else if (getCurrentFragment() instanceof OptionsPickerFragment) {
                ((OptionsPickerFragment) getCurrentFragment()).dismiss();
            } else if (getCurrentFragment() instanceof FileTransferOptionsFragment) {
                Log.debug(TAG, ": onBackPressed: animationCollapseOptions");
                collapseOptions();
            } else {
                // Return to the history tab
                HomeActivityPager.startTab(this, PagerTab.PagerTabType.TAB_HISTORY);
                finish();
            }
        } else {
            Log.debug(TAG, ": onBackPressed: super.onBackPressed");

            // Return to the history tab
            HomeActivityPager.startTab(this, PagerTab.PagerTabType.TAB_HISTORY);
            finish();
        }
    }

    public void registerOptionsFragment(FileTransferOptionsFragment fragment) {
        optionsFragment = fragment;
    }

    /**
     * Side effect: when the current fragment is the file transfer options fragment,
     * optionsFragment is pointed at it. Otherwise the result is null.
     */
    public View getOptionsView() {
        if (getCurrentFragment() instanceof FileTransferOptionsFragment) {
            optionsFragment = (FileTransferOptionsFragment) getCurrentFragment();
            return ((FileTransferOptionsFragment) getCurrentFragment()).getOverlay();
        }
        return null;
    }

    /**
     * Returns the emoticon container or the options container, depending on which fragment is
     * current, and null for any other fragment.
     */
    public View getOverlayView() {
        if (getCurrentFragment() instanceof EmoticonFragmentNew) {
            return ((EmoticonFragmentNew) getCurrentFragment()).getEmoContainer();
        } else if (getCurrentFragment() instanceof FileTransferOptionsFragment) {
            optionsFragment = (FileTransferOptionsFragment) getCurrentFragment();
            return optionsFragment.getContainer();
        }
        return null;
    }

    /**
     * The overlay fades out and the container slides down, both over 200 ms. A null view is
     * skipped. pendingRequestCode resets at once; the fragment itself is handled by the slide's
     * listener after the animation.
     */
    public void collapseOptions() {
        View view = getOptionsView();
        View container = getOverlayView();

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(200);

        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.activity_slide_down);
        slideDown.setDuration(200);
        slideDown.setAnimationListener(new CollapseOptionsAnimationListener(this));

        if (view != null) {
            view.startAnimation(fadeOut);
        }

        if (container != null) {
            container.startAnimation(slideDown);
        }
        pendingRequestCode = -1;
    }

    /**
     * Uses commit(), which the support library rejects with IllegalStateException after the state
     * is saved, so callers must run while the activity is active.
     */
    public void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        pendingRequestCode = -1;
    }

    /**
     * Closes the bar panels first and does nothing while finishing. The fragment goes over the
     * content root without a back stack entry, so back is handled by onBackPressed's fragment
     * checks.
     */
    public void addFragment(Fragment fragment, int requestCode) {
        closeBottomBarPanel();
        if (isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(getWindow().getDecorView().findViewById(android.R.id.content).getId(), fragment);
        transaction.commitAllowingStateLoss();
        pendingRequestCode = requestCode;
    }

    /**
     * The bar's attach button: the file transfer options over the bar, for the remote party or
     * the group's participants, when file transfer is enabled with them.
     */
    @Override
    public void showAttachOptions() {
        if (!isFileTransferEnabled()) {
            BeamDialog.showFeatureNotAvailableDialog(this);
            return;
        }
        // A group passes its session id and participant URIs. A single chat passes a one-element
        // list with the peer.
        FileTransferOptionsFragment fragment;
        if (isGroupChat()) {
            fragment = FileTransferOptionsFragment.newInstance(groupChatBundle.getSessionId(), groupChatBundle.getParticipantUris());
        } else {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(chatBundle.remoteUri);
            fragment = FileTransferOptionsFragment.newInstance(uris, false, false);
        }
        addFragment(fragment, -1);
    }

    public boolean isOverlayActiveNow() {
        return isOverlayActive;
    }

    /**
     * Safe to call before the bar or its input bar exists; nothing happens then.
     */
    public void closeBottomBarPanel() {
        if (bottomBarView != null && bottomBarView.inputBar != null) {
            bottomBarView.inputBar.closePanels();
        }
    }

    /**
     * Refresh capabilities.
     *
     * @param discoverCaps Actively discover capability if necessary.
     */
    final void refreshCapabilities(boolean discoverCaps) {
        // A group with file transfer allowed asks for discovery only when it has exactly one
        // participant, then redraws the bars. A single chat optionally requests discovery, loads
        // known capabilities, and then recomputes its service URIs.
        if (groupChatBundle.isGroupChat()) {
            if (UiCommons.isFtGroupChatAllowed()) {
                List<Uri> uris = groupChatBundle.getParticipants();

                if (discoverCaps && uris != null
                        && uris.size() == 1) {
                    ContactHelper.requestCapabilities(uris.get(0));
                }
                refreshBars();
            } else {
                topBarView.refreshUponServiceCapsChanged();
                bottomBarView.refreshState();
            }
        } else {
            Log.debug(TAG, ": refreshCapabilities: remoteUri=", chatBundle.remoteUri, ", discoverCaps=", discoverCaps);
            if (discoverCaps) {
                ContactHelper.requestCapabilities(chatBundle.remoteUri);
            }

            ContactHelper.loadCapabilities(chatBundle.remoteUri);
            discoverCapabilities();
        }
    }

    private void refreshBars() {
        if (this != null && !isFinishing()) {
            topBarView.refreshUponServiceCapsChanged();
            bottomBarView.refreshState();
        }
    }

    /**
     * Returns the same URI when it has the capability, otherwise null. The result is therefore
     * either the peer itself or nothing.
     */
    private Uri getUriWithService(Uri remoteUri, int service) {
        Log.debug(TAG, ": hasService: service = ", service);
        if (remoteUri.hasCapability(service)) {
            return remoteUri;
        } else {
            return null;
        }
    }

    /**
     * Updates the service uris of the single chat from the remote capabilities.
     */
    private void discoverCapabilities() {
        // Needs a non-null peer and stack config. HD voice and video follow their global switches.
        // The file-transfer URI is tried first from the file-transfer cap, then from the HTTP cap
        // when that mode is enabled, and finally falls back to the peer itself when the
        // file-transfer cap is always on. The video button and the bars are redrawn from the
        // result.
        if (this != null && !isFinishing()) {
            StackConfig config = BeamApp.getStackConfig();
            // Check the capability uris
            if (UiCommons.isHdVoiceCallEnabled()) {
                chatBundle.uriHDVoice = getUriWithService(chatBundle.remoteUri, Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE);
            } else {
                chatBundle.uriHDVoice = null;
            }
            if (UiCommons.isVideoCallEnabled()) {
                chatBundle.uriVideoCall = getUriWithService(chatBundle.remoteUri, Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);
            } else {
                chatBundle.uriVideoCall = null;
            }

            chatBundle.uriImSession = getUriWithService(chatBundle.remoteUri, Buddy.HAS_IM_SESSION);
            chatBundle.isRcs = chatBundle.remoteUri.hasCapability(Buddy.HAS_RCSE);
            Log.info(TAG + ": refreshCapabilities: isRcs=", chatBundle.isRcs, ", uriImSession=", chatBundle.uriImSession);

            if (config.fileTransferEnabled) {
                chatBundle.uriFileTransfer = getUriWithService(chatBundle.remoteUri, Buddy.HAS_FILE_TRANSFER);
                Log.debug(TAG, " HAS_FILE_TRANSFER: uriFileTransfer=", chatBundle.uriFileTransfer);
                if (chatBundle.uriFileTransfer == null && OblafenController.isFtHttpStandFwEnabled()) {
                    chatBundle.uriFileTransfer = getUriWithService(chatBundle.remoteUri, Buddy.HAS_FILE_TRANSFER_STANDFW_HTTP);
                    Log.debug(TAG, " HAS_FILE_TRANSFER_STANDFW_HTTP: uriFileTransfer=", chatBundle.uriFileTransfer);
                }
                if (OblafenController.getInstance().isFtCapAlwaysOn() && chatBundle.uriFileTransfer == null) {
                    chatBundle.uriFileTransfer = chatBundle.remoteUri;
                }
            } else {
                chatBundle.uriFileTransfer = null;
            }

            if (!chatBundle.remoteUri.equals(chatBundle.uriImSession)) {
                chatBundle.uriImSession = null;
            }

            if (chatBundle.uriVideoCall != null) {
                setViewVisibility(R.id.chat_video_call_button, View.VISIBLE);
            } else {
                setViewVisibility(R.id.chat_video_call_button, View.GONE);
            }
            bottomBarView.refreshButtons();
            topBarView.refreshUponServiceCapsChanged();
            bottomBarView.refreshAttachments();
            bottomBarView.refreshState();
            Log.debug(TAG, ": refreshCapabilities: chatBundle.uriVideoCall=", chatBundle.uriVideoCall, ", chatBundle.uriHDVoice=", chatBundle.uriHDVoice, " chatBundle.uriFileTransfer=", chatBundle.uriFileTransfer);
        }
    }

    /**
     * A view missing from the layout is skipped without error.
     */
    private void setViewVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setupScrollListener() {
        getMessageList().setOnScrollListener(new ScrollStateListener(this));
    }

    /**
     * Sends chat message
     *
     * @param reply
     * @param contributionId
     */
    private void sendChatMessage(String reply, String contributionId) {
        // The first argument is passed to the service as the target. forwardEntryToUri passes the
        // recipient's URI string. The returned id becomes chatBundle.lastMessageId.
        RcsMessagingService chatService = OblafenController.getInstance().getMessagingService();
        chatBundle.lastMessageId = chatService.sendMessage(contributionId, reply);
    }

    /**
     * Sends Group Message
     *
     * @param reply
     * @param contributionId
     * @throws OblafenException
     */
    private void sendGroupMessage(String reply, String contributionId) throws OblafenException {
        // Sends only when a client exists. The text goes as plain UTF-8 and the returned id is
        // kept in groupChatBundle.
        if (OblafenController.getOblafenClient() != null) {
            RcsGroupChatService chatService = OblafenController.getInstance().getGroupChatService();
            groupChatBundle.lastMessageId = chatService.sendMessage(contributionId, "text/plain;charset=UTF-8", reply);
        }
    }

    /**
     * Each request code is handled in its own branch. Any Throwable in any branch is printed, so a
     * bad result never crashes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.debug(TAG, ": onActivityResult : requestCode: ", requestCode, " resultCode: ", resultCode);

        try {
            // Only the first picked URI is used. The app-wide contact cache and that buddy's cache
            // entry are cleared before the contact editor opens.
            if (424 == requestCode && resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    return;
                }
                ArrayList<Uri> item = intent.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                if (item != null && item.size() > 0) {
                    BeamApp.getContactCache().clear();
                    BeamApp.getBuddyCache().invalidate(item.get(0).buddyUID);
                    editContact(item.get(0));
                }
            } else if (426 == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        ActivityTracker.showMessageDialog(this, getString(R.string.dialog_info), getString(R.string.chat_contact_modified), true);
                        return;
                    }

                    String buddyId = ContactHelper.getUidForAndroidUri(getContentResolver(), intent.getData());

                    if (buddyId != null) {
                        BeamApp.getContactCache().clear();
                        BeamApp.getBuddyCache().invalidate(buddyId);
                        showContactCardByUid(buddyId);
                    }
                } else {
                    //update contacts info
                    refreshContactInfo();
                }

            } else if (requestCode == 91) {
                if (getCurrentFragment() instanceof FileTransferOptionsFragment && optionsFragment != null)
                    optionsFragment.checkIfPermissionChanged();
            } else if (425 == requestCode && (resultCode == Activity.RESULT_OK || (resultCode == Activity.RESULT_CANCELED && Build.MODEL.equalsIgnoreCase("D6503")))) {

                if (!isGroupChat()) {
                    chatBundle.contact = ContactHelper.getContact(getContext().getContentResolver(), chatBundle.remoteUri);
                }

                if (intent == null) {
                    ActivityTracker.showMessageDialog(this, getString(R.string.dialog_info), getString(R.string.chat_new_contact_created), true);
                    return;
                }

                String buddyId = ContactHelper.getUidForAndroidUri(getContentResolver(), intent.getData());
                if (buddyId != null) {
                    BeamApp.getContactCache().clear();
                    BeamApp.getBuddyCache().invalidate(buddyId);
                    topBarView.loadSelectedBuddy(null, null);
                    showContactCardByUid(buddyId);
                }
            } else if (1100 == requestCode
                    || 3454 == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    addParticipantsFromIntent(intent);
                }
            } else if (requestCode == 429
                    && resultCode == Activity.RESULT_OK) {
                ArrayList<Uri> selectedUris = intent.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                Log.debug(TAG + ": REQUEST_FORWARD result=", selectedUris, ", forwardEntries.size()=", forwardEntries.size());

                if (selectedUris != null && selectedUris.size() >= 1) {
                    for (HistoryEntry entry : forwardEntries) {
                        for (Uri uri : selectedUris) {
                            if (entry.type == HistoryEntry.TYPE_0 ||
                                    entry.type == HistoryEntry.TYPE_9) {
                                Log.debug(new Object[]{TAG + ": REQUEST_FORWARD msg=" + entry.content});
                                forwardEntryToUri(entry, uri, selectedUris);
                            } else {
                                Log.debug(new Object[]{TAG + ": REQUEST_FORWARD file"});
                                shareEntryToUri(entry, uri, selectedUris);
                            }
                        }
                    }

                    finish();
                }

            } else if (34242 == requestCode) {
                // The picked contact must have an id of 0 or more, and the builder must carry a
                // vCard that parses. The card is saved into that contact, and the contact is then
                // opened in a new task.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        ArrayList<Uri> item = intent.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                        ContactPickerBuilder builder = (ContactPickerBuilder) intent.getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");

                        if (item != null && builder != null && !TextUtils.isEmpty(builder.vcard) && item.size() > 0) {
                            long contactId = item.get(0).contactId;
                            VCard vcard = VCardHelper.parse(builder.vcard);
                            Log.debug(TAG, ": onActivityResult: contactId : ", contactId, " vcard : ", vcard);
                            if (contactId > -1
                                    && vcard != null) {
                                VCardHelper.saveToContact(getContentResolver(), contactId, vcard);
                                android.net.Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

                                Intent viewIntent = new Intent(
                                        Intent.ACTION_VIEW, contactUri);
                                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.startActivity(viewIntent);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            } else if (10 == requestCode) {
                // Any result other than -3 reloads the chat 200 ms later.
                if (resultCode != -3) {
                    uiHandler.postDelayed(new ReloadChatTask(this), 200);
                }
            } else {
                refreshContactInfo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A target with contactId 0 and a buddy UID is treated as a group session whose id is that
     * UID. Files go directly into the session, except the last pair, which opens the chat carrying
     * the file. Location entries are sent as shares. For a single contact the file or location
     * goes straight to the URI, and the last pair opens that chat.
     */
    private void shareEntryToUri(HistoryEntry entry, Uri uri, ArrayList<Uri> selectedUris) throws OblafenException {
        Log.debug(TAG, ": shareFileEntryToUri uri.buddyUID=", uri.buddyUID);
        if (uri.contactId == 0 && uri.buddyUID != null) {
            Log.debug(TAG, ": shareFileEntryToUri in group chat");
            if (entry.type != HistoryEntry.TYPE_11) {
                String filePath = entry.content;
                List<String> listFilePath = new ArrayList<String>();
                listFilePath.add(filePath);
                String[] fileArray = listFilePath.toArray(new String[listFilePath.size()]);
                if (selectedUris.indexOf(uri) == selectedUris.size() - 1 && forwardEntries.indexOf(entry) == forwardEntries.size() - 1) {
                    ChatActivity.sendFilesToChat(this, uri.buddyUID, fileArray, 0);
                } else {
                    try {
                        OblafenController.getInstance().getFileTransferService().addFileToGroupChat(uri.buddyUID, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                FileTransferService mService = OblafenController.getInstance().getFileTransferService();
                LocationShareInfo info = LocationShareInfo.fromHistoryEntry(entry);
                mService.sendShareLocationToGroup(uri.buddyUID, info.place, info.lat, info.lng);
                if (selectedUris.indexOf(uri) == selectedUris.size() - 1 && forwardEntries.indexOf(entry) == forwardEntries.size() - 1) {
                    ChatActivity.openGroupChatBySession(this, uri.buddyUID);
                }
            }
        } else {
            Log.debug(TAG, ": shareFileEntryToUri in 1-1 contact chat: contactId = ",
                    uri.contactId, " uri = ", uri.getUriString());
            if (entry.type != HistoryEntry.TYPE_11) {
                String remoteUri = uri.getUriString();
                String filePath = entry.content;
                OblafenController.getInstance().sendFile(remoteUri, filePath);
            } else {
                FileTransferService mService = OblafenController.getInstance().getFileTransferService();
                LocationShareInfo info = LocationShareInfo.fromHistoryEntry(entry);
                mService.sendLocationShareToChat(uri.getUriString(), info.place, info.lat, info.lng);
            }

            if (selectedUris.indexOf(uri) == selectedUris.size() - 1 && forwardEntries.indexOf(entry) == forwardEntries.size() - 1) {
                ChatActivity.showChat(this, uri);
            }
        }
    }

    /**
     * The last pair, the last entry to the last contact, opens the target chat with the text ready
     * to send, while all earlier pairs are sent at once. The indexOf checks use the first match,
     * so with a repeated URI or entry only a pair whose first occurrence is last counts as the
     * last pair.
     */
    private void forwardEntryToUri(HistoryEntry entry, Uri uri, ArrayList<Uri> selectedUris) throws OblafenException {
        if (selectedUris.indexOf(uri) == selectedUris.size() - 1 && forwardEntries.indexOf(entry) == forwardEntries.size() - 1) {
            if (uri.contactId == 0 && uri.buddyUID != null) {
                showChatWithPrefill(this, uri.buddyUID, entry.content);
            } else {
                sendMessageToChat(this, uri, entry.content);
            }
        } else {
            if (uri.contactId == 0 && uri.buddyUID != null) {
                sendGroupMessage(entry.content, uri.buddyUID);
            } else {
                sendChatMessage(entry.content, uri.getUriString());
            }
        }
    }

    /**
     * A null list is ignored. The list is kept until the picker returns as request code 429.
     */
    public void forwardEntries(ArrayList<HistoryEntry> entries) {
        if (entries != null) {
            Log.debug(TAG, " forwardFile: filter=", Integer.valueOf(12));
            forwardEntries = entries;
            ContactPickerBuilder builder = new ContactPickerBuilder();
            builder.forceTitle = 4;
            builder.filter = 12;
            builder.requestCode = 429;
            builder.selectMode = 4;
            builder.typePicker = 0;
            builder.showTabs = false;
            builder.showRecentConversations = true;
            ContactPickerActivity.start(this, builder);
        }
    }

    /**
     * A group with session info and an id adds the contacts through the service. A group without
     * them adds the contacts to the local holder. A single chat is turned into a group. Any
     * exception shows the add-participant error dialog.
     */
    private void addParticipantsFromIntent(Intent intent) {
        try {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra
                    ("EXTRA_CONTACT_PICKER_RESULT");

            String subject = intent.getStringExtra("EXTRA_GROUP_CHAT_SUBJECT");

            if (list != null) {
                Log.debug(TAG, ": onActivityResult: size picked: ", list.size(), " subject = ", subject);

                if (groupChatBundle.isGroupChat()) {
                    if (groupChatBundle.getRcsGroupChatInfo() != null
                            && groupChatBundle.getSessionId() != null) {
                        addParticipantsRemote(list);
                        updateGroupUrisFromSession();
                        topBarView.updateTitle(getTitleTextView());
                    } else {
                        groupChatBundle.addParticipants(list);
                        updateGroupUrisFromSession();
                        topBarView.updateTitle(getTitleTextView());
                    }
                } else {
                    convertToGroupChat(list, subject);
                }
            }
        } catch (Exception e) {
            Log.error(e, new String[]{TAG + ": failed to add participants"});
            ActivityTracker.showMessageDialog(this,
                    getString(R.string.dialog_error),
                    getString(R.string.chat_gc_failed_add_participant),
                    false);
        }
    }

    /**
     * Convert 1-1 to group chat real-time
     *
     * @param list
     * @param subject
     */
    private void convertToGroupChat(ArrayList<Uri> list, String subject) {
        // The peer's URI string is read before detachSingleChat clears chatBundle.remoteUri,
        // because it is needed later to start the group and move the history.
        String remoteUri = chatBundle.remoteUri.getUriString();

        // The peer is added to the list when missing, so the new group always includes the person
        // of the original chat.
        if (!list.contains(chatBundle.remoteUri)) {
            list.add(chatBundle.remoteUri);
        }

        groupChatBundle.create(subject, list, false);

        detachSingleChat();
        try {
            bottomBarView.startGroupChat(subject, true, remoteUri);

            String conferenceUri = groupChatBundle.getSessionId();
            // Once a session id exists, the peer's history is moved to the conference and the
            // group entry is reloaded to pick it up.
            if (conferenceUri != null) {
                HistoryHandler.moveHistoryToGroupChat(getContext().getContentResolver(),
                        conferenceUri, remoteUri);
                groupChatBundle.reloadEntry();
            }

        } catch (ChatBottomBarView.NoParticipantsInGroupChatExecption e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the peer makes the chat-type checks in the rest of the screen take their group
     * path. The screen is then set up again on uiHandler.
     */
    private void detachSingleChat() {
        Log.debug(TAG, ": convertToGroupChat");
        chatBundle.remoteUri = null;

        uiHandler.post(new ChatSetupTask(this));
    }

    /**
     * Only a group with a session id gets the request. The URI strings are copied into an array in
     * list order.
     */
    private void addParticipantsRemote(List<Uri> list) {
        if (groupChatBundle.groupChat) {
            String conferenceUri = groupChatBundle.getSessionId();
            if (conferenceUri != null) {
                String[] remoteUris = new String[list.size()];
                int i = 0;
                Iterator<Uri> iterator = list.iterator();
                while (iterator.hasNext()) {
                    remoteUris[i] = iterator.next().getUriString();
                    i++;
                }

                OblafenController.getInstance().getGroupChatService().addParticipants(conferenceUri, remoteUris);
            }
        }
    }

    /**
     * The contact is looked up from the picked buddy UID. The phone extra starts as the peer's
     * number; when the group holder lists participants, the loop leaves the last participant's
     * number instead. The editor result returns as request code 426.
     */
    private void editContact(Uri uri) {
        Contact contact = ContactHelper.getContactByUid(getContentResolver(), uri.buddyUID);
        String phone = chatBundle != null && chatBundle.remoteUri != null ? chatBundle.remoteUri.getNumber() : null;
        if (groupChatBundle != null) {
            for (Iterator iterator = groupChatBundle.participantUris.iterator(); iterator.hasNext(); ) {
                Uri participant = (Uri) iterator.next();
                phone = participant.getNumber();
            }
        }
        Intent intent = new Intent("android.intent.action.EDIT");
        intent.putExtra("phone", phone);
        intent.setData(android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.contactId)));
        startActivityForResult(intent, 426);
    }

    @Override
    public void onCallPropertiesChanged() {
        // Call property changes only hide the emoticon panel, through a posted task.
        uiHandler.post(new HideEmoticonsTask(this));
    }

    @Override
    public void onSessionStateChanged(MMtelSession session, int state) {
        // Call session state is acted on only in group chats, on uiHandler.
        if (groupChatBundle.isGroupChat()) {
            uiHandler.post(new SessionStateChangedTask(this, state));
        }
    }

    /**
     * Only reloads the holder's participant list. Callers redraw the title themselves afterwards.
     */
    final void updateGroupUrisFromSession() {
        Log.debug(TAG, " updateGroupUrisFromSession");
        groupChatBundle.reloadParticipants();
    }

    @Override
    public void onSessionStateChanged(String sessionId, boolean incoming, int state) {
        Log.debug(TAG, ": onSessionStateChanged: this event is no longer used at all !");
    }

    @Override
    public void onParticipantsUpdate(String sessionId, IMParticipant[] participants) {
        // Participant updates for other sessions are ignored. For this session the adapter is
        // reloaded.
        if (groupChatBundle.matchesSession(sessionId)) {
            Log.debug(TAG, " onParticipantsUpdate");
            uiHandler.post(new ReloadAdapterTask(this));
        }
    }

    @Override
    public void onIsComposingUpdate(String sessionId, String remoteUri, String contentType, boolean isComposing) {
        // Group updates must match the session id. Single chats accept only updates with no
        // session id that come from the peer. Nothing is posted while the screen is finishing.
        if (!isFinishing()) {
            if (groupChatBundle.matchesSession(sessionId)) {
                uiHandler.post(new ChatStateTask(this));
            } else if (sessionId == null && chatBundle.remoteUri != null && chatBundle.remoteUri.equals(remoteUri)) {
                uiHandler.post(new ChatStateTask(this));
            }
        }
    }

    /**
     * True only for a TYPE_8 entry whose content2 equals the session id of an active, initialized
     * group that is not waiting for a new session. Exceptions give false.
     */
    private boolean isGroupFileEntry(HistoryEntry entry) {
        try {
            if (groupChatBundle.isGroupChat() && !groupChatBundle.isInactive() && !groupChatBundle.isPendingNewSession()
                    && entry.type == HistoryEntry.TYPE_8 && groupChatBundle.isInitialized()) {
                String sessionId = groupChatBundle.getSessionId();
                if (sessionId != null && sessionId.equals(entry.content2)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void handleIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // An external send action is turned into a normal single-chat intent. The number is
        // normalized, a Uri is built and its capabilities are loaded before the extras are written
        // back.
        if ("com.meldevo.beam.SEND_CHAT_MESSAGE".equals(intent.getAction())) {
            // Open a chat with the given phone number
            String number = intent.getStringExtra("phone_number");
            Log.info(TAG + ": person intent detected: intent logged below");
            Log.debug(intent);
            if (!TextUtils.isEmpty(number)) {
                String normalizedNumber = ContactHelper.normalizeNumber(number);

                Uri remoteUri = new Uri(normalizedNumber);
                ContactHelper.loadCapabilities(remoteUri);

                intent.putExtra("EXTRA_URI", (Parcelable) remoteUri);
                intent.putExtra("EXTRA_SNS", -1);
                intent.putExtra("EXTRA_IS_GROUP_CHAT", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                setIntent(intent);
            }
        }

        boolean isGroupChat = intent.getBooleanExtra("EXTRA_IS_GROUP_CHAT", false);
        long mmsGroupChatThreadId = intent.getLongExtra("EXTRA_MMS_GROUP_THREAD", -1);

        int groupThreadMode = mmsGroupChatThreadId < -1 ? -1 : mmsGroupChatThreadId == -1 ? 0 : 1;

        // The session id comes from the intent, or from the saved state. Without one, a URI list
        // creates a new session with the subject and broadcast flag, and no list opens with the
        // empty id. An existing session is opened and, when the intent asks for it, the invitation
        // is accepted, with failures printed.
        if (isGroupChat) {
            String sessionId = intent.getStringExtra("EXTRA_SESSION_URI");
            if (sessionId == null && savedInstanceState != null) {
                sessionId = savedInstanceState.getString("EXTRA_SESSION_URI");
            }

            Log.info(TAG + ": handleIntent: sessionId = ", sessionId);

            if (sessionId == null || sessionId.length() == 0) {
                String subject = intent.getStringExtra("EXTRA_SUBJECT");

                ArrayList<Uri> list = intent.getParcelableArrayListExtra("EXTRA_GROUP_URI");

                if (list != null) {
                    groupChatBundle.create(subject, list, isBroadcast);
                } else {
                    groupChatBundle.open(sessionId);
                }
            } else {
                // Open an existing group chat session
                groupChatBundle.open(sessionId);

                boolean isGroupChatInvitationAccepted =
                        intent.getBooleanExtra("EXTRA_ACCEPT_GROUP_CHAT_ON_START", false);

                if (isGroupChatInvitationAccepted) {
                    // Perform accept
                    try {
                        OblafenController.getInstance().getGroupChatService().acceptGroupChat(sessionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A single chat takes its sns and whether the undelivered check already ran.
            int sns = intent.getIntExtra("EXTRA_SNS", -1);
            chatBundle.sns = sns;
            chatBundle.isUndeliveredCheckPerformed = intent.getBooleanExtra("EXTRA_CHECK_UNDELIVERED_MESSAGES", false);
            Log.info(TAG + ": handleIntent: sns=", sns, ", chatBundle.isUndeliveredCheckPerformed=", chatBundle.isUndeliveredCheckPerformed);
        }

        // Both texts are read for every chat type and may be null.
        chatBundle.preFillMessage = intent.getStringExtra("EXTRA_PRE_FILL_MESSAGE");
        chatBundle.messageToSend = intent.getStringExtra("EXTRA_SEND_MESSAGE");
    }

    private void updateChatLayout(boolean isForceUpdate) {
        // An inactive group uses top mode 5 and the inactive bar. A pending or active group uses
        // top mode 3, with the new-session bar or the regular group bar.
        if (groupChatBundle.groupChat) {
            if (groupChatBundle.isInactive()) {
                topBarView.changeMode(5, chatBundle, groupChatBundle, this);
                showGroupInactiveBar();
                setAddParticipantVisibility(null, false);
            } else if (groupChatBundle.isPendingNewSession()) {
                topBarView.changeMode(3, chatBundle, groupChatBundle, this);
                showNewGroupChatBottomBar();
            } else {
                topBarView.changeMode(3, chatBundle, groupChatBundle, this);
                showGroupBottomBar();
            }
        } else {
            handleSingleChat();
        }
    }

    /**
     * False while groupChatBundle is null, so it can be called before onCreate has set up the
     * state.
     */
    public boolean isGroupChat() {
        return (groupChatBundle != null && groupChatBundle.isGroupChat());
    }

    /**
     * The listener callbacks below from here on receive their events but leave the screen
     * unchanged.
     */
    @Override
    public void onPanelClosed() {
    }

    @Override
    public void onMessageSent(String message) {
    }

    @Override
    public boolean isChatScreen() {
        return true;
    }

    @Override
    public void onPanelOpened() {
    }

    @Override
    public void onCallForwarded(String fromPeer, String toPeer) {
    }

    @Override
    public void onCallHealthChanged(MMtelSession session, int health) {
    }

    @Override
    public void onChatMessageFailed(String msgId, String to, int errorCode) {
    }

    @Override
    public void onChatMessageSucceeded(String msgId, String to) {
    }

    @Override
    public void onGroupMessage(String chatId, String msgId, String from, String content, String contentType, int type) {
    }

    @Override
    public void onIncomingChatSession(String sessionId, boolean oneToOne) {
    }

    @Override
    public void onInstantMessageFailed(String messageId, String sessionId, int statusCode, String reasonPhrase) {
    }

    @Override
    public void onInstantMessageReceived(String sessionId, boolean oneToOne, String uri, String displayName, byte[] content, String contentType) {
    }

    @Override
    public void onInstantMessageSuccessful(String messageId, String sessionId) {
    }

    @Override
    public void onNewGroupChat(String chatId, String initiator, String[] participants, int state) {
    }

    @Override
    public void onVideoAccepted(MMtelSession session) {
    }

    @Override
    public void onVideoOffered(MMtelSession session, int videoDirection) {
    }

    @Override
    public void onVideoRejected(MMtelSession session) {
    }

    @Override
    public void onVideoRemoved(MMtelSession session, int videoDirection) {
    }

    @Override
    public void onAttachmentCanceled() {
    }

    @Override
    public boolean isContactScreen() {
        return false;
    }
}
