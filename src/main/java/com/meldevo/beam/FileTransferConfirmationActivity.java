/*
 * Runs a confirmation screen for a file transfer that holds two lists, recipients as oblafen Uri
 * values and files as path strings, and returns both to the caller. launch packs the initial
 * recipients, a semicolon-joined preselected path string, an add-file action code and a
 * recipients-editable flag into the intent, and onCreate builds the two adapters from them. Adding
 * a file starts a source activity under a request code, and onActivityResult routes each result by
 * that code, mostly into a preview screen and then a FileSender whose onFileReady callback appends
 * the path. The send button is enabled only while both lists are non-empty, and pressing it
 * returns both lists in the result intent.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.avatar.FileSender;
import com.meldevo.avatar.SendFileCallback;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.FileConfirmationFileListRowAdapater;
import com.meldevo.beam.views.FileConfirmationRecipentsListRowAdapater;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.tool.MediaTools;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardHelper;
import com.technologyservices.cme.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.presence.BuddyPresenceService;
import oblafen.vcard.VCard;

/**
 * Implements View.OnClickListener for its buttons and SendFileCallback, and passes itself as the
 * callback to every FileSender it creates.
 */
public class FileTransferConfirmationActivity extends OblafenListActivity implements View.OnClickListener, SendFileCallback {

    /**
     * The recipients list is the activity's own ListView from getListView, so onListItemClick
     * events come from it and not from the file list.
     */
    ListView recipientsList;
    /**
     * Its filePaths list is read and written directly throughout, for duplicate checks, for
     * preselected entries and for the result intent, alongside the adapter's add method.
     */
    FileConfirmationFileListRowAdapater filesAdapter;
    String logTag = FileTransferConfirmationActivity.class.getSimpleName();
    private FileConfirmationRecipentsListRowAdapater recipientsAdapter;
    /**
     * Static, so it is shared by every instance in the process: launch sets it before starting the
     * activity and each PreviewActivity.show call passes it along; it is not read back from the
     * intent.
     */
    static ArrayList<Uri> sharedUris;
    /**
     * Raw EXTRA_PRESELECTED_FILE_PATH value, which may hold several paths joined with semicolons;
     * onStart passes it whole to setFileTypeIcon.
     */
    private String preselectedFilePath;
    /**
     * Path returned when the camera is started; the 9988 branch falls back to it when no newer
     * MediaStore image is found.
     */
    private String takePhotoPath;
    /**
     * Newest MediaStore image id recorded just before the camera starts; a larger id afterwards
     * means a new photo was stored.
     */
    private long latestPhotoId;
    /**
     * One callback object shared by the recipients adapter and the files adapter.
     */
    private final FileConfirmationRecipentsListRowAdapater.CallBack adapterCallBack = new RecipientsCallback(this);
    /**
     * Replaced by each showProgress call; dismissProgress closes only the latest one.
     */
    private ProgressDialog progressDialog;
    /**
     * Sum of the byte sizes of the preselected files, computed in onCreate; files added later are
     * not counted.
     */
    private long totalFileSize = 0;

    /**
     * True until the first onStart, so the type icon is set once per instance rather than on every
     * restart.
     */
    private boolean iconPending = true;

    /**
     * Controls whether recipients can be added or removed by tapping, and chooses the recipients
     * title text.
     */
    private boolean allowRecipientsModification = false;

    /**
     * Chooses the source handleAddFile opens: 1 photo picker, 3 picker for action 3's MIME type, 4
     * camera, 5 file browser, 6 contact vCard picker, 8 recorder, 9 file browser at the music
     * folder, anything else an audio content picker. onCreate overwrites this with the intent
     * extra.
     */
    private int addFileAction = 1;

    /**
     * Stores uris both in the intent and in the static sharedUris before starting for result;
     * filePath may be null or several paths joined by semicolons. The caller gets RESULT_OK with
     * EXTRA_RESULT_URIS and EXTRA_RETURN_SELECTED_FILE_PATH, or RESULT_CANCELED.
     */
    public static void launch(Activity activity, ArrayList<Uri> uris, String filePath, int requestCodeResult, int addFileAction, boolean allowRecipientsModification) {
        Intent intent = new Intent(activity, FileTransferConfirmationActivity.class);
        ArrayList<Uri> shareUris = uris;
        intent.putParcelableArrayListExtra("EXTRA_URIS", uris);
        sharedUris = shareUris;
        intent.putExtra("EXTRA_PRESELECTED_FILE_PATH", filePath);
        intent.putExtra("EXTRA_ADD_FILE_ACTION", addFileAction);
        intent.putExtra("EXTRA_ALLOW_RECIPIENTS_MODIFICATION", allowRecipientsModification);
        activity.startActivityForResult(intent, requestCodeResult);
    }

