package com.meldevo.avatar;

import com.technologyservices.cme.R;

public interface SoundEffects {

	/**
	 * These are raw resource ids, and their position in the array is their index. Add new sounds
	 * at the end, because inserting or reordering shifts every later index.
	 */
	final static int[] soundIds = {
		R.raw.audio_signin,                  //audio for contact list loading
		R.raw.audio_incoming_beam,           //audio for incoming content transfer
		R.raw.audio_incoming_beam_response,  //audio for incoming content transfer
		R.raw.audio_incoming_im,   //audio for incoming im
		R.raw.audio_call_incoming,           //ring tone
		R.raw.audio_call_outgoing,           //ring back tone
		R.raw.audio_call_busy,               //busy tone
		R.raw.audio_incoming_second_call,    //audio for incoming second call
		R.raw.audio_incoming_videoshare,     //incoming videoshare session
		R.raw.audio_overlay_appears,
		R.raw.audio_incoming_file_transfer,  //audio for incoming file transfer
		R.raw.audio_incoming_group_chat,     //Audio for incoming group chat
		R.raw.audio_outgoing_group_chat,
		R.raw.audio_startup_anim_sound,      //audio for startup animation
		R.raw.audio_keypad_click,			 //Audio for Keypad Press
		R.raw.audio_call_end,				 //Audio for Call End
		R.raw.audio_call_on_hold,            //Audio for call on hold
        R.raw.audio_incoming_im_soft
	};
    			
}
