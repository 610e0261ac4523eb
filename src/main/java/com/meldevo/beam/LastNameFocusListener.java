/*
 * When the last-name field loses focus, this redraws the initials avatar from the names currently
 * typed. Passing false means the stored contact is not used.
 */
package com.meldevo.beam;

import android.view.View;

class LastNameFocusListener implements View.OnFocusChangeListener {
    final OutTheBoxNameFragment fragment;
    final View view;

    LastNameFocusListener(OutTheBoxNameFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            fragment.refreshAvatar(view, false);
        }
    }
}
