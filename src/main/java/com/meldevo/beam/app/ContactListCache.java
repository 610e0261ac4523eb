/*
 * Caches up to ten contact lists in fixed slots chosen by the caller's index, plus a uid-to-URI
 * map for presence. store stamps each list with the current time. load first calls evictExpired,
 * so a list stored before the controller's last contact database update is never returned. The uid
 * map is replaced wholesale by reloadPresenceUidToUriMap and handed out directly by
 * getUidToUriMap.
 */
package com.meldevo.beam.app;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactListCache
{
  private final CacheEntry[] entries = new CacheEntry[10];
  private Map<String, String> uidToUriMap = new HashMap();

  // Drops entries stored before the last contact database update.
  private void evictExpired()
  {
    try
    {
      long lastUpdateTs = OblafenController.getLastContactDbUpdateTs();
      CacheEntry[] arrayOfCacheEntry = this.entries;
      int i = arrayOfCacheEntry.length;
      for (int j = 0; j < i; j++)
      {
        CacheEntry localCacheEntry = arrayOfCacheEntry[j];
        // A negative update time empties every slot. Otherwise a slot survives only if it was
        // stored at or after the update: stored at 1000 with an update at 1500 is dropped, and
        // with an update at 1000 it is kept.
        if ((localCacheEntry != null) && ((lastUpdateTs < 0L) || (lastUpdateTs > localCacheEntry.timestamp)))
          this.entries[j] = null;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public void clear()
  {
    for (int i = 0; ; i++)
    {
      if (i >= this.entries.length)
        return;
      this.entries[i] = null;
    }
  }

  // Forgets one buddy: its uid entry and the cached lists that hold it.
  public void invalidate(String uid)
  {
    if (uid != null)
      this.uidToUriMap.remove(uid);
    // Every slot is cleared, not only lists that contain this uid.
    clear();
  }

  public Map<String, String> getUidToUriMap()
  {
    return this.uidToUriMap;
  }

  public ArrayList<Contact> load(int index)
  {
    evictExpired();
    // An index outside 0 to 9 throws ArrayIndexOutOfBoundsException here and in store.
    CacheEntry localCacheEntry = this.entries[index];
    if (localCacheEntry instanceof CacheEntry)
      return localCacheEntry.items;
    return null;
  }

  public void reloadPresenceUidToUriMap()
  {
    if (OblafenController.isConnectingOrConnected())
    {
      this.uidToUriMap = OblafenController.getInstance().getContactManagement().getUidToUriMap();
      Object[] arrayOfObject = new Object[2];
      arrayOfObject[0] = "BeamUiCache: reloadPresenceUidToUriMap: size=";
      arrayOfObject[1] = Integer.valueOf(this.uidToUriMap.size());
      Log.logToSinks(arrayOfObject);
    }
  }

  public void store(ArrayList<Contact> items, int index)
  {
    CacheEntry localCacheEntry = new CacheEntry();
    localCacheEntry.items = items;
    localCacheEntry.timestamp = System.currentTimeMillis();
    this.entries[index] = localCacheEntry;
  }
}
