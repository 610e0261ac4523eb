package com.meldevo.beam.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

/**
 * The app's own entries in the notification bar: the connection status icon (shown when the
 * user asks for it in the settings) and the reminder to allow drawing over other apps.
 */
public class NotificationBarController {

    private static final String TAG = "NotificationBarController";
    private static final int CONNECTION_STATUS_ID = 784538890;
    private static final int OVERLAY_PERMISSION_ID = 784538891;

    private static NotificationBarController instance;

    public static synchronized NotificationBarController getInstance() {
        if (instance == null) {
            instance = new NotificationBarController();
        }
        return instance;
    }

    private static PendingIntent homeIntent(Context context, Intent intent, int requestCode) {
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shows an ongoing entry with the connection state: 256 connected, 100, 0 and -1 connecting,
     * 50 signing out, 512 reconnecting (the states the home screen shows).
     */
    public void showConnectionStatusNotificationBar(Context context, int connectionState) {
        Log.log(TAG, ": showConnectionStatusNotificationBar: connectionState=", connectionState);
        String text;
        if (connectionState == 256) {
            text = null;
        } else if (connectionState == 50) {
            text = context.getString(R.string.status_bar_signing_out);
        } else if (connectionState == 512) {
            text = context.getString(R.string.status_bar_reconnecting_short);
        } else {
            text = context.getString(R.string.status_bar_connecting);
        }
        Intent intent = new Intent(context, HomeActivityPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder builder = BeamNotifications.newOtherNotificationBuilder(context)
                .setSmallIcon(connectionState == 256 ? R.drawable.notification_icon_rcse : R.drawable.notification_icon_newjoyn)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(homeIntent(context, intent, CONNECTION_STATUS_ID))
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (text != null) {
            builder.setContentText(text);
        }
        NotificationManagerCompat.from(context).notify(CONNECTION_STATUS_ID, builder.build());
    }

    public void clearConnectionStatusNotificationBar(Context context) {
        NotificationManagerCompat.from(context).cancel(CONNECTION_STATUS_ID);
    }

    /**
     * Asks the user, from the notification bar, to let the app draw over other apps; a tap opens
     * the home screen, which opens the system setting.
     */
    public void showOverlayPermissionNotification(Context context) {
        NotificationCompat.Builder builder = BeamNotifications.newOtherNotificationBuilder(context)
                .setSmallIcon(R.drawable.notification_icon_newjoyn)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.overlay_permission_notification, context.getString(R.string.app_name)))
                .setContentIntent(homeIntent(context, HomeActivityPager.createOverlayPermissionIntent(context), OVERLAY_PERMISSION_ID))
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(OVERLAY_PERMISSION_ID, builder.build());
    }
}
