/*
 * Receives sign-in page events and drives the activity's pager: forward when loading starts, back
 * when a resend is requested. Submitted phone numbers and OTPs go to the provisioning object. Each
 * page move is followed by refreshStep, and the OTP fragment is cleared on entering that page and
 * on resend.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.signin.SignInListener;
import com.meldevo.beam.signin.SignInOtpFragment;
import com.meldevo.utils.Log;

class SignInStepCallbacks implements SignInListener {

    final SignInServiceActivity activity;

    SignInStepCallbacks(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted() {
        // Advances only while a next page exists; for example, with 4 fragments at item 3, 3 + 1 <
        // 4 fails and the pager stays.
        if (activity.pager.getCurrentItem() + 1 < activity.stepAdapter.fragments.size()) {
            activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
            activity.refreshStep();
        }
        // The OTP page must hold a SignInOtpFragment as currentFragment, or this cast throws.
        if (activity.pager.getCurrentItem() == SignInServiceActivity.PAGE_OTP) {
            ((SignInOtpFragment) activity.currentFragment).clearOtp();
        }
        Log.log("SignInServiceActivity", ": iStep onNextPage: getCurrentItem=", activity.pager.getCurrentItem());
    }

    @Override
    public void onResendRequested() {
        Log.log("SignInServiceActivity", ": iStep onPreviousPage: getCurrentItem=", activity.pager.getCurrentItem() - 1);
        if (activity.pager.getCurrentItem() == SignInServiceActivity.PAGE_OTP) {
            ((SignInOtpFragment) activity.currentFragment).clearOtp();
        }
        // Goes back only when the target page is above 0, so this never returns to the first page;
        // for example, from item 1 the target 0 is refused.
        if (activity.pager.getCurrentItem() - 1 > 0) {
            activity.pager.setCurrentItem(activity.pager.getCurrentItem() - 1);
            activity.refreshStep();
        }
        Log.log("SignInServiceActivity", ": iStep onPreviousPage: isServiceReady()=", BeamApp.isServiceReady(), ", isOblafenClientReady()=", activity.getOblafenClient().isClientReady(), ", getCurrentItem=", activity.pager.getCurrentItem());
    }

    @Override
    public void onPhoneNumberSubmitted(String phone, String mcc) {
        // Progress is shown and the number is remembered before provisioning receives it.
        activity.showPhoneProgress();
        activity.rememberPhoneNumber(mcc, phone);
        Log.log("SignInServiceActivity", ": iStep3 onSubmitProvPhoneNumber: phoneNumber=", phone, " countryName=", mcc);
        activity.provisioning.supplySMSProvisioningNumber(mcc, phone);
        // When an OTP is already pending, the current OTP fragment's secondary resend button is
        // disabled.
        if (activity.otpPending) {
            ((SignInOtpFragment) activity.currentFragment).disableResendButtonSecondary();
        }
    }

    @Override
    public void onOtpSubmitted(String otp) {
        Log.log("SignInServiceActivity", ": iStep 3onSubmitProvPhoneNumber: smsOTP submitted");
        activity.provisioning.supplySMSProvisioningOTP(otp);
    }

}
