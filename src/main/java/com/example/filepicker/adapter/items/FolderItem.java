package com.example.filepicker.adapter.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of media: its name, the path of the item shown as its cover, and how many items it
 * holds. Folders sort by count, largest first.
 */
public class FolderItem implements Parcelable, Comparable<FolderItem> {

    public static final Parcelable.Creator CREATOR = new FolderItemCreator();

    private String name;
    private String coverPath;
    private int count;

    public FolderItem(String name, String coverPath, int count) {
        this.name = name;
        this.coverPath = coverPath;
        this.count = count;
    }

    public FolderItem(String name, String coverPath) {
        this(name, coverPath, 1);
    }

    FolderItem(Parcel parcel) {
        this.name = parcel.readString();
        this.coverPath = parcel.readString();
        this.count = parcel.readInt();
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int compareTo(FolderItem other) {
        return Integer.compare(other.count, count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(coverPath);
        dest.writeInt(count);
    }
}
