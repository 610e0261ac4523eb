package com.example.filepicker;

import com.technologyservices.cme.R;

public final class ViewResIds {

    public static final int thumbnailId           = R.id.thumbnail_command;
}
