/*
 * Dispatches intents sent to the service by their action string. Each action maps to a service
 * lifecycle call or to a client service ("im", "avatar", "snas") fed with the intent's extras.
 * Client-backed actions go through getClient, which throws when no client exists. handleIntent
 * catches every exception, so a malformed or premature intent is only logged. Avatars and photos
 * come either as raw bytes or as a file path loaded by readFileBytes.
 */
package com.oblafen.service;

import android.content.Intent;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;
import oblafen.im.InstantMessageService;
import oblafen.snas.SnasBackend;

public class IntentApiHandler {
    /**
     * Receives the lifecycle calls: start, sign in and out, shutdown, and log capture.
     */
    private final OblafenService service;

    IntentApiHandler(OblafenService service) {
        this.service = service;
    }

    public void handleIntent(Intent intent) {
        final String action = intent.getAction();

        Log.log("IntentApiHandler: handleIntent: action=", action);

        // Every branch's failure lands in the single catch. This includes IllegalArgumentException
        // from snsIndex, IOException from file reads, and OblafenException when no client exists.
        try {
            // Service actions match case-insensitively, whereas the logger actions below must
            // match exactly.
            if ("com.oblafen.service".equalsIgnoreCase(action)) {
                service.startService(false);
            } else if ("com.oblafen.service.im.SEND_MESSAGE".equalsIgnoreCase(action)) {
                sendInstantMessage(intent);
            } else if ("com.oblafen.service.presence.PUBLISH".equalsIgnoreCase(action)) {
                publishPresence(intent);
            } else if ("com.oblafen.service.presence.POST_AVATAR".equalsIgnoreCase(action)) {
                postAvatar(intent);
            } else if ("com.oblafen.service.snas.POST_TO_FEED".equalsIgnoreCase(action)) {
                postToFeed(intent);
            } else if ("com.oblafen.service.snas.POST_PHOTO".equalsIgnoreCase(action)) {
                postPhoto(intent);
            } else if ("com.oblafen.service.SIGN_OUT".equalsIgnoreCase(action)) {
                signOut();
            } else if ("com.oblafen.service.SIGN_IN".equalsIgnoreCase(action)) {
                signIn(intent.getBooleanExtra("autostart", false), null);
            } else if ("com.oblafen.service.PUSH_NOTIFICATION".equalsIgnoreCase(action)) {
                final String extra = intent.getStringExtra("com.oblafen.service.PUSH_NOTIFICATION_EXTRA");

                // With a live client, the push payload goes straight to it. Otherwise an autostart
                // sign-in is started with the payload, so it is passed to the service start.
                if (ServiceLocator.getClient() != null) {
                    Log.log("IntentApiHandler: handleIntent: PUSH_NOTIFICATION_EXTRA: onPushNotificationReceived");
                    ServiceLocator.getClient().onPushNotificationReceived(extra);
                }
                else {
                    Log.log("IntentApiHandler: handleIntent: PUSH_NOTIFICATION_EXTRA: signIn");
                    signIn(true, extra);
                }
            } else if ("com.oblafen.service.KILL".equalsIgnoreCase(action)) {
                service.shutdown();
            } else if ("com.meldevo.logger.START_LOGS".equals(action)) {
                service.startCapture(true);
            } else if ("com.meldevo.logger.STOP_LOGS".equals(action)) {
                service.stopCaptureAndDelete();
            } else if ("com.meldevo.logger.START_PCAP".equals(action)) {
                // Pcap control needs a client; when there is none, getClient throws and the catch
                // only logs it.
                getClient().startPcapTrace(true);
            } else if ("com.meldevo.logger.STOP_PCAP".equals(action)) {
                getClient().stopPcapTrace();
            } else {
                Log.log("IntentApiHandler: handleIntent: unhandled event: action=", action);
            }
        } catch (Exception e) {
            Log.logError(e, "IntentApiHandler: handleIntent: failed to handle intent");
        }
    }

    private void signOut() {
        service.signOut();
    }

    private void signIn(boolean isAutostart, String pushExtra) {
        service.startServiceWithReason(isAutostart, pushExtra);
    }

    /**
     * Retrieve OblafenClient instance.
     *
     * @return valid OblafenClient instance
     * @throws OblafenException if no client is available.
     */
    private OblafenClient getClient() throws OblafenException {
        OblafenClientImpl client = ServiceLocator.getClient();
        if (client == null) {
            throw new OblafenException(5);
        }
        return client;
    }

    private void sendInstantMessage(Intent intent) throws OblafenException {
        String message = intent.getStringExtra("msg");
        String address = intent.getStringExtra("to");
        // A missing "msg" or "to" extra makes the intent a silent no-op.
        if (message != null && address != null) {
            InstantMessageService ims = (InstantMessageService) getClient().getService("im");
            ims.sendMessage(address, message, true);
        }
    }

