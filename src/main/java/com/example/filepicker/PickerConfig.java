/*
 * Carries picker settings as public, mutable fields; being Serializable, the whole config travels
 * in the fragment argument Bundle. Int fields use -1 to mean unset.
 */
package com.example.filepicker;

import com.example.filepicker.adapter.items.FileItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PickerConfig implements Serializable {

    public int containerId = -1;
    public int enterAnimation = -1;
    public int exitAnimation = -1;
    public SelectionMode selectionMode = SelectionMode.MULTIPLE;
    public MediaType mediaType = MediaType.IMAGE_VIDEO;
    public CompressionLevel compressionLevel = CompressionLevel.NONE;
    /**
     * Once this list holds items, the config can be serialized only if FileItem is Serializable.
     */
    public List<FileItem> selectedItems = new ArrayList<>();
    public int limit = -1;
    public int sizeLimit = -1;
    public int spanCount = -1;
    public Theme theme = Theme.BLACK;
    public boolean showCamera = true;
    public boolean showFolderView = true;
    public boolean showAnimation = false;
    public boolean horizontal;
    public boolean keepSelection;
    public int currentPosition;


    /**
     * Sets keepSelection to true and currentPosition to -1, overriding the field defaults of false
     * and 0; containerId and horizontal receive the values they already hold.
     */
    public PickerConfig() {

        this.containerId = -1;
        this.horizontal = false;
        this.keepSelection = true;
        this.currentPosition = -1;

    }
}
