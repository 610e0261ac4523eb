package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.oblafen.service.RcsClientInfo;
import com.oblafen.service.RcsPreferences;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.QuickServiceInit;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.beam.signin.PhoneNumberFragment;
import com.meldevo.beam.signin.SignInFragment;
import com.meldevo.beam.signin.SignInLoadingFragment;
import com.meldevo.beam.signin.SignInOtpFragment;
import com.meldevo.beam.signin.SignInPagerAdapter;
import com.meldevo.beam.signin.WelcomeFragment;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import oblafen.OblafenClient;
import oblafen.OblafenService2;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningManager;
import oblafen.utils.ClientVersion;

/**
 * The sign-in screen: shown while the service is not ready. It hosts the sign-in pages (welcome,
 * permissions, phone number, OTP, loading) and follows the SMS provisioning steps of the
 * ProvisioningManager: 2 asks for the number, 3 and 5 wait for the network, 4 asks for the OTP,
 * 6 is the SMS timeout. It finishes once BeamApp reports the service ready.
 */
public class SignInServiceActivity extends OblafenFragmentActivity implements ProvisioningListener {
    static final String EXTRA_ALLOW_SKIP = "EXTRA_ALLOW_SKIP";
    static final String EXTRA_DELAYED_INIT = "EXTRA_DELAYED_INIT";
    static final String EXTRA_EXIT_APP = "EXTRA_EXIT_APP";

    /** Pages; SignInStepCallbacks expects the OTP page at index 3. */
    static final int PAGE_WELCOME = 0;
    static final int PAGE_PERMISSIONS = 1;
    static final int PAGE_PHONE = 2;
    static final int PAGE_OTP = 3;
    static final int PAGE_LOADING = 4;

    private static final long SIGN_IN_TIMEOUT_MS = 60 * 1000;
    private static final long MAXIMUM_DELAY_MS = 3 * 60 * 1000;
    private static final long LOADING_TEXT_DELAY_MS = 10 * 1000;

    boolean allowSkip;
    boolean delayedInit;
    AlertDialog dialog;
    AlertDialog wifiWarningDialog;
    ViewPager pager;
    SignInPagerAdapter stepAdapter;
    SignInFragment currentFragment;
    PhoneNumberFragment phoneFragment;
    /** The last failure code: the retry button of its dialog goes back by it (28, 33, 38). */
    int step;
    boolean otpPending;
    ProvisioningManager provisioning;
    Handler handler;
    TextSwitcher progressText;
    boolean progressTextShown;
    /** The user asked to leave sign-in (back); the error dialogs then offer to exit. */
    boolean finishRequested;

    private String otpFromUrl;
    private String lastCountry;
    private String lastPhoneNumber;
    private Timer timer;
    private SignInTimeoutTask timeoutTask;

