/*
 * Applies a folder filter when a folder row is tapped. It stores the position as the picker's
 * filter mode, filters the adapter, sets the title, refreshes the list and closes the bottom
 * sheet.
 */
package com.example.filepicker.fragment;

import android.view.View;

import com.example.filepicker.adapter.items.FolderItem;

import java.util.ArrayList;

class FolderClickListener implements com.example.filepicker.listeners.ItemClickListener {

    final FilePickerFragment picker;
    final ArrayList folders;

    FolderClickListener(FilePickerFragment picker, ArrayList folders) {
        this.picker = picker;
        this.folders = folders;
    }

    @Override
    public void onItemClick(View v, int position) {
        picker.filterMode = position;
        picker.fileAdapter.filterByFolder(position);
        // Position 0 shows the picker's own title; any other position takes the name of the folder
        // at that index.
        picker.titleText.setText((position == 0) ? picker.title
                : ((FolderItem) folders.get(position)).getName());
        picker.refreshList();
        picker.hideBottomSheet();
    }

}
