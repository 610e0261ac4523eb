/*
 * Keeps Android notifications in step with outgoing file transfers. The constructor registers this
 * object as a listener on the transfer service. Each callback looks up the transfer's info and
 * ignores incoming or unknown transfers. A progress notification is posted per transfer, tagged
 * with its id. It is replaced by a shared success or failure notification when the transfer ends.
 * Every notification is built from `getNotificationBase`.
 */
package com.meldevo.oblafen.ft2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.LocationShareInfo;

public class FileTransferUploadManager implements FileTransferListener {
    /**
     * Progress notifications use this id with the transfer id as tag, giving one per transfer.
     * Success and failure notifications are posted without a tag, so a new one replaces the
     * previous one of the same kind.
     */
    private static final int FILE_TRANSFER_UPLOAD_NOTIFICATION_ID = 1337;
    private static final int FILE_TRANSFER_UPLOAD_SUCCESS_NOTIFICATION_ID = 1339;
    private static final int FILE_TRANSFER_UPLOAD_FAILED_NOTIFICATION_ID = 1338;
    private static final int PROGRESS_MAX = 100;
    private static final String TAG = "FileTransferUploadManager";
    private Context context;
    private NotificationManager notificationManager;
    private FileTransferSerializedServiceImpl fileTransferService;

    public FileTransferUploadManager(Context context, FileTransferSerializedServiceImpl FtService) {
        this.context = context;
        this.fileTransferService = FtService;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registers during construction, so callbacks can arrive as soon as the constructor
        // returns.
        fileTransferService.addListener(this);
    }
    @Override
    public void onIncomingFileTransfer(String ftId) {
       // Nothing special to do
    }

    @Override
    public void onFileTransferStateChanged(String ftId) {
        Log.log(TAG, ": onFileTransferStateChanged: ftId=", ftId);

        FileTransferInfo ftInfo = fileTransferService.getFileTransferInfo(ftId);
        if(ftInfo != null) {
            Log.log(TAG, ": onFileTransferStateChanged: ftId=", ftId, ", state=", ftInfo.state);
        }

        // Only outgoing transfers in state 4 or 9 produce a success notification.
        if (ftInfo != null && ftInfo.isOutgoing && (ftInfo.state == 4 ||
            ftInfo.state == 9))
        {
            // Cancelling needs the same tag and id that `onFileTransferProgress` used, which
            // removes this transfer's progress bar.
            notificationManager.cancel(ftId, FILE_TRANSFER_UPLOAD_NOTIFICATION_ID);

            final String contentText = context.getResources().getString(R.string.ft_notification_uploaded, ftInfo.getFilename());

            Notification notification = getNotificationBase(context, ftInfo, contentText).build();
            notificationManager.notify(FILE_TRANSFER_UPLOAD_SUCCESS_NOTIFICATION_ID, notification);

        }

    }

    @Override
    public void onFileTransferFailed(String ftId) {
        Log.log(TAG, ": onFileTransferFailed: ftId=", ftId);

        // Both cancels run before the lookup, even for incoming or unknown transfers. This clears
        // the progress bar and any earlier success notice.
        notificationManager.cancel(ftId, FILE_TRANSFER_UPLOAD_NOTIFICATION_ID);
        notificationManager.cancel(FILE_TRANSFER_UPLOAD_SUCCESS_NOTIFICATION_ID);

        FileTransferInfo ftInfo = fileTransferService.getFileTransferInfo(ftId);

        if(ftInfo != null && ftInfo.isOutgoing) {

            final String contentText = context.getResources().getString(R.string.ft_notification_upload_failed, ftInfo.getFilename());

            Notification notification = getNotificationBase(context, ftInfo, contentText).build();
            notificationManager.notify(FILE_TRANSFER_UPLOAD_FAILED_NOTIFICATION_ID, notification);
        }

    }

    @Override
    public void onFileTransferProgress(String ftId, double progress) {
        Log.log(TAG, ": onFileTransferProgress: ftId=", ftId, ", progress=", progress);
        FileTransferInfo ftInfo = fileTransferService.getFileTransferInfo(ftId);
        // Every progress event clears any shown success or failure notice, whatever the direction
        // of the transfer.
        notificationManager.cancel(FILE_TRANSFER_UPLOAD_SUCCESS_NOTIFICATION_ID);
        notificationManager.cancel(FILE_TRANSFER_UPLOAD_FAILED_NOTIFICATION_ID);

        if(ftInfo != null && ftInfo.isOutgoing) {
            // The percentage comes from `ftInfo`, not from the `progress` argument. For example,
            // 42.7 truncates to 42, giving `setProgress(100, 42, false)`. Values of 0 or 100 give
            // `setProgress(0, 0, true)`, an indeterminate bar.
            final boolean indeterminate = (int)ftInfo.getProgressPercent() == 0 || (int)ftInfo.getProgressPercent() == PROGRESS_MAX;

            final String contentText = ftInfo.getFilename();

            Notification notification = getNotificationBase(context, ftInfo, contentText)
                    .setAutoCancel(false)
                    .setProgress(
                    (indeterminate ? 0: PROGRESS_MAX), // max
                    (indeterminate ? 0: (int)ftInfo.getProgressPercent()),      // progress
                    indeterminate)
                    .build();
            notificationManager.notify(ftId, FILE_TRANSFER_UPLOAD_NOTIFICATION_ID, notification);

        }
    }

    @Override
    public void onFileTransferComplete(String ftId, boolean isSuccessful, int statusCode) {
        Log.log(TAG, ": onFileTransferComplete: ftId=", ftId, ", isSuccessful=", isSuccessful);
    }

    @Override
    public void onLocationShareReceived(LocationShareInfo locationShareInfo) {
        //Nothing special here
    }

    @Override
    public void onLocationPullReceived(String remoteUri, String correlationId) {
        //Nothing special here
    }

    public NotificationCompat.Builder getNotificationBase(Context context, FileTransferInfo ftInfo, String messageText){
        // The bitmap stays null when there is no thumbnail, or when `decodeByteArray` cannot
        // decode it, and `setLargeIcon` then gets null.
        Bitmap thumbBitmap = null;
        if(ftInfo.thumb != null){
            thumbBitmap = BitmapFactory.decodeByteArray(ftInfo.thumb, 0, ftInfo.thumb.length);
        }

        // A null content intent means tapping the notification opens nothing. The title is the
        // same fixed upload string for progress, success and failure.
        return BeamNotifications.newMessageNotificationBuilder(context)
                .setContentTitle(context.getResources().getString(R.string.ft_notification_upload))
                .setContentText(messageText)
                .setAutoCancel(true)
                .setContentIntent(null)
                .setLargeIcon(thumbBitmap)
                .setSmallIcon(R.drawable.notification_icon_chat);
    }
}
