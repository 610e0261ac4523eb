/*
 * Runs on the task scheduler and asks the IM service to register again, but only while the client
 * reports one of two connection states. A half-second pause comes before the registration request.
 * Whatever happens, the controller's pendingCallChange is cleared when the task ends.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

/**
 * Task that triggers a new registration when the connection state calls for it.
 */
class TriggerSignOutSignInTask extends RunnableTask {

    /**
     * Must be set before the task runs, since both the check and the finally block dereference it.
     */
    OblafenController controller;

    @Override
    public void doRun() {
        try {
            if (controller.imServiceSdk != null && controller.oblafenClient != null) {
                int connectionState = controller.oblafenClient.getConnectionState();
                Log.logToSinks("OblafenController: TriggerSignOutSignInTask: connState=", connectionState);

                // Only states 256 and 512 start a new registration; other states just get logged.
                if (connectionState == 256 || connectionState == 512) {
                    Thread.sleep(500L);
                    Log.logToSinks("OblafenController: TriggerSignOutSignInTask: signIn");
                    controller.imServiceSdk.triggerRegistration();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // Cleared even when registration was skipped or threw, so the controller can schedule
            // another change.
            controller.pendingCallChange = null;
        }
    }
}
