package com.example.filepicker.listeners;

import android.view.View;

/**
 * An interface to implement to listen for clicks on items.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface ItemClickListener {
  /**
   * A callback method implemented by users to receive events when an item is clicked
   *
   * @param v - the View that was clicked
   * @param position - the position of the item that was clicked.
   */
  void onItemClick(View v, int position);
}
