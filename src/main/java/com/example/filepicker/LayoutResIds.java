package com.example.filepicker;

import com.technologyservices.cme.R;

public final class LayoutResIds {

    public static final int itemImage             = R.layout.adapter_item;

    public static final int itemExtra             = R.layout.adapter_item;

    public static final int itemRow               = R.layout.adapter_item;
}