    private void publishPresence(Intent intent) {
        final String tagline = intent.getStringExtra("tagline");
        final String status = intent.getStringExtra("status");
        // Status and tagline are written into the shared self Buddy in place and then published
        // unchanged.
        Buddy self = ServiceLocator.getInstance().getMyself();

        if (self != null) {
            // "online" sets 2 and "busy" sets 1. Any other or missing status leaves presenceStatus
            // as it was, and a null tagline keeps the old one.
            if ("online".equalsIgnoreCase(status)) {
                self.presenceStatus = 2;
            } else if ("busy".equalsIgnoreCase(status)) {
                self.presenceStatus = 1;
            }

            if (tagline != null) {
                self.tagLine = tagline;
            }

            try {
                // lets the catch below compile
                if (false) {
                    throw (OblafenException) null;
                }
                ServiceLocator.getInstance().publishMyPresenceAsIs();
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
    }

    private void postAvatar(Intent intent) throws IOException, OblafenException {
        // When both extras are present, photo_data wins. With neither, nothing is posted.
        if (intent.hasExtra("photo_data")) {
            postAvatarBytes(intent.getByteArrayExtra("photo_data"));
        } else if (intent.hasExtra("photo_file")) {
            postAvatarBytes(readFileBytes(intent.getStringExtra("photo_file")));
        }
    }

    private byte[] readFileBytes(final String filePath) throws IOException {
        final File file = new File(filePath);
        // The length is cast to int and must be positive. A missing or empty file throws before
        // any stream is opened.
        final int size = (int) file.length();

        if (!file.exists() || size <= 0) {
            throw new IOException("Invalid file: " + filePath);
        }

        final FileInputStream fis = new FileInputStream(file);
        final byte[] buf = new byte[size];
        try {
            int read = 0;
            // A single read may return fewer bytes than asked for, so the loop keeps filling from
            // the current offset until size bytes are in.
            while (read < size) {
                read += fis.read(buf, read, size - read);
            }
        } finally {
            fis.close();
        }

        return buf;
    }

    private void postAvatarBytes(final byte[] photoBytes) throws OblafenException {
        // Null or empty data skips the upload without an error.
        if (photoBytes != null && photoBytes.length > 0) {
            AvatarManager am = (AvatarManager) getClient().getService("avatar");
            am.postAvatarPhoto(photoBytes);
        }
    }

    private void postToFeed(Intent intent) throws OblafenException {
        final String sns = intent.getStringExtra("sns");
        final String msg = intent.getStringExtra("msg");
        // snsIndex runs before the message check, so a missing or unknown sns throws even when msg
        // is empty.
        final int snsId = snsIndex(sns);

        if (msg != null && msg.length() > 0) {
            SnasBackend snas = (SnasBackend) getClient().getService("snas");
            snas.postToMyFeed(snsId, msg);
        }
    }

    private void postPhoto(Intent intent) throws IOException, OblafenException {
        final String sns = intent.getStringExtra("sns");
        final int snsId = snsIndex(sns);
        String privacy = intent.getStringExtra("privacy");
        final byte[] photoBytes;

        // Accepted values pass through with their original case; for example, "Friends" is sent as
        // "Friends".
        if (!"everyone".equalsIgnoreCase(privacy) &&
                !"friends".equalsIgnoreCase(privacy) &&
                !"private".equalsIgnoreCase(privacy)) {
            // unknown values fall back to private
            privacy = "private";
        }

        if (intent.hasExtra("photo_data")) {
            photoBytes = intent.getByteArrayExtra("photo_data");
        } else if (intent.hasExtra("photo_file")) {
            photoBytes = readFileBytes(intent.getStringExtra("photo_file"));
        } else {
            photoBytes = null;
        }

        if (photoBytes != null && photoBytes.length > 0) {
            SnasBackend snas = (SnasBackend) getClient().getService("snas");
            snas.uploadPhoto(snsId, photoBytes, privacy);
        }
    }

    private int snsIndex(final String sns) {
        if (sns == null) {
            throw new IllegalArgumentException("Extra 'sns' is missing");
        }

        // The index of the matching name among the first five SOCIAL_SITES entries is the sns id
        // used by the backend. For example, a case-insensitive match at position 2 returns 2.
        for (int i = 0; i < 5; i++) {
            if (sns.equalsIgnoreCase(SnasBackend.SOCIAL_SITES[i])) {
                return i;
            }
        }

        throw new IllegalArgumentException("Invalid SNS: " + sns);
    }
}
