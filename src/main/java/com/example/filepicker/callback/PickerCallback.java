package com.example.filepicker.callback;

import java.io.Serializable;
import java.util.List;

import com.example.filepicker.adapter.items.FileItem;

/**
 * Extends Serializable so that an implementation can be placed in fragment arguments.
 * Implementations must not capture non-serializable state.
 */
public interface PickerCallback extends Serializable {

    /**
     * Callback for when an item has been selected.
     *
     * @param items Selected Items list.
     */
    void onItemsSelected(List<FileItem> items);

    /**
     * Callback for when an item has been deselected.
     *
     * @param selectedItems Selected Items list.
     */
    void onItemsDeselected(List<FileItem> selectedItems);

    /**
     * Callback for when the picker is cancelled.
     */
    void onPickerCancel();


    /**
     * Callback for when the picker is done.
     */
    void onPickerDone();

    /**
     * Callback for when the picker reports an error.
     */
    void onPickerError();
}
