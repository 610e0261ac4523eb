/*
 * Shows a feedback screen where the user picks one of five rating icons, may type a comment, and
 * then sends it or asks to be reminded later or not at all. launch stores the caller's source in a
 * static field before starting the activity, and onCreate reads it to show either the cancel/send
 * row or the remind row with a send-now button. Picking an icon records selectedRating and enables
 * the send buttons. Sending may show a progress dialog and schedules a FeedBackTask, and onStop
 * closes any dialogs the activity still holds.
 */
package com.meldevo.beam;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

public class FeedBackActivity extends OblafenActivity implements TextWatcher, View.OnClickListener {
    /**
     * Static so launch can pass it without an intent extra; it keeps the last value given to
     * launch, and onCreate compares it with "setting_menu_fragment", so launch has to run before
     * the activity is created.
     */
    private static String source;
    private EditText commentField;
    private View okButton;
    private View cancelButton;
    /**
     * Closed and cleared by dismissDialogs(true) together with confirmDialog.
     */
    AlertDialog remindDialog;
    AlertDialog confirmDialog;
    private Button remindButton;
    private Button dontRemindButton;
    private Button feedbackNowButton;
    private RelativeLayout feedbackIcon1Layout;
    private RelativeLayout feedbackIcon2Layout;
    private RelativeLayout feedbackIcon3Layout;
    private RelativeLayout feedbackIcon4Layout;
    private RelativeLayout feedbackIcon5Layout;
    /**
     * Set by sendFeedback while a send is shown in progress and cleared by dismissDialogs.
     */
    private ProgressDialog progressDialog;
    /**
     * Last level passed to setRatingLevel; the icon clicks give 1 to 5, and it starts at 0.
     */
    float selectedRating;

