/*
 * Shows a sticker or file-transfer chat row as a rounded-corner image preview and decides what
 * taps and long presses on it do. updateEntry binds a HistoryEntry: it inflates the layout once,
 * looks up the transfer, starts the preview load and attaches a long-press menu. Outgoing entries
 * in a restricted state also get a resend tap handler. File-transfer callbacks rebuild the
 * multi-file summary on the UI handler when the changed id appears in a matching entry's content.
 * Nested listeners open received files (with their own vCard handling), accept or cancel incoming
 * transfers, resend failed ones and run the delete and status menu.
 */
package com.meldevo.beam.views;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldevo.avatar.FileSender;
import com.meldevo.avatar.SendFileCallback;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatController;
import com.meldevo.beam.ContactPickerActivity;
import com.meldevo.beam.IncomingFileTransferSimpleActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.VCardViewActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ChatHistoryHandler;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.meldevo.utils.VCardHelper;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.LinkedList;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.config.StackConfig;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.vcard.VCard;

/**
 * The bound entry lives in the inherited entry field. The view fields below are filled by
 * bindStickerViews on the first inflate and reused on every later rebind.
 */
public class StickerFiletransferView extends FiletransferView {
    /**
     * Target both for the Glide load in loadPreview and for the multi-file placeholder icon in
     * updateToMultiFileTransfer.
     */
    private ImageView previewImage;
    private GifView previewGif;
    /**
     * Set to the inflated root on the first updateEntry. A target passed to setClickTarget before
     * that first bind is overwritten, so it only sticks when set afterwards.
     */
    private View clickTarget;