    /**
     * Dispatches on request code, and every branch also requires RESULT_OK, so cancelled results
     * fall straight through to refreshSendButton at the end. Most file sources end in
     * PreviewActivity.show with code 149750, whose own result is then handed to a FileSender.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.info("FileTransferConfirmationActivity: onActivityResult: requestCode: ", Integer.valueOf(requestCode), ", resultCode: ", Integer.valueOf(resultCode));
        String filePath;
        ArrayList<Uri> uris;

        // Result of openContactPicker: each picked contact is appended to the recipients and the
        // list is told to redraw.
        if (requestCode == 1497873 && resultCode == RESULT_OK) {
            uris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
            if (uris != null) {
                Log.info("FileTransferConfirmationActivity: onActivityResult: size: ", Integer.valueOf(uris.size()));
                for (Uri uri : uris) {
                    recipientsAdapter.add(uri);
                }
                recipientsAdapter.notifyDataSetChanged();
                recipientsAdapter.notifyDataSetInvalidated();
            }
            /*
             * add recipient
             */
        } else if (requestCode == 1497 && resultCode == RESULT_OK) {
            // From the file browser or audio picker. If the browser path is missing or already
            // listed, the intent's data URI is resolved through MediaTools instead; for example,
            // re-picking a listed file whose URI resolves to the same path opens nothing.
            filePath = data.getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
            if (filePath == null || filePath.length() <= 0 || filesAdapter.filePaths.contains(filePath)) {
                android.net.Uri selectedImage = data.getData();
                filePath = MediaTools.getPath(this, selectedImage);
                if (selectedImage != null && !this.filesAdapter.filePaths.contains(filePath)) {
                    PreviewActivity.show(this, 149750, filePath, true, sharedUris);
                }
            } else {
                PreviewActivity.show(this, 149750, filePath, true, sharedUris);
            }
            Log.info("FileTransferConfirmationActivity: onActivityResult: REQUEST_CODE_FOR_FILE_PICKER filePath: ", filePath);
            /*
             * add from file picker
             */
        } else if (requestCode == 149750 && resultCode == RESULT_OK) {
            // Returned by the preview screen: the possibly edited path, plus whether to compress,
            // which defaults to true when the extra is absent.
            String filePathAfterEdit = data.getStringExtra("com.meldevo.beam.PreviewActivity.image_path");
            boolean shouldCompress = data.getBooleanExtra("compress_file", true);
            processFileWithCompression(filePathAfterEdit, shouldCompress);
            /*
             * add file after edit done in preview activity
             */
        } else if (requestCode == 149749 && resultCode == RESULT_OK) {
            // Code 149749 carries a ready path that is listed directly, with no preview and no
            // FileSender.
            filePath = data.getStringExtra("EXTRA_FILEPATH");
            addSelectedPath(filePath);
        } else if (requestCode == 149743 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    Log.debug("FileTransferConfirmationActivity: FileTransferConfirmationActivity: data=", data.toString());

                    // With multiple selection allowed by openPicker, several items arrive as
                    // ClipData; a single pick arrives only through getData and goes to
                    // processOneFileUri.
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        String paths = "";
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Log.debug("FileTransferConfirmationActivity: onActivityResult: item.getUri()=", item.getUri());
                            try {
                                filePath = item.getUri().toString();
                                Log.debug("FileTransferConfirmationActivity: onActivityResult: filePath=", filePath);
                                if (!TextUtils.isEmpty(paths)) {
                                    paths += ";";
                                }
                                // Only items whose URI string contains the encoded colon %3A are
                                // opened, each through a ShowPreviewTask posted to the UI thread;
                                // other items are passed over.
                                if (filePath.contains("%3A")) {
                                    try {
                                        runOnUiThread(new ShowPreviewTask(this, filePath));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            } catch (Exception ex) {
                                // A failure on one item shows an error dialog and the loop moves
                                // on to the next item.
                                Log.error(ex, "FileTransferConfirmationActivity: failed to handle selected file");
                                FileTransferConfirmationActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
                            }
                        }
                    } else {
                        /*
                         * handle a single file
                         */
                        processOneFileUri(data);
                    }

                } catch (Exception e0) {
                    try {
                        e0.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            /*
             * this is picasa case
             */
        } else if (requestCode == 9977 && resultCode == RESULT_OK) {
            // The URI is resolved to a photo path; UnsupportedOperationException gets its own
            // not-supported message, any other failure the generic send failure.
            try {
                android.net.Uri uri = data.getData();
                filePath = FileTransferActivity.getPhotoFilePathFromUri(this, uri);
                if (filePath != null && filePath.length() > 0 && !this.filesAdapter.filePaths.contains(filePath)) {
                    PreviewActivity.show(this, 149750, filePath, true, sharedUris);
                }
            } catch (UnsupportedOperationException ex) {
                Log.error(ex, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                FileTransferActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_picasa_not_supported));
            } catch (Exception e) {
                Log.error(e, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                FileTransferActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
            }
        } else if (9988 == requestCode && resultCode == RESULT_OK) {
            try {
                // Camera result. A MediaStore id newer than latestPhotoId, say 121 after 120 was
                // recorded in prepareCameraCapture, gives the stored photo's path; otherwise
                // takePhotoPath is used.
                long latestImageID = ActivityTracker.getLatestImageId(getContentResolver());
                String resultPath;
                if (latestImageID > latestPhotoId) {
                    resultPath = ActivityTracker.getImagePath(getContentResolver(), latestImageID);
                } else {
                    resultPath = null;
                }
                Log.debug("FileTransferConfirmationActivity: onActivityResult: data extras = ", data == null ? "NULL" : data.getExtras());
                Log.debug("FileTransferConfirmationActivity: onActivityResult: mCurrentTakePhotoPath = ", takePhotoPath);
                if (TextUtils.isEmpty(resultPath)) {
                    resultPath = takePhotoPath;
                }
                if (resultPath == null) {
                    // Last resort when both earlier sources are empty: the bitmap under the data
                    // extra is inserted into MediaStore and the new entry's path is resolved.
                    Bitmap b = (Bitmap) data.getExtras().get("data");
                    resultPath = FileTransferActivity.getPhotoFilePathFromUri(this, android.net.Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), b, null, null)));

                }
                if (resultPath != null && resultPath.length() > 0 && !this.filesAdapter.filePaths.contains(resultPath)) {
                    PreviewActivity.show(this, 149750, resultPath, true, sharedUris);
                }
            } catch (Exception e) {
                Log.error(e, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                FileTransferActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
            }
        } else if (149745 == requestCode && resultCode == Activity.RESULT_OK) {
            // Paths from codes 149745, 149746 and 149747 skip the preview and go straight to a
            // FileSender without compression mode set.
            filePath = data.getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
            if (filePath != null) {
                processFile(filePath);
            }
        } else if (149746 == requestCode && Activity.RESULT_OK == resultCode) {
            // Code 149746 is the video recorder started by openRecorderWithUris; an empty path is
            // ignored.
            filePath = data.getStringExtra("EXTRA_FILE_PATH");
            if (!TextUtils.isEmpty(filePath))
                processFile(filePath);
        } else if (149747 == requestCode && Activity.RESULT_OK == resultCode) {
            android.net.Uri uri = data.getData();
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                try {
                    filePath = FileTransferActivity.getPhotoFilePathFromUri(this, uri);
                    Log.debug("FileTransferConfirmationActivity : onactivityresult: path ", filePath);
                    processFile(filePath);
                } catch (Exception ex) {
                    Log.error(ex, "FileTransferConfirmationActivity: failed to handle selected file");
                    FileTransferConfirmationActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
                }
            }
        } else if (149751 == requestCode && RESULT_OK == resultCode) {

            if (resultCode == RESULT_OK) {
                Log.debug(logTag, " handleOnActivityResult: vcard piced for : ");
                uris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                // Code 149751 is the vCard contact picker opened by add action 6. Choosing oneself
                // writes the user's own vCard to a file; otherwise only the first picked contact
                // is used.
                boolean isMyselfSelected = data.getBooleanExtra("EXTRA_IS_MYSELF_SELECTED", false);
                if (isMyselfSelected) {
                    try {
                        filePath = UiCommons.writeVcardFile(((BuddyPresenceService) OblafenController.getInstance().getService2("ContactManagementService")).getMyVCard().toString());
                        addSelectedPath(filePath);
                    } catch (OblafenException ex) {
                        Log.error(ex, "FileTransferActivity: failed to handle selected file");
                        FileTransferConfirmationActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
                    } catch (IOException ex) {
                        Log.error(ex, "FileTransferActivity: failed to handle selected file");
                        FileTransferConfirmationActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
                    }
                } else if (uris != null && uris.size() > 0) {
                    // A contact id of zero or less, or an empty selection, closes the screen
                    // without setting a result, which the caller receives as RESULT_CANCELED.
                    long contactId = uris.get(0).contactId;

                    Log.debug("FileTransferActivity: onActivityResult: vcard piced for :contactId  ", contactId);

                    if (contactId > 0) {
                        VCard noteOriinator = null;
                        try {
                            noteOriinator = VCardHelper.loadVCard(getContentResolver(), contactId);
                            if (noteOriinator != null) {
                                Log.debug("FileTransferActivity: onActivityResult: vcard piced for :vcard  ", noteOriinator == null ? "null " : noteOriinator.toString());
                                Log.debug("FileTransferActivity: onActivityResult: vcard piced send to   ", sharedUris.get(0));
                                // The vCard text is written to a file whose path is listed
                                // directly, bypassing preview and FileSender.
                                filePath = UiCommons.writeVcardFile(noteOriinator.toString());
                                addSelectedPath(filePath);
                            } else {
                                Log.debug("FileTransferActivity: failed to handle selected file");
                                FileTransferConfirmationActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));

                            }
                        } catch (Exception ex) {
                            Log.error(ex, "FileTransferActivity: failed to handle selected file");
                            FileTransferConfirmationActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
                        }
                    } else {
                        this.finish();
                    }
                } else {
                    this.finish();
                }
            } else {
                this.finish();
            }

        }

        // Runs after every result, including cancelled ones, because recipients or files may have
        // changed.
        this.refreshSendButton();
    }

    /**
     * Resolves a single picked URI and opens it in preview or loads it in the background. Checks
     * run in this order: null URI, empty URI, encoded-colon document URI, emulated storage file
     * URI, a URI the content resolver can query, and finally any other URI.
     */
    private void processOneFileUri(Intent data) {
        Log.debug("FileTransferConfirmationActivity: processOneFileUri:");
        try {
            android.net.Uri selectedImage = data.getData();
            if (selectedImage == null) {
                Log.debug("FileTransferConfirmationActivity: onActivityResult: selectedImage is NULL");
                ActivityTracker.showDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed), false);
                return;
            }

            if (selectedImage.toString().length() == 0) {
                ActivityTracker.showDialog(this, this.getString(R.string.dialog_info), this.getString(R.string.beamdialog_gallery_invalid_intent), true);
                return;
            }

            String[] filePathColumn = {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};

            // The cursor is queried from the URI as given, before the gallery host rewrite below,
            // and is used only to choose a branch.
            Cursor c = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            Log.debug(data);
            Log.info("FileTransferConfirmationActivity: onActivityResult: selectedImage=", selectedImage);
            // URIs under the com.android.gallery3d provider are rewritten to the
            // com.google.android.gallery3d authority before further handling.
            if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
                selectedImage = android.net.Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
            }
            Log.info("FileTransferConfirmationActivity: onActivityResult: cursor=", c);

            // Document-style URIs, recognised by the encoded colon, are turned into a path by
            // MediaTools and previewed without a duplicate check.
            if (selectedImage.toString().contains("%3A")) {
                try {
                    String newPath = MediaTools.getPath(this, selectedImage);
                    Log.debug("FileTransferConfirmationActivity: onActivityResult: uriFilePath=", selectedImage.getPath(), ", newPath=", newPath);
                    PreviewActivity.show(this, 149750, newPath, true, sharedUris);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (selectedImage.toString().contains("storage/emulated/0")) {
                try {
                    String uriString = selectedImage.toString();
                    final String storageReplacePart = "file:///storage/emulated/0";
                    final String replaceWithPart = Environment.getExternalStorageDirectory().toString();
                    String finalString = uriString.replace(storageReplacePart, replaceWithPart);
                    String finalStringCleaned = finalString.replace("%20", " ");
                    android.net.Uri selectedFile = android.net.Uri.parse(finalStringCleaned);
                    Log.debug("FileTransferConfirmationActivity: onActivityResult: selectedFile= ", selectedFile);
                    PreviewActivity.show(this, 149750, finalStringCleaned, true, sharedUris);
                } catch (Exception ex) {
                    Log.error(ex, "FileTransferConfirmationActivity: failed to handle selected file");
                    FileTransferConfirmationActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
                }
            } else if (c != null) {
                c.moveToFirst();
                // Live URIs are loaded on a ConfirmUriLoaderThread while the spinner is shown.
                if (UiCommons.isLiveUri(selectedImage)) {
                    try {
                        showProgress();
                        new ConfirmUriLoaderThread(this, selectedImage).start();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                        Log.error(ex2, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                        ActivityTracker.showDialog(ActivityTracker.getCurrentActivity(), this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed), false);
                    }
                } else {
                    try {
                        String path = FileTransferActivity.getPhotoFilePathFromUri(this, selectedImage);
                        Log.debug("FileTransferConfirmationActivity: onActivityResult: selected path = ", path);
                        // Skips empty paths and ones already listed, so the same file is not
                        // previewed twice.
                        if (!TextUtils.isEmpty(path) && !this.filesAdapter.filePaths.contains(path)) {
                            PreviewActivity.show(this, 149750, path, true, sharedUris);
                        }
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                        Log.error(ex3, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                        ActivityTracker.showDialog(ActivityTracker.getCurrentActivity(), this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed), false);
                    }

                }
            } else {
                // Without a cursor, the URI is handed to a ConfirmUriLoader on a plain thread,
                // again behind the spinner.
                if (selectedImage != null && selectedImage.toString().length() > 0) {
                    showProgress();
                    new Thread(new ConfirmUriLoader(this, selectedImage)).start();
                } else {
                    Log.info("FileTransferConfirmationActivity: onActivityResult: unhandled case");
                }
            }
        } catch (UnsupportedOperationException ex) {
            // UnsupportedOperationException gets the same not-supported message as the 9977
            // branch; anything else shows the generic send failure.
            Log.error(ex, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
            FileTransferActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_picasa_not_supported));
        } catch (Exception e) {
            Log.error(e, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
            FileTransferActivity.showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
        }
    }


    /**
     * The dialog cannot be cancelled by the user, so it stays up until dismissProgress runs.
     */
    private void showProgress() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(this.getResources().getString(R.string.dialog_loading));
        this.progressDialog.show();
    }

    /**
     * Returns 0 when the file does not exist, since File.length gives 0 then, and also when
     * construction throws, for instance on a null path.
     */
    private static long fileSizeOf(String path) {
        try {
            File file = new File(path);
            return file.length();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Does nothing if showProgress never ran; the field keeps pointing at the dismissed dialog.
     */
    final void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Posts a ConfirmDialogTask to the UI thread, so it can be called from background threads.
     */
    public static void showErrorDialog(Activity context, String title, String message) {
        context.runOnUiThread(new ConfirmDialogTask(context, title, message));
    }

    /**
     * Starts ACTION_PICK on the external images collection with the given MIME type; if starting
     * fails, for example when no app handles the intent, a generic not-supported dialog is shown.
     */
    private static void openPicker(Activity context, String mimeType, int requestCode) {
        Log.debug("FileTransferConfirmationActivity: openPicker:");
        try {
            Intent picker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            picker.setType(mimeType);
            // From KitKat on, the action becomes GET_CONTENT with multiple selection, which is why
            // the 149743 branch handles ClipData.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                picker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                picker.setAction(Intent.ACTION_GET_CONTENT);
            }
            context.startActivityForResult(picker, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            mimeType = mimeType.replace("/*", "");
            String message = context.getString(R.string.filetransfer_generic_file_not_supported);
            ActivityTracker.showDialog(context, context.getString(R.string.dialog_error), message, true);
        }
    }

    /**
     * Hands the path to a FileSender with this activity as context and callback; the file is
     * listed only when onFileReady runs.
     */
    final void processFile(String path) {
        FileSender fileSender = new FileSender(this, this, path, false, false, false);
        fileSender.sendSingleFile();
    }

    /**
     * Checks the file before adding it, optionally compressing it.
     *
     * @param path         the path
     * @param compressFile - indicates should compress or not
     */
    private void processFileWithCompression(final String path, boolean compressFile) {
        // Compression mode is set only when requested; otherwise the FileSender keeps its default
        // mode, as in processFile.
        FileSender fileSender = new FileSender(this, this, path, false, false, false);
        Log.debug("checkFileSize: compressFile=", compressFile);
        if (compressFile)
            fileSender.setCompressMode(FileSender.MODE_COMPRESS);

        fileSender.sendSingleFile();
    }

    private void addSelectedPath(String path) {
        addFileEntry(path);
    }

    /**
     * Unlike the preselected paths in onCreate, entries go through the adapter's add method, and
     * the send button is refreshed right after.
     */
    private void addFileEntry(String path) {
        this.filesAdapter.add(path);
        this.refreshSendButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both adapters must exist before refreshSendButton runs here, in onResume or in
        // onActivityResult.
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.file_transfer_confirmation);
        Log.debug(logTag, ": onCreate: ");
        // Copies the recipient extras into a fresh ArrayList; onClick later casts the adapter's
        // list back to ArrayList.
        List<Uri> uris = new ArrayList<Uri>();
        final Intent intent = this.getIntent();
        ArrayList<Uri> parcelableArrayListExtra = intent.getParcelableArrayListExtra("EXTRA_URIS");
        if (parcelableArrayListExtra != null) {
            for (Uri uri : parcelableArrayListExtra) {
                uris.add(uri);
            }
        }
        // A missing action extra falls back to 5, the file browser; a missing flag keeps the
        // field's false.
        this.addFileAction = intent.getIntExtra("EXTRA_ADD_FILE_ACTION", 5);
        this.allowRecipientsModification = intent.getBooleanExtra("EXTRA_ALLOW_RECIPIENTS_MODIFICATION", allowRecipientsModification);

        this.recipientsAdapter = new FileConfirmationRecipentsListRowAdapater(this, R.layout.file_transfer_confirmation_row, uris, allowRecipientsModification, adapterCallBack);
        // The files list starts empty with room for 5 entries.
        this.filesAdapter = new FileConfirmationFileListRowAdapater(this, R.layout.file_transfer_confirmation_files_row, new ArrayList<String>(5), adapterCallBack);


        recipientsList = getListView();
        recipientsList.setAdapter(this.recipientsAdapter);
        recipientsList.setSelector(R.drawable.gen_selector);

        ListView listView = (ListView) findViewById(R.id.file_list);
        listView.setAdapter(this.filesAdapter);
        listView.setSelector(R.drawable.gen_selector);

        // close button
        this.findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);

        // The recipients list and its title show only when the app enables the list and this
        // screen may edit recipients.
        if (BeamApp.getInstance().recipientsListEnabled && allowRecipientsModification) {
            recipientsList.setVisibility(View.VISIBLE);
            findViewById(R.id.list_recipents_title_area).setVisibility(View.VISIBLE);
        } else {
            recipientsList.setVisibility(View.GONE);
            findViewById(R.id.list_recipents_title_area).setVisibility(View.GONE);
        }
        View vAddNewRecipientArea = findViewById(R.id.chat_add_participant_area);
        // When recipients are fixed, the add-recipient area is disabled and made invisible,
        // keeping its space in the layout.
        if (allowRecipientsModification) {
            vAddNewRecipientArea.setOnClickListener(this);
        } else {
            vAddNewRecipientArea.setEnabled(false);
            vAddNewRecipientArea.setVisibility(View.INVISIBLE);
        }
        this.preselectedFilePath = intent.getStringExtra("EXTRA_PRESELECTED_FILE_PATH");
        // Example: "a.jpg;b.pdf" adds two entries straight into filePaths and sets totalFileSize
        // to the two files' sizes summed.
        if (preselectedFilePath != null && preselectedFilePath.length() > 0) {
            // add the preselected files
            String[] tmp = preselectedFilePath.split(";");
            for (String path : tmp) {
                this.filesAdapter.filePaths.add(path);
                this.filesAdapter.notifyDataSetChanged();
                long fileSize = fileSizeOf(path);
                totalFileSize += fileSize;
            }
        }
        this.findViewById(R.id.send_file_btn).setOnClickListener(this);

        //add button
        View vAddChatParticipantButton = this.findViewById(R.id.chat_add_participant_button);
        if (vAddChatParticipantButton != null) {
            // The add-participant button is hidden unless the app enables it; the view may be
            // absent from the layout, hence the null check.
            if (BeamApp.getInstance().addParticipantEnabled) {
                vAddChatParticipantButton.setOnClickListener(this);
            } else {
                vAddChatParticipantButton.setVisibility(View.GONE);
            }
        }


        //add file
        this.findViewById(R.id.add_file_area).setVisibility(View.VISIBLE);
        this.findViewById(R.id.add_file).setOnClickListener(this);

        // The send button starts enabled only if recipients and preselected files are both
        // present.
        this.updateRecipientsTitle();
        this.refreshSendButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on resume because the lists may have changed while another screen was in
        // front.
        this.refreshSendButton();
    }

    private void updateRecipientsTitle() {
        TextView participantTitle = (TextView) findViewById(R.id.file_transfer_participant_title);
        participantTitle.setText(this.getString(allowRecipientsModification ?
                R.string.file_transfer_confirmation_recipients : R.string.file_transfer_confirmation_recipients_group_chat));
    }

    @Override
    public void onStart() {
        super.onStart();
        // setFileTypeIcon receives the whole semicolon-joined preselected string, not a single
        // path.
        if (this.iconPending) {
            this.iconPending = false;
            ImageView iv = (ImageView) this.findViewById(R.id.ft_type_icon);
            setFileTypeIcon(preselectedFilePath, iv);
        }
    }

    /**
     * Hook for the file type icon; currently does nothing.
     *
     * @param filePath the file path
     * @param iv       the icon view
     */
    private void setFileTypeIcon(String filePath, ImageView iv) {
    }

    /**
     * Tapping a recipient row removes it, only when recipients are editable and the position is
     * inside the list; for example, tapping position 1 of three recipients removes the second. The
     * send button is not refreshed here.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // remove the clicked recipient
        if (allowRecipientsModification) {
            if (this.recipientsAdapter != null && position >= 0 && this.recipientsAdapter.uris.size() > position) {
                this.recipientsAdapter.uris.remove(position);
                this.recipientsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Close always cancels, discarding any files added on this screen.
        if (viewId == R.id.bottom_bar_close_button) {
            setResult(RESULT_CANCELED);
            this.finish();
        } else if (viewId == R.id.send_file_btn) {
            Log.info("FileTransferConfirmationActivity: send_file_btn clicked: ");
            // With no recipients, the send button cancels rather than returning an empty result.
            if (this.recipientsAdapter == null || this.recipientsAdapter.uris.size() < 1) {
                setResult(RESULT_CANCELED);
                Log.info("FileTransferConfirmationActivity: send_file_btn canceld: ");
                this.finish();
            } else {
                Log.info("FileTransferConfirmationActivity: send_file_btn setresult ok: ");
                Intent recipientsToSend = new Intent();

                // The cast requires the adapter's list to be an ArrayList, or a ClassCastException
                // is thrown.
                recipientsToSend.putParcelableArrayListExtra("EXTRA_RESULT_URIS", (ArrayList<Uri>) this.recipientsAdapter.uris);
                recipientsToSend.putStringArrayListExtra("EXTRA_RETURN_SELECTED_FILE_PATH", this.filesAdapter.filePaths);
                setResult(RESULT_OK, recipientsToSend);
                this.finish();
            }
        } else if (viewId == R.id.chat_add_participant_button) {
            openContactPicker();

        } else if (viewId == R.id.add_file) {
            handleAddFile();
        }
    }

    /**
     * Does nothing when recipients are fixed. The current recipients are passed as preselected,
     * and the picked contacts return under code 1497873.
     */
    private void openContactPicker() {
        // open the contact picker
        if (this.allowRecipientsModification) {
            ContactPickerBuilder builder = new ContactPickerBuilder();
            builder.showTabs = false;
            builder.typePicker = 0;
            builder.filter = 5;
            if (this.recipientsAdapter != null) {
                builder.preselected = this.recipientsAdapter.uris;
            }
            builder.selectMode = 0;
            builder.requestCode = 1497873;
            ContactPickerActivity.start(this, builder);
        }
    }

    /**
     * handle add file action
     */
    private void handleAddFile() {
        Log.debug("FileTransferConfirmationActivity: addFileAction: addFileAction=", addFileAction);
        // The cap comes from the ftMaxBundleSize config, default 10; with 10 files already listed,
        // the dialog is shown and no source opens.
        int maxBundleSize = OblafenController.getInstance().getIntegerConfig("ftMaxBundleSize", 10);
        if (filesAdapter.getCount() >= maxBundleSize) {
            BeamDialog.showMaxFilesReachedDialog(this, maxBundleSize, false);
            return;
        }
        try {
            // Each action starts a different source, and the request code it uses decides which
            // onActivityResult branch receives the answer.
            if (addFileAction == 3) {
                openPicker(this, FileTransferActivity.getMimeTypeForAction(3), 149743);
            } else if (addFileAction == 5) {
                FileBrowserActivity.start(this, 1497, 0);
            } else if (addFileAction == 4) {
                prepareCameraCapture();
            } else if (addFileAction == 1) {
                Log.debug("FileTransferConfirmationActivity: addFileAction: SEND_PHOTO");
                openPicker(this, FileTransferActivity.getMimeTypeForAction(1), 149743);
            } else if (addFileAction == 6) {
                ContactPickerBuilder builder = new ContactPickerBuilder();
                builder.filter = 8;
                builder.selectMode = 1;
                builder.typePicker = 2;
                builder.forceTitle = 6;
                builder.requestCode = 149751;
                ContactPickerActivity.start(this, builder);
            } else if (addFileAction == 9) {
                String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
                FileBrowserActivity.startWithPath(this, directory, 1497, 0);
            } else if (addFileAction == 8) {
                openRecorderWithUris();
            } else {
                // Any unrecognised action code falls back to an audio content picker, answered
                // under code 1497 like the file browser.
                Intent picker = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                picker.setType("audio/*");
                this.startActivityForResult(picker, 1497);
            }
        } catch (Exception e) {
            // A failure to start any source, for instance when no app handles the intent, shows
            // the generic not-supported dialog.
            e.printStackTrace();
            final String msg = this.getString(R.string.filetransfer_generic_file_not_supported);
            String message = String.format(msg);
            ActivityTracker.showDialog(this, this.getString(R.string.dialog_error), message, true);
        }
    }

    private void prepareCameraCapture() {
        Log.debug("FileTransferConfirmationActivity: shotPhotoAndSend");
        // The newest image id is recorded before the camera opens so the 9988 branch can tell
        // whether a new photo was stored.
        latestPhotoId = ActivityTracker.getLatestImageId(getContentResolver());
        takePhotoPath = UiCommons.startTakePictureActivity(this, false);

    }

    private void openRecorderWithUris() {
        // Recipients come from the launch intent's EXTRA_URIS, not from the current list, so edits
        // made on this screen do not reach the recorder; each Uri is passed in its toUriString
        // form.
        ArrayList<Uri> parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("EXTRA_URIS");
        ArrayList<String> sendToUris = new ArrayList<String>(parcelableArrayListExtra.size());
        for (Uri uri : parcelableArrayListExtra) {
            sendToUris.add(uri.toUriString());
        }
        VideoRecorderActivity.launch(this, 149746, sendToUris);
    }

    /**
     * SendFileCallback result for files from processFile or processFileWithCompression; the
     * FileSender's filePath is what gets listed.
     */
    @Override
    public void onFileReady(FileSender fs) {
        addSelectedPath(fs.filePath);
    }

    /**
     * Nothing is added or shown when sending is cancelled.
     */
    @Override
    public void onCancelled() {
    }

    /**
     * Example: two recipients and no files leave the button disabled; adding one file enables it.
     * Needs both adapters, so it must not run before onCreate creates them.
     */
    final void refreshSendButton() {
        int toSendCount = this.recipientsAdapter.getCount();
        int toIncludeFileCount = this.filesAdapter.getCount();
        if (toSendCount == 0 || toIncludeFileCount == 0) {
            Log.info("FileTransferConfirmationActivity: refreshSendButton =", this.filesAdapter.getCount());
            UiCommons.setViewEnabled(this, findViewById(R.id.send_file_btn), false);
        } else {
            UiCommons.setViewEnabled(this, findViewById(R.id.send_file_btn), true);
        }
    }
}
