package com.example.filepicker.adapter.items;

import android.text.TextUtils;

import java.io.Serializable;

public class FileItem implements Serializable {

    private String path;
    private String displayName;
    private int mode;
    private String parentName;
    private String mimeType;
    private String suffix;
    private Boolean checked;
    private int size;
    private String thumbnailPath;
    private boolean expanded = false;

    public FileItem(String path, int mode, int size, String mimeType, String extension, String thumbnailPath,
                    Boolean checked) {
        this.path = path;
        this.mode = mode;
        this.size = size;
        // Must run after path is assigned, since computeParentName reads it.
        this.parentName = computeParentName();
        this.mimeType = mimeType;
        this.suffix = extension;
        this.thumbnailPath = thumbnailPath;
        this.checked = false;
    }

    public int getMode() {
        return mode;
    }

    public boolean isSamePath(FileItem f) {
        // Paths that differ only in letter case count as the same file.
        return path.equalsIgnoreCase(f.path);
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        // A null or empty display name falls back to the full path.
        return !TextUtils.isEmpty(displayName) ? displayName : path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getParentName() {
        return parentName;
    }

    public int getSize() {
        return size;
    }

    // Name of the directory that directly contains the path, or "" if there is none.
    private String computeParentName() {
        // "/sdcard/DCIM/a.jpg" splits to ["", "sdcard", "DCIM", "a.jpg"], giving "DCIM". "a.jpg"
        // gives "". So does "/a.jpg", since the part before its slash is empty.
        String[] ar = path.split("/");
        if (ar.length > 1) {
            return ar[ar.length - 2];
        }
        return "";
    }

    public String getSuffix() {
        return suffix;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
