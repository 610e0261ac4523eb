/*
 * Timer task that asks the video call screen to schedule a UI refresh on each tick. It cancels
 * itself once the weakly held screen has been collected. It prints any Throwable so the timer
 * thread survives.
 */
package com.oblafen.service.flootingwindow;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

final class DebugStatsTask extends TimerTask {
    private final WeakReference<VideoCallScreen> screenRef;

    public DebugStatsTask(VideoCallScreen activity) {
        screenRef = new WeakReference<VideoCallScreen>(activity);
    }

    @Override
    public void run() {
        try {
            VideoCallScreen activity = screenRef.get();
            if (activity != null) {
            activity.scheduleUiRefresh();
            } else {
                cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
