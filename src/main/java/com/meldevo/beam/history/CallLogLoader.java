/*
 * Builds the call-history lists that the UI shows. It fetches raw HistoryEntry rows from
 * HistoryHandler, up to a fixed count before a cutoff timestamp, and optionally merges them with
 * rows keyed by messageId. It sorts them with HistoryEntryComparator, then folds runs of
 * consecutive rows from the same remoteUri into CallLogHistoryEntry or GlobalCall groups, each
 * paired with an enriched-call object looked up in the static EnrichedCallTable cache. The
 * instance methods keep the hasMore flag for paging, and getMoreAvailable reads it. Callers should
 * therefore read it only after the loading method whose page they are showing.
 */
package com.meldevo.beam.history;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.models.GlobalCall;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oblafen.history.EnrichedCallTable;
import oblafen.history.EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryEntryResolver;
import oblafen.history.HistoryHandler;

/**
 * Loads the call history and groups consecutive calls for display.
 */
public class CallLogLoader {
    /**
     * Set by getCallLogHistory, getCallLogHistoryByFilter and getGlobalCallHistoryByFilter, and
     * only when their fetch returns at least one row. An empty fetch leaves the value from the
     * previous call in place, so one loader instance carries this state across pages.
     */
    private boolean hasMore = false;

