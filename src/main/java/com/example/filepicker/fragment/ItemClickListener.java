/*
 * Applies a tap on a file row according to the picker's selection mode, then refreshes the list.
 * SINGLE selects the item and finishes at once. MULTIPLE toggles the item. SINGLE_MULTIPLE
 * finishes on the first tap when nothing is selected and otherwise toggles. Before an item is
 * added, canSelectFile checks it against the count and total-size limits from the config.
 */
package com.example.filepicker.fragment;

import android.util.Log;
import android.view.View;

import com.example.filepicker.adapter.items.FileItem;

class ItemClickListener implements com.example.filepicker.listeners.ItemClickListener {

    final FilePickerFragment picker;

    ItemClickListener(FilePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public void onItemClick(View view, int position) {
        // -1 is RecyclerView's no-position value, so such a tap is ignored and the list is not
        // refreshed.
        if (position == -1)
            return;

        switch (picker.config.selectionMode) {
            case SINGLE:

                picker.fileAdapter.select(picker.fileAdapter.getItem(position));
                picker.finishSelection(true);
                break;
            case MULTIPLE:

                Log.d("SimplePhotoGal", "onCreate MULTIPLE contains=" + picker.fileAdapter.isSelected(picker.fileAdapter.getItem(position)));
                if (picker.fileAdapter.isSelected(picker.fileAdapter.getItem(position))) {

                    picker.fileAdapter.deselect(picker.fileAdapter.getItem(position));
                    // Clears the item's display name when it is deselected.
                    picker.fileAdapter.getItem(position).setDisplayName(null);
                } else {
                    Log.d("SimplePhotoGal", "onCreate MULTIPLE canSelectFile=" + canSelectFile(position));
                    if (canSelectFile(position)) {
                        picker.fileAdapter.select(picker.fileAdapter.getItem(position));
                    }
                }
                break;
            case SINGLE_MULTIPLE:


                // With an empty selection, the tapped item becomes the only pick and the picker
                // finishes right away.
                if (picker.fileAdapter.getSelectedPaths().size() == 0) {
                    picker.fileAdapter.select(picker.fileAdapter.getItem(position));
                    picker.finishSelection(true);
                } else if (picker.fileAdapter.isSelected(picker.fileAdapter.getItem(position))) {
                    picker.fileAdapter.deselect(picker.fileAdapter.getItem(position));
                } else if (canSelectFile(position)) {
                    picker.fileAdapter.getSelectedPaths().add(picker.fileAdapter.getItemPath(position));

                }
                break;
        }

        picker.refreshList();
    }

    private boolean canSelectFile(int position) {

        // A limit of -1 means no limit; with a limit of 3 and three paths already selected, the
        // new item is refused.
        if (picker.config.limit != -1 && picker.fileAdapter.getSelectedPaths().size() >= picker.config.limit) {
            // Refusals also notify the picker's callback before returning false.
            picker.callback.onPickerCancel();
            return false;
        } else if (picker.config.sizeLimit != -1) {
            long size = picker.fileAdapter.getItem(position).getSize();

            for (FileItem item : picker.fileAdapter.getSelectedItems()) {
                size += item.getSize();
            }

            // The new item's size plus every selected item's size is divided by 1024*1024 using
            // integer division; for example, a total of 6.5*1048576 becomes 6, which is allowed
            // with a sizeLimit of 6 and refused with 5.
            if (size / (1024 * 1024) > picker.config.sizeLimit) {
                picker.callback.onPickerDone();
                return false;
            }
        }

        return true;
    }
}
