package com.example.filepicker;

import com.technologyservices.cme.R;

public final class DrawableResIds {

    public static final int placeholderImage      = R.drawable.ic_insert_drive_file_black_24dp;

    public static final int iconDefault           = R.drawable.ic_insert_drive_file_black_24dp;
}
