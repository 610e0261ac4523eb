package com.meldevo.beam.acs;

/**
 * Each value names one UI action for a contact; CapabilityHelper returns these or null when no
 * action applies.
 */
public enum CapabilityAction {
    ACTION_CALL_IMS, /* Used to indicate a call to the IMS network will be
     made, even if HD dependant features are disabled */
    ACTION_CALL_IMS_ENRICHED, /* used to indicate an 3rd party call to the IMS
     network will be made, even if HD dependant features
     are disabled */

    ACTION_CHAT, /* used to indicate that a chat can be established */
    ACTION_VIDEO_CALL, /* used to indicate that a video call can be made */
    ACTION_VIDEO_CALL_DISABLED, /* used to indicate that a video call can be made but
     * should display that this feature has been disabled by
     * admin*/
    ACTION_SEND_FILE, /* used to indicate that a file can be sent */
    ACTION_CALL_CS, /* used to indicate a CS call can be made */
    /**
     * Used when the voice result is CS but CS calling is turned off in config.
     */
    ACTION_CALL_CS_DISABLE, /* used to indicate a CS call can be made, but voice call menu shall be disabled */
    ACTION_SEND_SMS, /* used to indicate that a SMS can be made */
    ACTION_SEND_EMAIL, /* used to indicate that an EMAIL can be made */
    ACTION_SEND_INVITATION, /* used to indicate that a Invitation can be made */
    /**
     * Chosen over SEND when the stored per-address invitation flag is anything other than "false".
     */
    ACTION_SENT_INVITATION, /* used to indicate that a Invitation has been
     sent */
    ACTION_VIDEO_SHARE, /* used to indicate that video share can be made */
    ACTION_CALL_WIFI, /* Used to indicate a WiFiCalling call must be performed */
    /**
     * Ranked above ACTION_CALL_WIFI when voice results for several uris are merged.
     */
    ACTION_CALL_WIFI_ENRICHED, /* Used to indicate a WiFiCalling call must be performed */
    ACTION_FB, /* Used to indicate a facebook can be opened */
    ACTION_TWITTER, /* Used to indicate a twitter can be opened */
    ACTION_YAHOO, /* Used to indicate a yahoo can be opened */
    ACTION_HOMEPAGE, /* Used to indicate a homepage can be opened */
    ACTION_WARNING, /* Used to indicate a warning message can be opened */
    ACTION_SHARE_PRESENCE, /* Used to indicate a presence can be shared */
    ACTION_CREATE_SHORTCUT, /* Used to indicate a shortcut can be created */
    /**
     * In the voice merge this ranks above plain CS but below every IMS and Wi-Fi action.
     */
    ACTION_CALL_CS_ENRICHED, // used to indicate an 3rd party call in gsm network.
    ACTION_OPEN_CONTACT_CARD
}
