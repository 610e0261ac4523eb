/*
 * Stands in for the contact and presence service by answering every BuddyPresenceService call with
 * fixed values. Listener, sharing, invitation and discovery calls do nothing, and lookups return
 * null, zero or an empty map. The only state that changes is the user's own VCard, kept in memory
 * between updateMyVCard and getMyVCard, plus a VCard map that terminate empties. The buddy list
 * stub is fetched from the client once, at construction.
 */
package com.meldevo.oblafen.stub;

import java.util.HashMap;
import java.util.Map;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.presence.BuddyPresenceListener;
import oblafen.presence.BuddyPresenceService;
import oblafen.vcard.VCard;

public class ContactManagementServiceStub implements BuddyPresenceService {

    private final BuddyListServiceStub buddyListService;
    // Dummies
    private VCard myVCard = new VCard();

    /**
     * Package-private, so only code in this package builds it; the cast throws ClassCastException
     * if the client holds some other type under "buddylist".
     */
    ContactManagementServiceStub(OblafenClientStub oblafenClientStub) {
        buddyListService = (BuddyListServiceStub) oblafenClientStub
                .getService("buddylist");
    }

    @Override
    public void addListener(BuddyPresenceListener listener) {

    }

    public void removeListener(BuddyPresenceListener listener) {

    }

    @Override
    public Buddy getPresenceInfoByUID(String rcsContactId) {
        return null;
    }

    public String getName() {
        return "ContactManagementService";
    }

    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {
        vcardCache.clear();
    }

    @Override
    public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(
            boolean autoRemove) {

    }

    @Override
    public void sharePresence(int watcherId, String myPresenceId,
                              String watcherUri, String message, int mode) {

    }

    @Override
    public void removePresence(String watcherUid, String contactToRemoveUid) {

    }

    @Override
    public void convertImsBuddyToNative(String imsUri, String nativeNumber) {

    }

    @Override
    public Map<String, String> getUidToUriMap() {
        // Returns a new map on each call, so a caller that fills it changes nothing that later
        // calls see.
        return new HashMap<String, String>();
    }

    @Override
    public String getContactUID(String contactUri) {
        return null;
    }

    @Override
    public int isPollingContacts() {
        return 0;
    }

    @Override
    public void startPeriodicDiscovery() {

    }

    @Override
    public long getLastContactDbUpdateTs() {
        return 0;
    }

    @Override
    public void acceptPresenceInvitation(int watcherId, String contactToRemoveUid,
            Watcher watcher, String displayName) {

    }

    @Override
    public void rejectPresenceInvitation(Watcher watcher) {

    }

    @Override
    public VCard getMyVCard() {
        // Starts as a default VCard, so this returns a non-null card until updateMyVCard is given
        // null.
        return myVCard;
    }

    @Override
    public void updateMyVCard(VCard card) {
        // Stores the reference given, null included, so getMyVCard then returns that same object
        // or null.
        myVCard = card;
    }

    private final HashMap<String, VCard> vcardCache = new HashMap<String, VCard>();

}
