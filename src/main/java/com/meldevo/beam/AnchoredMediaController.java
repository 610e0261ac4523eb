package com.meldevo.beam;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

public class AnchoredMediaController extends MediaController {
    final PreviewFragment owner;

    public AnchoredMediaController(PreviewFragment fragment, Context context, View anchor) {
        super(context);
        owner = fragment;
        super.setAnchorView(anchor);
    }

    /**
     * Left empty so later calls cannot move the anchor set in the constructor.
     */
    @Override
    public void setAnchorView(View view) {
    }
}