    public static void start(Activity from, boolean allowSkip, boolean delayedInit) {
        Log.logToSinks("SignInServiceActivity: start: from=", from, ", allowSkip=", allowSkip, ", delayedInit=", delayedInit);
        if (from == null) {
            return;
        }
        Intent intent = new Intent(from, SignInServiceActivity.class);
        intent.putExtra(EXTRA_ALLOW_SKIP, allowSkip);
        intent.putExtra(EXTRA_DELAYED_INIT, delayedInit);
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_EXIT_APP, false)) {
            finish();
            return;
        }
        allowSkip = intent.getBooleanExtra(EXTRA_ALLOW_SKIP, false);
        delayedInit = intent.getBooleanExtra(EXTRA_DELAYED_INIT, false);
        if (intent.getData() != null) {
            otpFromUrl = intent.getData().getQueryParameter("otp");
        }
        setContentView(R.layout.signin_service);

        ImageSwitcher splash = (ImageSwitcher) findViewById(R.id.signin_splash);
        splash.setFactory(new SplashImageViewFactory(this));
        progressText = (TextSwitcher) findViewById(R.id.signin_progress_text);

        List<SignInFragment> pages = new ArrayList<SignInFragment>();
        pages.add(new WelcomeFragment());
        pages.add(new PermissionsFragment());
        phoneFragment = PhoneNumberFragment.newInstance(new String[0], new String[0], -1);
        pages.add(phoneFragment);
        pages.add(new SignInOtpFragment());
        pages.add(new SignInLoadingFragment());
        SignInStepCallbacks callbacks = new SignInStepCallbacks(this);
        for (SignInFragment page : pages) {
            page.addListener(callbacks);
        }
        stepAdapter = new SignInPagerAdapter(getSupportFragmentManager(), pages);
        pager = (ViewPager) findViewById(R.id.signin_pager);
        pager.setAdapter(stepAdapter);
        pager.setVisibility(View.INVISIBLE);

        handler.post(new SignInPrepareTask(this));
        handler.post(new SignInFirstStepTask(this));
    }

    @Override
    public void onDestroy() {
        stopTimers();
        if (provisioning != null) {
            provisioning.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXTRA_EXIT_APP, false)) {
            finish();
        }
    }

    public boolean isInitDelayed() {
        return delayedInit;
    }

    public QuickServiceInit getOblafenClient() {
        return BeamApp.getInstance().getOblafenService();
    }

    public String getOtpFromUrl() {
        return otpFromUrl;
    }

    public void setOtpFromUrl(String otp) {
        otpFromUrl = otp;
    }

    /** Shows the first page: the splash fades out and the pager fades in. */
    void runFirstStep() {
        pager.setCurrentItem(PAGE_WELCOME);
        refreshStep();
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOut.setAnimationListener(new SignInPageFadeListener(this, AnimationUtils.loadAnimation(this, android.R.anim.fade_in)));
        findViewById(R.id.signin_splash).startAnimation(fadeOut);
        findViewById(R.id.signin_splash).setVisibility(View.GONE);
        // The service may have reached its sign-in step, or become ready, before this screen showed.
        if (BeamApp.isServiceReady()) {
            onServiceReady();
        } else {
            joinService();
        }
    }

    /** The current page's fragment becomes the current one. */
    void refreshStep() {
        currentFragment = stepAdapter.fragments.get(pager.getCurrentItem());
        Log.log("SignInServiceActivity", ": refreshStep: page=", pager.getCurrentItem(), ", fragment=", currentFragment);
    }

    /** Called by BeamApp when the service is bound but not ready: follow its provisioning. */
    public void joinService() {
        try {
            OblafenService2 service = getOblafenClient() != null ? getOblafenClient().getImsSdk() : null;
            if (step == 0 && service != null && service.getStartupFaultId() != 0) {
                // Start-up failed before this screen showed (its report reached no screen): it shows here.
                onServiceFailed(service.getStartupFaultId(), service.getStartupFaultInfo());
            } else if (provisioning == null && getOblafenClient() != null && getOblafenClient().getImsSdk() != null) {
                provisioning = (ProvisioningManager) getOblafenClient().getImsSdk().getOblafenClient().getService("ProvisioningManager");
                if (provisioning != null) {
                    provisioning.addListener(this);
                    int index = stepAdapter.fragments.indexOf(phoneFragment);
                    phoneFragment = PhoneNumberFragment.newInstance(provisioning.getCountryCodes(), provisioning.getCountyNames(), provisioning.getCountryIndex());
                    phoneFragment.addListener(new SignInStepCallbacks(this));
                    stepAdapter.fragments.set(index, phoneFragment);
                    stepAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshSession();
    }

    /** Called by BeamApp when the service went away. */
    public void quitService() {
        if (provisioning != null) {
            provisioning.removeListener(this);
            provisioning = null;
        }
        dismissProgress();
    }

    /** Shows the page of the provisioning step the service is at. */
    void refreshSession() {
        if (provisioning == null) {
            return;
        }
        int smsStep = provisioning.getSMSProvisioningStep();
        Log.log("SignInServiceActivity", ": refreshSession: smsStep=", smsStep);
        if (smsStep == 2) {
            // The welcome and permissions pages come first: the user leaves them with their buttons.
            if (pager.getCurrentItem() > PAGE_PERMISSIONS) {
                dismissProgress();
                showPage(PAGE_PHONE);
            }
        } else if (smsStep == 4) {
            dismissProgress();
            otpPending = true;
            showPage(PAGE_OTP);
            startListeningForOtp();
        } else if (smsStep == 3 || smsStep == 5) {
            showPhoneProgress();
        } else if (smsStep == 6) {
            onMaximumDelayReached();
        }
    }

    private void showPage(int page) {
        if (pager.getCurrentItem() != page) {
            pager.setCurrentItem(page);
        }
        refreshStep();
    }

    /** The number (or the OTP) is on its way: the loading page shows until the next step. */
    void showPhoneProgress() {
        showPage(PAGE_LOADING);
        stopTimers();
        timer = new Timer();
        timer.schedule(new SwitchLoadingTextTask(), LOADING_TEXT_DELAY_MS);
        timer.schedule(new SignInMaximumDelayTask(), MAXIMUM_DELAY_MS);
        timeoutTask = new SignInTimeoutTask(this);
        handler.postDelayed(timeoutTask, SIGN_IN_TIMEOUT_MS);
    }

    void dismissProgress() {
        stopTimers();
        progressTextShown = false;
        if (pager != null && pager.getCurrentItem() == PAGE_LOADING) {
            ((SignInLoadingFragment) stepAdapter.fragments.get(PAGE_LOADING)).stopAnimation(0);
        }
    }

    private void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    void switchLoadingText() {
        runOnUiThread(new SignInProgressTextTask(this));
    }

    void onMaximumDelayReached() {
        handler.post(new SignInTimeoutDialogTask(this));
    }

    void dismissCurrentDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Leaves sign-in without the service (only when skipping is allowed). */
    void abortSignIn() {
        dismissProgress();
        finish();
    }

    /** Starts over from the phone number. */
    void restartSignIn() {
        dismissProgress();
        otpPending = false;
        onStartProvisioning(PAGE_PHONE);
    }

    void onStartProvisioning(int position) {
        dismissProgress();
        showPage(position);
    }

    /** Retries provisioning (or registration once provisioned) on a background thread. */
    public void retrySignIn() {
        dismissCurrentDialog();
        showPhoneProgress();
        TaskScheduler.execute(new SignInRetryWithoutWifiTask(this, System.currentTimeMillis(), BeamApp.isProvisioned() ? 2 : 1));
    }

    void onRetryStarted() {
        handler.post(new SignInRetryRefreshTask(this));
    }

    void showSignInTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.dialog_info, 0));
        builder.setMessage(getString(R.string.signin_timeout_delay));
        builder.setPositiveButton(getString(R.string.dialog_retry), new SignInDismissRetryClickListener(this));
        builder.setNegativeButton(getString(R.string.dialog_exit), new SignInCancelClickListener(this));
        builder.setOnCancelListener(new SignInCancelListener2(this));
        wifiWarningDialog = builder.create();
        wifiWarningDialog.show();
    }

    void showWifiConnectivityWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.signin_timeout_cdma_connectivity_title, 0));
        builder.setMessage(getString(R.string.signin_timeout_delay));
        builder.setPositiveButton(getString(R.string.dialog_settings), new OpenWirelessSettingsClickListener(this));
        builder.setNegativeButton(getString(R.string.dialog_retry), new SignInDismissRetryClickListener(this));
        builder.setOnCancelListener(new SignInCancelListener2(this));
        wifiWarningDialog = builder.create();
        wifiWarningDialog.show();
    }

    @Override
    public void onBackPressed() {
        finishRequested = true;
        showExitDialog();
    }

    /** Asks whether to leave: exiting stops the service and the app. */
    void showExitDialog() {
        dismissCurrentDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.dialog_info, 0));
        builder.setMessage(getString(R.string.signin_exit_question));
        builder.setPositiveButton(getString(R.string.dialog_exit), new SignInCancelClickListener(this));
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        builder.setOnCancelListener(new SignInCancelListener(this));
        dialog = builder.create();
        dialog.show();
    }

    /** The OTP page's resend button: the last number goes out again. */
    public void requestOtpResend() {
        if (provisioning != null && lastPhoneNumber != null) {
            provisioning.supplySMSProvisioningNumber(lastCountry, lastPhoneNumber);
        }
    }

    void rememberPhoneNumber(String country, String phoneNumber) {
        lastCountry = country;
        lastPhoneNumber = phoneNumber;
    }

    /** Reads the OTP from the SMS where Google Play services can (it is not on every device). */
    private void startListeningForOtp() {
        try {
            SmsRetriever.getClient(this).startSmsRetriever()
                    .addOnSuccessListener(new OtpStartSuccessListener(this))
                    .addOnFailureListener(new OtpStartFailureListener(this));
        } catch (Exception e) {
            Log.logToSinks("SignInServiceActivity: startListeningForOTP: ", e);
        }
    }

    @Override
    public void onServiceReady() {
        // The home screen that opened sign-in stopped before its content: it opens again, ready.
        if (!delayedInit) {
            UiCommons.openHomeActivity(this);
        }
        handler.post(new SignInReadyFinishTask(this));
    }

    @Override
    public void onServiceFailed(int errorCode, String message) {
        Log.logToSinks("SignInServiceActivity: onServiceFailed: errorCode=", errorCode, ", message=", message);
        step = errorCode;
        handler.post(errorDialogFor(errorCode, message != null ? message
                : getString(R.string.signin_service_failed) + " (" + errorCode + ")"));
    }

    /** The error dialog's version for a failure code: its extra button leads to where it is mended. */
    private SignInErrorDialogTask errorDialogFor(int errorCode, String text) {
        if (errorCode == 1) {
            // The version server refused this version: its link, with an update button.
            OblafenClient client = OblafenController.getOblafenClient();
            ClientVersion version = client != null ? client.getClientVersion() : null;
            SignInErrorDialogTask update = new SignInErrorDialogTask(this, version != null && version.url != null ? text + "\n" + version.url : text);
            update.useLinkTextView = true;
            update.useUpgradeButtonIfLinksAreFound = true;
            return update;
        } else if (errorCode == 10) {
            // The RCS service is switched off: Beam's settings switch it on.
            return new SignInErrorDialogTask(this, text, 1);
        } else if (errorCode == 3 || errorCode == 13) {
            // The service's configuration could not be read: the service settings.
            return new SignInErrorDialogTask(this, text, 2);
        } else if (errorCode == 16 || errorCode == 28 || errorCode == 33 || errorCode == 37 || errorCode == 38 || errorCode == 39) {
            // Provisioning by SMS failed: retry.
            return new SignInErrorDialogTask(this, text, 3);
        } else if (errorCode == 22 || errorCode == 29) {
            // Another RCS client is on: its own settings turn it off.
            RcsClientInfo other = RcsPreferences.discoverEnabledRcsClient(this);
            if (other != null) {
                return new SignInErrorDialogTask(this, text, other);
            }
        }
        return new SignInErrorDialogTask(this, text);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions page asks with code 12: the answers go to that page.
        if (requestCode == 12) {
            stepAdapter.fragments.get(PAGE_PERMISSIONS).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permissions page sends a refused permission to the app's settings with code 13: on
        // return that page checks again.
        if (requestCode == 13) {
            stepAdapter.fragments.get(PAGE_PERMISSIONS).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean canStartBeforeReady() {
        return true;
    }

    // ProvisioningListener: the service's callbacks come on a binder thread.

    @Override
    public void onSMSProvisioningStepChanged(int reason) {
        handler.post(new SignInRefreshTask(this));
    }

    @Override
    public void onProvisioningFailed(int failureReason) {
        handler.post(new TriggerOnServiceFailedTask(this, failureReason, getString(R.string.signin_service_failed)));
    }

    @Override
    public void onProvisioningComplete() {
    }

    @Override
    public void onDeviceFound() {
    }

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice request) {
    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice source) {
    }
}
