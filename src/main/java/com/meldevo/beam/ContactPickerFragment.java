/*
 * Fragment that lets the user pick contacts or group chats from a sectioned, searchable list and
 * hands back the chosen URIs. onCreateView reads a ContactPickerBuilder from the activity intent,
 * or else from the arguments, and sets titles, the search area, tabs and the subject area from its
 * selectMode, typePicker, forceTitle and filter codes. onStart starts a load task; loadContent
 * fills entries, or filteredEntries while searching, from the source the filter selects, then
 * sorts, deduplicates, optionally adds a recent-chats section and groups rows by first letter;
 * populateList binds the result to a ContactPickerRowAdapter. Row clicks add or remove items in
 * selectedEntries and in the matching "to" views, and finishPicker packs the selection into an
 * Intent or opens a chat.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.ContactEntry;
import com.meldevo.beam.PinnedHeaderListView.PinnedHeaderListView;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.history2.ChatHistoryLoader;
import com.meldevo.beam.models.ChatHistoryListItem;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ChatTextView;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.SlidingTabLayout;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.android.views.ContactCache;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.portal.controllers.NameComparator;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListManager;
import oblafen.chat.RcsMessagingService;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Contact picker fragment that can be hosted by an activity or attached to another fragment.
 * <p/>
 * The picker is configured with a ContactPickerBuilder passed as 'EXTRA_CONTACT_PICKER_BUILDER'.
 * When the picker is closed, the selected URIs are placed at 'EXTRA_CONTACT_PICKER_RESULT'.
 */

