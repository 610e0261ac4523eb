/*
 * Finishes the sign-in activity once the service is ready. With delayed init it first stores the
 * signed-in user's phone number and profile name as preferences, then calls exitAffinityAndKill.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.Uri;

class SignInReadyFinishTask implements Runnable {

    final SignInServiceActivity activity;

    SignInReadyFinishTask(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.log("SignInServiceActivity", ": serviceIsReadyFinishNow: isDelayedInit=", activity.delayedInit);
        if (activity.delayedInit) {
            Log.log("SignInServiceActivity", ": serviceIsReadyFinishNow: goToHome");
            String uri = OblafenController.getInstance().getLocalUserUri();
            Uri userUri = new Uri(uri);
            // The phone number is taken as the username part of the local user URI.
            String phoneNumber = userUri.getUsername();
            String name = MyProfile.getInstance(BeamApp.getInstance()).getProfile().getFullName();
            Log.logToSinks("SignInServiceActivity", ": serviceIsReadyFinishNow: saveCurrentUser name=", name, ", number=", phoneNumber);
            PreferencesController.setPreference(activity.getContext(), "LAST_SIGN_IN_PHONE_NUMBER", phoneNumber, true);
            PreferencesController.setPreference(activity.getContext(), "LAST_SIGN_IN_NAME", name, true);
            BeamApp.getInstance().exitAffinityAndKill(activity);
        }
        // finish is called on every path, whether or not the delayed-init branch ran.
        activity.finish();
    }

}
