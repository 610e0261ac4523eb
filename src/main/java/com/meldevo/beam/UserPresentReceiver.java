/*
 * Broadcast receiver tied to a chat activity. On ACTION_USER_PRESENT, which is sent when the user
 * unlocks the device, it calls updateTypingState(true) and dismisses the chat notification. Other
 * actions are only logged, a null intent skips handling, and exceptions are printed so they do not
 * leave onReceive.
 */
package com.meldevo.beam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

class UserPresentReceiver extends BroadcastReceiver {
    
    final ChatActivity activity;
    
    UserPresentReceiver(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.logIntent(intent);
            if (intent != null) {
                String action = intent.getAction();
                Log.log("ChatActivity", ": onReceive: action=", action);
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    activity.updateTypingState(true);
                    activity.dismissChatNotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