    /**
     * The source is stored before startActivity so that onCreate can read it; the intent itself
     * carries no extras.
     */
    public static void launch(final Context context, String source) {
        FeedBackActivity.source = source;
        final Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        if (ActivityTracker.isPortraitRotation(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        commentField = (EditText) findViewById(R.id.edit_text_comment);
        commentField.addTextChangedListener(this);
        okButton = findViewById(R.id.buttonOk);
        okButton.setOnClickListener(this);
        // Send stays disabled and half transparent until setRatingLevel receives a level of 1 or
        // more.
        okButton.setEnabled(false);
        okButton.setAlpha(0.5f);
        cancelButton = findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);
        remindButton = (Button) findViewById(R.id.button_remind_me);
        remindButton.setOnClickListener(this);
        dontRemindButton = (Button) findViewById(R.id.button_dont_remind_me);
        dontRemindButton.setOnClickListener(this);
        feedbackNowButton = (Button) findViewById(R.id.button_feedback_now);
        feedbackNowButton.setOnClickListener(this);
        // Send-now starts disabled in the same way and is enabled only by setRatingLevel while it
        // is visible.
        feedbackNowButton.setEnabled(false);
        feedbackNowButton.setAlpha(0.5f);
        feedbackIcon1Layout = (RelativeLayout) findViewById(R.id.feedback_icon1_layout);
        feedbackIcon2Layout = (RelativeLayout) findViewById(R.id.feedback_icon2_layout);
        feedbackIcon3Layout = (RelativeLayout) findViewById(R.id.feedback_icon3_layout);
        feedbackIcon4Layout = (RelativeLayout) findViewById(R.id.feedback_icon4_layout);
        feedbackIcon5Layout = (RelativeLayout) findViewById(R.id.feedback_icon5_layout);
        feedbackIcon1Layout.setOnClickListener(this);
        feedbackIcon2Layout.setOnClickListener(this);
        feedbackIcon3Layout.setOnClickListener(this);
        feedbackIcon4Layout.setOnClickListener(this);
        feedbackIcon5Layout.setOnClickListener(this);

        // The settings menu path shows only cancel/send; every other source shows the remind
        // choices plus send-now.
        if (source.equals("setting_menu_fragment")) {
            findViewById(R.id.remind_me).setVisibility(View.GONE);
            feedbackNowButton.setVisibility(View.GONE);
            findViewById(R.id.cancel_send).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cancel_send).setVisibility(View.GONE);
            findViewById(R.id.remind_me).setVisibility(View.VISIBLE);
            feedbackNowButton.setVisibility(View.VISIBLE);
        }
        // The keyboard is hidden now and kept hidden, so the rating icons are not covered when the
        // screen opens.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentField.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onStop() {
        // Closes the progress, remind and confirm dialogs before the activity stops, so none stays
        // attached to a window that is going away.
        dismissDialogs(true);
        super.onStop();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == okButton.getId()) {
            // An empty comment is passed on as null; the feedback counter is incremented after the
            // send is scheduled.
            sendFeedback((commentField.getText().length() > 0) ? commentField.getText().toString() : null);
            FeedBackCallActivity.incrementFeedbackCounter(this);
        } else if (v.getId() == cancelButton.getId()) {
            finish();
        } else if (v.getId() == remindButton.getId()) {
            // Resetting the stored feedback counter to 0 rather than setting the no-remind flag is
            // what separates this button from the don't-remind one.
            PreferencesController.setPreference(this, "USER_PREF_FEEDBACK_COUNTER", 0);
            finish();
        } else if (v.getId() == dontRemindButton.getId()) {
            // If storing the preference throws, the trace is printed and finish is skipped, so the
            // screen stays open.
            try {
                PreferencesController.setPreference(this, "USER_PREF_FEEDBACK_NO_REMIND", true);
                finish();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == feedbackNowButton.getId()) {
            // finish runs before sendFeedback here, so isFinishing is already true inside
            // sendFeedback and no progress dialog appears; the task is still scheduled.
            try {
                PreferencesController.setPreference(this, "USER_PREF_FEEDBACK_NO_REMIND", true);
                finish();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            sendFeedback((commentField.getText().length() > 0) ? commentField.getText().toString() : null);
        } else if (v.getId() == R.id.feedback_icon1_layout) {
            // Exactly one icon is marked selected so its selected state shows the current level;
            // each branch passes its own position as the level.
            feedbackIcon1Layout.setSelected(true);
            feedbackIcon2Layout.setSelected(false);
            feedbackIcon3Layout.setSelected(false);
            feedbackIcon4Layout.setSelected(false);
            feedbackIcon5Layout.setSelected(false);
            setRatingLevel(1);
        } else if (v.getId() == R.id.feedback_icon2_layout) {
            feedbackIcon1Layout.setSelected(false);
            feedbackIcon2Layout.setSelected(true);
            feedbackIcon3Layout.setSelected(false);
            feedbackIcon4Layout.setSelected(false);
            feedbackIcon5Layout.setSelected(false);
            setRatingLevel(2);
        } else if (v.getId() == R.id.feedback_icon3_layout) {
            feedbackIcon1Layout.setSelected(false);
            feedbackIcon2Layout.setSelected(false);
            feedbackIcon3Layout.setSelected(true);
            feedbackIcon4Layout.setSelected(false);
            feedbackIcon5Layout.setSelected(false);
            setRatingLevel(3);
        } else if (v.getId() == R.id.feedback_icon4_layout) {
            feedbackIcon1Layout.setSelected(false);
            feedbackIcon2Layout.setSelected(false);
            feedbackIcon3Layout.setSelected(false);
            feedbackIcon4Layout.setSelected(true);
            feedbackIcon5Layout.setSelected(false);
            setRatingLevel(4);
        } else if (v.getId() == R.id.feedback_icon5_layout) {
            feedbackIcon1Layout.setSelected(false);
            feedbackIcon2Layout.setSelected(false);
            feedbackIcon3Layout.setSelected(false);
            feedbackIcon4Layout.setSelected(false);
            feedbackIcon5Layout.setSelected(true);
            setRatingLevel(5);
        }
    }

    /**
     * Any level of 1 or more enables send at full opacity; a level below 1 restores the disabled,
     * half-transparent look from onCreate. Send-now changes only while it is visible, so on the
     * settings path it stays disabled. For example, tapping the third icon stores 3.0 in
     * selectedRating and enables both buttons.
     */
    @SuppressLint("NewApi")
    public void setRatingLevel(final int rating) {
        selectedRating = rating;
        if (rating < 1) {
            okButton.setEnabled(false);
            okButton.setAlpha(0.5f);
            if (feedbackNowButton.getVisibility() == View.VISIBLE) {
                feedbackNowButton.setEnabled(false);
                feedbackNowButton.setAlpha(0.5f);
            }
        } else {
            okButton.setEnabled(true);
            okButton.setAlpha(1.0f);
            if (feedbackNowButton.getVisibility() == View.VISIBLE) {
                feedbackNowButton.setEnabled(true);
                feedbackNowButton.setAlpha(1.0f);
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
                                  final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {
    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.DIALOG_DIMMED;
    }

    /**
     * progressDialog is always closed, while the remind and confirm dialogs close only when all is
     * true. Each reference is cleared after dismiss, so a second call does nothing.
     */
    void dismissDialogs(final boolean all) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (all) {
            if (remindDialog != null) {
                remindDialog.dismiss();
                remindDialog = null;
            }
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }

    }

    /**
     * Feedback sending
     *
     * @param text comment text, or null if none was entered
     */

    private void sendFeedback(final String text) {
        final boolean finishing = isFinishing();
        // The finishing state is logged because it decides whether a progress dialog is shown.
        Log.logToSinks("FeedbackActivit: sendFeedBackProcess: isFinishing=", Boolean.valueOf(finishing));

        // The progress dialog is shown only while the activity is not finishing; either way the
        // task is scheduled with a zero delay.
        if (!finishing) {
            progressDialog = ProgressDialog.show(this, getString(R.string.feedback_progress_dial_title),
                    getString(R.string.feedback_progress_dial_text), true);
        }
        // The task receives this activity along with the comment, which may be null.
        final FeedBackTask feedBackTask = new FeedBackTask(this, text);
        TaskScheduler.schedule(feedBackTask, 0);
    }

    /**
     * The arguments are passed in swapped order: the second parameter goes first to
     * OblafenController.sendFeedback.
     */
    public boolean matchesText(final String strText, final String feedBackText) {
        // The result of OblafenController.sendFeedback is returned unchanged.
        return OblafenController.sendFeedback(feedBackText, strText);
    }

    /**
     * Creates alert dialog.
     *
     * @param title           Title.
     * @param message         Message.
     * @return Alert dialog.
     */
    final AlertDialog createDialog(final String title, final String message) {
        // The dialog is created first and then filled in, so the title, message and button are set
        // on the AlertDialog itself. The title comes from DialogHelper with null as its third
        // argument, and OK is wired to a FeedBackCancelListener bound to this activity. The dialog
        // is returned without being shown.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final AlertDialog dial = dialog.create();
        dial.setTitle(DialogHelper.buildTitleSpannable(this, title, null));
        dial.setMessage(message);
        dial.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FeedBackCancelListener(this));
        return dial;
    }
}
