/*
 * Handles new history entries. It plays sounds and vibrations according to the entry type, unless
 * the sender is blocked or message notifications are muted. It also forwards video entries to
 * ActivityTracker, and returns the entry's visible flag. For chat-type entries it overwrites the
 * shared handler's notificationType, so later default sounds use whatever value the last such
 * entry left. Update callbacks are ignored.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.database.MuteNotificationDatabase;
import com.meldevo.utils.Log;

import oblafen.chat.RcsMessagingService;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.voicemail.Videocast;

/**
 * Chat history listener
 */
class ChatHistoryListener implements HistoryListener {
	final ChatHistoryHandler handler;

	ChatHistoryListener(ChatHistoryHandler h) {
		handler=h;
	}
	
	/**
	 * The content is split at the first '|'. For example, "abc|x|y" gives data "abc" and extra
	 * "x|y". Without a '|', the whole content goes to data and extra is not set. id is always
	 * null.
	 */
	private void dispatchVideocast(HistoryEntry entry) {
		Videocast videocast = new Videocast();
		if (entry.content!=null) {
			int p = entry.content.indexOf('|');
			if (p<0) {
				videocast.data=entry.content;
			} else {
				videocast.extra=entry.content.substring(p+1);
				videocast.data=entry.content.substring(0, p);				
			}
		}
		videocast.id=null;
		ActivityTracker.notifyVideoOffer(entry.remoteUri, videocast);
	}

	@Override
	public boolean onNewHistoryEntry(HistoryEntry entry) {
		Log.log("ChatHistoryHandler: onNewHistoryEntry: remote=", entry.remoteUri, ", type=", entry.type, ", sns=", entry.errorCode);
		
		/*
		 * Play sound for incoming outbound message
		 */
		String IM_SOUND_SETTING = PortalSettings.getInstance().get("NOTIFICATION_SOUND_SETTINGS");
        Log.log("ChatHistoryHandler: onNewHistoryEntry: IM_SOUND_SEtting: ",IM_SOUND_SETTING);
		/*
		 * Do not process blocked users
		 */
        RcsMessagingService rcs = OblafenController.getInstance().getRcsMessaging();
        // When no messaging service is available, no sender is treated as blocked.
        boolean isBlocked = rcs != null? rcs.isBlockedUri(entry.remoteUri) : false;
        
		// Blocked or muted entries play no sound. The only thing that can happen here is a 500 ms
		// vibration, and only when muting is on and single-chat vibration is enabled; a blocked
		// sender alone gets nothing.
		if (isBlocked || IM_SOUND_SETTING.equals("SETTINGS_MUTE_NOTIFICATION_MESSAGES")) {
		
		    if (IM_SOUND_SETTING.equals("SETTINGS_MUTE_NOTIFICATION_MESSAGES")&&ChatSettingsHelper.isSingleChatVibration(ActivityTracker.getCurrentActivity())) {
			    ActivityTracker.vibrateFor(500);
		    }
	
		} else { 
			boolean isconvMuted = false;
			// The per-conversation mute is looked up only when the group chat notification setting
			// is on and the entry has content2. content2 is the key that is looked up.
			if(BeamApp.getInstance().isGroupChatNotificationSettingEnabled && (entry !=null & entry.hasContent2())){
				MuteNotificationDatabase notificationDB = MuteNotificationDatabase.getInstance();
				isconvMuted = notificationDB.isConversationMuted(entry.content2);
				Log.log("ChatHistoryHandler: onNewHistoryEntry: isConversationMuted=",isconvMuted);
			}
		
			// The default sound uses whatever notificationType the handler currently holds.
			if (HistoryEntry.TYPE_6 == entry.type) {
				//play incoming message sound
				if(isconvMuted){
					
				}else{
				SoundEffectController.getInstance().playIncomingIMDefault(this.handler.notificationType);
				}
	
			} else if (HistoryEntry.TYPE_8 == entry.type) {
				// Only incoming entries of this type alert. The vibration runs even when the
				// conversation is muted.
				if (!entry.outgoing) {
					//play incoming message sound
					int vibrationTime = this.handler.count;
					if(isconvMuted){
						
					}else{
					SoundEffectController.getInstance().playIncomingIMDefault(this.handler.notificationType);
					}
					// play vibration
					ActivityTracker.vibrateFor(500);
				}
			} else if (HistoryEntry.TYPE_0 == entry.type ||
				HistoryEntry.TYPE_9 == entry.type ||
				HistoryEntry.TYPE_11 == entry.type ||
				HistoryEntry.TYPE_13 == entry.type) {
				
			    Activity currentActivity = ActivityTracker.getCurrentActivity();
			    Log.log("ChatHistoryHandler onNewHistoryEntry currentActivity:"+currentActivity);
				boolean isEntryHandledByChatActivity = currentActivity instanceof ChatActivity && ((ChatActivity)currentActivity).isEntryRelatedToCurrentUser(entry);
				Log.log("ChatHistoryHandler onNewHistoryEntry: isEntryHandledByChatActivity=", isEntryHandledByChatActivity);
				// Set to 17 when the open ChatActivity is showing this entry's conversation,
				// otherwise to 3. The value is stored on the handler, so it persists for later
				// entries.
				if (isEntryHandledByChatActivity) {
                    handler.notificationType = 17;
                } else {
                    handler.notificationType = 3;
                }
				// Outgoing entries play the default sound with no mute check and no vibration.
				// Incoming ones play the per-sender sound unless the conversation is muted, and
				// they always vibrate.
				if (entry.outgoing) {
					SoundEffectController.getInstance().playIncomingIMDefault(this.handler.notificationType);
				} else {
				    //play incoming IM sound
					if(isconvMuted){
						
					}else{
					SoundEffectController.getInstance().playIncomingIMSound(this.handler.notificationType, entry.remoteUri);
					}
					//play vibration
					ActivityTracker.vibrateFor(500);
				}
			}
		}
		
		
		// Entries of this type are sent on as video offers whether or not the alert branch above
		// stayed silent. Every path returns entry.visible.
		if (HistoryEntry.TYPE_6 == entry.type) {
			dispatchVideocast(entry);
			return entry.visible;
		}
		if (HistoryEntry.TYPE_0 == entry.type ||
			HistoryEntry.TYPE_9 == entry.type) {
			return entry.visible; 
		}
		return entry.visible;
	}

	// ignore unused
	@Override
	public void onHistoryEntryUpdated(HistoryEntry historyEntry) {}
	
	@Override
	public void onGroupChatEntryUpdated(GroupChatEntry groupChatEntry) {}
}
