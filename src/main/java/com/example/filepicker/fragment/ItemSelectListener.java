/*
 * Selects the tapped item in the gallery's adapter, then reports the adapter's whole selection
 * through the gallery's onItemsSelected, which forwards it to the callback.
 */
package com.example.filepicker.fragment;

import android.view.View;

class ItemSelectListener implements com.example.filepicker.listeners.ItemClickListener {

    final HorizontalGalleryFragment fragment;

    ItemSelectListener(HorizontalGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        fragment.adapter.select(fragment.adapter.getItem(position));
        fragment.onItemsSelected(fragment.adapter.getSelectedItems());

    }
}