    /**
     * No child views are looked up here. They stay null until updateEntry inflates the layout, so
     * methods that touch previewImage or clickTarget need a prior updateEntry.
     */
    public StickerFiletransferView(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setClickTarget(View target) {
        // updateEntry attaches its long-click and click listeners to this view rather than to the
        // whole row.
        clickTarget = target;
    }

    // True when the entry's state is none of the states 1, 2, 3, 4, 7 and 8
    static boolean isRestrictedEntry(HistoryEntry entry) {
        // Example: extraFlags 5 matches none of the listed values, so it returns true; 4 returns
        // false. Combined with entry.outgoing, it decides the resend tap handler and which
        // long-press options incoming entries lose.
        return entry.extraFlags != 2 && entry.extraFlags != 8
                && entry.extraFlags != 1 && entry.extraFlags != 3
                && entry.extraFlags != 4
                && entry.extraFlags != 7;


    }

    /**
     * Needs previewImage bound, so it only works after updateEntry has inflated the layout. Size,
     * progress and extra rows are hidden, and a generic multi-file icon with a count label takes
     * their place. Example: content that splits into 3 ids gives the type text "3 " followed by
     * the files string, kept to one line.
     */
    final void updateToMultiFileTransfer() {
        sizeView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (extraView != null) {
            extraView.setVisibility(View.GONE);
        }

        previewImage.setImageResource(R.drawable.cht_new_def_multi);
        previewImage.setVisibility(View.VISIBLE);
        // Each field is one transfer id. The array length drives both the count label and the
        // progress text.
        String[] ftIds = ChatHistoryHandler.splitEntryFields(entry);
        Log.logToSinks("FileTransferView: updateToMultiFileTransfer: ftIds.length=", ftIds.length, ", entry.content=", entry.content);
        String filesString = getContext().getString(R.string.camera_integration_files);
        typeView.setText(ftIds.length + " " + filesString);
        typeView.setMaxLines(1);
        typeView.setVisibility(View.VISIBLE);
        String status = buildProgressText(ftIds);
        fileNameView.setText(status);
        fileNameView.setVisibility(View.GONE);

    }

    /**
     * Counts a transfer as finished when the service has no info for it or it ended successful or
     * failed. Example: 3 ids where one succeeded, one is active and one is unknown gives completed
     * 2, so the sending text is formatted with 3 and 3. Three finished ids give the done text
     * instead.
     */
    private String buildProgressText(String[] ftIds) {
        // Registers this view so state-change and completion callbacks reach
        // refreshPreviewOnChange. updateEntry removes it again at the start of each rebind.
        OblafenController.getInstance().getListener().addListener(this);
        int completed = 0;
        int count = ftIds.length;
        // While not connecting or connected the service is not queried and every transfer counts
        // as finished, so the row reads as done.
        if (OblafenController.isConnectingOrConnected()) {
            FileTransferService ftService = OblafenController.getInstance().getFt2();
            for (String id : ftIds) {
                FileTransferInfo info = ftService.getFileTransferInfo(id);
                if (info == null || info.state == FileTransferInfo.STATE_SUCCESSFUL || info.state == FileTransferInfo.STATE_FAILED) {
                    completed++;
                }
            }
        } else {
            completed = count;
        }
        // The >= test also covers an empty id array: 0 >= 0 returns the done text.
        if (completed >= count) {
            return getContext().getString(R.string.chat_txtview_multift_done);
        }
        return getContext().getString(R.string.chat_txtview_multift_sending, completed + 1, count);
    }

    @Override
    public void updateEntry(int layout, HistoryEntry entry, ChatController controller, int style, boolean instant, ColorStateList selfText, ColorStateList buddyText, Contact contact) {
        // Entry and progress reset come first, because the callbacks and refreshPreviewOnChange
        // read this.entry.
        this.entry = entry;
        this.progress = -1;
        currentStyle = getStyleById(style);
        // Inflating only once lets a recycled view reuse the same children for each new entry.
        if (contentView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layout, this);
            bindStickerViews(contentView);
        }
        FileTransferInfo info = null;
        // Any failure getting the service or the info is printed and leaves info null, and the
        // bind goes on without it.
        try {
            info = OblafenController.getInstance().getFt2().getFileTransferInfo(entry.messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a pending or active transfer reports its isResume flag. A null info or any other
        // state gives false.
        boolean isBeingResumed = (info != null && (info.state == FileTransferInfo.STATE_PENDING || info.state == FileTransferInfo.STATE_ACTIVE)) ? info.isResume : false;
        Log.log("FiletransferView: updateEntry: style: ", style, ", isBeingResumed=", isBeingResumed, ", info=", info);

        // A captured entry is an outgoing one in a restricted state. These are the rows that get
        // the resend tap handler.
        boolean isBeingCaptured = isRestrictedEntry(entry) && entry.outgoing;
        // Drops the registration a previous bind may have made through buildProgressText, so a
        // recycled view stops receiving callbacks meant for its old entry.
        OblafenController.getInstance().getListener().removeListener(this);
        boolean isOutgoing = entry.outgoing;

        boolean isResumableEntry = isResumableEntry(entry);
        Log.log("FiletransferView: updateEntry: state: ", entry.extraFlags, " id : ", entry.messageId, ", isResumable=", isResumableEntry);
        // A captured entry is already outgoing, so in effect this runs for state 4 or for any
        // outgoing entry.
        if (entry.extraFlags == 4 || isBeingCaptured || entry.outgoing) {
            Log.log("FiletransferView: updateEntry: step: 1");
            int defaultThumb = getFileTransferIcon(entry);
            // First non-instant bind: previewAnimating is false, so the image fades from alpha 0
            // to 1 over 150 ms. loadPreview then returns true, so later non-instant binds skip the
            // fade until an instant bind resets the flag to false.
            if (!instant) {
                if (!previewAnimating) {
                    previewImage.setAlpha(0f);
                    previewImage.animate().alpha(1f).setDuration(150);
                }
                previewAnimating = loadPreview(defaultThumb, entry, previewImage);
            } else {
                previewAnimating = false;
                previewImage.setImageResource(defaultThumb);
            }
            // A new listener is built per bind so the menu acts on the entry just bound and not on
            // a recycled one.
            clickTarget.setOnLongClickListener(new OnFtLongClickLisener(entry));
            // Only captured entries get a tap handler. Other entries have any earlier tap
            // listener cleared.
            if (isBeingCaptured) {
                clickTarget.setOnClickListener(new ReSendFailedFileTransferOnClickListener(entry));
            } else {
                clickTarget.setOnClickListener(null);
            }
        }
    }

    /**
     * True only for a state-5 entry that reports itself resumable while the stack config exists
     * and allows resume. A null config gives false.
     */
    private boolean isResumableEntry(HistoryEntry entry) {
        boolean isResumable = false;
        Log.log("FiletransferView: isFtResumable: entry.extra= ", entry.extraFlags,
                " entry.content6 =", entry.content6);
        if (entry.extraFlags == 5 && entry.isResumable()) {
            StackConfig config = BeamApp.getOblafenConfig();
            isResumable = config != null && config.ftResumeSupported;
        }
        return isResumable;
    }

    /**
     * A non-empty path with mime text/x-vcard is parsed and shown in the in-app vCard viewer. A
     * missing file or an unparsable vCard shows the can't-open info message. Every other file goes
     * to UiCommons.openReceivedFile with the looked-up mime.
     */
    static void openFileEntry(HistoryEntry entry, String filePath) {
        File file;
        String mime = ActivityTracker.getMimeTypeFromPath(filePath);
        if (!TextUtils.isEmpty(filePath) && "text/x-vcard".equalsIgnoreCase(mime)) {
            Log.log("FileTransferView : openVCard: onclick: content3: ",
                    entry.content3);
            file = new File(filePath);
            if (file.exists()) {
                VCard vcard = VCardHelper.loadVCard(filePath);
                Log.log("FileTransferView: openVCard", " OpenFileListener : vcard : ",
                        vcard == null ? " null " : vcard.toString());
                if (vcard != null) {
                    String photoData = vcard.getValue("PHOTO");
                    // 200 * 1024 = 204,800 characters. A longer PHOTO value is removed, so the
                    // card is shown without its picture. OpenFileListener applies the same limit.
                    if (photoData != null && photoData.length() > 200 * 1024) {
                        vcard.removeField("PHOTO");
                    }
                    VCardViewActivity.startViewing(ActivityTracker.getCurrentActivity(), vcard);
                } else {
                    String infoMsg = ActivityTracker.getCurrentActivity().getString(R.string.chat_txtview_cant_open);
                    String title = ActivityTracker.getCurrentActivity().getString(R.string.dialog_info);
                    ActivityTracker.showMessage(title, infoMsg);
                }
            } else {
                String infoMsg = ActivityTracker.getCurrentActivity().getString(R.string.chat_txtview_cant_open);
                String title = ActivityTracker.getCurrentActivity().getString(R.string.dialog_info);
                ActivityTracker.showMessage(title, infoMsg);
            }
        } else {
            UiCommons.openReceivedFile(BeamApp.getInstance(), filePath, mime);
        }
    }

    @Override
    protected boolean loadPreview(int defaultThumb, HistoryEntry entry, ImageView previewImage) {
        boolean animating;
        // Corner radius comes from a dimension resource in pixels and is applied as a Glide
        // RoundedCorners transform.
        int radius = getContext().getResources().getDimensionPixelSize(R.dimen.thumb_corner_radius);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.thumb_corner_margin);
        RequestOptions options = new RequestOptions();
        // Glide's own RoundedCorners takes no margin, so margin is not applied.
        RoundedCorners transform = new RoundedCorners(radius);
        options.transform(transform);
        // With Glide's own transition off, the only fade is the alpha animation that updateEntry
        // starts.
        options.dontAnimate();
        Glide.with(getContext())
                .load(new File(entry.content))
                .apply(options)
                .into(previewImage);
        animating = true;
        return animating;
    }


    /**
     * Looks up the preview views by id in the freshly inflated root and resets the click target to
     * that root.
     */
    private void bindStickerViews(View root) {
        previewImage = (ImageView) root.findViewById(R.id.preview_image);
        previewGif = (GifView) root.findViewById(R.id.preview_image_gif);
        clickTarget = root;
    }

    /**
     * Incoming transfers and location events are not shown by this row, so these callbacks do
     * nothing.
     */
    @Override
    public void onIncomingFileTransfer(String ftId) {
    }

    @Override
    public void onLocationPullReceived(String remoteUri, String messageId) {
    }

    @Override
    public void onLocationShareReceived(LocationShareInfo info) {
    }


    /**
     * Any state change of a transfer listed in this entry rebuilds the multi-file summary.
     */
    @Override
    public void onFileTransferStateChanged(String messageId) {
        refreshPreviewOnChange(messageId);
    }

    /**
     * Progress ticks are ignored. The row text only changes on state changes and completions.
     */
    @Override
    public void onFileTransferProgress(String messageId, double percent) {
    }

    /**
     * Ignores failures of other transfers by comparing with entry.messageId. For its own transfer
     * it re-reads the info on the UI handler and shows the retry message only when the transfer is
     * now deferred. Other failure states stay silent, and so does a missing UI handler.
     */
    @Override
    public void onFileTransferFailed(final String ftId) {
        Log.log("FileTransferView: onFileTransferFailed: ftId = ", ftId, " entryFtId = "
                , entry.content);
        if (!ftId.equals(entry.messageId)) {
            return;
        }

        Handler uiThread = ActivityTracker.getUiHandler();
        if (uiThread != null) {
            uiThread.post(new RunnableTask() {
                @Override
                public void doRun() {
                    Log.log("FileTransferView: onFileTransferFailed: 2 ftId = ", ftId);
                    FileTransferInfo info = OblafenController.getInstance().getFt2().getFileTransferInfo(ftId);
                    if (info != null && info.state == FileTransferInfo.STATE_DEFERRED) {
                        Log.log("FileTransferView: onFileTransferFailed: 3 ftId = ", ftId);
                        String title = ActivityTracker.getStringResource(R.string.dialog_info);
                        String text = ActivityTracker.getStringResource(R.string.incoming_filetransfer_session_failed_retry);
                        ActivityTracker.showMessage(title, text);
                    }
                }
            });
        }
    }

    @Override
    public void onFileTransferComplete(String ftId, boolean sent, int failureReason) {
        Log.logToSinks("FileTransferView: onFileTransferComplete: ftId=", ftId);
        // A view that was never bound has no entry to compare with, so the callback is dropped.
        if (entry == null) {
            return;
        }
        refreshPreviewOnChange(ftId);

        // Once this entry's own transfer completes, the view leaves the transfer service's
        // listener list, which is separate from the one updateEntry manages.
        if (ftId.equals(entry.messageId)) {
            OblafenController.getInstance().getFt2().removeListener(this);
        }
    }

    private void refreshPreviewOnChange(String ftId) {
        // Acts only for entries of TYPE_12 with content. The match is a substring test on the raw
        // content, so an id that appears anywhere in it counts.
        boolean affect = entry != null && entry.type == HistoryEntry.TYPE_12 && entry.content != null && entry.content.indexOf(ftId) > -1;
        if (!affect) {
            return;
        }
        Handler uiThread = ActivityTracker.getUiHandler();
        if (uiThread != null) {
            // Posted to the UI handler because updateToMultiFileTransfer changes views. Without a
            // handler the refresh is skipped.
            uiThread.post(new RunnableTask() {
                @Override
                public void doRun() {
                    updateToMultiFileTransfer();
                }
            });
        }
    }


    /**
     * Opens a tapped file. For vCards the entry's direction decides the path: outgoing cards are
     * loaded and shown at once, and an incoming card whose file exists gets a three-option dialog.
     * Any other file goes to the system opener.
     */
    public static class OpenFileListener implements OnClickListener {
        String filePath;
        private HistoryEntry entry;

        /**
         * For the entry's file at filePath; the entry's direction decides how a vCard opens.
         */
        public OpenFileListener(HistoryEntry entry, String filePath) {
            this.entry = entry;
            this.filePath = filePath;
        }

        @Override
        public void onClick(View v) {
            // Unlike openFileEntry, the mime lookup also gets the entry, not only the path.
            final String mime = ActivityTracker.getMimeTypeFromPathEntry(entry, filePath);
            Log.log("FiletransferView : OpenFileListener : file path:: ", filePath, " mime : ", mime);
            if (!TextUtils.isEmpty(filePath) && "text/x-vcard".equalsIgnoreCase(mime)) {
                Log.log("FiletransferView : OpenFileListener : onclick: content3: ",
                        entry.content3);
                VCard vcard;
                // Exceptions while loading or showing an outgoing vCard are printed and the click
                // ends quietly. A successful load leaves vcard non-null, which skips the shared
                // fallback below.
                if (entry.outgoing) {
                    vcard = null;
                    try {
                        vcard = VCardHelper.loadVCard(filePath);
                        if (vcard != null) {
                            String photoData = vcard.getValue("PHOTO");
                            if (photoData != null) {
                                Log.logToSinks("FiletransferView: OpenFileListener: vcard: ignore photo length=", photoData.length());
                                if (photoData.length() > 200 * 1024) {
                                    Log.logToSinks("FiletransferView: OpenFileListener: vcard: ignore photo, it is too big to pass as intent: length=", photoData.length());
                                    vcard.removeField("PHOTO");
                                }
                            }
                            VCardViewActivity.startViewing(ActivityTracker.getCurrentActivity(), vcard);
                        } else {
                            String title = ActivityTracker.getCurrentActivity().getString(R.string.dialog_info);
                            String infoMsg = ActivityTracker.getCurrentActivity().getString(R.string.chat_txtview_cant_open);
                            ActivityTracker.showMessage(title, infoMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An incoming card with an existing file shows the options dialog and returns.
                    // Its choice runs later in the dialog callback.
                    if (!entry.outgoing && new File(filePath).exists()) {
                        AlertDialog dlg = BeamDialog.buildVcardOptionsDialog(ActivityTracker.getCurrentActivity(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choice 0 shows the card in the viewer without trimming PHOTO,
                                // choice 1 opens the file with the mime found above, and choice 2
                                // starts the contact picker with the card's path set on the
                                // builder.
                                if (which == 0) {
                                    Activity activity = ActivityTracker.getCurrentActivity();
                                    VCard vcard = VCardHelper
                                            .loadVCard(filePath);
                                    if (vcard != null) {
                                        VCardViewActivity
                                                .startViewing(
                                                        activity,
                                                        vcard);
                                    } else {
                                        String infoMsg = ActivityTracker.getCurrentActivity().getString(R.string.chat_txtview_cant_open);
                                        String title = ActivityTracker.getCurrentActivity().getString(R.string.dialog_info);
                                        ActivityTracker.showMessage(title, infoMsg);
                                    }


                                } else if (which == 1) {
                                    UiCommons.openReceivedFile(ActivityTracker.getCurrentActivity(), filePath, mime);
                                } else if (which == 2) {
                                    ContactPickerBuilder builder = new ContactPickerBuilder();
                                    builder.filter = 8;
                                    builder.selectMode = 1;
                                    builder.forceTitle = 5;
                                    builder.requestCode = 34242;
                                    builder.vcard = filePath;
                                    ContactPickerActivity.start(ActivityTracker.getCurrentActivity(), builder);
                                }

                            }
                        });
                        dlg.show();
                        return;
                    }
                    // An incoming card whose file is missing reaches here, and the fallback below
                    // then reports can't open because the file does not exist.
                    vcard = null;
                }
                // Shared fallback for vCards still unloaded: it re-checks the file, loads it,
                // trims a PHOTO longer than 204,800 characters and shows the viewer or the
                // can't-open message.
                if (vcard == null) {
                    if (new File(filePath).exists()) {
                        VCard loadedVcard = VCardHelper.loadVCard(filePath);
                        Log.log("FileTransferView : ", " OpenFileListener TEST: vcard : ",
                                loadedVcard == null ? " null " : loadedVcard.toString());
                        if (loadedVcard != null) {
                            String photoData = loadedVcard.getValue("PHOTO");
                            if (photoData != null) {
                                Log.logToSinks("FiletransferView: vcard: ignore photo length=", photoData.length());
                                if (photoData.length() > 200 * 1024) {
                                    Log.logToSinks("FiletransferView: vcard: ignore photo, it is too big to pass as intent: length=", photoData.length());
                                    loadedVcard.removeField("PHOTO");
                                }
                            }
                            VCardViewActivity.startViewing(ActivityTracker.getCurrentActivity(), loadedVcard);
                        } else {
                            String title = ActivityTracker.getCurrentActivity().getString(R.string.dialog_info);
                            String infoMsg = ActivityTracker.getCurrentActivity().getString(R.string.chat_txtview_cant_open);
                            ActivityTracker.showMessage(title, infoMsg);
                        }
                    } else {
                        String title = ActivityTracker.getCurrentActivity().getString(R.string.dialog_info);
                        String infoMsg = ActivityTracker.getCurrentActivity().getString(R.string.chat_txtview_cant_open);
                        ActivityTracker.showMessage(title, infoMsg);
                    }
                }
            } else {
                // Files that are not vCards, or whose path is empty, go to the system opener using
                // the application instance as context.
                UiCommons.openReceivedFile(BeamApp.getInstance(), filePath, mime);
            }
        }
    }

    /**
     * Tap handler for a transfer row. A state-5 entry may resume; otherwise the current transfer
     * info decides. A pending or deferred incoming transfer is accepted or sent to the
     * incoming-transfer screen, and every other case asks to cancel. All failures inside onClick
     * are printed and the tap then does nothing.
     */
    public static class CancelFileTransferListener implements OnClickListener {
        String ftId;
        private boolean forceAccept;
        private HistoryEntry entry;

        /**
         * For the transfer of the entry (its messageId). With forceAccept an acceptable file is
         * accepted after the checks; otherwise the incoming-transfer screen decides.
         */
        public CancelFileTransferListener(HistoryEntry entry, boolean forceAccept) {
            this.ftId = entry.messageId;
            this.entry = entry;
            this.forceAccept = forceAccept;
        }

        @Override
        public void onClick(final View v) {
            try {
                FileTransferInfo info = OblafenController.getInstance().getFt2().getFileTransferInfo(ftId);
                Log.log("FileTransferActivity: onClick: entry.extra = ", entry.extraFlags,
                        ", entry.content6=", entry.content6);
                // State-5 entries never go on to accept or cancel. A resumable one resumes when
                // the connection state equals 256 and otherwise shows the resume error. A
                // non-resumable one ignores the tap.
                if (entry.extraFlags == 5) {
                    if (entry.isResumable()) {
                        if (OblafenController.getOblafenClient().getConnectionState() == 256) {
                            OblafenController.getInstance().getFt2().resumeFileTransfer(ftId);
                        } else {
                            BeamDialog.showMessageDialog(ActivityTracker.getCurrentActivity(), null, R.string.dialog_info, R.string.popup_service_ft_resume_error, false);
                        }


                    }
                    return;
                }
                // With no info from the service and a state other than 8 there is nothing to act
                // on, so the tap is ignored.
                if (info != null || entry.extraFlags == 8) {

                    boolean useHackToBypassFtInfoLookup = false;
                    // Builds info from the entry when the service has none: state copied from
                    // extraFlags (8), filename from content, size parsed from content3. A content3
                    // that is not a number throws, and the outer catch ends the tap. The flag set
                    // here later lets acceptance skip the checks.
                    if (info == null && entry.extraFlags == 8) {
                        info = new FileTransferInfo();
                        info.ftId = ftId;
                        info.state = entry.extraFlags;
                        info.isImageShare = false;
                        info.isOutgoing = entry.outgoing;
                        info.filename = entry.content;
                        info.fileSize = Long.parseLong(entry.content3);
                        useHackToBypassFtInfoLookup = true;
                    }
                    Log.log("FileTransferActivity: onClick: info.state = ", info.state,
                            " isOutGoing = ", info.isOutgoing,
                            ", isResume=", info.isResume,
                            " info.filepath =", info.filepath,
                            " isDeferredAfterRestart =", useHackToBypassFtInfoLookup);
                    // A resumed incoming transfer that is still pending is offered for cancelling
                    // instead of being accepted again.
                    if (info.isResume && info.state == FileTransferInfo.STATE_PENDING && !info.isOutgoing) {
                        showCancelDialog(v, info);
                    } else if (info.state == FileTransferInfo.STATE_PENDING
                            || info.state == FileTransferInfo.STATE_DEFERRED) {

                        if (!info.isOutgoing) {

                            Activity activity = ActivityTracker.getCurrentActivity();
                            long fileSize = info.getFileSize();
                            boolean isImageShare = info.isImageShare();
                            int fileSizeStatus = UiCommons.getFileTransferSizeStatus(fileSize, isImageShare);
                            String savePath = BeamApp.getInstance().getFtFolderPath();
                            // Asks the transfer service whether the file folder has room for this
                            // transfer.
                            final boolean isEnoughtSpace = OblafenController.getInstance()
                                    .getFt2().checkDiskSpace(info.ftId, savePath);
                            boolean isFileTypeBlocked = UiCommons.isFileTypeAllowed(info.getFilename());
                            boolean canHandleThisFileType = UiCommons.canOpenMimeType(activity
                                    , ActivityTracker.getMimeTypeFromPath(info.getFilename()));
                            Log.log("FileTransferActivity: onClick: isForceAccept ", forceAccept,
                                    " isEnoughtSpace = ", isEnoughtSpace,
                                    " fileSizeStatus = ", fileSizeStatus
                                    , ", isFileTypeBlocked=", isFileTypeBlocked,
                                    ", isDeferredHACK=", useHackToBypassFtInfoLookup
                                    , " canHandleThisFileType =", canHandleThisFileType);


                            // && binds tighter than ||, so info built from the entry is accepted
                            // with no checks. Otherwise forceAccept, an openable mime, enough
                            // space, size status 0 and the file-type flag being false must all
                            // hold. Example: forceAccept with too little space opens the
                            // incoming-transfer screen.
                            if (useHackToBypassFtInfoLookup || forceAccept && canHandleThisFileType
                                    && isEnoughtSpace && fileSizeStatus == 0
                                    && !isFileTypeBlocked
                                    ) {
                                String path = null;
                                // A deferred transfer keeps its earlier save path, but only if it
                                // is absolute. Example: "downloads/a.jpg" does not start with "/",
                                // so it is discarded and a new path is built.
                                if (info.state == FileTransferInfo.STATE_DEFERRED) {
                                    path = info.filepath;
                                    if (path == null || !path.startsWith("/")) {
                                        path = null;
                                    }
                                    Log.logToSinks("FileTransferActivity: onClick: FT is deferred, use saveAs=", path);
                                }
                                // New path: the filename, or the unknown-file string when there is
                                // none, with its extension lowercased and made unique within the
                                // save folder. It is joined to the folder path with no separator
                                // added.
                                if (path == null) {
                                    String name = info.filename;
                                    if (name == null) {
                                        name = activity.getString(R.string.incoming_filetransfer_unknown);
                                    }
                                    name = UiCommons.lowercaseExtension(name);
                                    path = savePath + ActivityTracker.generateUniqueFileName(savePath, name);
                                }
                                // The anonymous callback needs a final copy of the chosen path.
                                final String savePathFinal = path;
                                // Acceptance runs only from the popup's confirm callback. A
                                // OblafenException there is logged and nothing else happens.
                                BeamDialog.PopUpCallBack popUpCallBack = new BeamDialog.PopUpCallBack() {
                                    @Override
                                    public void proceed() {
                                        try {
                                            // lets the catch below compile
                                            if (false) {
                                                throw (OblafenException) null;
                                            }
                                            OblafenController.getInstance()
                                                    .getFt2().acceptIncoming(ftId, savePathFinal);
                                        } catch (OblafenException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                BeamDialog.showFileAutoAcceptPopUpIfNeeded(activity,
                                        popUpCallBack);

                            } else {
                                openIncomingTransfer(info);
                            }
                        } else {
                            // Outgoing transfers that are pending or deferred cannot be accepted
                            // from here, so a tap offers cancelling.
                            showCancelDialog(v, info);
                        }
                    } else {
                        showCancelDialog(v, info);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        /**
         * Message choice: a queued transfer gets the pending-cancel text, then the stop text when
         * the config supports resume, else the plain cancel text. Only Yes acts; No just closes
         * the dialog.
         */
        private void showCancelDialog(final View v, final FileTransferInfo info) {
            AlertDialog.Builder b = new AlertDialog.Builder(ActivityTracker.getCurrentActivity());
            b.setTitle(DialogHelper.buildTitleSpannableFromResources(v.getContext(), R.string.dialog_cancel, 0));
            if (info.state == FileTransferInfo.STATE_QUEUED) {
                b.setMessage(v.getContext().getString(R.string.chat_txtview_cancel_file_pending));
            } else if (BeamApp.getOblafenConfig().ftResumeSupported) {
                b.setMessage(v.getContext().getString(R.string.chat_txtview_stop_file));
            } else {
                b.setMessage(v.getContext().getString(R.string.chat_txtview_cancel_file));
            }
            b.setPositiveButton(v.getContext().getString(R.string.dialog_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The transfer is re-read at confirm time, because its state may have
                            // changed while the dialog was open.
                            cancelTransfer(ftId);
                        }
                    });
            b.setNegativeButton(v.getContext().getString(R.string.dialog_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

            AlertDialog dlg = b.create();
            dlg.show();

        }

        /**
         * In the foreground the current activity starts the screen. Otherwise the application
         * context does, and the foreground flag tells the launched screen which case applies.
         */
        public void openIncomingTransfer(FileTransferInfo fti) {
            boolean inForeground = ActivityTracker.isAppInForeground();
            Context context = inForeground ? ActivityTracker.getCurrentActivity() : BeamApp.getInstance().getApplicationContext();
            IncomingFileTransferSimpleActivity.launch(context, fti, inForeground, false);
        }


        /**
         * Cancels only transfers still pending, deferred, queued, active or accepting. Finished
         * ones are left alone. A null info throws, and the Throwable catch makes the confirm a
         * no-op.
         */
        private void cancelTransfer(String ftId) {
            try {
                FileTransferInfo info = OblafenController.getInstance().getFt2().getFileTransferInfo(ftId);
                if (info.state == FileTransferInfo.STATE_PENDING || info.state == FileTransferInfo.STATE_DEFERRED
                        || info.state == FileTransferInfo.STATE_QUEUED
                        || info.state == FileTransferInfo.STATE_ACTIVE
                        || info.state == FileTransferInfo.STATE_ACCEPTING) {
                    OblafenController.getInstance().getFt2().cancel(ftId);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Tap handler for failed outgoing transfers. It offers resend, when allowed, and viewing the
     * file. Resend starts a FileSender, removes the failed history row and later sends the file to
     * the same remote address from onFileReady.
     */
    public static class ReSendFailedFileTransferOnClickListener implements OnClickListener, SendFileCallback {
        final String filePath;
        final HistoryEntry entry;
        private final Uri remoteUri;

        public ReSendFailedFileTransferOnClickListener(HistoryEntry entry) {
            this.entry = entry;
            this.filePath = entry.content;
            // The remote address is parsed once here and reused both for the capability check and
            // for the send.
            this.remoteUri = new Uri(entry.remoteUri);
        }

        private void showResendOptions() {
            BeamApp application = BeamApp.getInstance();
            Context context = application.getApplicationContext();
            String viewPhoto = BeamApp.getInstance().getApplicationContext().getString(R.string.chat_txtview_view_photo);
            String retry = context.getString(R.string.dialog_resend);
            final String filePath = this.filePath;
            String errorText = UiCommons.getFileTransferErrorTitle(context, entry);
            // Worked at menu build time: allowed gives [resend, view] and not allowed gives
            // [view].
            final boolean canResend = isResendAllowed();
            String[] labels = canResend ? new String[]{retry, viewPhoto} : new String[]{viewPhoto};
            Activity activity = ActivityTracker.getCurrentActivity();
            // The menu only opens over the chat screen. Elsewhere the tap does nothing.
            if (activity == null || !(activity instanceof ChatActivity)) {
                return;
            }
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(DialogHelper.buildTitleSpannable(activity, errorText, null));
            b.setItems(labels, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // With two items, item 1 views and item 0 resends. With only the view item,
                    // position 0 must open the file, which the !canResend test ensures.
                    if (item == 1 || !canResend) {
                        openFileEntry(entry, filePath);
                    } else if (item == 0) {
                        // Checked again at tap time, so losing the capability while the menu is
                        // open turns resend into a no-op.
                        if (isResendAllowed()) {
                            ActivityTracker.getMimeTypeFromPath(filePath);
                            resend(true);
                        }
                    }
                }
            });
            AlertDialog dlg = b.create();
            dlg.show();
        }

        /**
         * A null path stops the resend. Otherwise the send starts first, then the old row is
         * deleted by rowId and the entry is handed to ChatActivity.postHistoryEntry when the chat
         * screen is current and not finishing.
         */
        private void resend(boolean deleteEntry) {
            if (filePath == null) {
                return;
            }
            new FileSender(ActivityTracker.getCurrentActivity(), this,
                    filePath, false, true, false).sendSingleFile();
            if (deleteEntry) {
                HistoryHandler.deleteSingleHistoryByRowId(BeamApp.getInstance().getContentResolver(),
                        entry.rowId);
                try {
                    Activity act = ActivityTracker
                            .getCurrentActivity();
                    if (act != null && !act.isFinishing()) {
                        if (act instanceof ChatActivity) {
                            ((ChatActivity) act)
                                    .postHistoryEntry(entry);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClick(View v) {
            showResendOptions();
        }

        /**
         * A disabled file-transfer config always wins. Otherwise, enabled options allow resend;
         * failing that, both this client and the cached buddy need HAS_FILE_TRANSFER. A buddy not in the
         * cache counts as lacking it.
         */
        final boolean isResendAllowed() {
            boolean hasCapability = OblafenController.getInstance()
                    .hasServiceCap(Buddy.HAS_FILE_TRANSFER);
            boolean preferencesEnabled = OblafenController.getInstance().isOblafenOptionsEnabled();
            // Looks the remote address up in the buddy list cache. Example: config enabled,
            // options disabled, this client capable but the buddy cached without the capability
            // gives false.
            Uri buddy = OblafenController.getInstance().getBuddyList().getCachedUri(remoteUri.getUri());
            boolean capabilityAllowed = buddy == null ? false : buddy.hasService(Buddy.HAS_FILE_TRANSFER);
            if (!BeamApp.getOblafenConfig().fileTransferEnabled) {
                return false;
            }
            if (preferencesEnabled) {
                return true;
            }
            if (capabilityAllowed && hasCapability) {
                return true;
            }
            return false;
        }

        @Override
        public void onFileReady(FileSender sender) {
            try {
                OblafenController.getInstance().sendFile(remoteUri.getUri(), filePath);
            } catch (Exception e) {
                Log.logError(e, "FileTransferActivity: sendFile: failed to send file");
                ActivityTracker.showMessage(BeamApp.getInstance().getString(R.string.dialog_error),
                        BeamApp.getInstance().getString(R.string.filetransfer_send_failed));
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * Long-press menu for a file row. Labels are loaded at construction. collectOptions keeps the
     * allowed ones plus a parallel list of their original indexes, which the dialog uses to map a
     * tapped position back to an action. onLongClick returns true every time, so the long press is
     * always consumed.
     */
    static class OnFtLongClickLisener implements OnLongClickListener {
        private final String[] menuLabels;
        final HistoryEntry entry;

        public OnFtLongClickLisener(HistoryEntry entry) {
            this.menuLabels = new String[]{
                    BeamApp.getInstance().getApplicationContext().getString(R.string.file_transfer_item1),
                    BeamApp.getInstance().getApplicationContext().getString(R.string.file_transfer_item3),
                    BeamApp.getInstance().getApplicationContext().getString(R.string.file_transfer_item4),
            };
            this.entry = entry;
        }

        @Override
        public boolean onLongClick(View v) {

            String opts = BeamApp.getInstance().getApplicationContext().getString(R.string.chat_txtview_options);
            final LinkedList<String> labels = new LinkedList<String>();
            final LinkedList<Integer> actions = new LinkedList<Integer>();
            collectOptions(menuLabels, labels, actions);
            final Activity activity = ActivityTracker.getCurrentActivity();

            // Outside the chat screen the long press is still consumed but no menu opens.
            if (activity == null || !(activity instanceof ChatActivity)) {
                return true;
            }
            final ChatActivity chatAct = (ChatActivity) activity;
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            b.setTitle(DialogHelper.buildTitleSpannable(activity, opts, null));
            b.setItems(labels.toArray(new String[]{}), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Maps the tapped position to its original index. Example: a restricted
                    // incoming entry gets labels [item1] and actions [0], so position 0 deletes.
                    int action = actions.get(item);
                    switch (action) {
                        case 0:
                            // Delete removes the row by rowId, then hands the entry to the chat
                            // screen. A failure there is printed and the delete stays done.
                            HistoryHandler.deleteSingleHistoryByRowId(BeamApp.getInstance().getContentResolver(),
                                    entry.rowId);
                            try {
                                chatAct.postHistoryEntry(entry);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            break;
                        case 1:
                            if (activity != null && !activity.isFinishing()) {
                                boolean chat = activity instanceof ChatActivity;
                            }
                            break;
                        case 2:
                            // Opens the status info dialog for this entry on the chat screen.
                            BeamDialog.showChatStatusesInfoDialog(chatAct, entry);
                            break;

                    }
                }

            });
            AlertDialog dlg = b.create();
            dlg.show();
            return true;
        }

        /**
         * Index 0 (delete) is always kept. Indexes 1 and 2 are skipped for incoming entries in a
         * restricted state; continue moves the loop to the next label. Example: an incoming
         * state-5 entry keeps only index 0, while an outgoing one keeps 0, 1 and 2.
         */
        private void collectOptions(String[] menuLabels, LinkedList<String> labels,
                                    LinkedList<Integer> actions) {
            for (int i = 0; i < menuLabels.length; i++) {
                switch (i) {
                    case 0: //delete
                        labels.add(menuLabels[i]);
                        actions.add(i);
                        break;
                    case 1:
                        if (isRestrictedEntry(entry) && !entry.outgoing) {
                            continue;
                        }
                        labels.add(menuLabels[i]);
                        actions.add(i);
                        break;
                    case 2:
                        if (isRestrictedEntry(entry) && !entry.outgoing) {
                            continue;
                        }
                        labels.add(menuLabels[i]);
                        actions.add(i);
                        break;
                    case 3:
                        labels.add(menuLabels[i]);
                        actions.add(i);
                        break;

                }
            }
        }
    }
}
