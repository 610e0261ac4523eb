/*
 * When an AlertDialog is shown, narrows its content view to wrap its contents and centers it. It
 * then moves the window background onto that content view and makes the window itself transparent.
 * DialogHelper.styleDialog installs it as the show listener.
 */
package com.meldevo.beam.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

final class DialogShowListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(DialogInterface dialog) {
        // Only valid on an AlertDialog; any other dialog throws ClassCastException here, outside
        // the try.
        AlertDialog d = (AlertDialog) dialog;
        View decorView = d.getWindow().getDecorView();
        View content = decorView.findViewById(android.R.id.content);
        try {
            // The type of the layout params depends on the parent of the content view, so the
            // LinearLayout and FrameLayout cases are handled and any other type is left as it is.
            if (content.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                content.setLayoutParams(params);
            } else if (content.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                content.setLayoutParams(params);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // The background is copied before the window background is cleared, so the content view
        // keeps the original look at its narrower size.
        content.setBackground(d.getWindow().getDecorView().getBackground());
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
