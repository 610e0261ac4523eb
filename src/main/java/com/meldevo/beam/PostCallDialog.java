/*
 * Dialog that lets the user send a text note or a recorded voice note to phoneNumber. It has three
 * pages, tracked in currentPage: 1 holds the choice buttons, 2 the text editor and 3 the voice
 * recorder. Button clicks slide forward to a page, and back presses slide back to page 1. Sending
 * hands the note to a PostCallTextNoteTask or a PostCallVoiceNoteTask on a new thread and
 * dismisses the dialog. Those tasks wait on the semaphores held here, which CallComposerListener
 * releases.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.meldevo.beam.views.VoiceNoteView;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.concurrent.Semaphore;

public class PostCallDialog extends Dialog implements View.OnClickListener, VoiceNoteView.VoiceNoteViewListener {

    /**
     * The flag is static, so every instance shares it. It is set in onCreate and cleared in
     * dismiss, and while it is set, show does nothing on any instance.
     */
    private static boolean postCallShowing;
    private View sendNoteButton;
    private View sendAudioButton;
    private VoiceNoteView voiceNoteView;
    private View textNoteView;
    private View sendTextButton;
    private EditText textNoteEdit;
    private View buttonsLayout;
    private int currentPage;
    /**
     * Both send tasks hold this lock for their whole open, send and close sequence, so two note
     * sends run one after the other instead of interleaving.
     */
    static final Object sendLock = new Object();

    /**
     * Released by CallComposerListener when the composer session reports a state other than 0, 1
     * or 2. The send tasks wait up to 60 seconds on it after opening the session.
     */
    Semaphore sessionSemaphore;
    /**
     * Released when a note delivery result arrives. The send tasks wait up to 60 seconds on it
     * after sending.
     */
    Semaphore sendSemaphore;
    String phoneNumber;

    public static boolean isPostCallShowing() {
        return postCallShowing;
    }

    @Override
    public void show() {
        Log.log("PostCallDialog", " show: isPostCallScreenDisplayed=", postCallShowing);

        if (!postCallShowing) {
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.log("PostCallDialog", " onCreate: phoneNumber=", phoneNumber);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.postcall_screen);

        sendNoteButton = findViewById(R.id.dialer_call_no_answer_send_note);
        sendAudioButton = findViewById(R.id.dialer_call_no_answer_send_audio);
        voiceNoteView = (VoiceNoteView) findViewById(R.id.voice_note_view);
        voiceNoteView.reset();
        textNoteView = findViewById(R.id.text_note_view);
        sendTextButton = findViewById(R.id.postcall_send_text_button);
        textNoteEdit = (EditText) findViewById(R.id.dialer_call_no_answer_send_note_edit_text);
        buttonsLayout = findViewById(R.id.dialer_call_no_answer_buttons);

        sendNoteButton.setOnClickListener(this);
        sendAudioButton.setOnClickListener(this);
        sendTextButton.setOnClickListener(this);

        // Each newly created dialog starts on the button page.
        currentPage = 1;
        postCallShowing = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The voice note listener is attached only between onStart and onStop, so recordings are
        // reported to this dialog only during that span.
        voiceNoteView.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        voiceNoteView.removeListener(this);
    }


    @Override
    public void dismiss() {
        Log.log("PostCallDialog", " dismiss");
        postCallShowing = false;
        super.dismiss();
    }

    private void sendTextNoteAsync(final String textNote) {
        // TextUtils.isEmpty treats both null and "" as empty. Either one does nothing and leaves
        // the dialog open.
        if (TextUtils.isEmpty(textNote)) {
            return;
        }
        // The task runs on its own thread because it can block for up to 60 seconds on each of its
        // two semaphores, 120 seconds in all. The dialog is dismissed right after the thread
        // starts, without waiting for the outcome.
        new Thread(new PostCallTextNoteTask(this, textNote)).start();
        dismiss();
    }

    private void sendVoiceNoteAsync(final String voiceNote) {
        if (TextUtils.isEmpty(voiceNote)) {
            return;
        }
        new Thread(new PostCallVoiceNoteTask(this, voiceNote)).start();
        dismiss();
    }

    protected PostCallDialog(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed() {
        // Pages 2 and 3 return to page 1 by sliding the buttons back in and the note view out.
        // Only on page 1 does the default back handling run and close the dialog.
        if (currentPage == 2) {
            Animation slideLeftCenterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_center);
            Animation slideCenterRightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_center_right);

            buttonsLayout.setVisibility(View.VISIBLE);
            buttonsLayout.startAnimation(slideLeftCenterAnimation);
            textNoteView.startAnimation(slideCenterRightAnimation);
            textNoteView.setVisibility(View.INVISIBLE);
            currentPage = 1;
        } else if (currentPage == 3) {
            Animation slideLeftCenterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_center);
            Animation slideCenterRightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_center_right);

            buttonsLayout.setVisibility(View.VISIBLE);
            buttonsLayout.startAnimation(slideLeftCenterAnimation);
            voiceNoteView.startAnimation(slideCenterRightAnimation);
            voiceNoteView.setVisibility(View.INVISIBLE);
            currentPage = 1;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onVoiceNoteRecorded(String path) {
        // A finished recording is sent right away using its path. This closes the dialog unless
        // the path is empty.
        sendVoiceNoteAsync(path);
    }

    @Override
    public void onClick(View v) {
        Log.log("PostCallDialog", " onClick");
        final int id = v.getId();
        if (id == R.id.dialer_call_no_answer_send_note) {
            currentPage = 2;

            Animation slideRightCenterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_center);
            Animation slideCenterLeftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_center_left);
            // The buttons slide out to the left while the note view slides in from the right;
            // together the two animations swap the visible page.
            buttonsLayout.startAnimation(slideCenterLeftAnimation);
            buttonsLayout.setVisibility(View.INVISIBLE);
            textNoteView.setVisibility(View.VISIBLE);
            textNoteView.startAnimation(slideRightCenterAnimation);
        } else if (id == R.id.dialer_call_no_answer_send_audio) {
            currentPage = 3;

            Animation slideRightCenterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_center);
            Animation slideCenterLeftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_center_left);
            buttonsLayout.startAnimation(slideCenterLeftAnimation);
            buttonsLayout.setVisibility(View.INVISIBLE);
            voiceNoteView.setVisibility(View.VISIBLE);
            voiceNoteView.startAnimation(slideRightCenterAnimation);
        } else if (id == R.id.postcall_send_text_button) {
            sendTextNoteAsync(textNoteEdit.getText().toString());
        }
    }

}
