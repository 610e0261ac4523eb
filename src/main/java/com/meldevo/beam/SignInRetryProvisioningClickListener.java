/*
 * Retry button handler for the sign-in error dialog. It moves the sign-in pager back according to
 * the activity's step, clears stored provisioning data for some steps, then asks both the client
 * and the service SDK to redo provisioning.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.QuickServiceInit;
import com.meldevo.beam.signin.SignInOtpFragment;
import com.meldevo.portal.controllers.OblafenController;
import oblafen.OblafenClient;

class SignInRetryProvisioningClickListener implements DialogInterface.OnClickListener {

    final SignInErrorDialogTask owner;

    SignInRetryProvisioningClickListener(SignInErrorDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The client is read before the try; when it is null, the pager is left as it is and only
        // the service retry below is attempted.
        OblafenClient oblafenClient = OblafenController.getOblafenClient();
        try {
            if (oblafenClient != null) {
                // Step 28 goes back one page; steps 33 and 38 clear provisioning data and go back
                // two pages, and 33 also clears the phone number; other steps move nothing but
                // still call reProvisioning.
                if (owner.activity.step == 28) {
                    owner.activity.pager.setCurrentItem(owner.activity.pager.getCurrentItem() - 1);
                    ((SignInOtpFragment) owner.activity.currentFragment).disableResendButton();
                } else if (owner.activity.step == 33) {
                    oblafenClient.clearProvisioningData();
                    owner.activity.pager.setCurrentItem(owner.activity.pager.getCurrentItem() - 2);
                    owner.activity.phoneFragment.clearPhoneNumber();
                    ((SignInOtpFragment) owner.activity.currentFragment).disableResendButton();
                } else if (owner.activity.step == 38) {
                    oblafenClient.clearProvisioningData();
                    owner.activity.pager.setCurrentItem(owner.activity.pager.getCurrentItem() - 2);
                }
                oblafenClient.reProvisioning();
            }
            QuickServiceInit quickServiceInit = BeamApp.getInstance().getOblafenService();
            if (quickServiceInit != null) {
                quickServiceInit.getImsSdk().retryProvisioning();
                // onRetryStarted is reported only when the service object exists.
                owner.activity.onRetryStarted();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
