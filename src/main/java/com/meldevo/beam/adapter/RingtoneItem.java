package com.meldevo.beam.adapter;

import android.text.TextUtils;

/**
 * One choice in the ringtone list: its title and its row in the RingtoneManager cursor (the
 * special choices, silent, default and pick a file, carry negative positions).
 */
public class RingtoneItem {
    public String title;
    public int position;

    /**
     * A ringtone can be listed when it has a title.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title);
    }

    @Override
    public String toString() {
        return "RingtoneItem[title=" + title + ", position=" + position + "]";
    }
}
