/*
 * Receives the file picker's results and sends the first selected image to CropImageActivity.
 * Every other picker callback is empty, so cancelling or a picker error ends the flow without
 * feedback.
 */
package com.meldevo.beam;

import android.content.Intent;
import android.os.Bundle;

import com.example.filepicker.adapter.items.FileItem;
import com.example.filepicker.callback.PickerCallback;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.portal.controllers.ActivityTracker;

import java.util.List;

class PickedImageListener implements PickerCallback {
    final PhotoOptionsClickListener owner;

    PickedImageListener(PhotoOptionsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPickerDone() {

    }

    @Override
    public void onItemsSelected(List<FileItem> selectedItems) {
        if (!selectedItems.isEmpty()) {
            // Only the first item is read, matching the single-selection mode the picker is opened
            // with.
            String selectedPath = selectedItems.get(0).getPath();
            Intent i = new Intent(ActivityTracker.getCurrentActivity(), CropImageActivity.class);
            final Bundle bundle = new Bundle();
            // ProfileAvatarEditHelper.onActivityResult handles request code 9999 by reading the
            // cropped path back under this same "image-path" key.
            bundle.putString("image-path", selectedPath);
            i.putExtras(bundle);
            // NO_HISTORY keeps the crop screen out of the back stack once the user leaves it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            ActivityTracker.getCurrentActivity().startActivityForResult(i, 9999);
        }
    }

    @Override
    public void onItemsDeselected(List<FileItem> deselectedItems) {
    }

    @Override
    public void onPickerCancel() {
    }

    @Override
    public void onPickerError() {
    }
}
