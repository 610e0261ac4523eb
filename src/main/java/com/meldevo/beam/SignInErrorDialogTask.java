/*
 * Builds and shows the sign-in error alert on the sign-in activity, choosing its body view and
 * buttons from fields that constructors and callers set before it runs. doRun detects HTML anchors
 * in the text, turns the label into cancel when skipping is allowed, hides progress, then lays out
 * a plain message or a clickable TextView. buttonMode picks at most one extra button; each
 * listener gets this task as owner and reaches the activity through it. The dialog is made
 * non-cancelable, so back presses do not close it.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.oblafen.service.RcsClientInfo;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.serviceui.ServiceSettingsActivity;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class SignInErrorDialogTask extends RunnableTask {
    private final String text;
    String title;
    /**
     * Selects the extra button in doRun: 1 Beam settings, 2 service settings (only if that screen
     * is enabled), 3 retry provisioning, 4 open settings, 5 update; 0 or any other value adds
     * none.
     */
    private int buttonMode = 0;
    boolean allowNegative = false;
    boolean allowClose;
    /**
     * When false and buttonMode is not 5, the dialog gets no positive continue button.
     */
    boolean showPositive = true;
    /**
     * Chooses the continue label: buttonTextRes when true, the OK string when false.
     */
    boolean showExitButton = true;
    /**
     * Shows the text in a clickable TextView instead of a plain message; doRun also turns it on
     * whenever the text contains an anchor.
     */
    public boolean useLinkTextView;
    /**
     * Honoured only for plain, non-HTML text: the first web URL found becomes upgradeLink and
     * switches buttonMode to 5.
     */
    public boolean useUpgradeButtonIfLinksAreFound;
    public boolean isTextContainingHtml;
    /**
     * Filled by doRun from the first linkified URL in the text.
     */
    Uri upgradeLink;
    /**
     * Set only by the RcsClientInfo constructor, which also forces buttonMode 4.
     */
    RcsClientInfo service;
    /**
     * Continue button label; doRun replaces it with the cancel string when the activity allows
     * skipping, whatever a constructor chose.
     */
    private int buttonTextRes = R.string.dialog_exit;

    final SignInServiceActivity activity;

    /**
     * Uses the info title, buttonMode 0 and the exit label.
     */
    SignInErrorDialogTask(SignInServiceActivity activity, String text) {
        this.activity = activity;
        this.title = activity.getString(R.string.dialog_info);
        this.text = text;
    }

    SignInErrorDialogTask(SignInServiceActivity activity, String text, int buttonMode) {
        this.activity = activity;
        this.title = activity.getString(R.string.dialog_info);
        this.text = text;
        this.buttonMode = buttonMode;
    }

    /**
     * Takes the title as given instead of the default info string.
     */
    private SignInErrorDialogTask(SignInServiceActivity activity, String text, int buttonMode, String title) {
        this.activity = activity;
        this.text = text;
        this.buttonMode = buttonMode;
        this.title = title;
    }

    SignInErrorDialogTask(SignInServiceActivity activity, String text, RcsClientInfo service) {
        this.activity = activity;
        this.title = activity.getString(R.string.dialog_info);
        this.text = text;
        this.buttonMode = 4;
        this.service = service;
    }

    /**
     * The title comes before the text here.
     */
    private SignInErrorDialogTask(SignInServiceActivity activity, String title, String text) {
        this.activity = activity;
        this.title = title;
        this.text = text;
    }

    /**
     * Here the text comes before the title; buttonMode starts at 0 and the label comes from
     * buttonResource.
     */
    private SignInErrorDialogTask(SignInServiceActivity activity, String text, String title, int buttonResource) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.buttonMode = 0;
        this.buttonTextRes = buttonResource;
    }

    private SignInErrorDialogTask(SignInServiceActivity activity, String title, String text, int buttonMode, int buttonResource) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.buttonTextRes = buttonResource;
        this.buttonMode = buttonMode;
    }

    @Override
    public void doRun() {
        // Becomes false only in mode 5, which moves the continue label from a positive reconnect
        // button to a negative retry button.
        boolean useOkButton = true;
        // An anchor anywhere in the text forces HTML rendering in a link view, whatever the caller
        // set; a null text skips this check.
        if (text != null && text.indexOf("a href=") > -1) {
            isTextContainingHtml = true;
            useLinkTextView = true;
        }
        Log.log("SignInServiceActivity", ": doRun: allowSkip=", activity.allowSkip, ", showExitButton=", showExitButton,
                ", useLinkTextView=", useLinkTextView, ", isTextContainingHtml=", isTextContainingHtml);
        // Skipping changes the label to cancel, but that label is used only while showExitButton
        // is true.
        if (activity.allowSkip) {
            buttonTextRes = R.string.dialog_cancel;
        }
        activity.dismissProgress();
        // Theme 0 makes the builder fall back to the activity's default alert theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
        builder.setTitle(DialogHelper.buildTitleSpannable(activity, title, null));
        if (useLinkTextView) {
            builder.setTitle(DialogHelper.buildTitleSpannable(activity, title, null));
            builder.setCancelable(false);
            TextView textView = new TextView(activity);
            // HTML text is rendered as parsed markup, so the upgrade-link lookup below runs only
            // for plain text.
            if (isTextContainingHtml) {
                textView.setText(Html.fromHtml(text));
            } else {
                // Plain text is scanned for web URLs so they become tappable spans.
                SpannableString s = new SpannableString(text);
                Linkify.addLinks(s, Linkify.WEB_URLS);
                textView.setText(s);
                if (useUpgradeButtonIfLinksAreFound) {
                    try {
                        // Example: a text with two web addresses yields two spans; only the first
                        // one's URL is kept, and buttonMode becomes 5 whatever it was before.
                        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
                        if (spans != null && spans.length > 0) {
                            URLSpan span = spans[0];
                            if (span != null) {
                                String url = span.getURL();
                                if (url != null && url.length() > 0) {
                                    upgradeLink = Uri.parse(url);
                                    buttonMode = 5;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure here is printed and the dialog is still built.
                        e.printStackTrace();
                    }
                }
            }
            Log.logToSinks("SignInServiceActivity: link found: upgradeLink=", upgradeLink, ", useUpgradeButtonIfLinksAreFound=", useUpgradeButtonIfLinksAreFound);
            // LinkMovementMethod is what makes the spans respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setPadding(10, 10, 10, 10);
            // The appearance is applied before the color, so the style cannot override the black
            // text.
            textView.setTextAppearance(activity.getApplicationContext(), android.R.style.TextAppearance_Widget_TextView);
            textView.setTextColor(Color.BLACK);
            Log.log("SignInServiceActivity", ": doRun: title = ", title, ", text = ", text);
            builder.setView(textView);
        } else {
            builder.setMessage(text);
        }
        builder.setCancelable(false);
        String continueButtonText;
        if (showExitButton) {
            continueButtonText = activity.getString(buttonTextRes);
        } else {
            continueButtonText = activity.getString(R.string.dialog_ok);
        }

        // Mode 2 adds the service settings button only when that activity is enabled; otherwise no
        // settings button appears.
        if (buttonMode == 2) {
            boolean enabled = BeamApp.isActivityEnabled(activity, ServiceSettingsActivity.class);
            Log.log("SignInServiceActivity", ": isServiceUiEnabled=", enabled);
            if (enabled) {
                builder.setNegativeButton(activity.getString(R.string.dialog_settings), new ServiceSettingsClickListener(this));
            }
        } else if (buttonMode == 1) {
            builder.setNegativeButton(activity.getString(R.string.dialog_settings), new BeamSettingsClickListener(this));
        } else if (buttonMode == 3) {
            builder.setNegativeButton(activity.getString(R.string.dialog_retry), new SignInRetryProvisioningClickListener(this));
        } else if (buttonMode == 4) {
            builder.setNegativeButton(activity.getString(R.string.dialog_settings), new OpenSettingsClickListener(this));
        } else if (buttonMode == 5) {
            builder.setPositiveButton(activity.getString(R.string.dialog_update), new OpenUrlClickListener(this));
            useOkButton = false;
        }
        // Example: buttonMode 3 with showPositive true gives retry as the negative button and
        // continue as the positive one.
        if (useOkButton) {
            if (showPositive) {
                builder.setPositiveButton(continueButtonText, new DelayedReconnectClickListener(this));
            }
        } else {
            builder.setNegativeButton(continueButtonText, new DelayedRetryClickListener(this));
        }
        builder.create().show();
    }

}
