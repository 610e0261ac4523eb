/*
 * Shows the incoming voice call screen as a full-screen host for IncomingVoiceCallFragment, placed
 * in the panel layout. The static show method starts the activity and then requests a screen wake
 * lock. Key and permission callbacks pass their events to the fragment first. Each resume closes
 * the screen when VoiceCallHandler reports no ringing call, and onCallEnded closes it too.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.meldevo.beam.receiver.MissedCallNotifier;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

/**
 * 
 * Activity for incoming call
 * 
 */
public class IncomingVoiceCallActivity extends OblafenFragmentActivity implements CallEndCallback
{
    
    /**
     * Set in onCreate and read by the key and permission handlers, so those handlers rely on
     * onCreate having run first.
     */
    private IncomingVoiceCallFragment callFragment;

    /**
     * Show incoming call ui, optionally starting it in a new task.
     * 
     */
    public static void show(Context context, boolean newTask)
    {
        Log.logToSinks("IncomingVoiceCallActivity: show : is new task =" + newTask);
        Intent intent = new Intent(context, IncomingVoiceCallActivity.class);
        // keep the call screen out of the recent apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        if (newTask)
        {
            // this will force this call ui to go into a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // After the start call, a screen wake lock is requested with a timeout argument of
        // 15*1000, which is 15000.
        context.startActivity(intent);

        // Acquire a wake lock to wake up the screen
        UiCommons.acquireScreenWakeLock(context,15*1000);
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.panel);
        
        Log.logToSinks("IncomingVoiceCallActivity: onCreate ");
        // The saved state bundle goes to the fragment factory, and launchFragment then puts the
        // new fragment in the panel in place of whatever it held.
        callFragment = IncomingVoiceCallFragment.newInstance(icicle); 
        launchFragment(callFragment, R.id.panel);
        
        AudioManager audioMgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The mode switches to MODE_IN_COMMUNICATION only when Bluetooth A2DP audio is on;
        // otherwise the current audio mode is left as it is.
        if(audioMgr.isBluetoothA2dpOn()){
        	audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION); 
        }
       
    }
    
    /**
     * helper method to launch fragments to the screen
     * 
     * @param fragment
     * @param container
     */
    private void launchFragment(Fragment fragment, int container)
    {
        Log.logToSinks("IncomingVoiceCallActivity", ": launchFragment : START");
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any fragment already in the container, so the container ends up holding
        // this one fragment; commit schedules the change rather than running it at once.
        transaction.replace(container, fragment);
        transaction.commit();
    } 
    
    @Override
    public void onStart()
    {
        super.onStart();
        Log.logToSinks("IncomingVoiceCallActivity: onStart");
        
        // A screen already marked as finishing does not enable the missed call notifier.
        if(finishing)
        {
            return;
        }
        
        MissedCallNotifier.enable(this);

    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        Log.logToSinks("IncomingVoiceCallActivity: onResume");
        if(finishing)
        {
            return;
        }
        
        try
        {
            // Closes the screen when the handler exists but reports no ringing call, for example
            // when the caller hung up before the screen appeared. A null handler leaves the screen
            // open, and any exception from the lookup is ignored.
            if(VoiceCallHandler.getInstance() != null && VoiceCallHandler.getInstance().getRingingCall2() == null)
            {
                finish();
            }
        }
        catch(Exception e)
        {
            
        }

        // This also runs right after finish() is called, so the incoming call notification is
        // cleared on every resume where the finishing flag is not set.
        BeamNotifications.cancelIncomingCallNotification(getContext());
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onUserLeaveHint()
    {
        Log.logToSinks("IncomingVoiceCallActivity: onUserLeaveHint");
        isFinishing();
        super.onUserLeaveHint();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.log("IncomingVoiceCallActivity: onKeyDown: keyCode=", keyCode);
        // The fragment sees each key press first; a true result consumes it and skips the
        // activity's default handling.
        if(callFragment.onMyKeyDown(keyCode,event))
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Log.logToSinks("IncomingVoiceCallActivity: onKeyUp : keyCode=", keyCode);
        if(callFragment.onMyKeyUp(keyCode,event))
        {
            return true;
        }
        // A key release the fragment does not consume is forwarded to super.onKeyUp.
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public WindowType getWindowType()
    {
        Log.logToSinks("IncomingVoiceCallActivity: getThemeType ");
        return WindowType.FULLSCREEN;
    }

    @Override
    public void onCallEnded()
    {
        Log.logToSinks("IncomingVoiceCallActivity: onFinish ");
        // Called through CallEndCallback when the call ends; it closes the screen.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.logToSinks("IncomingVoiceCallActivity","method onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 81 is forwarded to the fragment; any other code goes only to the
        // superclass handler.
        switch (requestCode)
        {
            case 81:
                Log.logToSinks("IncomingVoiceCallActivity","onRequestPermissionsResult entered");
                callFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


}
