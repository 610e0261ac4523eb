package com.meldevo.beam;

/**
 * supported actions: do nothing, turn on silent mode or send to voicemail
 */
public enum ForwardAction {
    /**
     * Constant names are stored as they stand; renaming them changes their name() values.
     */
    do_nothing, turn_silent_mode, send_voicemail
}
