/*
 * Broadcasts an intent when an incoming video share reaches state 1; all other states, health
 * changes and recording notices are ignored.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.videoshare.VideoShareListener;

/**
 *
 * Forward Video share events to caller
 */
class VideoShareIntentForwarder implements VideoShareListener {
    final IntentNotificationHandler service;

    VideoShareIntentForwarder(IntentNotificationHandler service) {
        this.service = service;
    }

    @Override
    public void onVideoShareStateChanged(boolean isIncoming, int newState) {

        // 1: incoming video share state
        if (1 == newState && isIncoming) {
            // Only an incoming share in state 1 gets here, so the state extra is always 1 and
            // is_incoming is always true.
            Intent notiIntent = service.newReceiverIntent();
            notiIntent.setAction("com.oblafen.service.im.INCOMING_VIDEO_SHARE");

            notiIntent.putExtra("state", newState);
            notiIntent.putExtra("is_incoming", isIncoming);
            service.broadcastIntent(notiIntent);
        }

    }

    @Override
    public void onCallHealthChanged(int health) {

    }

    @Override
    public void onRemoteIsRecording(boolean isRemoteRecording) {

    }
}