    public static ArrayList<HistoryEntry> getCallHistoryFragment(ContentResolver contentRes, HistoryEntry lastEntryLoad) {
        Log.log("CallLogLoader : getCallHistoryFragment : lastEntryLoad = " + lastEntryLoad);
        // The default cutoff is the current wall-clock time in milliseconds multiplied by 1000.
        // When paging, the previous page's entry timestamp replaces it as is, so both values are
        // handed to HistoryHandler in the same form.
        long before = System.currentTimeMillis() * 1000;
        if (lastEntryLoad != null) {
            before = lastEntryLoad.timestamp;
        }

        // HistoryHandler applies the limit of 100 rows. A result of exactly 100 is what the paging
        // callers read as a sign that older rows may remain.
        ArrayList<HistoryEntry> joynCallHistory = HistoryHandler.getCallHistory(contentRes, before, 100);
        ArrayList<HistoryEntry> combination = new ArrayList<>();

        Log.log("CallLogLoader : getCallHistoryFragment: joynCallHistory.size()=", joynCallHistory.size());
        boolean isGoToWifiCallFilter = false;
        // The gate is true only when provisioningManager is false and at least one of voice over
        // Wi-Fi, video over Wi-Fi or goToWifi is enabled. Example: provisioningManager false with
        // only videoOverWifiEnabled true gives true, but provisioningManager true gives false
        // whatever the other three flags are.
        if (!(BeamApp.getOblafenConfig().provisioningManager)
                && (BeamApp.getOblafenConfig().voiceOverWifiEnabled || BeamApp.getOblafenConfig().videoOverWifiEnabled || BeamApp
                        .getOblafenConfig().goToWifiEnabled)) {
            isGoToWifiCallFilter = true;
        }
        Log.log("CallLogLoader: getCallHistoryFragment: isGoToWifiCallFilter=", isGoToWifiCallFilter);

        if (isGoToWifiCallFilter) {
            // With native call history disabled, every fetched entry is copied unchanged and no
            // messageId parsing happens.
            if (!BeamApp.getOblafenConfig().nativeCallHistoryEnabled) {
                if (joynCallHistory != null && joynCallHistory.size() > 0) {
                    for (HistoryEntry convertedEntry : joynCallHistory) {
                        combination.add(convertedEntry);
                    }
                }
            } else {
                HashMap<Long, HistoryEntryResolver> nativeCsCallLogs = new HashMap<>();
                boolean count0 = (nativeCsCallLogs.size() == 0);

                if (joynCallHistory != null && joynCallHistory.size() > 0) {

                    // When count0 holds, every entry is copied. Otherwise an entry is kept only if
                    // its messageId parses to a long that keys the map. It then takes that row's
                    // date as its timestamp, and the key is removed so the leftover loop below
                    // adds only unmatched rows.
                    for (HistoryEntry convertedEntry : joynCallHistory) {
                        try {
                            if (count0) {
                                combination.add(convertedEntry);
                            } else {
                                if (!TextUtils.isEmpty(convertedEntry.messageId)) {
                                    // A messageId that is not a decimal number throws
                                    // NumberFormatException. The catch below logs it and drops
                                    // just that entry, and the loop goes on with the next one.
                                    long frIDL = Long.valueOf(convertedEntry.messageId);
                                    if (nativeCsCallLogs.containsKey(frIDL)) {
                                        convertedEntry.timestamp = nativeCsCallLogs.get(frIDL).date;
                                        nativeCsCallLogs.remove(frIDL);
                                        combination.add(convertedEntry);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }
                // Any keys still in the map after matching become standalone entries through
                // toHistoryEntry. A null conversion result is skipped, not added.
                if (nativeCsCallLogs != null && nativeCsCallLogs.size() > 0) {
                    for (long frIDL : nativeCsCallLogs.keySet()) {
                        HistoryEntry entry = nativeCsCallLogs.get(frIDL).toHistoryEntry();
                        if (entry != null) {
                            Log.log("CallLogLoader : getCallHistoryFragment convertedEntry.remoteUri =", entry.remoteUri);
                            combination.add(entry);
                        }
                    }
                }
            }
        }
        Log.log("CallLogLoader : getCallHistoryFragment nativeCsCallLogs.size() =", combination.size());
        // The list is sorted after the leftover rows are appended, so their position depends only
        // on the comparator and not on the order of the map's keys.
        Collections.sort(combination, new HistoryEntryComparator());
        return combination;
    }

    /**
     * Works like getCallHistoryFragment, but the query goes through getCallHistoryFilteredAt with
     * the caller's filter code, and the map is built outside the gate. With native history off,
     * entries whose messageId is null are dropped, while an empty-string messageId is still kept.
     */
    public static ArrayList<HistoryEntry> getCallHistoryFragmentByFilter(Context context, HistoryEntry lastEntryLoad, int filter) {
        Log.log("CallLogLoader : getCallHistoryFragmentByFilter : lastEntryLoad = " + lastEntryLoad);
        long before = System.currentTimeMillis() * 1000;
        if (lastEntryLoad != null) {
            before = lastEntryLoad.timestamp;
        }
        long startTime = System.currentTimeMillis();
        ContentResolver contentRes = context.getContentResolver();
        HashMap<Long, HistoryEntryResolver> nativeCsCallLogs = new HashMap<>();

        Log.log("CallLogLoader: getCallHistoryFragmentByFilter: getNativeCallsQuery eff_time=", (System.currentTimeMillis() - startTime));

        long effTime2 = System.currentTimeMillis();
        ArrayList<HistoryEntry> combination = new ArrayList<>();

        boolean isGoToWifiCallFilter = false;
        if (!(BeamApp.getOblafenConfig().provisioningManager)
                && (BeamApp.getOblafenConfig().voiceOverWifiEnabled || BeamApp.getOblafenConfig().videoOverWifiEnabled || BeamApp
                        .getOblafenConfig().goToWifiEnabled)) {
            isGoToWifiCallFilter = true;
        }
        Log.log("CallLogLoader: getCallHistoryFragmentByFilter: isGoToWifiCallFilter=", isGoToWifiCallFilter);

        if (isGoToWifiCallFilter) {
            // The filter value is passed through to HistoryHandler untouched. This class gives
            // meaning only to 13 and 9, in getCallLogHistoryByFilter.
            ArrayList<HistoryEntry> joynCallHistory = HistoryHandler.getCallHistoryFiltered(contentRes, before, 100, filter);
            Log.log("CallLogLoader : getCallHistoryFragmentByFilter nativeCsCallLogs.size() =", nativeCsCallLogs.size(), ", joynCallHistory.size()=", joynCallHistory.size(),
                    ", BeamApp.getOblafenConfig().isNativeCallHistoryEnabled=", BeamApp.getOblafenConfig().nativeCallHistoryEnabled);

            if (BeamApp.getOblafenConfig().nativeCallHistoryEnabled) {
                combination = new ArrayList<>();
                boolean count0 = (nativeCsCallLogs.size() == 0);
                if (joynCallHistory != null && joynCallHistory.size() > 0) {

                    for (HistoryEntry convertedEntry : joynCallHistory) {
                        try {
                            if (count0) {
                                combination.add(convertedEntry);
                            } else {
                                if (!TextUtils.isEmpty(convertedEntry.messageId)) {
                                    long frIDL = Long.valueOf(convertedEntry.messageId);
                                    if (nativeCsCallLogs.containsKey(frIDL)) {
                                        convertedEntry.timestamp = nativeCsCallLogs.get(frIDL).date;
                                        nativeCsCallLogs.remove(frIDL);
                                        combination.add(convertedEntry);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                }
            } else {
                if (joynCallHistory != null && joynCallHistory.size() > 0) {
                    for (HistoryEntry convertedEntry : joynCallHistory) {
                        // Only a null check here, unlike the TextUtils.isEmpty checks in the merge
                        // branches.
                        if (convertedEntry.messageId != null) {
                            combination.add(convertedEntry);
                        }
                    }
                }
            }
        }
        // Leftover rows are appended only when native call history is enabled. The check repeats
        // outside the gate because this loop sits outside it.
        if (BeamApp.getOblafenConfig().nativeCallHistoryEnabled && nativeCsCallLogs != null && nativeCsCallLogs.size() > 0) {
            for (long frIDL : nativeCsCallLogs.keySet()) {
                HistoryEntry entry = nativeCsCallLogs.get(frIDL).toHistoryEntry();
                if (entry != null) {
                    Log.log("CallLogLoader : getCallHistoryFragmentByFilter convertedEntry.remoteUri =", entry.remoteUri);
                    combination.add(entry);
                }
            }
        }
        Log.log("CallLogLoader : getCallHistoryFragmentByFilter combination.size() =", combination.size());
        Collections.sort(combination, new HistoryEntryComparator());
        Log.log("CallLogLoader: getCallHistoryFragmentByFilter: rearrange time eff_time=", (System.currentTimeMillis() - effTime2));
        return combination;
    }

    /**
     * Same shape as getCallHistoryFragment, but the fetch is limited to the given remote URIs
     * through getCallHistoryForUris, with the same cutoff rule and the same limit of 100. Without
     * the Wi-Fi gate it returns an empty list.
     */
    public static ArrayList<HistoryEntry> getCallHistoryByFilterWithList(Context context, ContentResolver contentRes, HistoryEntry lastEntryLoad,
            List<String> remotes) {
        Log.log("CallLogLoader : getCallHistoryFragmentByFilter : lastEntryLoad = " + lastEntryLoad);
        long before = System.currentTimeMillis() * 1000;
        if (lastEntryLoad != null) {
            before = lastEntryLoad.timestamp;
        }

        long effTime2 = System.currentTimeMillis();
        ArrayList<HistoryEntry> combination = new ArrayList<>();

        boolean isGoToWifiCallFilter = false;
        if (!(BeamApp.getOblafenConfig().provisioningManager)
                && (BeamApp.getOblafenConfig().voiceOverWifiEnabled || BeamApp.getOblafenConfig().videoOverWifiEnabled || BeamApp
                        .getOblafenConfig().goToWifiEnabled)) {
            isGoToWifiCallFilter = true;
        }
        Log.log("CallLogLoader: getCallHistoryFragmentByFilter: isGoToWifiCallFilter=", isGoToWifiCallFilter);

        if (isGoToWifiCallFilter) {
            ArrayList<HistoryEntry> joynCallHistory = HistoryHandler.getCallHistoryForUris(contentRes, before, 100, remotes);
            Log.log("CallLogLoader : getCallHistoryFragmentByFilter: joynCallHistory.size()=", joynCallHistory.size());
            combination = new ArrayList<>();

            if (!BeamApp.getOblafenConfig().nativeCallHistoryEnabled) {
                if (joynCallHistory != null && joynCallHistory.size() > 0) {
                    for (HistoryEntry convertedEntry : joynCallHistory) {
                        combination.add(convertedEntry);
                    }
                }
            } else {
                HashMap<Long, HistoryEntryResolver> nativeCsCallLogs = new HashMap<>();
                Log.log("CallLogLoader: getCallHistoryFragmentByFilter: getNativeCallsQuery eff_time=",
                        (System.currentTimeMillis() - effTime2));
                boolean count0 = (nativeCsCallLogs.size() == 0);
                if (joynCallHistory != null && joynCallHistory.size() > 0) {

                    for (HistoryEntry convertedEntry : joynCallHistory) {
                        try {
                            if (count0) {
                                combination.add(convertedEntry);
                            } else {
                                if (!TextUtils.isEmpty(convertedEntry.messageId)) {
                                    long frIDL = Long.valueOf(convertedEntry.messageId);
                                    if (nativeCsCallLogs.containsKey(frIDL)) {
                                        convertedEntry.timestamp = nativeCsCallLogs.get(frIDL).date;
                                        nativeCsCallLogs.remove(frIDL);
                                        combination.add(convertedEntry);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                if (nativeCsCallLogs != null && nativeCsCallLogs.size() > 0) {
                    for (long frIDL : nativeCsCallLogs.keySet()) {
                        HistoryEntry entry = nativeCsCallLogs.get(frIDL).toHistoryEntry();
                        if (entry != null) {
                            Log.log("CallLogLoader : getCallHistoryFragmentByFilter convertedEntry.remoteUri =", entry.remoteUri);
                            combination.add(entry);
                        }
                    }
                }
            }
        }
        Log.log("CallLogLoader : getCallHistoryFragmentByFilter combination.size() =", combination.size());
        Collections.sort(combination, new HistoryEntryComparator());
        Log.log("CallLogLoader: getCallHistoryFragmentByFilter: rearrange time eff_time=", (System.currentTimeMillis() - effTime2));
        return combination;
    }

    /**
     * Returns every history row HistoryHandler holds for the myUri and remoteUri pair, sorted with
     * HistoryEntryComparator. This method takes no cutoff or page limit, unlike the fragment
     * loaders.
     */
    public static ArrayList<HistoryEntry> getCallHistoryForUser(Context context, String myUri, String remoteUri) {
        Log.log("CallLogLoader : getCallHistoryForUser remoteUri=", remoteUri);
        ContentResolver contentRes = context.getContentResolver();
        if (!BeamApp.getOblafenConfig().nativeCallHistoryEnabled) {
            ArrayList<HistoryEntry> joynCallHistory = HistoryHandler.getCallHistoryForUser(contentRes, myUri, remoteUri);
            // On this path the list from HistoryHandler is sorted in place and returned as the
            // same object.
            Collections.sort(joynCallHistory, new HistoryEntryComparator());
            return joynCallHistory;
        } else {
            HashMap<Long, HistoryEntry> nativeCsCallLogs = new HashMap<>();
            HashMap<Long, HistoryEntry> rcsCallLogs = null;
            ArrayList<HistoryEntry> joynCallHistory = HistoryHandler.getCallHistoryForUser(contentRes, myUri, remoteUri);
            if (joynCallHistory != null && joynCallHistory.size() > 0) {
                for (HistoryEntry convertedEntry : joynCallHistory) {
                    if (!TextUtils.isEmpty(convertedEntry.messageId)) {
                        long frIDL;
                        try {
                            // A non-numeric messageId is logged and the entry skipped with
                            // continue, so one bad row does not abort the loop.
                            frIDL = Long.valueOf(convertedEntry.messageId);
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            continue;
                        }

                        if (nativeCsCallLogs.containsKey(frIDL)) {
                            convertedEntry.timestamp = nativeCsCallLogs.get(frIDL).timestamp;
                            nativeCsCallLogs.put(frIDL, convertedEntry);
                            rcsCallLogs.put(frIDL, convertedEntry);
                        }
                    }

                }
            }

            ArrayList<HistoryEntry> combination = new ArrayList<>();
            if (!BeamApp.getOblafenConfig().nativeCallHistoryEnabled) {
                for (Iterator<HistoryEntry> it = rcsCallLogs.values().iterator(); it.hasNext();) {
                    HistoryEntry next = it.next();
                    combination.add(next);
                }
            } else if (nativeCsCallLogs.isEmpty() && joynCallHistory != null) {
                combination.addAll(joynCallHistory);
            } else {
                for (HistoryEntry next : nativeCsCallLogs.values()) {
                    combination.add(next);
                }
            }
            // Sorted after the branch is chosen so that every return from this path has the same
            // ordering.
            Collections.sort(combination, new HistoryEntryComparator());
            return combination;
        }

    }

    /**
     * Feeds getLastCallEntry and getLastUnreadCallEntry. It fetches the 50 newest rows before the
     * current time and applies the same native-history copy and merge rules as
     * getCallHistoryFragment, but without the Wi-Fi gate.
     */
    private static ArrayList<HistoryEntry> getLastCallEntries(ContentResolver contentRes) {
        long before = System.currentTimeMillis() * 1000;
        Log.log("CallLogLoader getLastCallEntry");
        ArrayList<HistoryEntry> joynCallHistory = HistoryHandler.getCallHistory(contentRes, before, 50);
        ArrayList<HistoryEntry> combination = new ArrayList<>();
        if (!BeamApp.getOblafenConfig().nativeCallHistoryEnabled) {
            Log.log("CallLogLoader : getLastCallEntry: joynCallHistory.size()=", joynCallHistory.size());
            if (joynCallHistory != null && joynCallHistory.size() > 0) {
                for (HistoryEntry convertedEntry : joynCallHistory) {
                    combination.add(convertedEntry);
                }
            }
        } else {
            HashMap<Long, HistoryEntryResolver> nativeCsCallLogs = new HashMap<>();
            Log.log("CallLogLoader : getLastCallEntry nativeCsCallLogs.size() =", nativeCsCallLogs.size(), ", joynCallHistory.size()=", joynCallHistory.size());
            boolean count0 = (nativeCsCallLogs.size() == 0);

            if (joynCallHistory != null && joynCallHistory.size() > 0) {

                for (HistoryEntry convertedEntry : joynCallHistory) {
                    try {
                        if (count0) {
                            combination.add(convertedEntry);
                        } else if (!TextUtils.isEmpty(convertedEntry.messageId)) {
                            long frIDL = Long.valueOf(convertedEntry.messageId);

                            if (nativeCsCallLogs.containsKey(frIDL)) {
                                convertedEntry.timestamp = nativeCsCallLogs.get(frIDL).date;
                                nativeCsCallLogs.remove(frIDL);
                                combination.add(convertedEntry);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
            // Leftover rows are converted with toHistoryEntry and null results are skipped, as in
            // the fragment loaders.
            int size = nativeCsCallLogs.size();
            if (size > 0) {
                for (long frIDL : nativeCsCallLogs.keySet()) {
                    HistoryEntry entry = nativeCsCallLogs.get(frIDL).toHistoryEntry();
                    if (entry != null) {
                        Log.log("CallLogLoader : getLastCallEntry convertedEntry.remoteUri =", entry.remoteUri);
                        combination.add(entry);
                    }
                }
            }
        }

        Log.log("CallLogLoader : getLastCallEntry nativeCsCallLogs.size() =", combination.size());
        Collections.sort(combination, new HistoryEntryComparator());
        return combination;
    }

    /**
     * Scans the sorted list from getLastCallEntries and returns the first entry whose outgoing
     * flag is true. It returns null if none of the up to 50 rows is outgoing or the list is empty.
     */
    public static HistoryEntry getLastUnreadCallEntry(ContentResolver contentRes) {
        ArrayList<HistoryEntry> lastCallEntries = getLastCallEntries(contentRes);
        HistoryEntry lastEntryLoad = null;
        for (final HistoryEntry entry : lastCallEntries) {
            if (entry.outgoing) {
                lastEntryLoad = entry;
                break;
            }
        }

        Log.log("CallLogLoader : getLastCallEntry : lastEntryLoad = " + lastEntryLoad);
        return lastEntryLoad;
    }

    /**
     * Returns the element at index 0 of the comparator-sorted list from getLastCallEntries, or
     * null when that list is empty.
     */
    public static HistoryEntry getLastCallEntry(ContentResolver contentRes) {
        ArrayList<HistoryEntry> lastCallEntries = getLastCallEntries(contentRes);
        HistoryEntry lastEntryLoad = null;
        if (lastCallEntries.size() > 0) {
            lastEntryLoad = lastCallEntries.get(0);
        }
        Log.log("CallLogLoader : getLastCallEntry : lastEntryLoad = " + lastEntryLoad);
        return lastEntryLoad;
    }

    /**
     * Loads the next page and groups it. With a null or empty previousList it starts a new list.
     * Otherwise it continues from the last group and appends the new groups to the caller's own
     * list, which is mutated and also returned. Grouping restarts on each page, so a first row
     * from the same remote as the previous page's last group still starts a new group.
     */
    public List<CallLogHistoryEntry> getCallLogHistory(ContentResolver contentRes, List<CallLogHistoryEntry> previousList) {
        // Read once per call and only logged in this method. The enriched lookup in toCallLogEntry
        // reads the same flag again on its own.
        boolean isEnrichedCallEnabled = BeamApp.getOblafenConfig().oblafenService;
        HistoryEntry lastEntryLoad = null;
        List<CallLogHistoryEntry> callLogHistoryEntryList;
        if (previousList != null && !previousList.isEmpty()) {
            // The last call of the last group decides where the next page starts.
            lastEntryLoad = previousList.get(previousList.size() - 1).getLastEntry();
            callLogHistoryEntryList = previousList;
        } else {
            callLogHistoryEntryList = new ArrayList<>();
        }

        // A null lastEntryLoad makes the fragment start at the current time.
        ArrayList<HistoryEntry> allCallLogs = getCallHistoryFragment(contentRes, lastEntryLoad);

        if (allCallLogs != null && allCallLogs.size() > 0) {
            ArrayList<CallLogHistoryEntry> mergedEntries = new ArrayList<>();
            // callLogCounter counts groups started on this page. It drives both the cap of 50
            // groups and the hasMore decision below.
            int callLogCounter = 0;
            int callLogUseCounter = 0;
            int size = allCallLogs.size();
            Log.log("CallLogLoader: getCallLogHistory: isEnrichedCallEnabled=", isEnrichedCallEnabled, " allCallLogs.size() = " + size);
            CallLogHistoryEntry lastEntry = null;

            for (int i = 0; i < size; i++) {
                callLogUseCounter = i + 1;
                HistoryEntry historyEntry = allCallLogs.get(i);
                // lastEntry is null on the first iteration, so isSameUri returns false and a new
                // group always starts. That is also why lastEntry can be dereferenced safely
                // inside the same-URI branch.
                final String lastEntryUri = lastEntry == null ? null : lastEntry.entry.remoteUri;
                if (isSameUri(lastEntryUri, historyEntry.remoteUri)) {
                    // incoming entries with flag 4 set are auto replies
                    boolean isHistoryEnrichedCallEntry = !historyEntry.outgoing && (historyEntry.extraFlags & 4) != 0;
                    // This tests the most recent call in the group through getLastEntry, while
                    // isCombined compares against the group's first entry through lastEntry.entry.
                    boolean isLastEntryAutoReply = !lastEntry.getLastEntry().outgoing
                            && (lastEntry.getLastEntry().extraFlags & 4) != 0;
                    // areEqual is true when both entries are TYPE_2 or TYPE_3, or when neither is.
                    // For example, a TYPE_2 row after a TYPE_3 group combines, but a TYPE_2 row
                    // after an entry of any other type does not.
                    boolean isCombined = areEqual(hasSpecialType(historyEntry), hasSpecialType(lastEntry.entry));

                    // A row joins the current group only when neither it nor the group's latest
                    // call is incoming with bit 4 set, and their type classes match. Example: rows
                    // A, A, B, A with plain types give groups [A,A], [B] and [A].
                    if (areBothFalse(isHistoryEnrichedCallEntry, isLastEntryAutoReply) && isCombined) {
                        lastEntry.addCall(toCallLogEntry(historyEntry));
                    } else {
                        // The 51st new group triggers the break before it is created or added, so
                        // a page holds at most 50 groups. Rows from that point onward are not put
                        // into groups on this page.
                        callLogCounter++;
                        if (callLogCounter > 50) {
                            break;
                        }
                        lastEntry = toCallLogEntry(historyEntry);
                        mergedEntries.add(lastEntry);
                    }
                } else {
                    callLogCounter++;
                    if (callLogCounter > 50) {
                        break;
                    }
                    lastEntry = toCallLogEntry(historyEntry);
                    mergedEntries.add(lastEntry);
                }
            }

            // Added only after the loop ends, so callers never see a half-grouped page in their
            // list.
            callLogHistoryEntryList.addAll(mergedEntries);

            // True when the loop stopped at the 51st group, or when a full page of 100 was
            // fetched, since older rows may follow.
            hasMore = callLogCounter > 50 || size >= 100;
            Log.log("CallLogLoader: getCallLogHistory allCallLogs.size=", allCallLogs.size(), ", INITIAL_LIMIT=",
                    100);

        }
        return callLogHistoryEntryList;
    }

    /**
     * Exact, case-sensitive string equality. A null URI on either side never matches, so rows
     * without a remoteUri always start their own group.
     */
    private static boolean isSameUri(String lastEntryUri, String remoteUri) {
        if (lastEntryUri == null || remoteUri == null) {
            return false;
        }
        return lastEntryUri.equals(remoteUri);

    }

    /**
     * Puts TYPE_2 and TYPE_3 into one class, used by every grouping loop to keep those rows apart
     * from rows of all other types.
     */
    private static boolean hasSpecialType(HistoryEntry historyEntry) {
        return historyEntry.type == HistoryEntry.TYPE_2 || historyEntry.type == HistoryEntry.TYPE_3;
    }

    /**
     * Each row gets its own enriched-object lookup. The result may be null, and it is passed to
     * the CallLogHistoryEntry constructor as is.
     */
    public static CallLogHistoryEntry toCallLogEntry(HistoryEntry historyEntry) {
        EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject enrichedCallObject = getEnrichedCallObject(historyEntry);
        return new CallLogHistoryEntry(historyEntry, enrichedCallObject);
    }

    /**
     * Returns null when oblafenService is off. Otherwise the cache is looked up by content first and
     * by messageId as a fallback. An object whose isEmpty is true is returned as null, so callers
     * only need a null check.
     */
    public static EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject getEnrichedCallObject(HistoryEntry historyEntry) {
        boolean isEnrichedCallEnabled = BeamApp.getOblafenConfig().oblafenService;
        EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject enrichedCallObject = null;
        if (isEnrichedCallEnabled) {
            // The cache is static and filled on first use through UiCommons with the context from
            // ActivityTracker. Later calls reuse it without reloading.
            if (EnrichedCallTable.enrichedCallInfos == null) {
                UiCommons.initEnrichedCallObjectsCache(ActivityTracker.getContext());
            }
            if (!TextUtils.isEmpty(historyEntry.content)) {
                // content is tried first. Only a null result from it leads on to the messageId
                // lookup, so a content key that hits always wins over messageId.
                enrichedCallObject = EnrichedCallTable.enrichedCallInfos.get(historyEntry.content);
                Log.log("CallLogLoader", " getEnrichedCallObject: historyEntry.content=", historyEntry.content, ", enrichedCallObject=", enrichedCallObject);
            }
            if (enrichedCallObject == null) {
                if (!TextUtils.isEmpty(historyEntry.messageId)) {
                    enrichedCallObject = EnrichedCallTable.enrichedCallInfos.get(historyEntry.messageId);
                    Log.log("CallLogLoader", " getEnrichedCallObject: historyEntry.msgId=", historyEntry.messageId, ", enrichedCallObject=", enrichedCallObject);
                }
            }

            if (enrichedCallObject != null && enrichedCallObject.isEmpty()) {
                Log.log("CallLogLoader", " getEnrichedCallObject: enrichedCallObject is null or empty");
                enrichedCallObject = null;
            }
        }
        Log.log("CallLogLoader", " getEnrichedCallObject: historyEntry=", historyEntry, ", enrichedCallObject=", enrichedCallObject);
        return enrichedCallObject;
    }

    /**
     * For filter 13 with enriched calling on, it reloads using filter 9, flattens every group into
     * single entries and keeps only those that filterMissedCalls accepts. Any other filter goes
     * through getCallHistoryFragmentByFilter and groups the rows under stricter rules, with at
     * most 50 groups. Exceptions are caught, and the list built up to that point is returned.
     */
    public List<CallLogHistoryEntry> getCallLogHistoryByFilter(Context context, int callFilterType, HistoryEntry entry) {
        boolean isEnrichedCallEnabled = BeamApp.getOblafenConfig().oblafenService;
        Log.log("CallLogLoader", " getCallLogHistoryByFilter: isEnrichedCallEnabled= ", isEnrichedCallEnabled, ", filter=", callFilterType, " lastEntryLoad=", entry);

        ArrayList<CallLogHistoryEntry> callLogHistoryEntryList = new ArrayList<>();
        try {
            if (isEnrichedCallEnabled && callFilterType == 13) {
                // This recursive call uses filter 9, so it takes the else branch and sets hasMore
                // for this page before the result is flattened.
                List<CallLogHistoryEntry> allCallLogHistoryEntryList = getCallLogHistoryByFilter(context, 9, entry);

                List<CallLogHistoryEntry> mergedCallLogHistoryEntryList = new ArrayList<>();
                for (CallLogHistoryEntry callLogHistoryEntry : allCallLogHistoryEntryList) {
                    mergedCallLogHistoryEntryList.addAll(callLogHistoryEntry.getAllCallLogEntries());
                }
                Log.log("CallLogLoader", " getCallLogHistoryByFilter: : mergedCallLogHistoryEntryList.size=", mergedCallLogHistoryEntryList.size());

                return filterMissedCalls((ArrayList<CallLogHistoryEntry>) mergedCallLogHistoryEntryList);
            } else {
                ArrayList<HistoryEntry> allCallLogs = getCallHistoryFragmentByFilter(context, entry, callFilterType);
                long effTime2 = System.currentTimeMillis();
                if (allCallLogs != null && allCallLogs.size() > 0) {
                    int size = allCallLogs.size();
                    Log.log("CallLogLoader", " getCallLogHistoryByFilter: isEnrichedCallEnabled=", isEnrichedCallEnabled, " allCallLogs.size=" + size);
                    CallLogHistoryEntry lastEntry = null;
                    int callLogCounter = 0;
                    int callLogUseCounter = 0;
                    for (int i = 0; i < size; i++) {
                        callLogUseCounter = i + 1;
                        HistoryEntry historyEntry = allCallLogs.get(i);
                        final String lastEntryUri = lastEntry == null ? null : lastEntry.entry.remoteUri;
                        if (isSameUri(lastEntryUri, historyEntry.remoteUri)) {
                            boolean isCombined = areEqual(hasSpecialType(historyEntry), hasSpecialType(lastEntry.entry));
                            // Beyond the same-URI and type-class test, a row here also needs the
                            // same extraFlags and the same outgoing direction as the group's first
                            // entry. Example: an incoming call after an outgoing group from the
                            // same remote starts a new group.
                            boolean extraFlag = historyEntry.extraFlags == lastEntry.entry.extraFlags;
                            boolean outgoing = historyEntry.outgoing == lastEntry.entry.outgoing;
                            if (isCombined && extraFlag && outgoing) {
                                lastEntry.addCall(toCallLogEntry(historyEntry));
                            } else {
                                callLogCounter++;
                                if (callLogCounter > 50) {
                                    break;
                                }
                                lastEntry = toCallLogEntry(historyEntry);
                                callLogHistoryEntryList.add(lastEntry);
                            }
                        } else {
                            callLogCounter++;
                            if (callLogCounter > 50) {
                                break;
                            }
                            lastEntry = toCallLogEntry(historyEntry);
                            callLogHistoryEntryList.add(lastEntry);
                        }
                    }
                    // More rows exist when the loop stopped at the 51st group, or when exactly
                    // 100 entries were examined, matching the fetch limit of 100.
                    hasMore = callLogCounter > 50 || callLogUseCounter == 100;
                    Log.log("CallLogLoader", " getCallLogHistoryByFilter allCallLogs.size=", allCallLogs.size(), ", INITIAL_LIMIT=", 100,
                            " callLogUseCounter=", callLogUseCounter, " size=", size, " isMore=", hasMore);
                    Log.log("CallLogLoader", " getCallLogHistoryByFilter: rearrange time eff_time=", (System.currentTimeMillis() - effTime2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callLogHistoryEntryList;
    }

    /**
     * Builds up to 10 GlobalCall groups from rows limited to the given remotes. Rows from the same
     * remote merge only when their TYPE_2 or TYPE_3 class matches. myUri is used only in the log
     * line.
     */
    public List<Object> getGlobalCallHistoryByFilter(Context context, String myUri, HistoryEntry entry, List<String> remotes) {
        boolean isEnrichedCallEnabled = BeamApp.getOblafenConfig().oblafenService;
        // remotes.size() runs before the try block, so a null remotes list throws to the caller
        // instead of being caught.
        Log.log("CallLogLoader", " getCallLogHistoryByFilter: isEnrichedCallEnabled= ", isEnrichedCallEnabled, ", myselfUri=", myUri, ", filter size=", remotes.size());

        ArrayList<Object> globalCallHistoryEntryList = new ArrayList<>();
        try {
            ArrayList<HistoryEntry> allCallLogs = getCallHistoryByFilterWithList(context, context.getContentResolver(), entry, remotes);
            long effTime2 = System.currentTimeMillis();
            if (allCallLogs != null && allCallLogs.size() > 0) {
                int size = allCallLogs.size();
                Log.log("CallLogLoader", " getCallLogHistoryByFilter: isEnrichedCallEnabled=", isEnrichedCallEnabled, " allCallLogs.size=" + size);
                GlobalCall lastEntry = null;
                int callLogCounter = 0;
                int callLogUseCounter = 0;
                for (int i = 0; i < size; i++) {
                    callLogUseCounter += 1;
                    HistoryEntry historyEntry = allCallLogs.get(i);
                    // The enriched object is looked up for every row, including rows that merge
                    // into an existing group, so each GlobalCall carries its own lookup result.
                    EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject enrichedCallObject = getEnrichedCallObject(historyEntry);
                    final String lastEntryUri = lastEntry == null ? null : lastEntry.entry.remoteUri;
                    if (isSameUri(lastEntryUri, historyEntry.remoteUri)) {
                        boolean isCombined = areEqual(hasSpecialType(historyEntry), hasSpecialType(lastEntry.entry));
                        if (isCombined) {
                            lastEntry.addCall(new GlobalCall(historyEntry, enrichedCallObject));
                        } else {
                            callLogCounter += 1;
                            // The 11th new group triggers the break before it is added, so at most
                            // 10 groups come back even from a fetch of 100 rows.
                            if (callLogCounter > 10) {
                                break;
                            }
                            lastEntry = new GlobalCall(historyEntry, enrichedCallObject);
                            globalCallHistoryEntryList.add(lastEntry);
                        }
                    } else {
                        callLogCounter += 1;
                        if (callLogCounter > 10) {
                            break;
                        }
                        lastEntry = new GlobalCall(historyEntry, enrichedCallObject);
                        globalCallHistoryEntryList.add(lastEntry);
                    }
                }
                // More is reported when the loop stopped at the 11th group, or when a full page
                // of 100 was fetched.
                hasMore = callLogCounter > 10 || size >= 100;
                Log.log("CallLogLoader", " getCallLogHistoryByFilter allCallLogs.size=", allCallLogs.size(), ", INITIAL_LIMIT=", 10,
                        " callLogUseCounter=", callLogUseCounter, " size=", size, " isMore=", hasMore);
                Log.log("CallLogLoader", " getCallLogHistoryByFilter: rearrange time eff_time=", (System.currentTimeMillis() - effTime2));
                return globalCallHistoryEntryList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return globalCallHistoryEntryList;
    }

    /**
     * Reflects only the most recent load that found rows. See the hasMore field.
     */
    public boolean getMoreAvailable() {
        return hasMore;
    }

    /**
     * Keeps only entries whose enriched object is non-null with priority equal to 1, in their
     * original order. With oblafenService off every enriched object is null, so the result is
     * empty.
     */
    public ArrayList<CallLogHistoryEntry> filterMissedCalls(ArrayList<CallLogHistoryEntry> mergedCallLogHistoryEntries) {
        ArrayList<CallLogHistoryEntry> missedCallsList = new ArrayList<CallLogHistoryEntry>();
        for (CallLogHistoryEntry callLogHistoryEntry : mergedCallLogHistoryEntries) {
            EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject enrichedCallObject = callLogHistoryEntry.enrichedCallObject;
            if (enrichedCallObject != null && enrichedCallObject.priority == 1) {
                missedCallsList.add(callLogHistoryEntry);
            }
        }
        return missedCallsList;
    }

    /**
     * Get the number of missed calls
     */
    public static int getMissedCallCount(Context context) {
        // Stays 0 when context is null or when an exception is thrown. The native call log is
        // not read, so with native call history enabled the app's own rows are counted too.
        int returnValue = 0;
        try {

            if (context == null) {
                Log.log("CallLogLoader getMissedCallCount: context=", context);
                return returnValue;
            }
            ContentResolver contentRes = context.getContentResolver();
            if (!BeamApp.getOblafenConfig().nativeCallHistoryEnabled) {
                int missedRcsCall = HistoryHandler.getUnreadMissedCallCount(contentRes, null);
                returnValue = missedRcsCall;
                Log.log("CallLogLoader getMissedCallCount: missedRcsCall=", missedRcsCall);

            } else {
                int missedNativeCall = HistoryHandler.getUnreadMissedCallCount(contentRes, null);
                returnValue = missedNativeCall;
                Log.log("CallLogLoader getMissedCallCount: missedNativeCall=", missedNativeCall);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Rows are not deleted here. The only effect is HistoryHandler.markCallsAsRead with a null
     * second argument.
     */
    public static void clearCallHistory(ContentResolver contentRes) {
        HistoryHandler.markCallsAsRead(contentRes, null);
    }

    /**
     * Logical equivalence of the two booleans: true for (true, true) and for (false, false), false
     * otherwise.
     */
    private static boolean areEqual(boolean isHistoryEnrichedCallEntry, boolean isLastEntryAutoReply) {
        return (isHistoryEnrichedCallEntry && isLastEntryAutoReply) || (!isHistoryEnrichedCallEntry && !isLastEntryAutoReply);
    }

    private static boolean areBothFalse(boolean isHistoryEnrichedCallEntry, boolean isLastEntryAutoReply) {
        if (isHistoryEnrichedCallEntry && isLastEntryAutoReply) {
            return false;
        }
        return (!isHistoryEnrichedCallEntry || isLastEntryAutoReply) && (isHistoryEnrichedCallEntry || !isLastEntryAutoReply);
    }

    /**
     * Returns a single entry instead of a list. For filter 13 with enriched calling on, it is the
     * first entry that filterMissedCalls accepts after the filter-9 reload. Otherwise it is the
     * first group built from getCallHistoryFragmentByFilter. It returns null when nothing
     * qualifies, and myUri is used only in logging.
     */
    public CallLogHistoryEntry getCallLogEntryByFilterForSelf(Context mContext, String myUri, int callFilterType, HistoryEntry lastEntryLoad) {
        boolean isEnrichedCallEnabled = BeamApp.getOblafenConfig().oblafenService;
        Log.log("CallLogLoader: getCallLogHistoryByFilter: isEnrichedCallEnabled= ", isEnrichedCallEnabled, ", myselfUri=", myUri, ", filter=", callFilterType);

        ArrayList<CallLogHistoryEntry> callLogHistoryEntryList = new ArrayList<>();
        try {

            if (isEnrichedCallEnabled && callFilterType == 13) {
                // Goes through getCallLogHistoryByFilter, which updates hasMore as a side effect
                // even though this method returns only one entry.
                List<CallLogHistoryEntry> allCallLogHistoryEntryList = getCallLogHistoryByFilter(mContext, 9, lastEntryLoad);

                List<CallLogHistoryEntry> mergedCallLogHistoryEntryList = new ArrayList<>();
                for (CallLogHistoryEntry callLogHistoryEntry : allCallLogHistoryEntryList) {
                    mergedCallLogHistoryEntryList.addAll(callLogHistoryEntry.getAllCallLogEntries());
                }
                Log.log("CallLogLoader: getCallLogHistoryByFilter: : mergedCallLogHistoryEntryList.size=", mergedCallLogHistoryEntryList.size());

                ArrayList<CallLogHistoryEntry> missedCallLogHistoryEntryList = filterMissedCalls((ArrayList<CallLogHistoryEntry>) mergedCallLogHistoryEntryList);
                if (missedCallLogHistoryEntryList != null && missedCallLogHistoryEntryList.size() > 0) {
                    return missedCallLogHistoryEntryList.get(0);
                }
                return null;
            } else {
                ArrayList<HistoryEntry> allCallLogs = getCallHistoryFragmentByFilter(mContext, lastEntryLoad, callFilterType);
                long effTime2 = System.currentTimeMillis();
                if (allCallLogs != null && allCallLogs.size() > 0) {
                    int size = allCallLogs.size();
                    Log.log("CallLogLoader: getCallLogHistoryByFilter: isEnrichedCallEnabled= ", isEnrichedCallEnabled, " allCallLogs.size() = " + size);
                    CallLogHistoryEntry lastEntry = null;
                    int callLogCounter = 0;
                    for (int i = 0; i < size; i++) {
                        HistoryEntry historyEntry = allCallLogs.get(i);
                        final String lastEntryUri = lastEntry == null ? null : lastEntry.entry.remoteUri;
                        // Same grouping as getGlobalCallHistoryByFilter: only the URI and the
                        // TYPE_2 or TYPE_3 class are compared, not extraFlags or direction.
                        if (isSameUri(lastEntryUri, historyEntry.remoteUri)) {
                            boolean isCombined = areEqual(hasSpecialType(historyEntry), hasSpecialType(lastEntry.entry));
                            if (isCombined) {
                                lastEntry.addCall(toCallLogEntry(historyEntry));
                            } else {
                                callLogCounter++;
                                // The cap of 50 groups matches the other list loaders, but this
                                // path never writes hasMore.
                                if (callLogCounter > 50) {
                                    break;
                                }
                                lastEntry = toCallLogEntry(historyEntry);
                                callLogHistoryEntryList.add(lastEntry);
                            }
                        } else {
                            callLogCounter++;
                            if (callLogCounter > 50) {
                                break;
                            }
                            lastEntry = toCallLogEntry(historyEntry);
                            callLogHistoryEntryList.add(lastEntry);
                        }
                    }
                    Log.log("CallLogLoader: getCallLogHistoryByFilter allCallLogs.size=", allCallLogs.size(), ", INITIAL_LIMIT=", 100);
                    Log.log("CallLogLoader: getCallLogHistoryByFilter: rearrange time eff_time=", (System.currentTimeMillis() - effTime2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception stops the loop after at least one group was added, the first group is
        // still returned, because the catch above does not clear the list.
        return callLogHistoryEntryList.size() > 0 ? callLogHistoryEntryList.get(0) : null;

    }
}
