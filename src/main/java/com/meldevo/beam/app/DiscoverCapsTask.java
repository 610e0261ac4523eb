/*
 * Posted with a delay by PhoneStateListenerImpl.scheduleCapsDiscovery; when run, it asks the buddy
 * list to discover the service caps of the stored uri with the "options" argument.
 */
package com.meldevo.beam.app;

import oblafen.Uri;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;

class DiscoverCapsTask extends RunnableTask {

    final PhoneStateListenerImpl listener;

    final Uri uri;

    DiscoverCapsTask(PhoneStateListenerImpl listener, Uri uri) {
        this.listener = listener;
        this.uri = uri;
    }

    @Override
    public void doRun() {
        OblafenController.getInstance().getBuddyList().discoverServiceCaps(uri, "options");
    }
}
