/*
 * Receives list updates: the whole item list, a changed index range, or a clear.
 */
package com.example.filepicker.callback;

import com.example.filepicker.adapter.items.FileItem;

import java.util.ArrayList;

public interface ItemListener {

    void onItemsChanged(ArrayList<FileItem> items);

    void onRangeChanged(int index, int size);

    void onClear();
}
