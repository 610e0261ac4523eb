/*
 * Timer task that carries one presence snapshot. When its scheduled time arrives, it hands the
 * snapshot to its controller together with the current activity.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;

import java.util.TimerTask;

// Publishes the held presence info once the timer fires, then clears the pending entry.
public class PresencePublishTask extends TimerTask
{
    private PresenceInfoHolder presenceInfo;
    final PresenceController controller;
    
    public PresencePublishTask(final PresenceController controller, final PresenceInfoHolder presenceInfo) {
        super();
        this.controller = controller;
        this.presenceInfo = presenceInfo;
    }
    
    @Override
    public void run() {
        // Publishing and clearing the controller's pending field both happen under the shared
        // static lock, so other code synchronized on it never sees one step without the other.
        synchronized (PresenceController.lock) {
            this.controller.publishPresenceInternally(ActivityTracker.getCurrentActivity(), this.presenceInfo);
            this.controller.presenceInfoToPublish = null;
        }
    }
}
