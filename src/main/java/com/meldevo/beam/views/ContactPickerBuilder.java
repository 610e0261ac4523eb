package com.meldevo.beam.views;

import java.io.Serializable;
import java.util.List;

import oblafen.Uri;

/**
 * Plain serializable option holder; every field is public and mutable, with its default set
 * inline.
 */
public class ContactPickerBuilder implements Serializable {
    public int selectMode = 0;
    public int requestCode = 1100;
    public int filter = 0;
    public int typePicker = 0;
    public int forceTitle = -1;
    public String vcard = null;
    public boolean showMyself = false;
    public boolean showTabs = true;
    public boolean showRecentConversations = false;
    public int newChatMode = 1;
    public boolean extendSingleChatToGroupChat;
    public List<Uri> preselected;
    public boolean allowNewNumber = false;
    public String additionalInfo = null;
    // The profile tab's share names a section type (3); the picker reads none, so it picks as Settings' share.
    public int sectionType = 0;
}
