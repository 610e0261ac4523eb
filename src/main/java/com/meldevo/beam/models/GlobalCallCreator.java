/*
 * Parcelable.Creator for GlobalCall: createFromParcel and newArray forward to createCall and
 * createArray, which build a GlobalCall from the parcel or an empty array of the given size.
 */
package com.meldevo.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

final class GlobalCallCreator implements Parcelable.Creator<GlobalCall> {

	@Override
	public GlobalCall createFromParcel(Parcel in) {
		return createCall(in);
	}

	@Override
	public GlobalCall[] newArray(int size) {
		return createArray(size);
	}

	public GlobalCall createCall(Parcel in) {
		return new GlobalCall(in);
	}

	public GlobalCall[] createArray(int size) {
		return new GlobalCall[size];
	}
}
