/*
 * Polls every half second while the phone rings, looking at the foreground task. When the system
 * in-call screen is on top and the display is on, it opens the app's incoming-call overlay for the
 * remote number. The loop ends when the call state leaves RINGING or when running is cleared. The
 * overlay start is repeated on each poll for as long as all the conditions hold.
 */
package com.meldevo.beam.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.meldevo.beam.IncomingCallOverlayActivity;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.List;

class IncomingCallDetectorTask extends RunnableTask {
    private final String remotePhoneNumber;
    private final TelephonyManager telephonyManager;
    private final PowerManager powerManager;
    private final Context context;
    private final String ownPackageName;
    /**
     * Cleared by the loop once ringing stops; other classes in the package can also clear it to
     * end the task after the current poll.
     */
    boolean running = true;

    IncomingCallDetectorTask(Context context, String remoteNumber) {
        this.context = context;
        ownPackageName = context.getPackageName();
        remotePhoneNumber = remoteNumber;
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void doRun() {
        Log.logToSinks("IncomingCallScreenDetectorTask: start: remotePhoneNumber=", remotePhoneNumber);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        while(running)
        {
            try
            {
                // The sleep comes before each check, so the first check happens half a second
                // after start; an interrupt is only printed and polling goes on.
                Thread.sleep(500);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // At most two tasks are requested, but only the first (the foreground one) is
            // inspected.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(2);
            boolean foregroundCallActivity = false;

            //check whether the in-call screen is on top
            if (taskInfo.size()>0)
            {
                final String topactivity = taskInfo.get(0).topActivity.toString();
                if(PhoneStateListenerImpl.isInCallScreen(topactivity))
                {
                        foregroundCallActivity = true;
                }
                else
                {
                    topactivity.indexOf(ownPackageName);
                }
            }

            //keep watching only while the phone is ringing
            int callState = telephonyManager.getCallState();
            // Checked on every pass, so the task ends within one poll after the call is answered,
            // rejected or missed.
            if(TelephonyManager.CALL_STATE_RINGING!=callState)
                running = false; //stop waiting for incoming call screen

            // running is tested again so no overlay starts in the pass that saw ringing end.
            if( running && foregroundCallActivity && powerManager.isScreenOn() && TelephonyManager.CALL_STATE_RINGING==callState)
            {
                Log.logToSinks("IncomingCallScreenDetectorTask: starting incoming call overlay");

                IncomingCallOverlayActivity.start(context, remotePhoneNumber);
            }
        }

        Log.logToSinks("IncomingCallScreenDetectorTask: end");
    }
}
