/*
 * Asks the app singleton to connect to its service, passing true, each time this task runs.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.RunnableTask;

class BeamEnableTask extends RunnableTask {

    @Override
    public void doRun() {
        BeamApp.getInstance().connectToService(true);
    }

}
