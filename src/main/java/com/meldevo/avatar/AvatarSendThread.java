/*
 * Runs the upload on its own thread: it prepares a looper, installs an AvatarSendHandler as
 * owner.handler, queues the send message and loops until a terminal step quits it.
 */
package com.meldevo.avatar;

import android.os.Handler;
import android.os.Looper;

class AvatarSendThread extends Thread {

    final SendPresenceAvatarProcedure owner;

    AvatarSendThread(SendPresenceAvatarProcedure owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Looper.prepare();
            owner.handler = new Handler(new AvatarSendHandler(owner));
            // Start by sending the avatar
            owner.handler.sendEmptyMessage(1);
            Looper.loop();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
