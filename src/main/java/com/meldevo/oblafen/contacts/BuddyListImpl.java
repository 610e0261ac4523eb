/*
 * Keeps buddies in two indexes, one keyed by UID and one keyed by URI, and guards every method
 * that touches them with the object's lock. addBuddy replaces by UID and drops the replaced
 * buddy's URI entry. updateSipUriMapping re-keys a buddy after its URI changes. Lookups by URI and
 * getBuddies read the URI index, while size counts the UID index, so buddies without a URI are
 * counted but never listed.
 */
package com.meldevo.oblafen.contacts;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;

public class BuddyListImpl implements BuddyList
{
    private final String name;
    /**
     * Holds only buddies with a non-null URI.
     */
    private final HashMap<String, Buddy> uriMap = new HashMap<>();
    private final HashMap<String, Buddy> uidMap = new HashMap<>();
    private String displayName;

    public BuddyListImpl(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public synchronized Buddy[] getBuddies()
    {
        if (uriMap.size() == 0) {
            return new Buddy[0];
        }
        // Order follows HashMap iteration, not the order buddies were added.
        Buddy bl[] = new Buddy[uriMap.size()];

        Iterator<Buddy> iter = uriMap.values().iterator();
        int i = 0;
        while (iter.hasNext()) {
            bl[i++] = (iter.next());
        }
        Log.logToSinks("BuddyListImpl: getBuddies[", name, "]: size=", bl.length);
        return bl;
    }

    @Override
    public synchronized void addBuddy(Buddy buddy)
    {
        final Buddy previous = uidMap.put(buddy.getUID(), buddy);
        // The old URI entry is removed only if it still points at the replaced buddy, so another
        // buddy holding that URI keeps it. For example, with A (uid 1, uri x) replaced by B (uid
        // 1, uri y), x is removed and y is added.
        if (previous != null && previous.getUri() != null && uriMap.get(previous.getUri()) == previous) {
            uriMap.remove(previous.getUri());
        }
        final String uri = buddy.getUri();
        if (uri != null) {
            uriMap.put(uri, buddy);
        }
        Log.logToSinks("BuddyListImpl: addBuddy[", name, "]: uri=", buddy.getUri(),
            ", count=", uriMap.size());
    }


    /**
     * oldUri must be the URI the buddy had before the change, or its stale key stays in the URI
     * index.
     */
    public synchronized void updateSipUriMapping(Buddy buddy, String oldUri)
    {
        if (oldUri != null) {
            uriMap.remove(oldUri);
        }
        final String newUri = buddy.getUri();
        if (newUri != null) {
            uriMap.put(newUri, buddy);
        }
    }

    @Override
    public synchronized void removeBuddy(Buddy buddy)
    {
        // Keys come from the buddy's current UID and URI.
        uidMap.remove(buddy.getUID());
        final String uri = buddy.getUri();
        if(uri != null)  {
            uriMap.remove(uri);
        }
        Log.logToSinks("BuddyListImpl[", name, "]: removeBuddy: uri=",
            buddy.getUri(), ", count=", uriMap.size());
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }


    @Override
    public synchronized Buddy getBuddy(String sipUri)
    {
        return uriMap.get(sipUri);
    }

    @Override
    public synchronized int size()
    {
        return uidMap.size();
    }

    public synchronized void release()
    {
        Log.logToSinks("BuddyListImpl[", name, "]: release");
        uidMap.clear();
        uriMap.clear();
    }

    public synchronized Buddy getBuddyByUid(String uid)
    {
        return uidMap.get(uid);
    }
}
