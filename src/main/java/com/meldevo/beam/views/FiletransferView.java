package com.meldevo.beam.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldevo.beam.ChatController;
import com.meldevo.beam.UiCommons;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.io.File;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;

/**
 * Chat bubble of a file-transfer history entry: file name, type, size, a preview or a type icon,
 * and the progress of a transfer that is still running. One instance is rebound to other entries
 * through updateEntry; the layout is inflated on the first bind. While the bound transfer runs,
 * the view listens to the transfer service and redraws its progress.
 */
public class FiletransferView extends FrameLayout implements FileTransferListener {

    /** Shows the file type icon. */
    public static final int STYLE_ICON = 0;
    /** Shows a preview of the file when it is an image. */
    public static final int STYLE_PREVIEW = 1;

    protected HistoryEntry entry;
    protected int progress = -1;
    protected int currentStyle = STYLE_ICON;
    protected View contentView;
    protected ImageView previewImage;
    public TextView fileNameView;
    protected TextView typeView;
    protected TextView sizeView;
    protected ProgressBar progressBar;
    protected View extraView;
    protected boolean previewAnimating;
    protected ChatTextView$ChatTextViewListener listener;

    private View clickTarget;
    private boolean tapToLongClick;
    /** Whether updateEntry found the bound transfer running and listened to it. */
    private boolean listening;

    public FiletransferView(Context context) {
        super(context);
    }

    public FiletransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view that takes taps and long presses; the inflated root when none is set.
     */
    public void setClickTarget(View target) {
        clickTarget = target;
    }

    /**
     * When on, a tap acts as a long press (the chat is in selection mode).
     */
    public void setTapToLongClick(boolean tapToLongClick) {
        this.tapToLongClick = tapToLongClick;
    }

    /**
     * Told to refresh when the bound transfer ends.
     */
    public void setListener(ChatTextView$ChatTextViewListener listener) {
        this.listener = listener;
    }

    protected int getStyleById(int style) {
        return style == STYLE_PREVIEW ? STYLE_PREVIEW : STYLE_ICON;
    }

    protected int getFileTransferIcon(HistoryEntry entry) {
        return UiCommons.getFileTransferIcon(entry);
    }

    public void updateEntry(int layout, HistoryEntry entry, ChatController controller, int style, boolean instant,
                            ColorStateList selfText, ColorStateList buddyText, Contact contact) {
        this.entry = entry;
        this.progress = -1;
        currentStyle = getStyleById(style);
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(layout, this);
            bindViews(contentView);
        }
        OblafenController.getInstance().getFt2().removeListener(this);

        ColorStateList textColor = entry.outgoing ? selfText : buddyText;
        String fileName = ActivityTracker.getFileName(entry.content);
        if (fileNameView != null) {
            fileNameView.setText(fileName);
            if (textColor != null) {
                fileNameView.setTextColor(textColor);
            }
        }
        if (typeView != null) {
            int dot = fileName != null ? fileName.lastIndexOf('.') : -1;
            typeView.setText(dot > -1 ? fileName.substring(dot + 1).toUpperCase() : "");
        }

        int defaultThumb = getFileTransferIcon(entry);
        if (previewImage != null) {
            if (currentStyle == STYLE_PREVIEW && !instant && UiCommons.isImageEntry(entry)) {
                previewAnimating = loadPreview(defaultThumb, entry, previewImage);
            } else {
                previewAnimating = false;
                previewImage.setImageResource(defaultThumb);
            }
        }

        listening = showProgressAndListen();

