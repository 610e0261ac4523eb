/*
 * Menu options offered for a chat or number. Each one pairs a label string resource with an icon
 * drawable resource. OptionArrayAdapter reads these pairs to draw one row per option.
 */
package com.meldevo.beam.adapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.technologyservices.cme.R;

public enum ChatOption {
    SEND_MESSAGE(R.string.keypad_menu_option_send_message, R.drawable.option_chat),
    PLACE_VIDEO_CALL(R.string.more_options_chat_video, R.drawable.option_video_call),
    ADD_CONTACT(R.string.keypad_menu_option_add_to_contacts, R.drawable.option_create_contact),
    ADD_TO_EXISTING_CONTACT(R.string.keypad_menu_option_add_to_existing_account, R.drawable.option_add_contact);

    @StringRes
    private final int labelRes;

    @DrawableRes
    private final int iconRes;

    ChatOption(@StringRes int labelRes, @DrawableRes int iconRes) {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getLabelRes() {
        return labelRes;
    }
}
