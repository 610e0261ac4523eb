package com.example.filepicker;

import com.technologyservices.cme.R;

public final class LayoutResIds {

    public static final int itemImage             = R.layout.filepicker_item_image;

    public static final int itemExtra             = R.layout.filepicker_item_image;

    public static final int itemRow               = R.layout.filepicker_item_row;
}
