/*
 * Callback for the soft keyboard opening or closing, with the keyboard height in pixels.
 */
package com.meldevo.portal.android.views;

public interface OnKeyboardEventListener {

    public void onKeyboardEvent(boolean open, int heightPixels);

}
