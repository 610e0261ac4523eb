package com.example.filepicker;

import com.technologyservices.cme.R;

public final class DrawableIds {

    public static final int defaultFileIcon       = R.drawable.ic_insert_drive_file_black_24dp;

    public static final int defaultFileType       = R.drawable.ic_insert_drive_file_black_24dp;

    public static final int seekThumb             = R.drawable.background_round_button;
}
