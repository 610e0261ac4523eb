package com.example.filepicker;

import com.technologyservices.cme.R;

public final class StringResIds {

    public static final int allFoldersTitle       = R.string.filepicker_all_folders;

    public static final int unsupportedMessage    = R.string.filepicker_unsupported;
}
