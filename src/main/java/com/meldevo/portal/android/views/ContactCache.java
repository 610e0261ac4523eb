package com.meldevo.portal.android.views;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Caches contacts by remote URI; drops a batch of entries once it grows past
 * its limit.
 */
public class ContactCache {
	private final static int MaxContacts = 500;
	private final HashMap<String, Contact> cache = new HashMap<String, Contact>(
			MaxContacts);

	public synchronized void storeContact(String remoteUri, Contact contact) {
		// Removing first means a null contact clears any old entry for the URI.
		removeContact(remoteUri);
		if (contact != null) {
			cache.put(remoteUri, contact);
	        //the cache has maxed out so lets clear some entries.
	        if(cache.size() > MaxContacts) {
	          int size = MaxContacts / 25;
	          //grab the key iterator and collect some of them up then go delete them
	          Set<String> keyset = cache.keySet();
	          //min of keyset size and the 20
	          size = Math.min(keyset.size(), size);
	          ArrayList<String> deleteThese = new ArrayList<String>(size);
	          Iterator<String> iterator = keyset.iterator();
	          for(int i = 0; i < size; i++) {
	            deleteThese.add(iterator.next());
	          }
	          //now go through the set and remove them
	          for(String deleteThuri : deleteThese) {
	            cache.remove(deleteThuri);
	          }
	        }
		}
		// else if we fail to lookup contact make sure the old contact is
		// cleared out.  Do not put a null contact in the cache because
		// then when you do storeContact(remoteUri, null) it will be stored
		// so if they retry that contact it should be retried from scratch
		Log.logToSinks("ContactCache: storeAvatar: contactId=", contact != null ? contact.contactId : null,
				", contactCount=", cache.size());
	}

	public synchronized void clearAll() {
    Log.logToSinks("ContactCache: clearAll");
		cache.clear();
	}

	public synchronized void removeContact(String remoteUri) {
    Log.logToSinks("ContactCache: removeContact: remoteUri=", remoteUri);
		cache.remove(remoteUri);
	}

	/**
	 * Returns null for URIs not cached.
	 */
	public synchronized Contact getContact(String remoteUri) {
    Log.logToSinks("ContactCache: getContact: remoteUri=", remoteUri);
		Contact contact = cache.get(remoteUri);
		if (contact != null) {
			return contact;
		}
		return null;
	}

	public void putContact(String remoteUri, Contact contact) {
		storeContact(remoteUri, contact);
	}

	public Contact get(String remoteUri) {
		return getContact(remoteUri);
	}

	public void clear() {
		clearAll();
	}
}
