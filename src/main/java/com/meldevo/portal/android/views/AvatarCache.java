/*
 * Keeps avatars in two stores and location thumbnails in a third, with each store guarded by the
 * instance lock. Avatars without a bitmap go into a URI map capped near 1500 entries, while
 * avatars with a bitmap go into a list trimmed by age once it reaches 50. Storing an avatar first
 * removes its URI from both stores, so a URI lives in at most one of them. Lookups check the map
 * first, then scan the list, and refresh the timestamp that list trimming sorts on. Location
 * thumbnails sit in an insertion-ordered map held to five entries.
 */
package com.meldevo.portal.android.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import oblafen.history.ThumbnailsEntry;

/**
 * Cache for avatars and location thumbnails.
 * Thread-safe.
 */
public class AvatarCache { 
    
    /**
     * Bitmap-less avatars; the 1500 capacity matches the trim threshold in storeAvatar.
     */
    private final HashMap<String, AvatarWrapper> avatarsByUri = new HashMap<String, AvatarWrapper>(1500);
    /**
     * Avatars that hold a Bitmap, unordered until trimRecent sorts them by timestamp.
     */
    private final ArrayList<AvatarWrapper> recentAvatars = new ArrayList<AvatarWrapper>(50);
    /**
     * Insertion order decides which location thumbnails trimLocations drops first.
     */
    private final LinkedHashMap<String, LocationCache> locationCaches = new LinkedHashMap<String, LocationCache>();
    
    public boolean dirty;

    
    public synchronized void storeAvatar(AvatarWrapper avatar) {
        // Removing first stops a URI from sitting in both stores when an avatar gains or loses its
        // bitmap.
        removeAvatar(avatar.uri);
        avatar.timestamp = System.currentTimeMillis();

        if (avatar.bitmap == null) {
            // Avatars without a bitmap, keyed by URI
            avatarsByUri.put(avatar.uri, avatar);
            // Reaching 1501 entries drops 20 keys, leaving 1481.
            if (avatarsByUri.size() > 1500) {
                trimByUri();
            }

        } else {
            // Avatars with Bitmaps
            recentAvatars.add(avatar);
            // The list only grows by one per call, so trimming happens at exactly 50 and leaves
            // 40.
            if (recentAvatars.size() >= 50) {
                trimRecent();
            }
        }
        
        Log.logToSinks("AvatarCache: storeAvatar: uri=", avatar.uri, ", bitmapCount=", recentAvatars.size(), ", resCount=", avatarsByUri.size());
    }

    
    public synchronized void storeLocation(LocationCache locationCache) {
        // Storing an existing key replaces the thumbnail but keeps its original insertion
        // position.
        locationCaches.put(locationCache.key, locationCache);
        // At exactly 5 trimLocations removes nothing; a sixth entry brings the map back to 5 by
        // dropping the earliest.
        if (locationCaches.size() >= 5) {
            trimLocations();
        }
    }
    
    
    public synchronized void clearAll() {
        Log.logToSinks("AvatarCache: clearAll");
        recentAvatars.clear();
        avatarsByUri.clear();
        locationCaches.clear();
    }
    

