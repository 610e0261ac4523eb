/*
 * Exposes layout resource ids: two fixed integers and three preview layouts taken from the app's
 * generated R class.
 */
package com.example.filepicker;

import com.technologyservices.cme.R;

public final class LayoutIds {

    public static final int layoutFirst           = 2130903065;

    public static final int layoutSecond          = 2130903066;

    public static final int mediaPreview          = R.layout.media_preview;

    public static final int audioPreview          = R.layout.audio_preview;

    public static final int documentPreview       = R.layout.document_preview;
}