public class ContactPickerFragment extends ListFragment implements
        TextWatcher,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        SlidingTabLayout.OnTabClickListener,
        OnKeyboardEventListener,
        CompletionListener {

  // class ref
  private static final String CLASSNAME = "ContactPickerFragment";

  /**
   * Title shown for the recent-chats section; loadContent swaps it in for the internal
   * SECTION_RECENT key in sectionTitles and sectionPositions.
   */
  private static final String SECTION_RECENT_TITLE = "Recent chats";
  /**
   * Upper bound for the recent section. A session adds at most one row, and the loop in
   * loadContent stops as soon as the recent list reaches this size, so the section holds at most 5
   * rows.
   */
  private static final int MAX_RECENT_SESSIONS = 5;
  /**
   * Internal grouping key for the recent section. It stays in sectionKeys, so the side index shows
   * "*" for it while the list header shows SECTION_RECENT_TITLE.
   */
  private static final String SECTION_RECENT = "*";

  /**
   * Intent extra holding an ArrayList of remote URIs; onCreateView reads it into remoteUris only
   * in the branch where selectMode is neither 4, 0 nor 6.
   */
  public static final String EXTRA_CONTACT_PICKER_REMOTEURI = "EXTRA_CONTACT_PICKER_REMOTEURI";

  /**
   * Current selection, keyed by the entry's URI string. The same key is the tag of the recipient
   * view in toList, which lets removeRecipient find it; lookups go through findMatchingKey, so
   * keys are matched by substring, not by exact equality.
   */
  final HashMap<String, ContactEntry> selectedEntries = new HashMap<String, ContactEntry>();

  /**
   * URIs from builder.preselected, keyed by their URI string; onListItemClick ignores clicks on
   * rows whose URI matches one of these keys.
   */
  final HashMap<String, Uri> preselectedUris = new HashMap<String, Uri>();

  /**
   * Avatars shared with each ContactPickerRowAdapter that populateList creates, so the map
   * outlives single loads.
   */
  final HashMap<String, AvatarWrapper> avatarCache = new HashMap<String, AvatarWrapper>();

  /**
   * Full list produced by the last loadContent. It is reassigned on most loads, but a search load
   * in the capability branch only reads it to build filteredEntries.
   */
  List<ContactEntry> entries;

  /**
   * Reset to null at the start of every loadContent and filled only by a search load in the
   * capability branch; populateList and the grouping step use it only while searchActive is true.
   */
  private List<ContactEntry> filteredEntries;

  // UI Thread handler
  private final Handler handler = new Handler();

  // 'myself' entry (ourselves)
  final ContactEntry myselfEntry = ContactEntry.createMyselfEntry();

  /**
   * Orders the combined single and group chat items that loadHistory returns to the recent
   * section.
   */
  private final Comparator<Object> historyComparator = new ChatTimestampComparator(this);

  // inner refences
  SparseArray<List<ContactEntry>> sectionedEntries;
  /**
   * Section headers, index-aligned with the keys of sectionedEntries; both are rebuilt together at
   * the end of loadContent.
   */
  ArrayList<String> sectionTitles;
  private ArrayList<String> sectionKeys;
  ProgressBar progressBar;
  CustomEditText searchBox;
  private TextView okButton;
  /**
   * Set false in onResume and true in onStop; it is package-visible so other classes in this
   * package can read it.
   */
  boolean stopped;
  private ContactPickerCallbacks listener;
  private Context context;

  private Fragment resultTarget;

  private RelativeLayout alphaBar;
  LinearLayout sideIndex;
  private LinearLayout sideIndexScroller;
  View dimmedOverlay;
  private TextView dimmedOverlayCharacter;

  /**
   * True only when the client config value "Options.UseACS" equals "1"; without a client it stays
   * false. When true, capability loads take their URIs from local contacts that have a phone
   * number.
   */
  private boolean useAcs;
  ContactPickerRowAdapter contactAdapter;

  // Actual builder
  ContactPickerBuilder builder;

  private RelativeLayout subjectArea;
  /**
   * Capability bit, caps-checking flag and caps-required flag, set by the capability branches of
   * loadContent. populateList passes the first two to the adapter, and capsRequired makes
   * onListItemClick call ContactHelper.loadCapsIfNeeded for the clicked URI.
   */
  int serviceCapsMask;
  boolean capsEnabled = true;

  private boolean capsRequired;

  /**
   * Ref to root view for adding contacts
   */
  private View toArea;

  /**
   * List of TO recipients
   */
  LinearLayout toList;

  /**
   * Label in front of the TO recipients
   */
  private TextView toLabel;

  //subject
  private CustomEditText subjectEdit;
  private boolean contactsLoaded;
  /**
   * Filter that cancelSearch goes back to. It is -1 until initList copies builder.filter, and the
   * two tab filter methods overwrite it with 6 or 4.
   */
  private int defaultFilter = -1;
  /**
   * Maps a section title to the list position of its header row; scrollSideIndex adds 1 to land on
   * the first entry of the section.
   */
  private HashMap<String, Integer> sectionPositions;
  private TextView headerTitle;
  private Timer hideOverlayTimer;
  private int sectionCount;
  /**
   * Last side index slot the finger was over; the scroller is animated only when the new slot
   * differs. It starts at 0, so a first touch on slot 0 does not animate.
   */
  private int lastSectionIndex;
  private View emoticonContainer;
  ImageButton subjectCancelButton;
  PinnedHeaderListView listView;

  /**
   * Touch Y inside the side index; scrollSideIndex divides it by the height of one section slot to
   * get the section index.
   */
  float sideIndexTouchY;
  private int sideIndexHeight;

  /**
   * Current search text. It is null until setTextFilter runs; loadContent treats null as "match
   * everything", and an empty string also matches everything because contains("") is true.
   */
  String filterText;

  /**
   * True after setTextFilter and false after a tab filter is chosen. While true, a load in the
   * capability branch filters the existing entries instead of querying again.
   */
  private boolean searchActive = false;
  private boolean created;
  private CountDownTimer filterTimer;
  private SlidingTabLayout tabLayout;
  /**
   * Set when the fragment enters without an animation, just before populateList is called directly
   * from onCreateAnimation.
   */
  boolean animationPending = false;
  private ArrayList<Uri> remoteUris;
  /**
   * Snapshot of the sections from an unfiltered load with filter 6 or 11. Later filtered loads
   * leave it in place, so resolvePosition can map a row of a filtered list to its position in the
   * full list.
   */
  private SparseArray<List<ContactEntry>> cachedSections;

  /**
   * Creates the fragment with the given arguments; onCreateView falls back to these arguments for
   * EXTRA_CONTACT_PICKER_BUILDER when the activity intent does not carry it.
   */
  public static ContactPickerFragment newInstance(Bundle args) {
    ContactPickerFragment fragment = new ContactPickerFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // This makes sure that the container activity (our parent!) has implemented
    // the callback interface.
    try {
      // The host activity must implement ContactPickerCallbacks. Otherwise attaching fails with a
      // ClassCastException.
      listener = (ContactPickerCallbacks) context;
    } catch (Exception e) {
      throw new ClassCastException(context.toString()
          + " must implement ContactPickerFragmentListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.log(CLASSNAME, ": onCreate: ");
    super.onCreate(savedInstanceState);
    created = true;
  }

  /**
   * Builds the whole screen from the builder. The builder must be in the activity intent or in the
   * arguments; without either, the first access to builder fails. Three layouts are chosen by
   * selectMode: 4 is the group chat chooser without search, OK button or "to" area; any mode other
   * than 0 and 6 is the single-style picker; 0 and 6 are multi-selection.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    TraceLog.begin(CLASSNAME, " onCreateView");

    View view = inflater.inflate(R.layout.contact_picker, container, false);

    //
    // Acs option
    //

    if (OblafenController.getOblafenClient() != null) {
      // Only the exact value "1" turns ACS on; any other value or a missing key leaves it off.
      useAcs = "1".equals(OblafenController.getOblafenClient().getConfig("Options.UseACS"));
    } else {
      useAcs = false;
    }

    //
    // Views
    //

    progressBar = (ProgressBar) view.findViewById(R.id.contact_picker_progressBar);

    view.findViewById(R.id.container).setOnClickListener(this);

    // Header titles indexed directly by builder.forceTitle, so any forceTitle from 0 to 12 picks
    // one; for example forceTitle 11 picks the "add to existing" title. A negative forceTitle
    // means "no forced title", and a value above 12 would index past the array.
    String[] titles = {
        getString(R.string.contact_picker_title_collection1),
        getString(R.string.contact_picker_title_collection2),
        getString(R.string.contact_picker_title_collection3),
        getString(R.string.contact_picker_title_collection4),
        getString(R.string.contact_picker_title_collection5),
        getString(R.string.contact_picker_title_collection6),
        getString(R.string.contact_picker_title_collection7),
        getString(R.string.contact_picker_title_collection8),
        getString(R.string.vcard_template_share),
        getString(R.string.contact_picker_title_collection10),
        getString(R.string.contact_picker_title_collection11),
        getString(R.string.contact_picker_add_to_existing),
        getString(R.string.profile_tell_a_friend_title)
    };

    UiCommons.attachClickListener(getActivity(), this);

    Intent intent = getActivity().getIntent();
    // The intent wins over the arguments; for a fragment attached to another screen the intent may
    // belong to an unrelated activity and usually has no such extra.
    builder = (ContactPickerBuilder) intent.getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");
    if (builder == null) {
      Bundle arguments = getArguments();
      builder = (ContactPickerBuilder) arguments.getSerializable("EXTRA_CONTACT_PICKER_BUILDER");
    }

    if (builder.preselected != null) {
      // Preselected URIs are keyed the same way as selectedEntries so findMatchingKey can compare
      // both maps against a clicked row's URI.
      for (Uri uri : builder.preselected) {
        preselectedUris.put(uri.getUriString(), uri);
      }
    }

    //
    // Main views and config
    //

    ImageView iconBack = (ImageView) view.findViewById(R.id.bottom_bar_close_button);
    iconBack.setImageResource(R.drawable.icon_top_back_sel);

    view.findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
    okButton = (TextView) view.findViewById(R.id.bottom_bar_ok_button);
    okButton.setOnClickListener(this);
    // selectMode 1 hides OK; in that mode a click selects a single row and calls finishPicker at
    // once.
    if (builder.selectMode == 1) {
      okButton.setVisibility(View.INVISIBLE);
    }

    //
    // Tabs
    //
    tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
    Log.log(CLASSNAME, ": onCreateView: typePicker=", builder.typePicker, ", additionalInfo=",
        builder.additionalInfo);
    // The tab order matters: with in-app tabs the two in-app tabs come first, then "All" and then
    // group chat. onTabClicked relies on this order to find the all-contacts tab.
    if (BeamApp.getInstance().inAppTabsEnabled) {
      tabLayout.addTab(R.string.chat_term_inapp);
      tabLayout.addTab(R.string.chat_history_tab2_name_short);
    }
    tabLayout.addTab(R.string.contacts_filter_all_text);
    tabLayout.addTab(R.string.uicommons_group_chat);
    tabLayout.setOnTabClickListener(this);
    if (!builder.showTabs) {
      tabLayout.setVisibility(View.GONE);
    }

    final TextView selTitle = (TextView) view.findViewById(R.id.contact_picker_sel_title);

    searchBox = (CustomEditText) view.findViewById(R.id.search_text_box_edit);
    searchBox.setVisibility(View.GONE);
    searchBox.addTextChangedListener(this);
    searchBox.setOnKeyboardEventListener(this);
    searchBox.setOnEditorActionListener(this);
    searchBox.setOnKeyListener(new DpadSelectKeyListener(this));

    alphaBar = (RelativeLayout) view.findViewById(R.id.alphabar);
    sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);
    sideIndexScroller = (LinearLayout) view.findViewById(R.id.sideIndexScroller);
    sideIndexScroller.setVisibility(View.INVISIBLE);
    dimmedOverlay = view.findViewById(R.id.dimmed_overlay);
    dimmedOverlayCharacter = (TextView) view.findViewById(R.id.dimmed_overlay_character);

    headerTitle = (TextView) view.findViewById(R.id.contact_picker_sel_title_1);
    ImageButton searchCancelButton = (ImageButton) view.findViewById(R.id.search_cancel_button);
    searchCancelButton.setVisibility(View.GONE);

    //
    // Presence/availability label
    //
    if (builder.forceTitle != 2 && builder.forceTitle != 8 && builder.forceTitle != 12
        && builder.forceTitle != 9 && builder.forceTitle != 5 && builder.forceTitle != 6) {
      // For forceTitle values other than 2, 5, 6, 8, 9 and 12 the availability subtitle is filled
      // in with the app name; those six titles hide the whole subtitle view instead.
      String appName = getActivity().getResources().getString(R.string.app_name);
      String subtitle = String.format(getActivity().getResources().getString(R.string.contact_picker_group_chat_availability), appName);
      TextView groupChatAvailabilityText = (TextView) view.findViewById(R.id.contact_picker_group_chat_availability);
      groupChatAvailabilityText.setText(subtitle);
    } else {
      view.findViewById(R.id.contact_picker_subtitle).setVisibility(View.GONE);
    }

    toLabel = (TextView) view.findViewById(R.id.contact_picker_to_txt);
    // Safe to call before toList exists because updateToLabel reads only selectedEntries,
    // builder.forceTitle and toLabel.
    updateToLabel();

    toList = (LinearLayout) view.findViewById(R.id.contact_picker_to_list);
    toArea = view.findViewById(R.id.contact_picker_to_area);

    listView = (PinnedHeaderListView) view.findViewById(android.R.id.list);

    //
    // Subject
    //
    subjectArea = (RelativeLayout) view.findViewById(R.id.contact_picker_subject_area);
    subjectEdit = (CustomEditText) view.findViewById(R.id.contact_picker_subject);
    subjectEdit.addTextChangedListener(new SubjectTextWatcher(this));
    subjectCancelButton = (ImageButton) view.findViewById(R.id.subject_cancel_button);
    subjectCancelButton.setOnClickListener(this);

    emoticonContainer = view.findViewById(R.id.emoticon_container);

    Log.log(CLASSNAME, ": onCreateView: isExtendSingleChatToGroupChat=", builder.extendSingleChatToGroupChat,
        ", isGroupChatEnabled=", BeamApp.getOblafenConfig().groupChatEnabled);

    // Show the subject area only when a single chat is extended to a group chat or for the
    // multiple picker, and only if group chat is enabled.
    if ((builder.extendSingleChatToGroupChat || builder.typePicker == 1) && BeamApp.getOblafenConfig().groupChatEnabled) {
      subjectArea.setVisibility(View.VISIBLE);
    } else {
      subjectArea.setVisibility(View.GONE);
    }

    Log.logToSinks(CLASSNAME, ": onCreateView: selectMode = ", builder.selectMode, ", forceTitle=", builder.forceTitle,
        ", filter=", builder.filter);

    // selectMode 4 is the group chat chooser: the title comes from the group chat string or
    // titles[forceTitle], and search, the "to" area and the OK button are hidden.
    if (builder.selectMode == 4) {
      selTitle.setText(getString(R.string.contact_picker_sel_gc));
      if (builder.forceTitle < 0) {
        final String groupChat = getString(R.string.chat_history_new_gc);
        headerTitle.setText(groupChat);
      } else {
        headerTitle.setText(titles[builder.forceTitle]);
      }

      View searchArea = view.findViewById(R.id.contacts_search_area);
      searchArea.setVisibility(View.GONE);
      toArea.setVisibility(View.GONE);
      okButton.setVisibility(View.GONE);

    } else if (builder.selectMode != 0 && builder.selectMode != 6) {

      View icon = view.findViewById(R.id.contact_picker_icon);
      icon.setVisibility(View.GONE);

      if (builder.forceTitle < 0) {
        final String newMessage = getString(R.string.contact_picker_compose_new);
        headerTitle.setText(newMessage);

      } else {
        headerTitle.setText(titles[builder.forceTitle]);
        // forceTitle 11 also changes the selection prompt to the plain "select contact" text.
        if (builder.forceTitle == 11) {
          selTitle.setText(getString(R.string.contact_picker_sel_contact));
        }
      }

      remoteUris = intent.getParcelableArrayListExtra(EXTRA_CONTACT_PICKER_REMOTEURI);

      String selectionTitle;
      // The prompt is the share text for forceTitle 2, the app-specific text for most filters, and
      // the plain text for filters 6 and 11, which list phone contacts.
      if (2 == builder.forceTitle) {
        selectionTitle = getString(R.string.contact_picker_sel_contact_to_share);
        icon.setVisibility(View.GONE);
      } else if (6 != builder.filter && 11 != builder.filter) {
        selectionTitle = String.format(getString(R.string.contact_picker_sel_a_contact), getString(R.string.app_name));
      } else {
        selectionTitle = getString(R.string.contact_picker_sel_contact);
        View iconView = view.findViewById(R.id.contact_picker_icon);
        iconView.setVisibility(View.GONE);
      }

      if (null == selectionTitle) {
        selTitle.setVisibility(View.GONE);
      } else {
        selTitle.setText(selectionTitle);
      }
      selTitle.setEllipsize(TextUtils.TruncateAt.END);

      // In the single-style layout only filters 6, 11, 8 and 4 have a search box; every other
      // filter hides the search area.
      if (builder.filter == 6
          || 11 == builder.filter
          || builder.filter == 8
          || builder.filter == 4) {
        View searchArea = view.findViewById(R.id.contacts_search_area);
        searchArea.setVisibility(View.VISIBLE);
      } else {
        View searchArea = view.findViewById(R.id.contacts_search_area);
        searchArea.setVisibility(View.GONE);
      }

      view.findViewById(R.id.search_cancel_button).setOnClickListener(this);

    } else {
      final String sel_contacts = getString(R.string.contact_picker_sel_contacts);
      selTitle.setText(sel_contacts);
      if (builder.forceTitle < 0) {
        headerTitle.setText(getString(R.string.contact_picker_compose_new));
      } else {
        headerTitle.setText(titles[builder.forceTitle]);
      }

      // In the multi-selection layout search is shown for typePicker 0, 1 or 2, or for selectMode
      // 6.
      if (builder.typePicker == 2 || builder.typePicker == 0 ||
          builder.typePicker == 1 || builder.selectMode == 6) {
        View searchArea = view.findViewById(R.id.contacts_search_area);
        searchArea.setVisibility(View.VISIBLE);
      } else {
        View searchArea = view.findViewById(R.id.contacts_search_area);
        searchArea.setVisibility(View.GONE);
      }
      searchCancelButton.setOnClickListener(this);
    }

    // requestCode 2200 replaces any header chosen above with the "select contacts" title.
    if (builder.requestCode == 2200) {
      headerTitle.setText(R.string.contact_picker_sel_contacts);
    }

    // With empty search text, OK needs at least one selection. Any text enables it, because
    // pressing done with nothing selected hands the typed text to saveTypedInput as a possible
    // phone number.
    if (TextUtils.isEmpty(searchBox.getText().toString())) {
      UiCommons.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0);
    } else {
      UiCommons.setViewEnabled(getActivity(), okButton, true);
    }

    tintOverlay();
    TraceLog.end(CLASSNAME, " onCreateView");

    return view;

  }

  /**
   * Null-safe comparison against builder.additionalInfo; a missing value never matches.
   */
  private boolean matchesAdditionalInfo(String str) {
    return builder.additionalInfo != null && builder.additionalInfo.equals(str);
  }

  /**
   * Colors the overlay letter bubble with the theme's second color. The background's current
   * drawable must be a GradientDrawable; if the cast or the color lookup throws, the trace is
   * printed and the default color stays.
   */
  private void tintOverlay() {
    try {
      int color = UiCommons.getThemeColor(getActivity(), R.attr.theme_second_color);
      GradientDrawable gradientDrawable = (GradientDrawable) dimmedOverlayCharacter.getBackground().getCurrent();
      gradientDrawable.setColor(color);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Always updates the letter, but fades in only when the overlay is INVISIBLE, so repeated calls
   * while it is showing just swap the letter without restarting the animation.
   */
  final void showOverlayText(String text) {
    Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
    fadeInAnimation.setDuration(150);
    dimmedOverlayCharacter.setText(text);

    if (dimmedOverlay.getVisibility() == View.INVISIBLE) {
      dimmedOverlay.setVisibility(View.VISIBLE);
      dimmedOverlay.startAnimation(fadeInAnimation);
    }
  }

  /**
   * Each call cancels the previous timer and schedules a fresh FadeOutTask 400 ms later, so quick
   * repeated calls keep pushing the fade-out back until 400 ms after the last one.
   */
  final void hideOverlay() {
    Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
    fadeInAnimation.setDuration(250);

    FadeOutTask fadeOutTask = new FadeOutTask(this, fadeInAnimation);

    if (hideOverlayTimer != null) {
      hideOverlayTimer.cancel();
    }
    hideOverlayTimer = new Timer();
    hideOverlayTimer.schedule(fadeOutTask, 400);
  }


  /**
   * Produces the id given to a recipient view. Without search text, or when no unfiltered snapshot
   * exists, the clicked row position is used as is; with a snapshot the entry is looked up by
   * contactUid so the id refers to its row in the full list.
   */
  int resolvePosition(ContactEntry selectedEntry, int originalPosition) {
    // used for setting up item highlight for selected entries
    if (!TextUtils.isEmpty(filterText)) {
      if (null == cachedSections) {
        return originalPosition;
      } else {
        return findPositionByUid(selectedEntry.contactUid);
      }
    } else {
      return originalPosition;
    }
  }


  /**
   * Counts rows as the list lays them out: one header row per section, then one row per entry. For
   * sections A with a1 and a2 and B with b1, the positions are A=0, a1=1, a2=2, B=3, b1=4, so b1
   * gives 4. Entries without contactUid are skipped, and -1 means no match.
   */
  private int findPositionByUid(String uid) {
    int tempPosition = -1;
    for (int j = 0; j < cachedSections.size(); j++) {
      tempPosition++;
      List<ContactEntry> entries = cachedSections.get(j);
      for (int i = 0; i < entries.size(); i++) {
        tempPosition++;
        if (entries.get(i).contactUid != null
            && entries.get(i).contactUid.equals(uid)) {
          return tempPosition;
        }
      }
    }
    return -1;
  }

  /**
   * Appends one recipient view to toList and puts a comma view before it unless it is the first
   * child, giving "Ann, Bob". The tag must be the selection key, because removeRecipient finds the
   * view by it; the id is the position from resolvePosition. The comma's right margin is 10 dp
   * converted to pixels, for example 20 px at density 2.0, and its left margin converts 0 dp.
   */
  void addRecipient(String displayName, String tag, int currentSelectedPositon) {
    LinearLayout.LayoutParams layoutParams
        = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    int leftAndRightMarginSP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
    int rightMarginSeparatorSP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    layoutParams.setMargins(0, 0, 0, 0);
    TextView tv = new ChatTextView(getActivity());
    tv.setLayoutParams(layoutParams);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    tv.setTextAppearance(getActivity(), R.style.stdtext_normal_2);
    tv.setText(displayName);
    tv.setTag(tag);
    tv.setId(currentSelectedPositon);
    if (toList.getChildCount() > 0) {
      LinearLayout.LayoutParams layoutParamsSeparator
          = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      layoutParamsSeparator.setMargins(leftAndRightMarginSP, 0, rightMarginSeparatorSP, 0);
      TextView separator = new TextView(getActivity());
      separator.setLayoutParams(layoutParamsSeparator);
      separator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
      separator.setTextAppearance(getActivity(), R.style.stdtext_normal_2);
      separator.setText(String.valueOf(','));
      toList.addView(separator);
    }
    toList.addView(tv);

    tv.setOnClickListener(new SearchButtonClickListener(this));
  }

  /**
   * Finds the recipient view whose tag equals the key, plus one adjacent comma: the one before it,
   * or the one after it when it is the first child. With [Ann][,][Bob], removing Ann drops the
   * comma after it and removing Bob drops the comma before it. A lone recipient has no neighbour,
   * since getChildAt past the end returns null, so only the recipient goes.
   */
  private void removeRecipient(String tag) {
    int index = 0;
    TextView separator = null;
    TextView tv = null;

    while (index < toList.getChildCount()) {
      View v = toList.getChildAt(index);
      if (v instanceof TextView && v.getTag() != null && v.getTag().equals(tag)) {
        tv = (TextView) v;
        if (index > 0) {
          separator = (TextView) toList.getChildAt(index - 1);
        } else {
          separator = (TextView) toList.getChildAt(index + 1);
        }
      }
      index++;
    }
    if (separator != null) {
      toList.removeView(separator);
    }
    toList.removeView(tv);
  }


  /**
   * The count suffix appears only for two or more selections: 3 selected gives " (3)" as the
   * format argument, while 0 or 1 gives "". forceTitle 2, 8, 9 and 7 each pick their own label
   * format; every other value uses the default "to" format.
   */
  final void updateToLabel() {
    final Activity d = getActivity();

    String numStr = "";
    if (selectedEntries.size() > 1) {
      numStr = " (" + selectedEntries.size() + ")";
    }
    String stringLabel = String.format(
        builder.forceTitle == 2 ? d.getResources().getString(R.string.contact_to_contact) :
            builder.forceTitle == 8 ? d.getResources().getString(R.string.contact_with) :
                builder.forceTitle == 9 ? d.getResources().getString(R.string.contact_send_to) :
                    builder.forceTitle == 7 ? d.getResources().getString(R.string.contact_add) :
                        d.getResources().getString(R.string.contact_to), numStr);

    toLabel.setText(stringLabel);
  }


  @Override
  public void onStart() {
    Log.log(CLASSNAME, " : onStart");
    super.onStart();
    // initList runs on every start, so coming back to a stopped fragment reloads the list.
    initList();
  }

  @Override
  public void onResume() {
    Log.log(CLASSNAME, " : onResume");
    super.onResume();

    stopped = false;
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // On enter with an animation, SlideAnimationEndListener is attached to it. On enter without
    // one, the list is populated right away; if loading has not finished, entries may still be
    // null and populateList then shows the empty text.
    Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
    Log.log(CLASSNAME, " onCreateAnimation: enter=", enter, " anim=", anim);

    // Check for extra animation initialized from super.onCreateAnimation
    if (anim == null && nextAnim != 0) {
      anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
    }

    if (enter) {
      if (anim != null) {
        anim.setAnimationListener(new SlideAnimationEndListener(this));
      } else {
        animationPending = true;
        populateList();
      }
    }
    return anim;
  }


  @Override
  public void onStop() {
    Log.log(CLASSNAME, " : onStop");
    super.onStop();

    stopped = true;
  }

  /**
   * Copies the builder filter into defaultFilter and starts loading. For a new chat in newChatMode
   * 2 with group chat enabled, the builder itself is switched to multi-selection (selectMode 0,
   * typePicker 1) with the subject visible and the group chat filter. finishPicker returns this
   * same builder, so callers see the changed modes.
   */
  private void initList() {
    // init list
    Log.log(CLASSNAME, " : initList");
    ListView listView = getListView();
    listView.setSelector(R.drawable.transparent);
    listView.setDrawSelectorOnTop(true);
    defaultFilter = builder.filter;
    if (matchesAdditionalInfo("EXTRA_NEW_CHAT") && builder.newChatMode == 2 && BeamApp.getOblafenConfig().groupChatEnabled) {
      builder.selectMode = 0;
      builder.typePicker = 1;
      subjectArea.setVisibility(View.VISIBLE);
      filterGroupChats();
    } else {
      startLoadTask();

    }

  }

  /**
   * A new LoadContentTask2 is created for each load.
   */
  private void startLoadTask() {
    new LoadContentTask2(this).execute(new Void[0]);
  }

  /**
   * Synchronized so loads started from the load task and from onServiceCapsUpdated run one after
   * another over the shared list and section fields. Branches are tried in order: phone contacts
   * (filter 6 or 11, or any filter when options are enabled), buddy contacts (8), file transfer
   * URIs (9), group chats (selectMode 4 with filter 5), filter 12, and capability URIs for 4, 5, 7
   * and 10. Filters matching none of these leave entries as the previous load left it, or empty
   * when it was null.
   */
  final synchronized void loadContent() {
    TraceLog.begin(CLASSNAME, " loadContent");
    Log.logToSinks(CLASSNAME, ": loadContent start : text filter = ", filterText, ", contactPickerBuilder.filter=",
        builder.filter);

    boolean capsAlwaysON = OblafenController.getInstance().isOblafenOptionsEnabled();

    Log.logToSinks("ContactPickerFragment", ": loadContent is capsAlwaysON: ", capsAlwaysON, " is filter: ",
        builder.filter);

    ContactEntry newPhoneEntry = null;
    // Clearing this keeps a search result from an earlier load from being shown after a non-search
    // load.
    filteredEntries = null;

    if (builder.filter == 6 || builder.filter == 11 || capsAlwaysON) {

      if (builder.filter == 11) {
        // Filter 11 loads every phone entry regardless of filterText; filter 6 and the
        // options-enabled case search with filterText.
        entries = ContactHelper.getContactPhoneEntries(getActivity().getContentResolver());
      } else {
        entries = ContactHelper.searchContactPhoneEntries(getActivity().getContentResolver(), filterText);
      }
      if (entries == null) {
        entries = new ArrayList<ContactEntry>(0);
      }

      //
      // New phone number
      //
      if (builder.allowNewNumber && PhoneFormatter.isPhoneNumber(filterText)) {

        // A typed number becomes an extra first row. For "1-800-FLOWERS", the letters turn into
        // digits, "1-800-3569377", and the separators are stripped to "18003569377" for the check;
        // the row keeps the digit form with separators as its number and the raw text as its name.
        String num = PhoneNumberUtils.convertKeypadLettersToDigits(filterText);
        num = PhoneNumberUtils.stripSeparators(num);

        if (PhoneFormatter.isPhoneNumber(num)) {
          newPhoneEntry = new ContactEntry();
          newPhoneEntry.phoneNumber = PhoneNumberUtils.convertKeypadLettersToDigits(filterText);
          newPhoneEntry.contactName = filterText;
          Log.logToSinks("ContactPickerFragment", ": loadContent new contact picker entry: phoneNumber= ", newPhoneEntry.phoneNumber, " contactName= ", newPhoneEntry.contactName);
        }
      }

      List<ContactEntry> contactEntriesToRemove = new ArrayList<>();
      for (ContactEntry entry : entries) {
        // Each row's contact, as the other builders fill it (its name and avatar are drawn from it).
        entry.contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), entry.contactUid);
        if (builder.selectMode != 4) {
          // Rows without a URI get one built from the phone number, or from the email when there
          // is no number; on a failure the trace is printed and the URI stays null. Group mode 4
          // leaves URIs alone.
          if (entry.uri == null) {

            try {
              if (!TextUtils.isEmpty(entry.phoneNumber)) {
                entry.uri = new Uri(ContactHelper.formatUriFromNumber(entry.phoneNumber));
              } else {
                entry.uri = new Uri(entry.email);
              }

            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }

      if (!contactEntriesToRemove.isEmpty()) {
        entries.removeAll(contactEntriesToRemove);
      }
    } else if (builder.filter == 8) {

      ArrayList<Contact> buddyContacts;
      // With no search text filter 8 lists the whole contact list, and the share title (forceTitle
      // 2) passes an extra false flag to getContactList; with text it searches. Each contact's uid
      // becomes the row URI and is also copied into the URI's buddyUID.
      if (TextUtils.isEmpty(filterText)) {
        if (builder.forceTitle == 2) {
          buddyContacts = ContactHelper.getContactList(getActivity(), 0, false);
        } else {
          buddyContacts = ContactHelper.getContactList(getActivity(), 0);
        }
      } else {
        buddyContacts = ContactHelper.searchContacts(getActivity(), filterText);
      }

      entries = new ArrayList<ContactEntry>(buddyContacts.size());
      for (Contact contact : buddyContacts) {
        ContactEntry entry = new ContactEntry();
        entry.uri = new Uri(contact.uid);
        entry.uri.contactId = contact.contactId;
        entry.uri.buddyUID = contact.uid;
        entry.contact = contact;
        entry.contactName = contact.displayName;
        entry.contactId = contact.contactId;
        entry.contactUid = contact.uid;
        entries.add(entry);
      }

    } else if (builder.filter == 9) {

      // Filter 9 lists every URI that has the file transfer bit, with no text filtering; each
      // row's contact is looked up by the URI's buddyUID.
      final List<Uri> phoneUris = ContactHelper.getFilterCapableUris(getActivity().getContentResolver(), Buddy.HAS_FILE_TRANSFER);

      contactsLoaded = true;
      capsEnabled = OblafenController.getInstance().isOblafenOptionsEnabled();
      serviceCapsMask = Buddy.HAS_FILE_TRANSFER;
      capsRequired = !capsEnabled;

      // The mask was just set to HAS_FILE_TRANSFER, so this always overrides the values above:
      // caps are not checked, and a cap is marked as required on selection.
      if (serviceCapsMask == Buddy.HAS_FILE_TRANSFER) {
        // No CAPS checking, all is enabled
        capsEnabled = false;
        capsRequired = true;
      }

      entries = new ArrayList<ContactEntry>(phoneUris.size());
      long start = System.currentTimeMillis();
      for (final Uri uri : phoneUris) {

        ContactEntry entry = new ContactEntry();
        entry.uri = uri;
        entry.contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), uri.buddyUID);

        Log.logToSinks(CLASSNAME, ": buddy with UID: ", uri.buddyUID, " uri is", uri.getUriString());
        entries.add(entry);
      }

      long duration = System.currentTimeMillis() - start;
      Log.logToSinks(CLASSNAME, ": find buddies duration=", duration);

    } else if (builder.selectMode == 4 && builder.filter == 5) {

      try {
        final String uid = OblafenController.getInstance().getLocalUserUri();

        ArrayList<GroupChatEntry> groupEntries = HistoryHandler.getAllGroupChatEntries(getActivity().getContentResolver(), uid);
        entries = new ArrayList<ContactEntry>(groupEntries.size());
        HashMap<String, List<GroupChatParticipantEntry>> participantMap =
            HistoryHandler.getGroupParticipantsMap(getActivity().getContentResolver(), uid);

        // Each group chat becomes a row with the subject as name and the participant names as its
        // second line. A chat without a subject uses the participant names as its name and an
        // empty second line, for example "Ann, Bob" and "". The session id is stored as
        // contact.uid, which the recent section and group-mode clicks use as the key.
        for (GroupChatEntry entry : groupEntries) {

          ContactEntry contactEntry = new ContactEntry();
          Contact contact = new Contact();
          contact.displayName = entry.subject;
          contactEntry.phoneNumber = buildParticipantNames(getContext(), entry, participantMap);

          if (contact.displayName == null || contact.displayName.length() == 0) {
            contact.displayName = buildParticipantNames(getContext(), entry, participantMap);
            contactEntry.phoneNumber = "";
          }
          contact.uid = entry.sessionId;
          contactEntry.contact = contact;
          contactEntry.isGroup = true;
          Log.logToSinks("ContactPickerFragment", ":  entry.phoneNumber = ", contactEntry.phoneNumber, ", entry.phoneType = ", entry.sessionId);

          // Add entry to displayed list
          entries.add(contactEntry);

        }

      } catch (Exception e) {

        e.printStackTrace();

        // On a failure the rows built so far stay in entries; only a null entries is replaced by
        // an empty list.
        if (entries == null) {
          entries = new ArrayList<ContactEntry>(0);
        }

      }

    } else if (builder.filter != 4 && builder.filter != 5 && builder.filter != 7 && builder.filter != 10) {
      if (builder.filter == 12) {
        // Filter 12 combines group chats with IM-capable contacts. The caps flags are set as in
        // the capability branch, including the IM-always-on widening for selectMode 1 and 3; the
        // URI list is reset to empty when there is no buddy list manager and replaced by local
        // phone contacts when ACS is on.
        final BuddyListManager bplMgr = OblafenController.getInstance().getBuddyList();

        Uri[] capUris = new Uri[0];
        if (bplMgr != null) {
          capUris = bplMgr.getCapableUris(Buddy.HAS_RCSE);
        }

        contactsLoaded = true;
        capsEnabled = OblafenController.getInstance().isOblafenOptionsEnabled();
        serviceCapsMask = Buddy.HAS_IM_SESSION;
        if (builder.selectMode == 1 || builder.selectMode == 3) {
          capsEnabled = capsEnabled || OblafenController.getInstance().isImAlwaysOn();
        }

        capsRequired = !capsEnabled;

        if (serviceCapsMask == Buddy.HAS_FILE_TRANSFER) {
          // No CAPS checking, all is enabled
          capsEnabled = false;
          capsRequired = true;
        }

        entries = new ArrayList<ContactEntry>(capUris.length);

        // With additional contacts support, the local contacts with a phone number are used instead
        if (useAcs) {
          ArrayList<Contact> phones = ContactHelper.getContactsWithPhone(getContext());
          ArrayList<Uri> uris = ContactHelper.getUrisForContacts(getContext().getContentResolver(), phones);
          capUris = uris.toArray(new Uri[uris.size()]);
        }

        try {
          final String uid = OblafenController.getInstance().getLocalUserUri();

          ArrayList<GroupChatEntry> groupEntries = HistoryHandler.getAllGroupChatEntries(getActivity().getContentResolver(), uid);
          entries = new ArrayList<ContactEntry>(groupEntries.size());
          HashMap<String, List<GroupChatParticipantEntry>> participantMap =
              HistoryHandler.getGroupParticipantsMap(getActivity().getContentResolver(), uid);

          for (GroupChatEntry entry : groupEntries) {

            ContactEntry contactEntry = new ContactEntry();
            Contact contact = new Contact();
            contact.displayName = entry.subject;
            contactEntry.phoneNumber = buildParticipantNames(getContext(), entry, participantMap);

            if (contact.displayName == null || contact.displayName.length() == 0) {
              contact.displayName = buildParticipantNames(getContext(), entry, participantMap);
              contactEntry.phoneNumber = "";
            }
            contact.uid = entry.sessionId;
            contactEntry.contact = contact;
            contactEntry.isGroup = true;
            Log.logToSinks("ContactPickerFragment", ":  entry.phoneNumber = ", contactEntry.phoneNumber, ", entry.phoneType = ", entry.sessionId);

            // Filter on the text filter, skip chats we were kicked from and chats already left
            if ((contactEntry.contactId != 0 || filterText == null
                || contactEntry.contact.displayName.toLowerCase().contains(filterText.toLowerCase())
                || contactEntry.phoneNumber.toLowerCase().contains(filterText.toLowerCase()))
                && entry.state != 1
                && HistoryHandler.getLatestGroupEntry(getActivity().getContentResolver(), entry.sessionId, uid) != null) {
              // The text test is case-insensitive on the name and on the participant line, and a
              // null filter passes every chat; for example "bo" keeps a chat named "Bob's team".
              entries.add(contactEntry);
            }

          }

        } catch (Exception e) {

          e.printStackTrace();

          if (entries == null) {
            entries = new ArrayList<ContactEntry>(0);
          }

        }

        // Capable contacts are appended after the group chats. A URI is kept only when its contact
        // resolves, is not marked unknown and matches the filter by name or number; a failed
        // lookup is printed and leaves the contact null, which drops the row.
        for (final Uri uri : capUris) {
          ContactEntry entry = new ContactEntry();
          entry.uri = uri;

          try {
            entry.contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), uri.buddyUID);
            entry.phoneNumber = uri.getNumber();
          } catch (Exception ignored) {
            ignored.printStackTrace();

          }
          if (entry.contact != null) {
            Log.logToSinks("ContactPickerActivity: loadContent: uid=", uri.buddyUID, ", uri=", uri.getUriString(), ", isUnknown=", entry.contact.isUnknown);
            if ((filterText == null
                || entry.contact.displayName.toLowerCase().contains(filterText.toLowerCase())
                || uri.getNumber().toLowerCase().contains(filterText.toLowerCase()))
                && !entry.contact.isUnknown) {
              entries.add(entry);
            }
          }
        }
      }

    } else {
      // Capability branch for filters 4, 5, 7 and 10. Filter 4 uses the IM session bit, and with
      // selectMode 1 or 3 the IM-always-on setting also turns caps checking on; 7 uses summit
      // extensions, 10 presence, and 5 falls through to file transfer.
      final BuddyListManager bplMgr = OblafenController.getInstance().getBuddyList();

      Uri[] capUris = new Uri[0];
      if (bplMgr != null) {
        capUris = bplMgr.getCapableUris(Buddy.HAS_RCSE);
      }

      contactsLoaded = true;
      capsEnabled = OblafenController.getInstance().isOblafenOptionsEnabled();

      if (builder.filter == 4) {
        serviceCapsMask = Buddy.HAS_IM_SESSION;
        if (builder.selectMode == 1 || builder.selectMode == 3) {
          capsEnabled = capsEnabled || OblafenController.getInstance().isImAlwaysOn();
        }
      } else if (builder.filter == 7) {
        serviceCapsMask = Buddy.HAS_SUMMIT_EXTENSIONS;
      } else if (builder.filter == 10) {
        serviceCapsMask = Buddy.HAS_PRESENCE;
      } else {
        serviceCapsMask = Buddy.HAS_FILE_TRANSFER;
      }

      capsRequired = !capsEnabled;

      // HAS_FILE_TRANSFER is the default mask when no specific filter applies. It turns caps
      // checking off and marks caps as required.
      if (serviceCapsMask == Buddy.HAS_FILE_TRANSFER) {
        // No CAPS checking, all is enabled
        capsEnabled = false;
        capsRequired = true;
      }

      // With additional contacts support, the local contacts with a phone number are used instead
      if (useAcs) {
        ArrayList<Contact> phones = ContactHelper.getContactsWithPhone(getContext());
        ArrayList<Uri> uris = ContactHelper.getUrisForContacts(getContext().getContentResolver(), phones);
        capUris = uris.toArray(new Uri[uris.size()]);
        Uri[] contactUris = uris.toArray(new Uri[uris.size()]);
      }

      // The first, non-search load rebuilds entries from the capable URIs. While searching, the
      // existing entries are only filtered into filteredEntries without a new query, so an earlier
      // full load must have filled entries; otherwise the filtered list is built from the empty
      // fallback list or from whatever a previous branch left.
      if (!searchActive) {
        entries = new ArrayList<ContactEntry>();
        for (final Uri uri : capUris) {
          ContactEntry entry = new ContactEntry();
          entry.uri = uri;

          try {
            entry.contact = ContactHelper.getContactByUid(getActivity().getContentResolver(), uri.buddyUID);
            entry.phoneNumber = uri.getNumber();
          } catch (Exception ignored) {
            ignored.printStackTrace();

          }
          if (entry.contact != null) {
            Log.logToSinks("ContactPickerActivity: loadContent: uid=", uri.buddyUID, ", uri=", uri.getUriString(), ", isUnknown=", entry.contact.isUnknown);
            if ((filterText == null
                || entry.contact.displayName.toLowerCase().contains(filterText.toLowerCase())
                || uri.getNumber().toLowerCase().contains(filterText.toLowerCase()))
                && !entry.contact.isUnknown) {
              entries.add(entry);
            }
          }
        }
      } else {
        // Filter the already loaded entries
        filteredEntries = new ArrayList<ContactEntry>();
        for (ContactEntry entry : entries) {
          if (entry.contact != null
              && (filterText == null
              || entry.contact.displayName.toLowerCase().contains(filterText.toLowerCase())
              || entry.uri.getNumber().toLowerCase().contains(filterText.toLowerCase()))
              && !entry.contact.isUnknown) {
            filteredEntries.add(entry);
          }
        }
      }
      TraceLog.step(CLASSNAME, " loadContent", "step1");
    }


    // Every later step iterates entries, so a branch that left it null gets an empty list here.
    if (entries == null) {
      entries = new ArrayList<ContactEntry>(0);
    }

    //
    // Sort the entries using the same comparator as for phone contacts
    //

    try {
      // Group chat mode keeps the order in which the history returned the chats; every other mode
      // is sorted by NameComparator, and a sort failure is printed and leaves the current order.
      if (builder.selectMode != 4) {
        Collections.sort(entries, new NameComparator());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    TraceLog.step(CLASSNAME, " loadContent", "step2");
    // Both extra rows are inserted at index 0, so when both exist the typed-number row ends up
    // first and "myself" second.
    if (builder.showMyself) {
      // Add the 'myself' entry as first item
      entries.add(0, myselfEntry);
    }

    if (newPhoneEntry != null) {
      // Add the 'newPhone' to the entries.
      entries.add(0, newPhoneEntry);

    }

    if (entries != null) {
      // Deduplicates in place and returns the same list; see removeDuplicateNumbers for the
      // name-and-number rule.
      entries = removeDuplicateNumbers(entries);
      Log.logToSinks(CLASSNAME, ": loadContent entryList.size() = ", entries.size());
    }

    TraceLog.step(CLASSNAME, " loadContent", "step3");


    // Insertion order becomes section order: the recent section first when present, then letters
    // in the order they first appear in the sorted rows.
    Map<String, List<ContactEntry>> groupedEntries = new LinkedHashMap<>();

    if (builder.showRecentConversations) {
      // Optionally add recent section
      List<ContactEntry> recentEntries = new ArrayList<>();
      List<ChatHistoryListItem> recentSessions = loadHistory(context);


      // Group sessions are matched to group rows by session id against contact.uid; single
      // sessions to non-group rows by remote URI string against the row URI. The first match ends
      // the inner loop, so each session adds at most one row.
      for (final ChatHistoryListItem session : recentSessions) {
        Log.logToSinks(CLASSNAME, ": loadContent showRecentConversations ChatHistoryListItem entry = "
            , session.toString());
        boolean contactFound = false;
        for (ContactEntry contactEntry : entries) {
          if (session.isGroupChat && contactEntry.isGroup) {
            // only if the session is a group chat, will go here
            Log.logToSinks(CLASSNAME, ": loadContent showRecentConversations (GC) contactEntry= ", contactEntry.toString());

            if (session.groupChatEntry.sessionId.equals(contactEntry.contact.uid)) {
              Log.logToSinks(CLASSNAME, ": loadContent showRecentConversations (GC) contactEntry added in recentEntries");
              recentEntries.add(contactEntry);
              contactFound = true;
              break;
            }
          } else {
            //only if the session is a single chat, will go here
            if (session.contact != null && !contactEntry.isGroup) {
              Log.logToSinks(CLASSNAME, ": loadContent showRecentConversations (1-1) contactEntry= ", contactEntry.toString());

              if ((session.chatEntry.remoteUri.equals(contactEntry.uri.getUriString()))) {
                // contact found in recent chats
                Log.logToSinks(CLASSNAME, ": loadContent showRecentConversations (1-1) contactEntry added in recentEntries");
                recentEntries.add(contactEntry);
                contactFound = true;
                break;
              }
            }
          }

        }

        // a single chat whose remote party is not a contact
        if (session.contact != null && !contactFound) {

          Log.logToSinks(CLASSNAME, ": loadContent showRecentConversations (1-1) not a contact");

          // A single chat whose remote party matched no row gets a temporary contact whose name
          // and number are both the number taken from the remote URI.
          if (session.chatEntry.remoteUri != null) {
            ContactEntry contactEntry = new ContactEntry();
            Contact contact = new Contact(); //create temporary contact
            Uri uri = new Uri(session.chatEntry.remoteUri);
            contact.displayName = uri.getNumber();
            contactEntry.phoneNumber = uri.getNumber();
            contactEntry.uri = uri;
            contactEntry.contact = contact;
            contactEntry.isGroup = false;
            recentEntries.add(contactEntry);

          }

        }

        if (recentEntries.size() >= MAX_RECENT_SESSIONS) {
          break;
        }
      }

      if (!recentEntries.isEmpty()) {
        groupedEntries.put(SECTION_RECENT, recentEntries);
      }


      // After the recent section is built, group rows are dropped from the main list, so with this
      // option group chats appear only in the recent section.
      List<ContactEntry> entriesToRemove = new ArrayList<>();
      // Loop through each stored entry and remove anything that is a group
      for (ContactEntry anEntryToCheck : entries) {
        if (anEntryToCheck.isGroup) {
          entriesToRemove.add(anEntryToCheck);
        }
      }

      entries.removeAll(entriesToRemove);
    }

    // The grouping uses the filtered list only during a search load that produced one; otherwise
    // it uses the full list.
    List<ContactEntry> entriesList = searchActive && filteredEntries != null ? filteredEntries : entries;
    for (ContactEntry entry : entriesList) {
      String key = getSectionKey(entry);
      List<ContactEntry> tempEntries = groupedEntries.get(key);

      if (tempEntries == null) {
        tempEntries = new ArrayList<>();
      }

      tempEntries.add(entry);

      groupedEntries.put(key, tempEntries);
    }

    // Move the '#' section to the bottom of the list
    List<ContactEntry> octothorpeEntries = groupedEntries.remove("#");
    // Removing "#" and putting it back appends it at the end, because a LinkedHashMap keeps a
    // key's original position when an existing key is put again.
    if (octothorpeEntries != null) {
      groupedEntries.put("#", octothorpeEntries);
    }

    // Optimize sections into a Sparse array; keys are section indices, values are entries.
    // Also add section positions for 'fast scroll'
    this.sectionedEntries = new SparseArray<>();
    this.sectionTitles = new ArrayList<>();
    this.sectionPositions = new HashMap<>();
    String sectionKey;
    List<ContactEntry> sectionEntries;
    int sectionIndex;
    // Counts list rows as the adapter lays them out, one header plus one row per entry. With a
    // recent section of 2, A with 3 and B with 1, the headers are at 0, 3 and 7.
    int currPos = 0;

    Set<String> sectionKeySet = groupedEntries.keySet();
    int index = 0;
    for (String key : sectionKeySet) {
      sectionKey = key;
      sectionEntries = groupedEntries.get(key);
      sectionIndex = index++;
      sectionedEntries.put(sectionIndex, sectionEntries);
      if (sectionKey.equals(SECTION_RECENT)) {
        sectionKey = SECTION_RECENT_TITLE;
      }
      // The recent section is stored under its visible title, while sectionKeys keeps "*";
      // scrollSideIndex handles slot 0 separately when recent chats are shown.
      sectionPositions.put(sectionKey, currPos);

      currPos++; //sectionHeader

      for (int i = 0; i < sectionEntries.size(); i++) {
        currPos++; //sectionEntry
      }

      sectionTitles.add(sectionKey);
    }

    if ((builder.filter == 6 ||
        builder.filter == 11)
        && TextUtils.isEmpty(filterText)) {
      // Only an unfiltered load of the phone-contact filters replaces the snapshot; a load with
      // filter text keeps the last one.
      cachedSections = new SparseArray<>();
      cachedSections = this.sectionedEntries.clone();
    }

    // Side index labels, one per section in section order, including "*" for the recent section.
    sectionKeys = new ArrayList<>(groupedEntries.keySet());
    TraceLog.end(CLASSNAME, " loadContent");
  }

  /**
   * Appends to chatHistoryEntry every non-pending entry of type TYPE_0, TYPE_8 or TYPE_11, plus
   * TYPE_1 entries whose errorCode is 10. Pending entries are only logged. A null entries list
   * returns at once and leaves the output list unchanged, and an exception is printed and ends the
   * pass.
   */
  public void filterHistory(Context context, List<HistoryEntry> entries, List<HistoryEntry> chatHistoryEntry) {
    if (entries == null) {
      return;
    }
    Log.log(CLASSNAME, " filterHistory: entries=", entries.size());
    try {

      for (final HistoryEntry entry : entries) {
        Log.log(CLASSNAME, ": filterHistory: isOutgoing=" + entry.outgoing + " id ", entry.rowId,
            ", extra ", entry.pending, ",  entry.type =", entry.type, " entry.content2=", entry.content2);
        if (entry.pending) {
          // This is a 'hidden' or 'junk' entry
          Log.log(CLASSNAME, ": filterHistory: found unexpected junk message: ", entry.rowId);
        } else {
          if (entry.type == HistoryEntry.TYPE_0 ||
              entry.type == HistoryEntry.TYPE_8 ||
              entry.type == HistoryEntry.TYPE_11) {
            Log.log(CLASSNAME, ": filterHistory: 2 isOutgoing=" + entry.outgoing + " id ", entry.rowId,
                ", extra ", entry.pending, ", entry.content2=", entry.content2, ", entry.type =", entry.type);
            chatHistoryEntry.add(entry);
          } else if (entry.type == HistoryEntry.TYPE_1) {
            // GROUP SMS
            if (entry.errorCode == 10) {
              Log.log(CLASSNAME, ": filterHistory: detecte group SMS");
              chatHistoryEntry.add(entry);
            }
          }

        }
      }
      Log.log(CLASSNAME, ": filterHistory: chatHistory size=", chatHistoryEntry == null ? 0 : chatHistoryEntry.size());
      for (HistoryEntry historyEntry : chatHistoryEntry) {
        Log.log(CLASSNAME, ": filterHistory: chatHistory =", chatHistoryEntry == null ? 0 : chatHistoryEntry.size(), " entry.remoteUri = ", historyEntry.remoteUri);

      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }

  }

  /**
   * Builds the recent chat items: loads the history preview and all group chats, filters the
   * history, removes blocked remote URIs, stamps each group chat with its latest activity, wraps
   * everything in ChatHistoryListItem and sorts with historyComparator. If the chat service is
   * missing or throws, no blocked list is applied.
   */
  private synchronized List<ChatHistoryListItem> loadHistory(Context context) {
    TraceLog.begin(CLASSNAME, "loadHistory");

    ChatHistoryLoader dbHelper = new ChatHistoryLoader();
    dbHelper.loadAccount();
    Log.log(CLASSNAME, " loadHistory context=", context);

    String[] blackList = null;
    try {
      RcsMessagingService msgService = (RcsMessagingService) OblafenController.getInstance().getService2("chat");
      if (msgService != null) {
        blackList = msgService.getBlockedList();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    String mOwnId = OblafenController.getInstance().getLocalUserUri();
    List<HistoryEntry> entries = HistoryHandler.loadHistoryPreview(getActivity().getContentResolver(), mOwnId, false);
    List<HistoryEntry> chatHistoryEntry = new ArrayList<>();
    final List<GroupChatEntry> groupChatEntries = HistoryHandler.getAllGroupChatEntries(getActivity().getContentResolver(), mOwnId);
    for (GroupChatEntry entry : groupChatEntries) {
      Log.log(CLASSNAME, ": loadHistory: xxxxxxxxxxx entry.sessionId = ", entry.sessionId, ", entry.remoteUri=", entry.remoteNumber);
    }

    filterHistory(context, entries, chatHistoryEntry);

    // Remove blacklisted entries
    if (blackList != null) {
      // For each blocked URI the scan stops at the first matching entry and removes only that one.
      // An exception here is printed and skips the remaining blocked URIs.
      try {
        for (String remoteUri1 : blackList) {
          int size = chatHistoryEntry.size();
          boolean removeEntry = false;
          int i = 0;
          do {
            HistoryEntry entry = chatHistoryEntry.get(i);
            if (remoteUri1 != null && remoteUri1.equals(entry.remoteUri)) {
              removeEntry = true;
              chatHistoryEntry.remove(entry);
            }
            ++i;
          } while (i < size && !removeEntry);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }


    Log.logToSinks(CLASSNAME, ": loadHistory: size after blacklist: chatHistorys = ",
        chatHistoryEntry.size(), " groupHistorys = ", groupChatEntries.size());

    // extra2 gets the latest message timestamp as a decimal string, or the chat's own timestamp
    // when getLatestTimestamp returns -1.
    for (int i = groupChatEntries.size() - 1; i > -1; i--) {
      GroupChatEntry groupEntry = groupChatEntries.get(i);
      long timeStamp = HistoryHandler.getLatestTimestamp(getActivity().getContentResolver(), groupEntry.sessionId, mOwnId);
      Log.log(CLASSNAME, ": loadHistory: xxxxxxxxxxx timestamp = ", (new Date(timeStamp)).toString());

      if (timeStamp == -1) {
        groupEntry.extra2 = String.valueOf(groupEntry.timestamp);
      } else {
        groupEntry.extra2 = String.valueOf(timeStamp);
      }
    }


    List<ChatHistoryListItem> recentContacts = new ArrayList<>();
    for (HistoryEntry entry : chatHistoryEntry) {
      ChatHistoryListItem chatHistoryListItem = new ChatHistoryListItem(entry);
      // The item's contact, which the recent section matches single chats on.
      chatHistoryListItem.loadData(getActivity(), null);
      recentContacts.add(chatHistoryListItem);
    }
    // Group chat items are added without loadData, so they carry no contact; the recent section
    // matches them by session id instead.
    for (GroupChatEntry groupEntry : groupChatEntries) {
      ChatHistoryListItem chatHistoryListItem = new ChatHistoryListItem(groupEntry);
      recentContacts.add(chatHistoryListItem);
    }

    Collections.sort(recentContacts, historyComparator);

    return recentContacts;
  }


  /**
   * Joins the resolved names of the chat's participants with ", ", giving "Ann, Bob, Carl" for
   * three. A chat with no entry in the map, or an empty list, gives "".
   */
  public String buildParticipantNames(Context context, GroupChatEntry groupEntry, HashMap<String, List<GroupChatParticipantEntry>> allParticipantsMap) {

    StringBuilder sb = new StringBuilder();
    List<GroupChatParticipantEntry> groupChatParticipantEntries = allParticipantsMap.get(groupEntry.sessionId);

    int i = 0;
    int size = groupChatParticipantEntries == null ? 0 : groupChatParticipantEntries.size();

    GroupChatParticipantEntry participantEntry;
    while (i < size) {

      participantEntry = groupChatParticipantEntries.get(i);
      sb.append(resolveParticipantName(context, participantEntry.uri, participantEntry.displayName));

      ++i;
      if (i != size)
        sb.append(", ");
    }

    return sb.toString();
  }

  /**
   * For the placeholder URI "tel:invalid" the stored display name is used as is; otherwise the
   * contact is looked up, and the localized "unknown" text is returned when nothing is found.
   */
  private String resolveParticipantName(Context context, String uri, String displayName) {
    if ("tel:invalid".equals(uri) &&
        displayName != null) {
      return displayName;
    }
    Contact contact = lookupContact(context, uri, displayName);
    if (contact == null) {
      return getActivity().getString(R.string.contact_unknown);
    } else {
      return contact.displayName;
    }
  }


  /**
   * Looks in the app contact cache first; on a miss it asks the content resolver with a URI built
   * from the address and participant name, and caches any contact it finds under the raw address.
   */
  public Contact lookupContact(Context context, String contUri, String participantName) {
    Log.log(CLASSNAME, " getContact: uri=", contUri, ", displayName=", participantName);
    ContactCache contactCache = BeamApp.getContactCache();
    final String uri = contUri;
    boolean foundInCache = false;
    Contact contact = null;

    if (contactCache != null) {
      if ((contact = contactCache.getContact(uri)) != null) {
        foundInCache = true;
      }
    }
    if (contact == null) {
      contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(),
          new Uri(uri, participantName));

      if (contact != null) {
        BeamApp.getContactCache().putContact(uri, contact);
      }
    }
    Log.log(CLASSNAME, " getContact: contact=", contact == null ? null : contact.displayName, ", foundInCache=", foundInCache);
    return contact;
  }


  /**
   * Parses the contact's name & generates the fast scroll section 'key' used for section indexer.
   */
  private String getSectionKey(ContactEntry entry) {
    // In last-name mode the name is split on spaces and the last word's first character is used,
    // so "Mary Ann Smith" gives "S"; otherwise the first character, so "émile" gives "É".
    // Non-letters such as "42 Street" give "#". Rows without contactName fall back to the
    // contact's display name, and rows with neither go to "#".
    char key = '#';

    if (entry.contactName != null && entry.contactName.length() > 0) {
      if (ChatSettingsHelper.isSortByLastName(getActivity())) {
        // Split full name on ' ' delimiter & grab last name's first char
        String[] nameComponents = entry.contactName.split(" ");
        char[] lastchars = nameComponents[nameComponents.length - 1].toCharArray();
        key = lastchars[0];
      } else {
        // Use first char from full name
        char[] chars = entry.contactName.toCharArray();
        key = chars[0];
      }

      return Character.isLetter(key) ? (String.valueOf(Character.toUpperCase(key)))
          : String.valueOf('#');
    } else if (entry.contact != null) {
      //in case for group chats, we haven't an display name, so we use the contact data
      if (entry.contact.displayName != null && entry.contact.displayName.length() > 0) {
        char[] chars = entry.contact.displayName.toCharArray();
        key = chars[0];

        return Character.isLetter(key) ? (String.valueOf(Character.toUpperCase(key)))
            : String.valueOf('#');
      }
    }

    // else
    return String.valueOf('#');

  }

  /**
   * Rebuilds one equally weighted label per section key, so each label's share of the height
   * matches the slot size that scrollSideIndex assumes. More than 30 sections use text size 6
   * instead of 10. With no keys the index stays empty and no touch listener is set.
   */
  public void updateSideIndex() {

    //If there is already some kind of view present on the list
    if (sideIndex.getChildCount() > 0) {
      sideIndex.removeAllViews();
    }

    if (sectionKeys == null) {
      return;
    }

    sectionCount = sectionKeys.size();

    if (sectionCount < 1) {
      return;
    }

    int approxHeight = 20;
    int divide = (int) Math.floor(sideIndex.getHeight() / approxHeight);
    int pow = sectionCount;

    while (pow > divide) {
      pow = pow / 2;
    }

    TextView index;
    String character;

    int color = UiCommons.getThemeColor(getActivity(), R.attr.list_section_header_text_color);

    int size = sectionCount > 30 ? 6 : 10;

    try {

      for (int i = 0; i < sectionCount; i++) {
        character = sectionKeys.get(i);

        index = new TextView(getActivity());
        index.setText(character);
        index.setTextColor(color);
        index.setGravity(Gravity.CENTER);
        index.setTextSize(size);

        index.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        sideIndex.addView(index);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    sideIndex.setOnTouchListener(new SideIndexTouchListener(this));
  }

  /**
   * Maps the touch to a section by equal slot heights: a 600 px index with 20 sections has 30 px
   * slots, so a touch at y=95 picks slot 3. The list jumps to the section header position plus
   * one, its first entry, or to row 0 for slot 0 when recent chats are shown. The scroller is then
   * sized and moved over the chosen label.
   */
  public void scrollSideIndex() {
    sideIndexHeight = sideIndex.getHeight();

    double eachBlockHeight = sideIndexHeight / (double) sectionCount;
    int newpos = (int) (sideIndexTouchY / eachBlockHeight);

    if (newpos >= sectionKeys.size() || newpos < 0) {
      return;
    }

    int pos;
    if (builder.showRecentConversations && newpos == 0) {
      pos = 0;
    } else {
      String newselected = sectionKeys.get(newpos);
      pos = sectionPositions.get(newselected) + 1;
    }
    getListView().setSelection(pos);

    TextView selectedLetter = (TextView) sideIndex.getChildAt(newpos);

    if (selectedLetter != null) {
      /*
       * Update scroller position and height
       */
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sideIndexScroller.getLayoutParams();
      params.height = selectedLetter.getHeight();

      sideIndexScroller.setLayoutParams(params);
      sideIndexScroller.setY(selectedLetter.getY());

      /*
       * Animate and show index scroller when the section changed
       */

      if (lastSectionIndex != newpos) {
        // The fade-in and the fade-out start together, and the fade-out waits 600 ms and keeps its
        // end state, so the scroller flashes and then stays hidden.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);

        sideIndexScroller.setVisibility(View.VISIBLE);
        sideIndexScroller.startAnimation(fadeIn);


        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);
        fadeOut.setStartOffset(600);
        fadeOut.setFillEnabled(true);
        fadeOut.setFillAfter(true);

        sideIndexScroller.startAnimation(fadeOut);
      }

      lastSectionIndex = newpos;

    }

  }

  /**
   * Two rows count as duplicates when they share a key (the URI string, or the phone number
   * without separators when there is no URI) and the name matches, ignoring case, the last name
   * stored for that key. For Ann, ann, Bob, Ann on one URI, only "ann" goes: Bob replaces the
   * stored name, so the final Ann differs. Missing names are filled in from the contact first, and
   * lists of 0 or 1 rows are returned untouched.
   */
  public List<ContactEntry> removeDuplicateNumbers(List<ContactEntry> entryList) {
    try {
      TraceLog.begin(CLASSNAME, " removeDuplicateContactNumber");

      HashMap<String, String> map = new HashMap<>();
      Log.logToSinks(CLASSNAME, ": removeDuplicateContactNumber: before: entryList.size=", entryList.size());
      if (entryList.size() > 1) {


        List<ContactEntry> contactEntriesToRemove = new ArrayList<>();
        for (ContactEntry entry : entryList) {
          if (entry.contactName == null) {
            if (entry.contact != null) {
              entry.contactName = entry.contact.displayName;
            }
          }
          String name = entry.contactName;

          String num = entry.uri == null ? PhoneNumberUtils.stripSeparators(entry.phoneNumber) : entry.uri.getUriString();

          if (num != null) {
            String checkName = map.get(num);
            if (checkName == null) {
              map.put(num, name);
            } else {
              // Go through and match names
              if (checkName.equalsIgnoreCase(name)) {
                // we already have this number added, it's a duplicate
                Log.logToSinks(CLASSNAME, ": removeDuplicateContactNumber: DUPLICATE: num=", num, ", name=", name);
                contactEntriesToRemove.add(entry);
              } else {
                map.put(num, name);
              }
            }
          }

        }

        if (contactEntriesToRemove.size() > 0) {
          entryList.removeAll(contactEntriesToRemove);
        }
      }
      Log.logToSinks(CLASSNAME, ": removeDuplicateContactNumber: after: entryList.size=", entryList.size());
    } catch (Exception e) {
      e.printStackTrace();
      Log.logToSinks(CLASSNAME, " : removeDuplicateContactNumber Error!");
    }
    TraceLog.end(CLASSNAME, " removeDuplicateContactNumber");
    return entryList;
  }

  @Override
  public void onClick(View v) {
    final int vid = v.getId();

    // Close hides the keyboard and asks the host to reload without setting any result.
    if (vid == R.id.bottom_bar_close_button) {
      searchBox.hideKeyboard();
      listener.reload();
    } else if (vid == R.id.bottom_bar_ok_button) {
      onDoneClick();
    } else if (vid == R.id.search_cancel_button) {
      cancelSearch();
    } else if (vid == R.id.subject_cancel_button) {
      subjectEdit.setText("");
    }
  }

  /**
   * Called when done clicked.
   */
  final void onDoneClick() {
    // With a selection, or a selected "myself" row, the picker finishes, except that an invite
    // picker (typePicker 3) with more selections than maxContactsForSmsInvite, and more than one,
    // first shows a cost warning whose buttons continue or dismiss. With nothing selected, the
    // search text is tried as a phone number.
    Log.log(CLASSNAME, " onDoneClick");

    if ((selectedEntries != null && selectedEntries.size() > 0) || (builder.showMyself && myselfEntry.selected)) {

      if (builder.typePicker == 3 && selectedEntries.size() > BeamApp.getInstance().maxContactsForSmsInvite
          && selectedEntries.size() > 1) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(DialogHelper.buildTitleSpannableFromResources(getActivity(), R.string.dialog_info, 0));
        alertDialog.setMessage(getString(R.string.send_invite_cost_warning));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getString(R.string.dialog_continue), new ClearSearchDialogListener(this));
        alertDialog.setNegativeButton(getString(R.string.dialog_cancel), new DismissDialogListener(this));
        alertDialog.create().show();
      } else {
        finishPicker();
      }

    } else {

      // Save input-entered phone number as a contact to be returned to activity to continue.
      saveTypedInput();

    }
  }

  /**
   * Both tab filters also move defaultFilter, so a later cancelSearch returns to the chosen tab's
   * filter, and both clear searchActive so the next load queries again instead of filtering old
   * rows.
   */
  private void filterAllContacts() {
    Log.log("ContactPickerFragment", " : filterAllContacts");
    builder.filter = 6;
    defaultFilter = 6;
    searchActive = false;

    startLoadTask();
  }


  private void filterGroupChats() {
    builder.filter = 4;
    defaultFilter = 4;
    searchActive = false;

    startLoadTask();
  }

  /**
   * Far targets are approached by jumping to 30 rows away first: with the first visible row at 10
   * and a target of 100, the list jumps to 70 and then scrolls the last 30 rows smoothly.
   */
  void scrollToPosition(int position) {

    int diff = position - listView.getFirstVisiblePosition();

    // Jump close to far positions before scrolling smoothly
    if (diff >= 30) {
      listView.setSelection(position - 30);
    } else if (diff <= -30) {
      listView.setSelection(position + 30);
    }
    listView.smoothScrollToPosition(position);
  }

  /**
   * Cancels any search & resets query match list.
   */
  private void cancelSearch() {
    // Clearing the text fires afterTextChanged, which starts a new delayed filter timer with empty
    // text; a reload here happens only when the active filter differs from defaultFilter.
    Log.log(CLASSNAME, " cancelSearch");

    // Clear text
    searchBox.setText("");

    // Reset filter
    if (builder.filter != defaultFilter) {
      builder.filter = defaultFilter;
      startLoadTask();
    }
  }

  /**
   * Builds the result from selectedEntries. When the subject is mandatory by resource, empty or
   * blank, and more than one contact is picked in multi mode 0 or 6 with typePicker 2, a message
   * is shown and nothing is returned. URIs are collected only for selectMode 4, 0, 6 and 1, in
   * HashMap iteration order, not in click order.
   */
  final void finishPicker() {

    Intent result = new Intent();

    final String subject = subjectEdit.getText().toString();
    boolean isValidSubj = true;
    if (subject == null || subject.trim().length() == 0) {
      isValidSubj = false;
    }
    boolean subjectMandatory = getResources().getBoolean(R.bool.is_group_chat_subject_mandatory);
    if (!isValidSubj && subjectMandatory && selectedEntries.size() > 1 && (builder.selectMode == 0 || builder.selectMode == 6) && builder.typePicker == 2) {
      //show dialog for user
      String titleString = getResources().getString(R.string.dialog_info);
      ActivityTracker.showMessage(titleString, getResources().getString(R.string.group_contact_picker_title_selected_message));
      return;
    }
    boolean myselfSelected = false;

    if (builder.showMyself && myselfEntry != null) {

      result.putExtra("EXTRA_IS_MYSELF_SELECTED", myselfEntry.selected);
      myselfSelected = myselfEntry.selected;
    }

    if (selectedEntries.size() > 0 || myselfSelected) {
      Set<Map.Entry<String, ContactEntry>> entrySet = selectedEntries.entrySet();
      boolean isCapableDestination = true;

      ArrayList<Uri> list = null;

      if (entrySet.size() > 0) {
        list = new ArrayList<Uri>(entrySet.size());
        for (Map.Entry<String, ContactEntry> entry : entrySet) {

          if (builder.selectMode == 4 ||
              builder.selectMode == 0 ||
              builder.selectMode == 6 ||
              builder.selectMode == 1) {
            if (entry.getValue() != null && entry.getValue().uri != null) {
              final Uri uri = entry.getValue().uri;
              list.add(uri);

              // Marks the destination as not capable when any picked URI lacks the RCS bit while
              // SMS participants are allowed and its contactId is non-zero; openChatActivity
              // receives the negation as its group flag.
              if (!entry.getValue().uri.hasCapability(Buddy.HAS_RCSE) && BeamApp.getOblafenConfig().allowSmsParticipants && entry.getValue().uri.contactId != 0) {
                isCapableDestination = false;
              }

            }
          }
        }

        result.putParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT", list);
      } else {
        result.putParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT",
            null);
      }


      Log.logToSinks(CLASSNAME, ": finishPicker: uris=", list, ", subject=", subject, ", isMySelfSelected=", myselfSelected, ", contactPickerBuilder.additonalInfo=", builder.additionalInfo);


      // New chats open the chat screen directly; otherwise the builder and subject travel with the
      // URIs to the delegate fragment if one was set, or to the activity result, and a
      // ChatActivity host also gets onActivityResult called right away.
      if (matchesAdditionalInfo("EXTRA_NEW_CHAT")) {

        // Open the chat directly instead of returning a result
        openChatActivity(list, subject, myselfSelected, !isCapableDestination);
        listener.reload();


      } else {
        // Add additonal info for upstream
        result.putExtra("EXTRA_CONTACT_PICKER_BUILDER", builder);
        result.putExtra("EXTRA_GROUP_CHAT_SUBJECT", subject);

        if (resultTarget != null) {
          resultTarget.onActivityResult(builder.requestCode, Activity.RESULT_OK, result);
        } else {
          getActivity().overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
          getActivity().setResult(Activity.RESULT_OK, result);

          // ChatActivity is notified directly about the picker result
          if (getActivity() instanceof ChatActivity) {
            ((ChatActivity) getActivity()).onActivityResult(builder.requestCode, Activity.RESULT_OK, result);
          }
        }
        listener.reload();
      }

    }
  }

  /**
   * In selectMode 0 with more than one URI, a broadcast with the subject is shown, passing 2 and
   * the group flag through. Otherwise only the first URI is used: its string is run through
   * formatUriFromNumber to build the single-chat recipient, and a format failure is printed. A
   * null or empty list opens nothing.
   */
  void openChatActivity(ArrayList<Uri> contactUris, String groupSubject, boolean myselfSelected, boolean group) {
    if (contactUris != null) {
      final int size = contactUris.size();

      boolean performNewGroupChat = (builder.selectMode == 0) ? true : false;
      Log.logToSinks(CLASSNAME, ": openChatActivity: isGroupChat=", performNewGroupChat, ", size=", size, ", builder.selectMode=", builder.selectMode);
      if (size >= 1) {
        if (performNewGroupChat && size > 1) {
          ChatActivity.showBroadcastWithSubject(getActivity(), contactUris, groupSubject, 2, group);
        } else {
          Uri recipient = null;
          try {
            recipient = new Uri(ContactHelper.formatUriFromNumber(contactUris.get(0).getUriString()));
          } catch (InvalidNumberException e) {
            e.printStackTrace();
          }

          ChatActivity.showChat(getActivity(), recipient);
        }
      }
    }
  }

  /**
   * With a contact, its id, uid and name are copied onto the row and onto its URI. Without one,
   * the contact is looked up by contactId when positive, else by contactUid, and only the URI
   * fields are filled. The row's URI must already be set, which onListItemClick ensures before
   * calling.
   */
  private void updateEntryFromContact(ContactEntry contactEntry) {
    if (contactEntry.contact != null) {
      contactEntry.contactId = contactEntry.contact.contactId;
      contactEntry.contactUid = contactEntry.contact.uid;
      contactEntry.contactName = contactEntry.contact.displayName;

      contactEntry.uri.buddyUID = contactEntry.contact.uid;
      contactEntry.uri.contactId = contactEntry.contact.contactId;
      contactEntry.uri.displayName = contactEntry.contact.displayName;
    } else {
      if (contactEntry.contactId > 0) {

        contactEntry.contact = ContactHelper.getContactById(getActivity().getContentResolver(),
            contactEntry.contactId);

      } else if (contactEntry.contactUid != null) {
        contactEntry.contact = ContactHelper.getContactByUid(getActivity().getContentResolver(),
            contactEntry.contactUid);
      }

      if (contactEntry.contact != null) {
        contactEntry.uri.buddyUID = contactEntry.contact.uid;
        contactEntry.uri.contactId = contactEntry.contact.contactId;
        contactEntry.uri.displayName = contactEntry.contact.displayName;
      }
    }
  }

  @Override
  public void onListItemClick(ListView l, final View v, int position, long id) {

    // Rows are ignored while the picker container is disabled. The "myself" row only toggles its
    // own flag and never enters selectedEntries; OK is then enabled by any selection or by
    // "myself", or by any search text.
    ContactEntry entry = (ContactEntry) contactAdapter.getItem(position);
    Log.log(CLASSNAME, " onListItemClick: typePicker=", builder.typePicker, " selectMode=", builder.selectMode);
    if (entry != null && getView().findViewById(R.id.contact_picker_container).isEnabled()) {

      if (builder.showMyself && entry == myselfEntry) {
        entry.selected = !entry.selected;
        if (TextUtils.isEmpty(searchBox.getText().toString())) {
          UiCommons.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0 || entry.selected == true);
        } else {
          UiCommons.setViewEnabled(getActivity(), okButton, true);
        }


      } else {
        String uri = "";
        // Group mode keys a row by the chat's session id; other modes key it by its URI, built
        // from the phone number when missing. If that formatting throws, the click is dropped
        // without any change.
        if (builder.selectMode == 4) {
          uri = entry.contact.uid;
          if (entry.uri == null) {
            entry.uri = new Uri(uri);

          }
        } else {
          if (entry.uri == null) {
            try {
              entry.uri = new Uri(ContactHelper.formatUriFromNumber(entry.phoneNumber));
              Log.logToSinks(CLASSNAME, ":onListItemClick : formatted uri to ", entry.uri);
              uri = entry.uri.getUriString();
            } catch (Exception e) {
              e.printStackTrace();
              return;
            }

          }
          if (entry.uri != null) {
            uri = entry.uri.getUriString();
          }
        }


        updateEntryFromContact(entry);
        Log.logToSinks(CLASSNAME, ": onListItemClick : SessionID uri = ", uri);

        // A row that matches a preselected URI, even by substring, cannot be toggled.
        boolean isPreselected = findMatchingKey(preselectedUris, uri) != null;
        if (isPreselected) {
          return;
        }

        String key = findMatchingKey(selectedEntries, entry.uri.getUriString());
        boolean isSelected = key != null;
        Log.logToSinks(CLASSNAME, ": onListItemClick : isSelected  = ", isSelected, ", typePicker=", builder.typePicker);
        // A click on a selected row deselects it; for typePicker 2 the subject area hides again
        // once one or no contact is left.
        if (isSelected) {
          selectedEntries.remove(key);
          removeRecipient(key);

          // since recipient removed, update TO field
          updateToLabel();


          if (builder.typePicker == 2 && selectedEntries.size() <= 1) {
            subjectArea.setVisibility(View.GONE);
          }

        } else {

          // Complete the first selected entry from its contact if needed
          Iterator<Map.Entry<String, ContactEntry>> iterator = selectedEntries.entrySet().iterator();
          if (iterator.hasNext()) {
            ContactEntry tempEntry = iterator.next().getValue();
            if (tempEntry.contactUid == null && tempEntry.contact != null) {
              tempEntry.contactId = tempEntry.contact.contactId;
              tempEntry.contactUid = tempEntry.contact.uid;
              tempEntry.contactName = tempEntry.contact.displayName;
            }
          }


          // Modes other than 1, 3 and 4 add to a multi-selection. In modes 0 and 6 the first pick
          // is always accepted; later picks show the unavailable dialog when the mode is not 6,
          // the filter is not 12, the contact has no RCS URI and SMS participants are not allowed.
          // Other modes, such as 2, accept only typePicker 2 contacts that have an RCS URI.
          if (builder.selectMode != 4
              && builder.selectMode != 1
              && builder.selectMode != 3) {

            if (builder.selectMode != 0 && builder.selectMode != 6) {
              if (builder.typePicker == 2) {
                if (hasCapableUri(entry.contact.contactId)) {
                  if (putSelectedEntry(uri, entry)) {
                    addRecipient(entry.contactName, uri, resolvePosition(entry, position));
                    updateToLabel();
                  }
                } else {
                  showGroupChatUnavailableDialog();
                }
              }
            } else if (selectedEntries.size() == 0) {
              // Rows with contactId 0 have no local contact name, so the display name of the
              // attached contact labels the recipient instead.
              if (entry.contactId == 0) {
                if (putSelectedEntry(uri, entry)) {
                  addRecipient(entry.contact.displayName, uri, resolvePosition(entry, position));
                  updateToLabel();
                }
              } else {
                if (putSelectedEntry(uri, entry)) {
                  addRecipient(entry.contactName, uri, resolvePosition(entry, position));
                  updateToLabel();
                }
              }

            } else if (builder.selectMode != 6 && builder.filter != 12 && !hasCapableUri(entry.contactId)
                && !BeamApp.getOblafenConfig().allowSmsParticipants) {
              showGroupChatUnavailableDialog();
            } else if (entry.contactId == 0) {
              if (putSelectedEntry(uri, entry)) {
                addRecipient(entry.contact.displayName, uri, resolvePosition(entry, position));
                updateToLabel();
              }
            } else {
              if (putSelectedEntry(uri, entry)) {
                addRecipient(entry.contactName, uri, resolvePosition(entry, position));
                updateToLabel();
              }
              if (builder.typePicker == 2 && BeamApp.getOblafenConfig().groupChatEnabled) {
                subjectArea.setVisibility(View.VISIBLE);
              }
            }

          } else if (builder.typePicker == 4) {

            // Display Warning Dialog, since user is forwarding media
            Spannable spannable = DialogHelper.buildTitleSpannableFromResources(ActivityTracker.getCurrentActivity(), R.string.forward_message_confirm_title, 0);
            String warnText = ActivityTracker.getCurrentActivity().getString(R.string.forward_message_confirm_text);
            AlertDialog.Builder warningDialog = new AlertDialog.Builder(ActivityTracker.getCurrentActivity());
            warningDialog.setTitle(spannable);
            warningDialog.setMessage(String.format(warnText, entry.contactName));
            warningDialog.setCancelable(false);
            warningDialog.setPositiveButton(ActivityTracker.getCurrentActivity().getString(R.string.dialog_yes), new ConfirmContactActionListener(this, entry, position));
            warningDialog.setNegativeButton(ActivityTracker.getCurrentActivity().getString(R.string.dialog_cancel), new DialogCancelListener(this));
            warningDialog.create().show();

          } else {
            // Single selection: replace the current selection and finish
            selectedEntries.clear();
            toList.removeAllViews();
            if (putSelectedEntry(uri, entry)) {
              addRecipient(entry.contactName, uri, resolvePosition(entry, position));
              updateToLabel();
            }
            finishPicker();
          }

          // When caps are required, a capability lookup is requested for the newly picked URI,
          // except in group mode; a failure is printed and does not undo the selection.
          if (capsRequired) {
            try {
              if (builder.selectMode != 4) {
                ContactHelper.loadCapsIfNeeded(entry.uri);
              }
            } catch (Throwable t) {
              t.printStackTrace();
            }
          }

        }

        Log.logToSinks(CLASSNAME, ": onListItemClick : is contactPickerBuilder.selectMode=", builder.selectMode, ", selectedFieldsMap.size=", selectedEntries.size(), ", enable confirm=", selectedEntries.size() > 0);

        // OK rules after a click: typePicker 1 needs at least two picks, 0 needs one or more that
        // pass allSelectedWithoutCaps, 3 needs one or more with no RCS-capable contact; otherwise
        // empty search text needs one pick, 4 and 5 need one, and any other typePicker is always
        // enabled.
        if (builder.typePicker == 1) {
          UiCommons.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 1);
        } else if (builder.typePicker == 0) {
          UiCommons.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0 && allSelectedWithoutCaps());
        } else if (builder.typePicker == 3) {
          UiCommons.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0 && noneSelectedWithCaps());
        } else if (TextUtils.isEmpty(searchBox.getText().toString())) {
          UiCommons.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0);
        } else if (builder.typePicker == 4) {
          UiCommons.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0);
        } else if (builder.typePicker == 5) {
          UiCommons.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0);
        } else {
          UiCommons.setViewEnabled(getActivity(), okButton, true);
        }

      }


      // Make sure to invalidate the dataset and refresh list view
      contactAdapter.notifyDataSetInvalidated();

      // The list is invalidated before this so selection marks redraw, and the keyboard is closed
      // after each row click.
      if (searchBox.isKeyboardShown()) {
        searchBox.hideKeyboard();
      }


    }

  }

  /**
   * An invite picker (typePicker 3) refuses contacts that already have an RCS-capable URI and
   * returns false, so the caller adds no recipient view; otherwise the entry is stored, replacing
   * any earlier entry under the same key.
   */
  boolean putSelectedEntry(String uri, ContactEntry entry) {
    Log.logToSinks(CLASSNAME, ": isIntoSelectedContactsMap : contactPickerBuilder.typePicker=", builder.typePicker, ", hasRCSCapentry.getContactId=", hasCapableUri(entry.getContactId()));

    if (builder.typePicker == 3) {
      if (hasCapableUri(entry.getContactId())) {
        return false;
      }
    }
    Log.log(CLASSNAME, " isIntoSelectedContactsMap: put: uri=", uri, " entry=", entry);
    selectedEntries.put(uri, entry);
    return true;
  }

  /**
   * False for an empty selection. Otherwise false as soon as a picked contact has no RCS-capable
   * URI while its URI's contactId is non-zero; for example a typed number with contactId 0 still
   * passes.
   */
  private boolean allSelectedWithoutCaps() {

    Set<Map.Entry<String, ContactEntry>> entries = selectedEntries.entrySet();

    if (entries.size() > 0) {
      for (Map.Entry<String, ContactEntry> entry : entries) {
        if (!hasCapableUri(entry.getValue().contactId) && entry.getValue().uri.contactId != 0) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * The result is true when nothing is selected, and false as soon as any selected contact has a
   * URI with the HAS_RCSE capability.
   */
  private boolean noneSelectedWithCaps() {

    boolean result = true;
    Set<Map.Entry<String, ContactEntry>> entries = selectedEntries.entrySet();

    if (entries.size() > 0) {
      for (Map.Entry<String, ContactEntry> entry : entries) {
        if (hasCapableUri(entry.getValue().contactId)) {
          return false;
        }
      }
    } else { // No entries
      result = true;
    }
    return result;
  }

  /**
   * Keys match by containment: the longer of the two strings must contain the shorter, so key
   * "tel:+15551234" matches "+15551234". Empty keys are skipped, an empty contactUri matches the
   * first non-empty key, and the first match in map iteration order is returned.
   */
  private String findMatchingKey(HashMap map, String contactUri) {
    for (Object key : map.keySet()) {
      String mapUri = (String) key;
      if (TextUtils.isEmpty(mapUri)) {
        continue;
      }

      boolean keysMatch = (contactUri.length() > mapUri.length()) ?
          contactUri.contains(mapUri) : mapUri.contains(contactUri);
      if (keysMatch) {
        return mapUri;
      }
    }
    return null;
  }

  private void showGroupChatUnavailableDialog() {
    // The message is formatted with the app name and shown through BeamDialog with
    // EmptyMessageCallback.
    String message = String.format(getActivity().getResources().getString(R.string.contact_picker_group_chat_availability_dialog), getActivity().getResources().getString(R.string.app_name));
    String title = getActivity().getResources().getString(R.string.dialog_info);
    BeamDialog.showTitledMessageDialog(getActivity(), new EmptyMessageCallback(this), title, message, false);
  }

  /**
   * This runs a content query for each call, and onListItemClick can call it several times per
   * click. HAS_RCSE is the bit checked for chat capability throughout this class.
   */
  private boolean hasCapableUri(long contactId) {
    // Looks up the contact by id, fetches all of its URIs and returns true at the first URI with
    // the HAS_RCSE bit.
    Contact contact = ContactHelper.getContactById(getActivity().getContentResolver(), contactId);

    List<Uri> imUris = new ArrayList<Uri>();
    ArrayList<Uri> buddyUris = ContactHelper.getContactUris(getActivity().getContentResolver(), contact);
    Log.log(CLASSNAME, ": buddyUris.size()=", buddyUris.size());

    for (Uri uriContainer : buddyUris) {
      Uri uri = uriContainer;
      if (uri.hasCapability(Buddy.HAS_RCSE)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onKeyboardEvent(boolean isEmtpy, int text) {
    // The search cursor is shown only while the keyboard event reports the text as empty.
    if (isEmtpy)
      searchBox.setCursorVisible(true);
    else {
      searchBox.setCursorVisible(false);
    }
  }

  /**
   * Trimmed input that is a phone number, outside the share title, becomes the only selection,
   * keyed by its formatted URI, with the contact resolved from that URI, and the picker finishes.
   * Non-number input only closes the keyboard. A number that fails to format shows a centered
   * toast and clears the composing text.
   */
  private void saveTypedInput() {
    String inputString = searchBox.getText().toString().trim();
    Log.log(CLASSNAME, ": saveInput: isPhoneNumber= ", PhoneFormatter.isPhoneNumber(inputString));

    // Save inputString as 'phone' contact entry
    if (null != inputString && inputString.length() > 0) {
      try {
        String uri;
        if (PhoneFormatter.isPhoneNumber(inputString) && builder.forceTitle != 2) {
          uri = ContactHelper.formatUriFromNumber(inputString);
          Uri entryUri = new Uri(uri, inputString);
          Log.log(CLASSNAME, ": saveInput: inputString = ", inputString, ", uri=", uri);
          ContactEntry inputEntry = new ContactEntry();


          inputEntry.contact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), entryUri);
          inputEntry.uri = entryUri;
          inputEntry.phoneNumber = inputString;
          selectedEntries.clear();
          Log.log(CLASSNAME, " saveInput: put: uri=", uri, " inputEntry=", inputEntry);
          selectedEntries.put(uri, inputEntry);
          finishPicker();
        } else {
          searchBox.hideKeyboard();
        }

      } catch (InvalidNumberException e) {
        e.printStackTrace();
        Toast invalid_num_notification = Toast.makeText(getActivity(), getString(R.string.contact_picker_invalid_number), Toast.LENGTH_SHORT);
        invalid_num_notification.setGravity(Gravity.CENTER, 0, 0);
        invalid_num_notification.show();
        searchBox.clearComposingText();
      }


    } else if (inputString.isEmpty()) {
      searchBox.hideKeyboard();
    }
  }


  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Non-empty text shows the clear button, and in share mode 2 ties OK to the selection; empty
   * text hides the button and ties OK to the selection in every mode. The empty-list message
   * changes to match. Any pending filter timer is cancelled before a new one starts with the
   * trimmed text, so at most one is running.
   */
  @Override
  public void afterTextChanged(Editable s) {
    Log.log(CLASSNAME, " afterTextChanged:");
    try {
      // Update input String
      String inputString = s.toString().trim();

      boolean textEmpty = (null == inputString || inputString.length() <= 0);
      if (!textEmpty) {
        getActivity().findViewById(R.id.search_cancel_button).setVisibility(View.VISIBLE);

        if (builder.forceTitle == 2) {
          UiCommons.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0);
        }

      } else {
        UiCommons.setViewEnabled(getActivity(), okButton, selectedEntries.size() > 0);
        // Handle hiding 'x' when user clears search.
        getActivity().findViewById(R.id.search_cancel_button).setVisibility(View.GONE);
      }

      TextView emptyText = (TextView) getListView().getEmptyView();
      if (textEmpty) {

        String appName = getString(R.string.app_name);
        String preFormat = getString(R.string.contact_picker_empty);
        emptyText.setText(String.format(preFormat, appName));
      } else {
        emptyText.setText(getString(R.string.contacts_empty));
      }


      // Use timer to stage load.
      if (filterTimer != null) {
        filterTimer.cancel();
      }
      filterTimer = new DelayedLoadTimer(this, 250, 250, inputString).start();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /****
   * Set new filter text. Input string may be empty.
   */
  public void setTextFilter(String inputString) {
    // Turns off the typed-number row for later loads, stores the text and sets searchActive, so a
    // load in the capability branch filters the rows already loaded.
    Log.logToSinks(CLASSNAME, ": filterContact: contactPickerBuilder.filter = ", builder.filter);
    builder.allowNewNumber = false;
    filterText = inputString;
    searchActive = true;

    startLoadTask();
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    Log.logToSinks(CLASSNAME, ": onKeyDown, keyCode: ", actionId);

    // The editor action is consumed only while the keyboard is shown, where it tries the typed
    // text as a number; otherwise the default handling runs.
    if (searchBox.isKeyboardShown()) {
      saveTypedInput();
      return true;
    }

    return false;
  }

  /**
   * When caps update are completed, we notify the adapter to refresh the list.
   */
  @Override
  public void onComplete() {
    // Capability updates can arrive off the UI thread, so the refresh is posted to the handler,
    // which belongs to the thread that created this fragment.
    if (handler != null) {
      // Place this on the UI thread
      handler.post(new RefreshListRunnable(this));
    }
  }

  /**
   * Reloads on the calling thread only after the first capability load and only when the URI's
   * caps differ from the reported value, then posts the list rebuild to the UI thread.
   */
  public void onServiceCapsUpdated(boolean caps, Uri uri, int capsExCaps) {
    Log.logToSinks(CLASSNAME, ": onServiceCapsUpdated");

    if (contactsLoaded && uri.serviceCaps != capsExCaps) {
      // Completely refresh contact list entries to reach accurate state.
      loadContent();

      handler.post(new ShowContactsRunnable(this));
    }
  }

  @Override
  public void onTabClicked(int position) {
    // With in-app tabs enabled, position 2 selects all contacts and positions 0, 1 and 3 select
    // group chats; without them, 0 is all contacts and 1 is group chats.
    Log.log("ContactPickerFragment", " onTabClicked: position=", position);

    // The all-contacts tab is the first, or the third after the two in-app tabs when they are
    // enabled; any other tab takes the group chat filter.
    if (position == (BeamApp.getInstance().inAppTabsEnabled ? 2 : 0)) {
      filterAllContacts();
    } else {
      filterGroupChats();
    }

  }

  /**
   * Used to specify a result Fragment, if any.
   */
  public void setDelegateFragment(Fragment target) {
    // When set, finishPicker sends the result to this fragment's onActivityResult instead of
    // setting the activity result.
    resultTarget = target;
  }

  /**
   * Binds the last load to the list. It rebuilds the side index, hides the progress bar,
   * deduplicates again except for filter 8 and tells the adapter which rule applied, and picks the
   * presence row layout when presence is on. The adapter gets the filtered list during a search,
   * the sections and both selection maps. With entries still null, the empty text is shown
   * instead; the search box is made visible either way.
   */
  final void populateList() {
    try {
      updateSideIndex();		/* We prepare the side index */

      if (builder.selectMode == 4) {
        TextView emptyText = (TextView) getListView().getEmptyView();
        String noContacts = "No group chat found!";
        emptyText.setText(noContacts);
      }


      progressBar.setVisibility(View.INVISIBLE);

      if (entries != null) {
        getListView().getEmptyView().setVisibility(View.INVISIBLE);
        boolean usingDeduplicationLogic = false;
        if (builder.filter != 8) {
          entries = removeDuplicateNumbers(entries);
          usingDeduplicationLogic = true;
        }

        int listViewLayout = BeamApp.getOblafenConfig().presenceEnabled ? R.layout.contact_picker_row_with_presence : R.layout.contact_picker_row;

        contactAdapter = new ContactPickerRowAdapter(getActivity(), listViewLayout, searchActive && filteredEntries != null ? filteredEntries : entries, sectionTitles, sectionedEntries, avatarCache, usingDeduplicationLogic, (builder.typePicker == 3));
        contactAdapter.setPickerBuilder(builder);
        contactAdapter.setInChatMaps(preselectedUris, selectedEntries);
        contactAdapter.setSelectionMode(capsEnabled, serviceCapsMask, false);

        // Optionally add the 'myself' entry to the list
        if (builder.showMyself) {
          contactAdapter.setMySelfEntry(myselfEntry);
        }
        setListAdapter(contactAdapter); // Bind adapter to list

        getListView().setVisibility(View.VISIBLE);
        Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        fadeInAnim.setDuration(100);
        getListView().startAnimation(fadeInAnim);
      } else {
        String appName = getString(R.string.app_name);
        String preFormat = getString(R.string.contact_picker_empty);
        TextView emptyText = (TextView) getListView().getEmptyView();
        emptyText.setText(String.format(preFormat, appName));
        getListView().getEmptyView().setVisibility(View.VISIBLE);
      }
      searchBox.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
