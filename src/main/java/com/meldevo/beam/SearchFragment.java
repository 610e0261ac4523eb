/*
 * Search screen that looks through contacts, call history and chat conversations as the user
 * types. Each text change queues the query in pendingQueries and, unless a search is already
 * pending, schedules a SearchTimerTask 300 ms later. Its worker takes the newest queued query,
 * calls findCallHistory and searchConversations off the UI thread, and posts the combined list
 * back to showResults. searchTask marks a scheduled or running search; the worker or onPause
 * clears it.
 */
package com.meldevo.beam;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.stickyheaders.decoration.StickyHeaderDecoration;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.adapter.SearchResultsAdapter;
import com.meldevo.beam.history.CallLogLoader;
import com.meldevo.beam.history2.ChatHistoryLoader;
import com.meldevo.beam.models.ConversationItem;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import oblafen.Uri;
import oblafen.chat.RcsMessagingService;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class SearchFragment extends Fragment implements TextWatcher, View.OnClickListener, ContactCardFragmentListener {
    /**
     * Written on the UI thread and drained by the worker thread, so every access synchronizes on
     * the vector itself. The worker keeps only the last entry and discards the rest.
     */
    final Vector<String> pendingQueries = new Vector<>(10);
    CustomEditText searchBox;
    /**
     * Non-null while a search is scheduled or running; scheduleSearch does nothing while it is
     * set, and the worker nulls it when it finishes.
     */
    SearchTimerTask searchTask;
    /**
     * Kept so the next showResults can remove the old sticky-header decoration before adding one
     * for the new adapter.
     */
    private StickyHeaderDecoration itemDecoration;
    private RecyclerView resultsView;
    private SearchResultsAdapter resultsAdapter;
    private CallLogLoader searchHelper;
    private ChatHistoryLoader historyHelper;
    private View deleteButton;

    private final Comparator<Object> entryComparator = new ConversationComparator(this);

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search, container, false);

        resultsView = (RecyclerView) v.findViewById(R.id.list);

        searchBox = (CustomEditText) v.findViewById(R.id.contacts_search_txtbox);
        searchBox.addTextChangedListener(this);
        if (UiCommons.isRtlLanguage()) {
            Resources r = getResources();
            // This is 1.5 × 24 dp converted to pixels with rounding: at density 2.0 it is 36 × 2 +
            // 0.5 = 72.5, cast to 72 px, reserving space at the end of the box in right-to-left
            // layouts.
            int endPadding = (int) (1.5f * 24 * r.getDisplayMetrics().density + 0.5f);
            searchBox.setPaddingRelative(searchBox.getPaddingStart(), searchBox.getPaddingTop(), endPadding, searchBox.getPaddingBottom());
        }
        v.findViewById(R.id.container).setOnClickListener(this);

        searchHelper = new CallLogLoader();
        historyHelper = new ChatHistoryLoader();
        deleteButton = v.findViewById(R.id.contacts_search_delete_btn);
        deleteButton.setOnClickListener(this);


        searchBox.requestFocus();
        // Focus is taken now, and RefreshSearchTask shows the keyboard 200 ms later.
        searchBox.postDelayed(new RefreshSearchTask(this), 200);
        searchBox.setOnKeyListener(new SearchKeyListener(this));

        View backBtn = v.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        return v;
    }

    /**
     * Re-runs the search for the box's current text as if it had just changed.
     */
    public void refreshSearch() {
        afterTextChanged(searchBox.getText());
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.log("SearchFragment: afterTextChanged");
        // The text is read from searchBox rather than from s, so refreshSearch can call this with
        // the same result.
        String query = searchBox.getText().toString();
        if (!TextUtils.isEmpty(query)) {
            deleteButton.setVisibility(View.VISIBLE);
            if (query.length() > 0) {
                queueQuery(query);
            }
        } else {
            deleteButton.setVisibility(View.GONE);
            // An empty box clears the list directly, with a null search text, without queueing a
            // search.
            showResults(new ArrayList<>(), null);
        }
    }

    @Override
    public void onPause() {
        Log.log("SearchFragment: onPause:");
        super.onPause();

        // Only a search that has not yet fired is cancelled; work already handed to the worker
        // keeps running.
        cancelScheduledSearch();
        if (getActivity() instanceof HomeActivityPager) {
            final HomeActivityPager c = (HomeActivityPager) getActivity();
            final Fragment f = c.getCurrentPage();
            // When the pager's current page is the contacts list, it is asked to reload if needed
            // as the search screen goes away.
            if (f instanceof ContactsFragment) {
                ContactsFragment cf = (ContactsFragment) f;
                cf.reloadIfNeeded(true, false);
            }
        }


    }

    private void queueQuery(String query) {
        synchronized (pendingQueries) {
            pendingQueries.add(query);
        }
        scheduleSearch();
    }

    private void scheduleSearch() {
        // One timer covers a burst of typing: later keystrokes only add to pendingQueries. Typing
        // "a", "ab", "abc" within 300 ms yields a single search for "abc", and queries queued
        // while the worker runs are picked up by its loop.
        if (searchTask == null) {
            searchTask = new SearchTimerTask(this);
            TaskScheduler.getTimer().schedule(searchTask, 300);
        }
    }

    private void cancelScheduledSearch() {
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean isEmbedded() {
        return false;
    }

    @Override
    public void onBackRequested() {
    }

    /**
     * Flattens every phone number of every matched contact into one list with separators stripped,
     * so "+1 555-0100" becomes "+15550100" and can be compared with user parts of URIs.
     */
    private List<String> extractNumbers(List<Pair<Contact, List<String>>> contactList) {
        List<String> numbers = new ArrayList<>();
        for (Pair<Contact, List<String>> entry : contactList) {
            for (String phone : entry.second) {
                String number = PhoneNumberUtils.stripSeparators(phone);
                numbers.add(number);
            }

        }
        return numbers;
    }

    /**
     * Call log entries are looked up by the stripped numbers of the matched contacts, so a contact
     * match also brings in that contact's calls.
     */
    final List<Object> findCallHistory(List<Pair<Contact, List<String>>> contactList) {
        final List<String> numbers = extractNumbers(contactList);
        return searchHelper.getGlobalCallHistoryByFilter(getContext(), null, null, numbers);
    }

    /**
     * Runs on the worker thread. It keeps one-to-one chats whose remote user part is a matched
     * contact number or contains the query, or whose display name contains the query, and group
     * chats whose name or number contains the query. It adds the searchHistory hits, sorts newest
     * first and loads data for the first 30. Any failure is logged, and the items collected so far
     * are returned.
     */
    ArrayList<Object> searchConversations(String query, List<Pair<Contact, List<String>>> contactList) {
        TraceLog.begin("SearchActivity", "getConversationFilterThread");
        ArrayList<Object> filtredData = new ArrayList<>();
        historyHelper.loadAccount();
        Log.log("SearchActivity", ": loadHistory");
        try {
            String[] blackListUris = null;
            try {
                // A missing or failing chat service only turns off blocked-contact filtering; the
                // search goes on.
                RcsMessagingService chatService = (RcsMessagingService) OblafenController.getInstance().getService2("chat");
                if (chatService != null) {
                    blackListUris = chatService.getBlockedList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String myUri = OblafenController.getInstance().getLocalUserUri();
            List<HistoryEntry> nonFilteredHistory = historyHelper.getAllHistory(getActivity());
            List<HistoryEntry> history = new ArrayList<>();
            List<GroupChatEntry> groupHistory = HistoryHandler.getAllGroupChatEntries(getActivity().getContentResolver(), myUri);

            List<ConversationItem> rcsGroupItemsLst = null;
            // These message-search hits are added as they are, without the blocked-list or contact
            // checks applied below.
            rcsGroupItemsLst = HistoryHandler.searchHistory(getActivity().getContentResolver(), query, 10);
            List<ConversationItem> smsGroupList = new ArrayList<>(0);

            // Only non-pending entries of the accepted types go on to blocking and matching.
            filterHistory(nonFilteredHistory, history);

            if (blackListUris != null) {
                try {
                    for (String blackListUri : blackListUris) {
                        int size = history.size();
                        boolean found = false;
                        // For each blocked URI only the first entry with that remote URI is
                        // removed. Setting found stops the scan right after removal, so the cached
                        // size never indexes past the shrunk list.
                        for (int i = 0; i < size && !found; i++) {
                            HistoryEntry hent = history.get(i);
                            if (blackListUri != null && blackListUri.equals(hent.remoteUri)) {
                                history.remove(hent);
                                found = true;
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.logToSinks("SearchActivity", ": loadHistory: size after blacklist: chatHistorys = ", history.size(), " groupHistorys = ", groupHistory.size());
            // Stores each group's sort key in extra2 as text: the session's latest message time,
            // or the group's own timestamp when getLatestTimestamp returns -1.
            for (int i = groupHistory.size() - 1; i > -1; i--) {
                GroupChatEntry e = groupHistory.get(i);
                long timestamp = HistoryHandler.getLatestTimestamp(getActivity().getContentResolver(), e.sessionId, myUri);
                Log.log("SearchActivity", ": loadHistory: xxxxxxxxxxx timestamp = ", new Date(timestamp).toString());
                if (timestamp == -1)
                    e.extra2 = String.valueOf(e.timestamp);
                else
                    e.extra2 = String.valueOf(timestamp);
            }

            List<String> numbers = extractNumbers(contactList);
            for (HistoryEntry entry : history) {
                Uri parsedUri = new Uri(entry.remoteUri);
                String localPart = parsedUri.getUsername();
                String displayName = entry.remoteDisplayName;
                // Because && binds tighter than ||, there are three alternative tests. The
                // contains checks are case-sensitive, and a null user part or name simply fails
                // its test.
                if ((!TextUtils.isEmpty(localPart) && numbers.contains(localPart)) || localPart != null && localPart.contains(query) || displayName != null && displayName.contains(query))
                    filtredData.add(new ConversationItem(entry));
            }
            for (GroupChatEntry entry : groupHistory) {
                Uri parsedUri = new Uri(entry.remoteNumber);
                String localPart = parsedUri.getUsername();

                if (!TextUtils.isEmpty(entry.remoteName) && entry.remoteName.contains(query) || !TextUtils.isEmpty(localPart) && localPart.contains(query))
                    filtredData.add(new ConversationItem(entry));
            }

            filtredData.addAll(smsGroupList);
            filtredData.addAll(rcsGroupItemsLst);
            // Sorting comes first so that loadData, capped at 30 items, runs on the newest
            // entries.
            Collections.sort(filtredData, entryComparator);
            for (int i = 0, max = Math.min(30, filtredData.size()); i < max; i++) {
                // A failure in one item's loadData is logged and the remaining items still load.
                try {
                    ((ConversationItem) filtredData.get(i)).loadData(getActivity(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TraceLog.end("SearchActivity", "getConversationFilterThread");

        }

        return filtredData;
    }


    /**
     * Appends to the second list the non-pending entries of the first whose type is TYPE_0,
     * TYPE_8, TYPE_11 or TYPE_13, or TYPE_10 with errorCode 10. A null input list leaves the
     * output unchanged, and exceptions are only logged.
     */
    public void filterHistory(List<HistoryEntry> conversationHistory, List<HistoryEntry> filteredConversationHistory) {
        try {
            List<HistoryEntry> history = conversationHistory;
            if (history == null)
                return;

            for (HistoryEntry entry : history) {
                Log.log("SearchActivity", ": filterHistory: isOutgoing=" + entry.outgoing + " id ", entry.messageId, ", extra ", entry.pending, ",  entry.msgType =", entry.type, " entry.content2=", entry.content2);
                // Pending entries are dropped whatever their type.
                if (entry.pending) {
                    Log.log("SearchActivity", ": filterHistory: found unexpected junk message: ", entry.rowId);
                } else if (entry.type == HistoryEntry.TYPE_0 || entry.type == HistoryEntry.TYPE_8 || entry.type == HistoryEntry.TYPE_11 || entry.type == HistoryEntry.TYPE_13) {
                    Log.log("SearchActivity", ": filterHistory: 2 isOutgoing=" + entry.outgoing + " id ", entry.messageId, ", extra ", entry.pending, ", entry.content2=", entry.content2
                            , ", entry.msgType =", entry.type);
                    filteredConversationHistory.add(entry);
                } else if (entry.type == HistoryEntry.TYPE_10 && entry.errorCode == 10) {
                    Log.log("SearchActivity", ": filterHistory: detecte group SMS");
                    filteredConversationHistory.add(entry);
                }
            }
            Log.log("SearchActivity", ": filterHistory: chatHistory size=", filteredConversationHistory == null ? 0 : filteredConversationHistory.size());
            for (HistoryEntry entry : filteredConversationHistory) {
                Log.log("SearchActivity", ": filterHistory: chatHistory =", filteredConversationHistory == null ? 0 : filteredConversationHistory.size(), " entry.remoteUri = ", entry.remoteUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The container is also registered for clicks but matches neither id, so its clicks do
        // nothing here.
        if (v.getId() == R.id.back_btn) {
            goBack();

        } else if (v.getId() == R.id.contacts_search_delete_btn) {
            if (searchBox.getText() != null && searchBox.getText().length() > 0) {
                // Clearing the text triggers afterTextChanged, which hides the delete button and
                // empties the list.
                searchBox.setText("");
            }
        }
    }

    @Override
    public void onFinishRequested() {
        Log.log("SearchActivity", ": onFinish");

    }

    public void goBack() {
        ActivityTracker.hideKeyboardForActivity(getActivity());
        // The back stack is popped 200 ms later on the tracker's handler, after the keyboard hide
        // request.
        ActivityTracker.getHandler().postDelayed(new PopBackStackTask(this), 200);
    }

    /**
     * Must run on the UI thread. Each result set gets a fresh adapter and sticky-header
     * decoration, and the previous decoration is removed first so headers are not drawn twice. The
     * empty view shows only when the list has no items.
     */
    void showResults(ArrayList<Object> searchResults, String searchText) {
        View view;
        view = getView().findViewById(android.R.id.empty);
        view.setVisibility(searchResults.size() > 0 ? View.GONE : View.VISIBLE);
        if (itemDecoration != null)
            resultsView.removeItemDecoration(itemDecoration);
        resultsAdapter = new SearchResultsAdapter(getActivity(), searchResults, searchText);
        resultsView.setAdapter(resultsAdapter);
        resultsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemDecoration = new StickyHeaderDecoration(resultsAdapter);
        resultsView.addItemDecoration(itemDecoration);
    }
}