        View target = clickTarget != null ? clickTarget : contentView;
        // An incoming file that waits for acceptance (state 2, or 8 when deferred) is accepted
        // from its row, an outgoing one still queued or running (1, 3) is cancelled from it, and
        // an outgoing one that ended without success is resent from it, as on a sticker's row;
        // any other row opens its file.
        final View.OnClickListener rowAction = !entry.outgoing && (entry.extraFlags == 2 || entry.extraFlags == 8)
                || entry.outgoing && (entry.extraFlags == 1 || entry.extraFlags == 3)
                ? new StickerFiletransferView.CancelFileTransferListener(entry, true)
                : entry.outgoing && StickerFiletransferView.isRestrictedEntry(entry)
                ? new StickerFiletransferView.ReSendFailedFileTransferOnClickListener(entry) : null;
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapToLongClick) {
                    v.performLongClick();
                } else if (rowAction != null) {
                    rowAction.onClick(v);
                } else if (FiletransferView.this.entry != null) {
                    StickerFiletransferView.openFileEntry(FiletransferView.this.entry, FiletransferView.this.entry.content);
                }
            }
        });
    }

    private void bindViews(View root) {
        previewImage = (ImageView) root.findViewById(R.id.preview_image);
        fileNameView = (TextView) root.findViewById(R.id.ft_name_desc);
        typeView = (TextView) root.findViewById(R.id.ft_type_desc);
        sizeView = (TextView) root.findViewById(R.id.ft_size_text);
        extraView = root.findViewById(R.id.ft_size_text_sep);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        onViewsBound(root);
    }

    /**
     * Lets a subclass look up its own children once the layout is inflated.
     */
    protected void onViewsBound(View root) {
    }

    /**
     * A view that listened to its transfer when bound listens again, while the transfer still
     * runs, when it comes back to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listening) {
            showProgressAndListen();
        }
    }

    /**
     * Shows the bound transfer's progress and, while it runs, listens to it (the service keeps one
     * copy of a listener); returns whether it runs.
     */
    private boolean showProgressAndListen() {
        FileTransferInfo info = null;
        try {
            info = OblafenController.getInstance().getFt2().getFileTransferInfo(entry.messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgress(info);
        boolean running = info != null && isRunning(info.state);
        if (running) {
            OblafenController.getInstance().getFt2().addListener(this);
        }
        return running;
    }

    /**
     * Stops listening, so the transfer service does not hold the view and its activity.
     */
    @Override
    protected void onDetachedFromWindow() {
        FileTransferService ft2 = OblafenController.getInstance().getFt2();
        if (listening && ft2 != null) {
            ft2.removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    private static boolean isRunning(int state) {
        return state == FileTransferInfo.STATE_QUEUED || state == FileTransferInfo.STATE_PENDING
                || state == FileTransferInfo.STATE_ACTIVE || state == FileTransferInfo.STATE_ACCEPTING;
    }

    /**
     * Size as "done / total" while the transfer runs, else the total; the bar shows only while it
     * runs.
     */
    protected void showProgress(FileTransferInfo info) {
        boolean running = info != null && isRunning(info.state);
        if (sizeView != null) {
            if (info == null) {
                File file = entry.content != null ? new File(entry.content) : null;
                sizeView.setText(file != null && file.exists() ? UiCommons.formatFileSize(file.length()) : "");
            } else if (running) {
                sizeView.setText(UiCommons.formatFileSize(info.transferredSize) + " / " + UiCommons.formatFileSize(info.fileSize));
            } else {
                sizeView.setText(UiCommons.formatFileSize(info.fileSize));
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(running ? View.VISIBLE : View.GONE);
            if (running && info.fileSize > 0) {
                progress = (int) (info.transferredSize * 100 / info.fileSize);
                progressBar.setMax(100);
                progressBar.setProgress(progress);
            }
        }
    }

    /**
     * Loads the image file into the preview, the type icon standing until it is loaded. Returns
     * whether a load was started.
     */
    protected boolean loadPreview(int defaultThumb, HistoryEntry entry, ImageView previewImage) {
        RequestOptions options = new RequestOptions();
        options.placeholder(defaultThumb);
        options.error(defaultThumb);
        Glide.with(getContext())
                .load(new File(entry.content))
                .apply(options)
                .into(previewImage);
        return true;
    }

    private void refreshOnUiThread(final String ftId, final boolean ended) {
        Handler uiThread = ActivityTracker.getUiHandler();
        if (uiThread == null || entry == null || !ftId.equals(entry.messageId)) {
            return;
        }
        uiThread.post(new RunnableTask() {
            @Override
            public void doRun() {
                if (entry == null || !ftId.equals(entry.messageId)) {
                    return;
                }
                showProgress(OblafenController.getInstance().getFt2().getFileTransferInfo(ftId));
                if (ended && listener != null) {
                    listener.refresh();
                }
            }
        });
    }

    @Override
    public void onFileTransferProgress(String ftId, double filePercent) {
        refreshOnUiThread(ftId, false);
    }

    @Override
    public void onFileTransferComplete(String ftId, boolean successful, int errorCode) {
        Log.log("FiletransferView: onFileTransferComplete: ftId=", ftId, ", successful=", successful);
        if (entry != null && ftId.equals(entry.messageId)) {
            OblafenController.getInstance().getFt2().removeListener(this);
        }
        refreshOnUiThread(ftId, true);
    }

    @Override
    public void onFileTransferStateChanged(String ftId) {
        refreshOnUiThread(ftId, false);
    }

    @Override
    public void onIncomingFileTransfer(String ftId) {
    }

    @Override
    public void onLocationShareReceived(LocationShareInfo locationShareInfo) {
    }

    @Override
    public void onLocationPullReceived(String remoteUri, String correlationId) {
    }

    @Override
    public void onFileTransferFailed(String ftId) {
        if (entry != null && ftId.equals(entry.messageId)) {
            OblafenController.getInstance().getFt2().removeListener(this);
        }
        refreshOnUiThread(ftId, true);
    }
}
