/*
 * A CallLogHistoryEntry built either from a history entry with its enriched call object or from a
 * Parcel; CREATOR hands unparcelling to GlobalCallCreator, which calls the Parcel constructor.
 */
package com.meldevo.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.beam.CallLogHistoryEntry;

import oblafen.history.EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject;
import oblafen.history.HistoryEntry;

public class GlobalCall extends CallLogHistoryEntry {

	public static final Parcelable.Creator<GlobalCall> CREATOR = new GlobalCallCreator();

	public GlobalCall(HistoryEntry entry, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject enrichedCall) {
		super(entry, enrichedCall);
	}

	public GlobalCall(Parcel in) {
		super(in);
	}
}
