/*
 * Holds one named list of buddies in two maps, one keyed by UID and one by URI, with all map
 * access synchronized on the instance. A buddy with a null URI is kept only in the UID map, so
 * size and getBuddies, which read the URI map, leave it out. addBuddy replaces an existing buddy
 * with the same UID and drops that buddy's URI entry. updateSipUriMapping re-keys the URI map
 * after a buddy's URI has changed, reading the new URI from the buddy itself.
 */
package android.aidl.oblafen.buddylist;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;

public class BuddyListImpl implements BuddyList {
    private String displayName;
    private final String name;
    /**
     * Every added buddy is stored here, whether or not it has a URI.
     */
    private final HashMap<String, Buddy> uidMap = new HashMap<>();
    /**
     * Holds only buddies with a non-null URI; when two buddies share a URI, the one added later
     * owns the key.
     */
    private final HashMap<String, Buddy> uriMap = new HashMap<>();

    public BuddyListImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public synchronized int size() {
        return this.uriMap.size();
    }

    @Override
    public synchronized Buddy getBuddy(String uri) {
        return this.uriMap.get(uri);
    }

    @Override
    public synchronized Buddy[] getBuddies() {
        Buddy[] buddies;
        int i = 0;
        // An empty list returns a zero-length array and logs nothing.
        if (this.uriMap.size() == 0) {
            buddies = new Buddy[0];
        } else {
            buddies = new Buddy[this.uriMap.size()];
            Iterator<Buddy> iterator = this.uriMap.values().iterator();
            while (iterator.hasNext()) {
                // Entries come in HashMap iteration order, not the order in which buddies were
                // added.
                int nextIndex = i + 1;
                buddies[i] = iterator.next();
                i = nextIndex;
            }
            Log.logToSinks("BuddyListImpl: getBuddies[", this.name, "]: size=", Integer.valueOf(buddies.length));
        }
        return buddies;
    }

    @Override
    public synchronized void addBuddy(Buddy buddy) {
        Buddy previous = this.uidMap.put(buddy.getUID(), buddy);
        // The identity check removes the old URI key only while it still points at the replaced
        // object; for example, if a buddy with another UID has since been stored under that URI,
        // its entry stays.
        if (previous != null && previous.getUri() != null && this.uriMap.get(previous.getUri()) == previous) {
            this.uriMap.remove(previous.getUri());
        }
        String uri = buddy.getUri();
        if (uri != null) {
            this.uriMap.put(uri, buddy);
        }
        Log.logToSinks("BuddyListImpl: addBuddy[", this.name, "]: uri=", buddy.getUri(), ", size=", Integer.valueOf(this.uriMap.size()));
    }

    public synchronized void updateSipUriMapping(Buddy buddy, String oldUri) {
        if (oldUri != null) {
            // The old key is removed whichever buddy it currently maps to.
            this.uriMap.remove(oldUri);
        }
        String newUri = buddy.getUri();
        // As in addBuddy, a null new URI is not stored.
        if (newUri != null) {
            this.uriMap.put(newUri, buddy);
        }
    }

    @Override
    public synchronized void removeBuddy(Buddy buddy) {
        // Entries are found by the buddy's current UID and URI; an entry under an earlier URI is
        // cleared only by updateSipUriMapping or addBuddy.
        this.uidMap.remove(buddy.getUID());
        String uri = buddy.getUri();
        if (uri != null) {
            this.uriMap.remove(uri);
        }
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public synchronized void release() {
        Log.logToSinks("BuddyListImpl[", this.name, "]: release");
        // Only the maps are emptied; the name and display name are kept, so the list can be filled
        // again.
        this.uidMap.clear();
        this.uriMap.clear();
    }

    public synchronized Buddy getBuddyByUid(String uid) {
        return this.uidMap.get(uid);
    }
}
