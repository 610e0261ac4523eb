package com.meldevo.beam.views;

import android.content.Context;
import android.util.AttributeSet;

import com.technologyservices.cme.R;

import oblafen.history.HistoryEntry;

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

    /**
     * Binds the entry; instant (the chat is showing) skips loading the preview image.
     */
    public void bind(HistoryEntry entry, boolean instant) {
        updateEntry(R.layout.chat_row_file_transfered_preview, entry, null, STYLE_PREVIEW, instant, null, null, null);
    }
}
