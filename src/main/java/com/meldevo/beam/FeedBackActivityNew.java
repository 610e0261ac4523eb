/*
 * Shows a newer feedback screen with quick choices and a rating bar. launch passes the remind flag
 * as an intent extra, and without it the two reminder choices and their separators are hidden. The
 * i_like_it choice opens the store page and schedules a 5.0 rating, and i_have_feedback hands over
 * to FeedBackActivity. The OK button switches the screen to a thank-you state and schedules a
 * FeedBackSendTask with the bar's rating and the comment. Every stop dismisses dialogs and cancels
 * a notification.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

public class FeedBackActivityNew extends OblafenActivity implements TextWatcher, View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private Button cancelButton;
    private Button okButton;
    private TextView thankYouText;
    private Button closeButton;
    private AlertDialog dialog;
    private AlertDialog secondDialog;
    private EditText commentField;
    /**
     * Last value reported by the rating bar; it starts at 0 and is sent in its string form.
     */
    private float rating;
    /**
     * Read from the "remind" extra, false when missing; decides whether the reminder choices are
     * shown.
     */
    private boolean remind;

    public static void cancelNotification(final Context context) {
        // Any failure while cancelling is printed and swallowed, so onStop can carry on.
        try {
            final NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            noti.cancel(1010);
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    public static void launch(final Context context, final boolean remind) {
        final Intent i = new Intent(context, FeedBackActivityNew.class);
        i.putExtra("remind", remind);
        context.startActivity(i);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_new);
        if (ActivityTracker.isPortraitRotation(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        remind = getIntent().getBooleanExtra("remind", false);
        thankYouText = (TextView) findViewById(R.id.textView1);
        commentField = (EditText) findViewById(R.id.edit_text_comment);
        commentField.addTextChangedListener(this);
        findViewById(R.id.i_like_it).setOnClickListener(this);
        findViewById(R.id.i_have_feedback).setOnClickListener(this);
        findViewById(R.id.no_remind_me).setOnClickListener(this);
        findViewById(R.id.remind_me_later).setOnClickListener(this);

        okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(this);
        okButton.setEnabled(false);
        // An alpha of 128 out of 255 leaves the background about half transparent while OK is
        // disabled.
        okButton.getBackground().setAlpha(128);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        ratingBar.setOnRatingBarChangeListener(this);
        // When reminders are off, the reminder rows and their separators are hidden together so no
        // stray separators remain.
        if (!remind) {
            findViewById(R.id.no_remind_me).setVisibility(View.GONE);
            findViewById(R.id.remind_me_later).setVisibility(View.GONE);
            findViewById(R.id.no_remind_me_sep).setVisibility(View.GONE);
            findViewById(R.id.remind_me_sep).setVisibility(View.GONE);
        }
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentField.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onStop() {
        dismissDialogs(true);
        // The notification is cancelled on every stop, whichever choice closed the screen.
        cancelNotification(this);
        super.onStop();
    }

    @Override
    public void onClick(final View v) {
        // Anything thrown in a branch is printed and swallowed, which leaves the activity open.
        try {
            if (v.getId() == R.id.i_like_it) {
                final String packageName = getPackageName();
                // The package name "com.meldevo.beam" skips the store page and the automatic 5.0
                // rating.
                if ("com.meldevo.beam".equals(packageName)) {
                    Log.logToSinks("FeedbackActivityNew: lab build, ignore");
                } else {
                    try {
                        // The market: URI needs a store app; when none is present,
                        // ActivityNotFoundException leads to the web page instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    // The fixed rating 5.0 becomes the string "5.0" and is sent with a label in
                    // place of a user comment.
                    final FeedBackSendTask feedBackTask = new FeedBackSendTask("Rate from app label", String.valueOf(5.0));
                    TaskScheduler.schedule(feedBackTask, 0);
                }
                finish();
            } else if (v.getId() == R.id.i_have_feedback) {
                // Using the settings-menu source makes FeedBackActivity show cancel/send instead
                // of the reminder choices.
                FeedBackActivity.launch(this, "setting_menu_fragment");
                finish();
            } else if (v.getId() == R.id.no_remind_me) {
                try {
                    PreferencesController.setPreference(this, "USER_PREF_FEEDBACK_NO_REMIND", true);
                    finish();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == R.id.remind_me_later) {
                PreferencesController.setPreference(this, "USER_PREF_FEEDBACK_COUNTER", 0);
                finish();
            } else if (v.getId() == okButton.getId()) {
                // The comment area and both buttons are replaced by the thank-you text and close
                // button before sending, so OK cannot be tapped again on this screen.
                okButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                findViewById(R.id.edit_comment_area).setVisibility(View.GONE);
                findViewById(R.id.thank_you_des).setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                thankYouText.setText(getResources().getString(R.string.feedback_thankyou));
                sendFeedback((commentField.getText().length() > 0) ? commentField.getText().toString() : null);
            } else if (v.getId() == cancelButton.getId() || v.getId() == closeButton.getId()) {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.DIALOG_DIMMED;
    }

    /**
     * Acts only when all is true; each reference is cleared after dismiss, so repeated calls do
     * nothing.
     */
    private void dismissDialogs(final boolean all) {
        if (all) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (secondDialog != null) {
                secondDialog.dismiss();
                secondDialog = null;
            }
        }
    }

    /**
     * Feedback sending
     *
     * @param text comment text, or null if none was entered
     */

    private void sendFeedback(final String text) {
        Log.log("FeedBackactivityNew: sendFeedBackProcess: rating=", Float.valueOf(rating));
        // Sending also sets the no-remind flag; a failure there is printed and ignored so the send
        // still happens.
        try {
            PreferencesController.setPreference(this, "USER_PREF_FEEDBACK_NO_REMIND", true);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The rating goes out as a string, so 3.5 is sent as "3.5"; the comment may be null.
        final FeedBackSendTask feedBackTask = new FeedBackSendTask(text, String.valueOf(rating));
        TaskScheduler.schedule(feedBackTask, 0);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        // A value of 1 or more enables OK and gives it the green drawable; below 1 disables it and
        // halves the alpha of whatever background it has at that moment.
        this.rating = rating;
        if (rating < 1) {
            okButton.setEnabled(false);
            okButton.getBackground().setAlpha(128);
        } else {
            okButton.setEnabled(true);
            // setBackground exists from API 16, so older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                okButton.setBackground(getResources().getDrawable((R.drawable.gen_button_green_light)));
            } else {
                okButton.setBackgroundDrawable(getResources().getDrawable((R.drawable.gen_button_green_light)));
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

}
