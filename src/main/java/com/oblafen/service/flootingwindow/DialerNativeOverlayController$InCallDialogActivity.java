/*
 * Shows in-call alert dialogs inside a dialog-themed activity that other code opens through three
 * static starters. Each starter puts an integer dialog id (1 for cancel file, 2 for image share, 3
 * for message) and that dialog's arguments into intent extras. It then starts the activity in a
 * new task that is kept out of recents. onCreate reads the id back and builds the matching dialog,
 * and finishes at once for any other id. Button and cancel events go to separate listener classes,
 * which get this activity and, where the dialog has one, the file transfer id.
 */
package com.oblafen.service.flootingwindow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class DialerNativeOverlayController$InCallDialogActivity extends
        OblafenActivity {

    /**
     * Starts dialog id 2, which shows the image at filePath scaled toward reqWidth by reqHeight.
     * isGalleryAllowed decides whether a view button is offered.
     */
    public static void startImageShareSuccessDialog(Context context, String ftId,
                                                    String filePath, int reqWidth, int reqHeight,
                                                    boolean isGalleryAllowed) {

        Intent intent = new Intent(context, DialerNativeOverlayController$InCallDialogActivity.class);
        intent.putExtra("EXTRA_DIALOG_ID", 2);
        intent.putExtra("EXTRA_FT_ID", ftId);
        intent.putExtra("EXTRA_FILE_PATH", filePath);
        intent.putExtra("EXTRA_MAX_WIDTH", reqWidth);
        intent.putExtra("EXTRA_MAX_HEIGHT", reqHeight);
        intent.putExtra("EXTRA_ALLOW_GALLERY", isGalleryAllowed);

        // show this dialog in the foreground (else calling context will do this
        // job)
        // thus the context is only needed for starting the intent
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MULTIPLE_TASK together with NEW_TASK lets each dialog start in a task of its own instead
        // of joining an existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Starts dialog id 1, which asks whether to cancel the transfer identified by ftId.
     */
    public static void startCancelFileDialog(Context context, String ftId) {
        Intent intent = new Intent(context, DialerNativeOverlayController$InCallDialogActivity.class);
        intent.putExtra("EXTRA_FT_ID", ftId);
        intent.putExtra("EXTRA_DIALOG_ID", 1);

        // show this dialog in the foreground (else calling context will do this
        // job)
        // thus the context is only needed for starting the intent
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Starts dialog id 3, which passes title and message to ActivityTracker.showMessageDialog.
     * Unlike the other two, it carries no transfer id.
     */
    public static void startMessageDialog(Context context, String title,
                                          String message) {
        Intent intent = new Intent(context, DialerNativeOverlayController$InCallDialogActivity.class);
        intent.putExtra("EXTRA_DIALOG_ID", 3);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_MESSAGE", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = this.getIntent();
            // A missing id reads as 0. That matches no branch, so an intent without
            // EXTRA_DIALOG_ID finishes the activity instead of leaving an empty window.
            int dId = intent.getIntExtra("EXTRA_DIALOG_ID", 0);
            if (dId == 1) {
                String ftId = intent.getStringExtra("EXTRA_FT_ID");
                showCancelFileDialog(ftId);
            } else if (dId == 2) {
                String ftId = intent.getStringExtra("EXTRA_FT_ID");
                String filePath = intent.getStringExtra("EXTRA_FILE_PATH");
                // 128 is the fallback bound for each side when no size was supplied.
                // startImageShareSuccessDialog always supplies both, so the fallback only matters
                // for intents built elsewhere.
                int reqWidth = intent.getIntExtra("EXTRA_MAX_WIDTH", 128);
                int reqHeight = intent
                        .getIntExtra("EXTRA_MAX_HEIGHT", 128);
                boolean galleryAllowed = intent.getBooleanExtra(
                        "EXTRA_ALLOW_GALLERY", false);
                showImageShareDialog(ftId, filePath, reqWidth, reqHeight,
                        galleryAllowed);
            } else if (dId == 3) {
                ActivityTracker.showMessageDialog(this,
                        intent.getStringExtra("EXTRA_TITLE"),
                        intent.getStringExtra("EXTRA_MESSAGE"), true);
            } else {
                finish();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // don't crash inside dialog!
            finish();
        }
    }

    /**
     * Loads the scaled bitmap before building anything. If no bitmap results, only an error
     * message is shown and no dialog is built.
     */
    private void showImageShareDialog(final String ftId, final String filePath,
                                      int reqWidth, int reqHeight, boolean isGalleryAllowed) {
        Log.log("BeamDialog: showImageShareSuccessDialog: filepath=", filePath);

        Bitmap bmp = null;
        try {
            bmp = ActivityTracker.loadBitmapScaled(filePath, reqWidth,
                    reqHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A load failure shows up here as null, because the exception above is only logged.
        if (bmp == null) {
            ActivityTracker.showMessage("Error",
                    "Failed to load image");
        } else {

            // create a custom view showing the desired image
            AlertDialog.Builder dbuilder = new AlertDialog.Builder(this);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bmp);
            dbuilder.setView(imageView);
            // When the gallery is not allowed, the dialog offers only the close button and cancel
            // handling.
            if (isGalleryAllowed) {
                dbuilder.setPositiveButton(
                        getString(R.string.dialog_view),
                        new ViewImageClickListener(this, filePath, ftId));
            }
            dbuilder.setNegativeButton(
                    getString(R.string.dialog_close),
                    new CloseImageClickListener(this, ftId));
            // Back press or an outside touch goes to ImageDialogCancelListener, which gets the
            // same ftId as the close button.
            dbuilder.setOnCancelListener(new ImageDialogCancelListener(this, ftId));

            Dialog dialog = dbuilder.create();
            dialog.show();
        }
    }

    /**
     * Yes passes ftId on to ConfirmCancelFileClickListener. The No and cancel listeners get only
     * the activity, so they cannot act on a specific transfer.
     */
    private void showCancelFileDialog(final String ftId) {

        AlertDialog.Builder dbuilder = new AlertDialog.Builder(this);
        dbuilder.setTitle(DialogHelper
                .buildTitleSpannableFromResources(this, R.string.dialog_cancel, 0));

        dbuilder.setMessage(getString(R.string.chat_txtview_cancel_file));
        dbuilder.setPositiveButton(getString(R.string.dialog_yes),
                new ConfirmCancelFileClickListener(this, ftId));
        dbuilder.setNegativeButton(getString(R.string.dialog_no),
                new DismissCancelFileClickListener(this));
        dbuilder.setOnCancelListener(new CancelFileDialogCancelListener(this));

        Dialog dialog = dbuilder.create();
        dialog.show();
    }

    /**
     * Returns DIALOG when the base class asks for the window type, the same as the other overlay
     * dialog activities.
     */
    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.DIALOG;
    }

}