    public synchronized void removeAvatar(String uri) { 
        Log.logToSinks("AvatarCache: removeAvatar: uri=", uri);

        avatarsByUri.remove(uri);
        
        // Walks backward so removing index i does not shift entries still to be checked; a null
        // uri matches nothing in the list.
        for (int i = recentAvatars.size() - 1; i > -1; i--) {
            AvatarWrapper avatar = recentAvatars.get(i);
            if (uri != null && avatar != null && uri.equals(avatar.uri)) {
                recentAvatars.remove(i);
            }
        }
    }
    
    
    public synchronized LocationCache getLocation(String locationKey) {
        return locationCaches.get(locationKey);
    }
    
    
    public synchronized AvatarWrapper getAvatar(String uri) {
        if (uri == null) return null;
        
        AvatarWrapper avatar = avatarsByUri.get(uri);
        if (avatar != null) {
            // Map entries are stamped too, though trimByUri does not look at timestamps.
            avatar.timestamp = System.currentTimeMillis();
            return avatar;
        }
        
        for (AvatarWrapper avatarWrapper : recentAvatars) {
            if (uri.equals(avatarWrapper.uri)) {
                // Refreshing here lets an often-read bitmap avatar outlast trimRecent, which drops
                // the lowest timestamps.
                avatarWrapper.timestamp = System.currentTimeMillis();
                return avatarWrapper;
            }
        }
        return null;
    }
    
    
    /**
     * Short aliases for getAvatar and storeAvatar; they get their locking from those methods.
     */
    public AvatarWrapper get(String uri) {
        return getAvatar(uri);
    }

    public void put(AvatarWrapper avatar) {
        storeAvatar(avatar);
    }

    private synchronized void trimByUri() {
        // HashMap iteration follows hash order, so the keys dropped are not chosen by age or use.
        Set<String> keys = avatarsByUri.keySet();
        
        final int removeCount = 20;
        // Guards the iterator against a map holding fewer than 20 keys.
        int avatarsToRemove = Math.min(keys.size(), removeCount);
        // Keys are collected first because removing from the map while iterating its keySet would
        // throw ConcurrentModificationException.
        ArrayList<String> keysToRemove = new ArrayList<String>(avatarsToRemove);
        
        Iterator<String> keyIt = keys.iterator();
        for (int i = 0; i < avatarsToRemove; i++) {
            keysToRemove.add(keyIt.next());
        }
        
        for (String key : keysToRemove) {
            avatarsByUri.remove(key);
        }
    }

    
    private synchronized void trimRecent() {
    	Collections.sort(recentAvatars);
        
    	// Drop the oldest entries, which are at the front after sorting
    	final int REMOVE_COUNT = 10;
        // Safe only because the list holds exactly 50 here, so ten removals from the front never
        // run past the end.
        for (int i = 0; i < REMOVE_COUNT; i++) {
        	recentAvatars.remove(0);
		}
    }

    
    private synchronized void trimLocations() {
        try {
            // Only the excess beyond 5 is removed, starting at the front of insertion order, the
            // earliest-stored locations.
            int countToRemove = locationCaches.size() - 5;
            if (countToRemove > 0) {
                Iterator<String> keyIt = locationCaches.keySet().iterator();
                int counter = 0;
                while (counter < countToRemove) {
                    locationCaches.remove(keyIt.next());
                    counter++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////

    public static class LocationCache {

        public String key;
        public Bitmap thumbnail;
        
        
        /**
         * Decodes the stored image bytes into a Bitmap; the entry's session key becomes the cache
         * key.
         */
        public LocationCache(ThumbnailsEntry entry) {
            this.key = entry.sessionKey;
            this.thumbnail = BitmapFactory.decodeByteArray(entry.thumbnailData, 0, entry.thumbnailData.length);
        }
        
        public LocationCache(double latitude, double longitude, Bitmap thumbnail) {
            this.key = keyOf(latitude, longitude);
            this.thumbnail = thumbnail;
        }
        
        
        /**
         * Joins the two coordinates with '#', e.g. 52.5 and 13.4 give "52.5#13.4", so lookups must
         * pass the same doubles to hit the same key.
         */
        public static String keyOf(double latitude, double longitude) {
            return String.valueOf(latitude) + "#" + String.valueOf(longitude);
        }
        
        
        /**
         * Converts back for storage, compressing the thumbnail to JPEG bytes through
         * ActivityTracker.
         */
        public ThumbnailsEntry toEntry() {
            ThumbnailsEntry e = new ThumbnailsEntry();
            e.sessionKey = key;
            e.thumbnailData = ActivityTracker.compressAvatarToJpeg(thumbnail);
            return e;
        }
    }
}
