/*
 * Parcelable creator that rebuilds FolderItem objects from a Parcel, with the untyped interface
 * methods delegating to typed helpers.
 */
package com.example.filepicker.adapter.items;

import android.os.Parcel;
import android.os.Parcelable;

final class FolderItemCreator implements Parcelable.Creator {
    @Override public Object createFromParcel(Parcel source) {
        return createItem(source);
    }

    @Override public Object[] newArray(int size) {
        return createItemArray(size);
    }

    public FolderItem createItem(Parcel parcel) {
        return new FolderItem(parcel);
    }

    public FolderItem[] createItemArray(int size) {
        // The new array holds only nulls; the caller fills it.
        return new FolderItem[size];
    }
}
