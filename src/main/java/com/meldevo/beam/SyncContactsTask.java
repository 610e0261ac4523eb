/*
 * Clears the stored call history through CallLogLoader when the controller has a local user URI.
 * Failures, including a detached fragment with no activity, are printed and ignored.
 */
package com.meldevo.beam;

import com.meldevo.beam.history.CallLogLoader;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;

class SyncContactsTask extends RunnableTask {
    final KeypadFragment owner;

    SyncContactsTask(KeypadFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void doRun() {
        try {
            if (OblafenController.getInstance().getLocalUserUri() != null) {
                CallLogLoader.clearCallHistory(owner.getActivity().getContentResolver());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
