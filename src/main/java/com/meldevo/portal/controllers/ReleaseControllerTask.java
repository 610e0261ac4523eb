/*
 * Timer task that clears the controller's client reference, calls OblafenController.destroy and
 * logs the release.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;

import java.util.TimerTask;

/**
 * The ReleaseController timer task.
 */
class ReleaseControllerTask extends TimerTask {

    final OblafenController controller;

    ReleaseControllerTask(OblafenController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.oblafenClient = null;
        OblafenController.destroy();
        Log.log("OblafenController: instance released!");
    }
}
