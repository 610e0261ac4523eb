/*
 * Drives editing of the user's profile avatar: it shows the options dialog, then turns the
 * activity results that come back into a saved avatar bitmap. onActivityResult dispatches on
 * request code. 9966 resolves a returned image URI, 9988 resolves a captured photo and sends it to
 * CropImageActivity, and 9999 decodes the cropped file. The successful result paths end in
 * saveAvatar, which writes the bitmap on its own thread through SaveBitmapTask2. Slow URI copies
 * run on worker threads behind a non-cancelable loading dialog, and those workers report errors
 * and close the dialog through the runOnUiThread helpers here.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class ProfileAvatarEditHelper {
    /**
     * Path of the photo being captured; handleCapturedPhoto reads it and then resets it to null,
     * and while it is null that method searches for the capture's path itself.
     */
    private static String currentPhotoPath;
    /**
     * Media-store row id that handleCapturedPhoto compares against the latest image row; a value
     * of 0 makes it use the app's last message text as the path instead.
     */
    private static long recentRowId;

    public static void showEditOptionsDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.chat_txtview_options, 0));

        // The order of these entries fixes the positions 0, 1 and 2 that PhotoOptionsClickListener
        // switches on, so reordering them changes which action each entry triggers.
        CharSequence[] items = {context.getString(R.string.beamdialog_edit_picture_select_photo),
                context.getString(R.string.beamdialog_edit_picture_take_photo),
                context.getString(R.string.beamdialog_edit_picture_remove_avatar)};

        builder.setItems(items, new PhotoOptionsClickListener(context));
        builder.create().show();
    }

    /**
     * Must be forwarded from the fragment's own onActivityResult. Any exception in a branch is
     * caught by the outer try and only printed, so a failed step leaves the avatar unchanged with
     * no feedback unless the branch showed a dialog itself.
     */
    public static void onActivityResult(Fragment f, int requestCode, int resultCode, Intent imageReturnedIntent) {
        Log.log("ProfileAvatarEditHelper, onActivityResult, requestCode:", requestCode, " resultCode:", resultCode);
        try {
            if (requestCode == 9966) {
                // A cancelled or failed pick, or a missing result intent, ends here without any
                // dialog.
                if (resultCode != Activity.RESULT_OK || resultCode != Activity.RESULT_OK || imageReturnedIntent == null) {
                    return;
                }

                Uri selectedFile = imageReturnedIntent.getData();
                if (selectedFile == null) {
                    Log.log("ProfileAvatarEditHelper: selectedFile is NULL");
                    ActivityTracker.showMessageDialog(f.getActivity(), f.getString(R.string.dialog_error),
                            f.getString(R.string.filetransfer_sent_file_failed), true);
                    return;
                }

                // An empty URI string gets an informational dialog rather than the error one.
                if (selectedFile.toString().length() == 0) {
                    ActivityTracker.showMessageDialog(f.getActivity(), f.getString(R.string.dialog_info),
                            f.getString(R.string.beamdialog_gallery_invalid_intent), true);
                    return;
                }

                // This cursor only chooses the path taken below; a null cursor sends the URI to a
                // worker thread that copies its content.
                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                Cursor cursor = f.getActivity().getContentResolver().query(
                        selectedFile, filePathColumn, null, null, null);

                Log.logIntent(imageReturnedIntent);
                Log.logToSinks("ProfileAvatarEditHelper: onActivityResult: selectedFile=", selectedFile);
                // The stock gallery provider's URI is rewritten to the Google gallery variant; a
                // rewritten URI that is not handled as live is then rejected by getPathFromUri
                // with the not-supported message.
                if (selectedFile.toString().startsWith("content://com.android.gallery3d.provider")) {
                    selectedFile = Uri.parse(selectedFile.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                }

                Log.logToSinks("ProfileAvatarEditHelper: onActivityResult: cursor=", cursor);
                if (cursor != null) {
                    cursor.moveToFirst();

                    // Live URIs are copied on a worker thread. The loading dialog is shown first
                    // on the UI thread, and the worker dismisses it in its finally block, on
                    // success or failure alike.
                    if (UiCommons.isLiveUri(selectedFile)) {
                        try {
                            final ProgressDialog loadingDialog = createLoadingDialog(f);
                            new ResolveGalleryUriThread(f, selectedFile, loadingDialog).start();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.logError(e, "ProfileAvatarEditHelper: failed to handle selected file");
                            showErrorDialog(f.getActivity(), f.getString(R.string.dialog_error), f.getString(R.string.filetransfer_sent_file_failed));
                            return;
                        }
                    }

                    try {
                        // Resolved synchronously here; getPathFromUri throws for the Google
                        // gallery provider or an unreadable URI, and the catch below turns that
                        // into the error alert.
                        String selectedPath = getPathFromUri(f.getActivity(), selectedFile);

                        Log.log("ProfileAvatarEditHelper: selected path = ", selectedPath);

                        Bitmap image = ActivityTracker.loadBitmap(selectedPath);
                        saveAvatar(image);
                    } catch (Exception e) {
                        Log.logError(e, "ProfileAvatarEditHelper: failed to handle selected file");
                        showErrorDialog(f.getActivity(), f.getString(R.string.dialog_error), f.getString(R.string.filetransfer_sent_file_failed));
                    }
                } else if (selectedFile != null && selectedFile.toString().length() > 0) {
                    // With no cursor, ResolveGalleryUriTask copies the content to a file on a
                    // plain Thread behind the same loading dialog.
                    final ProgressDialog loadingDialog = createLoadingDialog(f);
                    new Thread(new ResolveGalleryUriTask(f, selectedFile, loadingDialog)).start();
                } else {
                    Log.logToSinks("ProfileAvatarEditHelper: onActivityResult: unhandled case");
                    showErrorDialog(f.getActivity(), f.getString(R.string.dialog_error),
                            f.getString(R.string.filetransfer_sent_file_failed));
                }
            } else if (requestCode == 9988) {
                // Only a successful capture goes on to cropping; any other result is dropped.
                if (resultCode == Activity.RESULT_OK) {
                    // Can be null when no path could be resolved, and the crop screen then
                    // receives a null image-path.
                    String selectedPath = handleCapturedPhoto(imageReturnedIntent, f);

                    Intent i = new Intent(f.getActivity(), CropImageActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putString("image-path", selectedPath);
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Started from the fragment so that the crop result returns through this
                    // method with request code 9999.
                    f.startActivityForResult(i, 9999);
                }
            } else if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
                // A result intent without extras throws NullPointerException here, which the outer
                // catch swallows.
                String filePath = imageReturnedIntent.getExtras().getString("image-path");
                // decodeFile returns null for a missing or undecodable file, and saveAvatar then
                // does nothing.
                Bitmap image = BitmapFactory.decodeFile(filePath);
                Log.log("ProfileAvatarEditHelper: usePicture: image=", image);
                saveAvatar(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null bitmaps are skipped. The write runs on a new named thread, so callers on the UI thread
     * or on workers return at once, and SaveBitmapTask2 also skips a bitmap that was recycled
     * before it runs.
     */
    static void saveAvatar(Bitmap image) {
        Log.log("ProfileAvatarEditHelper: saveAvatar: image=", image);
        if (image != null)
            new Thread(new SaveBitmapTask2(image), "ProfileAvatarEditHelper.setProfilePic()").start();
    }

    /**
     * Posts the alert to the UI thread so worker threads may call this; the alert finishes the
     * activity when it is acknowledged or cancelled.
     */
    static void showErrorDialog(Activity a, String title, String message) {
        a.runOnUiThread(new ErrorDialogTask3(a, title, message));
    }

    /**
     * Reads the DATA column of the URI's first row. It throws with the not-supported message for
     * Google gallery provider URIs, and also when no cursor comes back for a non-empty URI. It
     * returns an empty string only for a null cursor with an empty URI. The finally block closes
     * the cursor whichever way the method exits.
     */
    private static String getPathFromUri(Activity a, Uri selectedFile) throws Exception {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = a.getContentResolver().query(selectedFile, filePathColumn, null, null, null);

        try {
            if (cursor != null) {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // Picasa images are not supported
                if (selectedFile.toString().startsWith("content://com.google.android.gallery3d")) {
                    throw new Exception(a.getString(R.string.filetransfer_picasa_not_supported));
                }

                return cursor.getString(columnIndex);
            } else {
                // A null cursor for a non-empty URI means no file path can be read, so it is
                // reported with the same message.
                if (selectedFile != null && selectedFile.toString().length() > 0) {
                    throw new Exception(a.getString(R.string.filetransfer_picasa_not_supported));
                }

                return "";
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the file path of the photo just captured and resets currentPhotoPath to null before
     * returning. With a preset path, that file is added to the media store and its path returned.
     * Otherwise the path is searched for as below. Any Throwable is printed and swallowed, so a
     * failure before the path is assigned makes the method return null.
     */
    private static String handleCapturedPhoto(Intent imageReturnedIntent, Fragment f) {
        try {
            Log.log("ProfileAvatarEditHelper: handleCapturedPhoto : mCurrentTakePhotoPath = ", currentPhotoPath);
            Log.log("ProfileAvatarEditHelper: handleCapturedPhoto : imageReturnedIntent = ", imageReturnedIntent);

            if (currentPhotoPath == null) {
                String selectedPath = null;

                // Example: with recentRowId 120 and a latest row of 125, row 125's path is taken;
                // a latest row of 120 or less leaves the path null and falls through to the
                // intent's bitmap.
                long rowId = ActivityTracker.getLatestImageRowId(f.getActivity().getContentResolver());
                if (recentRowId == 0) {
                    selectedPath = BeamApp.getInstance().lastMessageText;
                } else {
                    if (rowId > recentRowId) {
                        selectedPath = ActivityTracker.getImagePath(f.getActivity().getContentResolver(), rowId);
                    }
                }

                Log.log("ProfileAvatarEditHelper: most recent photo path: ", selectedPath,
                        ", recentRowId=", rowId);

                if (selectedPath == null) {
                    // Last resort when neither source gave a path; a missing "data" extra throws
                    // here, the outer catch absorbs it, and the method returns null.
                    Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data");

                    // save image to gallery
                    String storedImageURL = MediaStore.Images.Media.insertImage(f.getActivity().getContentResolver(),
                            photo, null, null);

                    // resolve the returned content URL to a file path
                    Uri uri = Uri.parse(storedImageURL);
                    selectedPath = getPathFromUri(f.getActivity(), uri);
                }

                Log.log("ProfileAvatarEditHelper: selected path = ", selectedPath);

                // The result is held for this call only and cleared before returning, so each
                // capture resolves its own path.
                currentPhotoPath = selectedPath;
            } else {
                // A failed media-store insert is only printed, so the preset path is still
                // returned.
                try {
                    // save the file with MediaStore
                    MediaStore.Images.Media.insertImage(f.getActivity().getContentResolver(),
                            currentPhotoPath, null, null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String photoPath = currentPhotoPath;
        currentPhotoPath = null;
        return photoPath;
    }

    /**
     * Must run on the UI thread because it shows the dialog at once; the user cannot cancel it, so
     * only dismissDialog closes it.
     */
    private static ProgressDialog createLoadingDialog(Fragment f) {
        ProgressDialog loadingDialog = new ProgressDialog(f.getActivity());
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(f.getResources().getString(R.string.dialog_loading));
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Posts the dismissal to the UI thread so the workers' finally blocks can close the loading
     * dialog; DismissDialogTask2 ignores a null dialog.
     */
    static void dismissDialog(Activity a, ProgressDialog dialog) {
        a.runOnUiThread(new DismissDialogTask2(dialog));
    }
}
