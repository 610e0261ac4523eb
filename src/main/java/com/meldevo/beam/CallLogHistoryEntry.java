/*
 * Keeps one call-history entry as the head of a group, and addCall attaches further calls to it,
 * marking each attached call as grouped. getEntries flattens the group into head-then-children
 * order. getAllCallLogEntries turns that flat list back into separate, ungrouped instances, each
 * paired with an enriched-call object found for the head's remote user. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.meldevo.beam;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.history.EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject;
import oblafen.history.HistoryEntry;

public class CallLogHistoryEntry implements Parcelable {

    /**
     * Head of the group: always index 0 in getEntries and the fallback for getLastEntry.
     */
    public final HistoryEntry entry;
    public boolean flagged = false;
    private boolean grouped;
    public EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject enrichedCallObject = null;
    /**
     * Holds only the attached calls, never the head, in the order addCall received them.
     */
    private List<CallLogHistoryEntry> calls = new LinkedList<CallLogHistoryEntry>();

    public CallLogHistoryEntry(HistoryEntry _entry, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject enrichedCall) {
        grouped = false;
        entry = _entry;
        enrichedCallObject = enrichedCall;
    }

    public CallLogHistoryEntry(HistoryEntry _entry) {
        grouped = false;
        entry = _entry;
        
    }
    
    /**
     * Builds an array one longer than the child list, with the head at index 0 and the children
     * after it in list order, so two attached calls give an array of three.
     */
    public HistoryEntry[] getEntries() {
        final int size = calls == null ? 1 : calls.size() + 1;
        final HistoryEntry[] res = new HistoryEntry[size];
        res[0] = entry;
        if (size > 1) {
            int idx = 1;
            for (CallLogHistoryEntry c : calls) {
                res[idx] = c.entry;
                ++idx;
            }
        }
        return res;
    }

    public List<CallLogHistoryEntry> getAllCallLogEntries() {
        TraceLog.begin("CallLogHistoryEntry", "getAllCallLogEntries");
        final HistoryEntry[] entries = getEntries();
        final List<CallLogHistoryEntry> result = new ArrayList<CallLogHistoryEntry>(entries.length);
        final Map<String, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject> contentToIdMap = new HashMap<String, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject>();

        // Every entry, head or child, is looked up in one map built from the head's remote user
        // name, so children are matched only against the head's remote party.
        final String uid = new Uri(entry.remoteUri).getUsername();
        final Map<String, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject> enrichedCallsByNumber = UiCommons.getEnrichedCallObjectsByNumber(ActivityTracker.getAppContext(), uid);
        Log.log("CallLogHistoryEntry: getAllCallLogEntries: username=", uid, ", remoteUri=", entry.remoteUri);
        TraceLog.step("CallLogHistoryEntry", "getAllCallLogEntries", "step1");

        EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject currentEnrichedCallObject;
        for (final HistoryEntry histEntry : entries) {
            currentEnrichedCallObject = null;
            // The entry's content is tried as a key first; messageId is used only when content is
            // empty or finds nothing, and the object stays null when both miss.
            if (!TextUtils.isEmpty(histEntry.content)) {
                currentEnrichedCallObject = enrichedCallsByNumber.get(histEntry.content);
            }
            if (currentEnrichedCallObject == null && !TextUtils.isEmpty(histEntry.messageId)) {
                currentEnrichedCallObject = enrichedCallsByNumber.get(histEntry.messageId);
            }
            Log.log("CallLogHistoryEntry: getAllCallLogEntries: content=", histEntry.content, " msgId=", histEntry.messageId, 
                  " currentEnrichedCallObject=", currentEnrichedCallObject);

            // Each result is a fresh instance, so it starts ungrouped, unflagged and childless,
            // whatever the source entry's state was.
            result.add(new CallLogHistoryEntry(histEntry, currentEnrichedCallObject));
        }
        TraceLog.end("CallLogHistoryEntry", "getAllCallLogEntries");
        return result;
    }

    
    public void addCall(CallLogHistoryEntry call) {
        // Only the child is marked grouped; the head keeps its own flag.
        call.grouped = true;
        calls.add(call);
    }
    
    /**
     * Counts the head too, so an entry with no attached calls returns one.
     */
    public int getCallCount() {
        return calls == null ? 0 : calls.size() + 1;
    }
    
    /**
     * Returns the most recently attached call's entry, or the head when nothing has been attached.
     */
    public HistoryEntry getLastEntry() {
        if(calls == null || calls.size() == 0) {
            return entry;
        } else {
            return calls.get(calls.size()-1).entry;
        }
    }
    
    public String toString() {
        return "[CallLogHistoryEntry: entry = " + entry + ", calls = " + (calls == null ? 0 : calls.size()) +
                                     ", mEnrichedCallObject = " + enrichedCallObject;
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as 1 or 0, followed by entry, children and enriched object in this exact
        // order, because the Parcel constructor reads them back by position; any int other than 1
        // reads back as false.
        dest.writeInt(grouped ? 1 : 0);
        dest.writeInt(flagged ? 1 :0);
        dest.writeParcelable(entry, 0);
        // Children go out as a Parcelable array, so each one is written through this same method,
        // including its own children.
        dest.writeParcelableArray(calls.toArray(new CallLogHistoryEntry[calls.size()]), 0);
        dest.writeParcelable(enrichedCallObject, 0);
    }

    public static final Parcelable.Creator<CallLogHistoryEntry> CREATOR = new CallLogHistoryEntryCreator();

    public CallLogHistoryEntry(Parcel source) {
        grouped = source.readInt() == 1 ? true : false;
        flagged = source.readInt() == 1 ? true : false;
        entry = source.readParcelable(HistoryEntry.class.getClassLoader());
        
        final Parcelable[] children = source.readParcelableArray(CallLogHistoryEntry.class.getClassLoader());
        // The child list is rebuilt as an ArrayList in written order, replacing the LinkedList set
        // by the field initializer.
        calls = new ArrayList<CallLogHistoryEntry>();
        for(Parcelable p : children){
            calls.add((CallLogHistoryEntry)p);
        }
        
        enrichedCallObject = source.readParcelable(EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject.class.getClassLoader());
    }

}
