package com.meldevo.beam.adapter;

import com.technologyservices.cme.R;

/**
 * The actions the keypad's option picker offers for a dialled number. The ordinal is the result
 * code KeypadOptionPickerFragment reports, so the order stays.
 */
public enum KeypadOption {
    ADD_CONTACT(R.string.keypad_menu_option_add_to_contacts, R.drawable.floating_add_contact),
    ADD_TO_EXISTING_CONTACT(R.string.keypad_menu_option_add_to_existing_account, R.drawable.floating_add_contact),
    SEND_MESSAGE(R.string.keypad_menu_option_send_message, R.drawable.floating_chat),
    PLACE_VIDEO_CALL(R.string.contact_card_entry_video_call, R.drawable.icon_card_videocall);

    public final int labelRes;
    public final int iconRes;

    KeypadOption(int labelRes, int iconRes) {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }
}
