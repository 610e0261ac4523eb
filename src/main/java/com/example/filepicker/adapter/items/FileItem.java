/*
 * Holds the metadata of one listed file: its path, mode, size, name, dates, selection state and a
 * load-failure flag. The constructor derives the parent folder name from the path once, so setPath
 * later changes the path and id but not folderName. The path also acts as the id and as the key
 * that isSamePath compares, ignoring case.
 */
package com.example.filepicker.adapter.items;

import android.text.TextUtils;

import java.io.Serializable;

public class FileItem implements Serializable {

    private String path;
    private String displayName;
    private int mode;
    private String folderName;
    private String dateAdded;
    private String name;
    /**
     * Boxed, so the selection state may be null as well as true or false.
     */
    private Boolean checked;
    private long size;
    private String dateModified;
    private boolean failed;
    private boolean expanded = false;

    public FileItem(String path, int mode, long size, String dateAdded, String name, String dateModified,
                    Boolean checked) {
        this.path = path;
        this.mode = mode;
        this.size = size;
        // Has to run after path is assigned, because computeParentName splits this.path; a null
        // path throws NullPointerException here.
        this.folderName = computeParentName();
        this.dateAdded = dateAdded;
        this.name = name;
        this.dateModified = dateModified;
        this.checked = checked;
    }

    public int getMode() {
        return mode;
    }

    public boolean isSamePath(FileItem f) {
        // Case is ignored, so "/a/B.jpg" and "/A/b.jpg" match; a null argument or null path
        // throws.
        return path.equalsIgnoreCase(f.path);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return path;
    }

    // The MediaStore media type: 0 document, 1 image, 2 audio, 3 video.
    public int getViewType() {
        return mode;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    // An item whose image failed to load cannot be previewed.
    public boolean isUnavailable() {
        return failed;
    }

    public String getDisplayName() {
        // displayName is never set by the constructor, so the full path is shown until
        // setDisplayName supplies a non-empty value.
        return !TextUtils.isEmpty(displayName) ? displayName : path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolder() {
        return folderName;
    }

    public long getSize() {
        return size;
    }

    // Name of the directory that directly contains the path, or "" if there is none.
    private String computeParentName() {
        // "/sdcard/DCIM/a.jpg" splits into ["", "sdcard", "DCIM", "a.jpg"] and gives "DCIM";
        // "/a.jpg" gives the leading empty element ""; "a.jpg" gives length 1 and so "".
        String[] ar = path.split("/");
        if (ar.length > 1) {
            return ar[ar.length - 2];
        }
        return "";
    }

    public String getName() {
        return name;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getDateModified() {
        return dateModified;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
