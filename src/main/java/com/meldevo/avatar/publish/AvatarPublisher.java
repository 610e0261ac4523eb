package com.meldevo.avatar.publish;

import android.app.Activity;
import android.graphics.Bitmap;

import com.meldevo.avatar.AvatarSendListener;
import com.meldevo.avatar.SendPresenceAvatarProcedure;

/**
 * Publishes the own avatar through SendPresenceAvatarProcedure and reports to an
 * AvatarPublishListener: the procedure ends a failure with finishSending then hideSending, and a
 * success with finishSending then showSending.
 */
public class AvatarPublisher implements AvatarSendListener {

    private final SendPresenceAvatarProcedure procedure;
    private final AvatarPublishListener listener;

    public AvatarPublisher(Activity activity, byte[] avatarBytes, Bitmap avatarBitmap, AvatarPublishListener listener) {
        this.listener = listener;
        this.procedure = new SendPresenceAvatarProcedure(activity, avatarBytes, avatarBitmap, this);
    }

    public void publish() {
        procedure.submitPicture();
    }

    @Override
    public void setSendProgress(int strId) {
        listener.onPublishProgress(strId);
    }

    @Override
    public void finishSending() {
        listener.dismissProgress();
    }

    @Override
    public void hideSending() {
        listener.onPublishFailed();
    }

    @Override
    public void showSending() {
        listener.onPublishSuccess();
    }
}
