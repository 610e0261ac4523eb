/*
 * Runs one avatar upload as a small state machine on the looper thread that AvatarSendThread
 * creates. It is keyed by msg.what values labelled in the code as send (1), time expired (2),
 * failed (3) and succeeded (4). The send step compresses the owner's bitmap or raw bytes, posts
 * them and schedules owner.uploadTask. The failed and succeeded steps unregister the owner, cancel
 * that task, set owner.submitted, hand the UI update to owner.activity and quit the looper.
 */
package com.meldevo.avatar;

import android.os.Handler;
import android.os.Message;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;

class AvatarSendHandler implements Handler.Callback {

    final SendPresenceAvatarProcedure owner;

    AvatarSendHandler(SendPresenceAvatarProcedure owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {

            case 1: {

                // Send avatar
                Log.log("SendPresenceAvatarProcedure: Handler: handleMessage: SEND_AVATAR");
                owner.callback.setSendProgress(R.string.avatar_capture_sending);
                // The owner is registered with the controller's listener before the post, and both
                // terminal steps remove it again.
                OblafenController.getInstance().getListener().addListener(owner);

                try {
                    AvatarManager avatar = OblafenController.getInstance().getAvatar();
                    Buddy myself = OblafenController.getInstance().getBuddyList().getMyself();
                    // Stores the ETag held by the current user's own buddy entry in
                    // owner.uploadedETag before uploading.
                    owner.uploadedETag = myself.avatarETag;
                    byte[] compressedAvatar;

                    // A null bitmap selects the raw-bytes path; otherwise the bitmap is
                    // JPEG-compressed and avatarBytes is not used.
                    if (owner.avatarBitmap == null) {
                        compressedAvatar = ActivityTracker.prepareAvatarForPresence(owner.avatarBytes);
                    } else {
                        compressedAvatar = ActivityTracker.compressAvatarToJpeg(owner.avatarBitmap);
                    }

                    if (compressedAvatar == null) {
                        Log.log("SendPresenceAvatarProcedure: postAvatarPhoto: failed! compressedAvatar is null");
                        throw new Exception("failed to compress avatar");
                    }

                    Log.log("SendPresenceAvatarProcedure: postAvatarPhoto: size after=", compressedAvatar.length);
                    avatar.postAvatarPhoto(compressedAvatar);
                    // uploadTask runs 10000 ms (10 s) later unless the failed or succeeded step
                    // cancels it first.
                    owner.handler.postDelayed(owner.uploadTask, 10000);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including the null-compression case above, is turned into the
                    // failed step on this same handler.
                    owner.handler.sendEmptyMessage(3);
                }

                break;
            }

            case 3: {

                // Failed
                Log.log("SendPresenceAvatarProcedure: Handler: handleMessage: SEND_AVATAR_FAILED");
                OblafenController.getInstance().getListener().removeListener(owner);
                owner.handler.removeCallbacks(owner.uploadTask);
                owner.submitted = false;
                owner.activity.runOnUiThread(new ProgressHideTask(this));
                // Quitting makes Looper.loop() in AvatarSendThread return, so later messages on
                // this handler are not processed.
                owner.handler.getLooper().quit();
                break;
            }

            case 4: {

                // Success
                Log.log("SendPresenceAvatarProcedure: Handler: handleMessage: SEND_AVATAR_SUCCEED");
                OblafenController.getInstance().getListener().removeListener(owner);
                owner.submitted = true;
                owner.handler.removeCallbacks(owner.uploadTask);
                owner.activity.runOnUiThread(new ProgressSuccessTask(this));
                owner.handler.getLooper().quit();
                break;
            }

            case 2: {

                // Time expired
                Log.log("SendPresenceAvatarProcedure: Handler: handleMessage: TIME_EXPIRED");
                // Ignored once the success step has set submitted; otherwise it is treated as a
                // failure.
                if (!owner.submitted) {
                    owner.handler.sendEmptyMessage(3);
                }
                break;
            }
        }

        return true;
    }
}
