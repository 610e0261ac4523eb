package com.meldevo.beam.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Bubble of an image or video that is still being transferred: the preview with the transfer's
 * progress.
 */
public class PhotoVideoProgressTransferView extends FiletransferView {

    public PhotoVideoProgressTransferView(Context context) {
        super(context);
    }

    public PhotoVideoProgressTransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
