package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimerTask;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListManager;

// Fetches the VIPs and part of the normal buddy list and displays the VIPs
class RefreshListTask extends TimerTask {

    /**
     * Runs on the scheduler thread; the list is handed to the UI thread at the end.
     */
    final VipContactsFragment fragment;

    public RefreshListTask(final VipContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Use Oblafen to fill the list of VIPs
        final String TAG = VipContactsFragment.TAG;
        Log.log(TAG, ": RefreshListTask");

        final Activity activity = fragment.getActivity();
        if (null != activity) {
            try {
                String localUri = OblafenController.getInstance().getLocalUserUri();
                // An empty string keeps the equals checks below working when no local URI is
                // known.
                if (null == localUri) {
                    localUri = "";
                }

                // Add any contact that has explicit VIP privacy, or explicitly has presence/SNS
                // status OR explicitly has location
                final ArrayList<VipEntry> contactList = new ArrayList<VipEntry>(12);
                final HashMap<String, String> uriFound = new HashMap<String, String>();
                final BuddyListManager buddyListService = OblafenController.getInstance().getBuddyList();

                // Look for PRIVACY_REVOKED since these are not allowed to show up
                final HashMap<String, String> revoked = new HashMap<String, String>();
                String[] uris = buddyListService.getBuddiesWithPermissions(Buddy.PRIVACY_REVOKED);
                if (null != uris) {
                    for (final String uri : uris) {
                        // uriFound is still empty here, so this check never excludes anything.
                        if (!uriFound.containsKey(uri)) {
                            if (!localUri.equals(uri)) {
                                Log.logToSinks(TAG, ": found PRIVACY_REVOKED: uri=", uri);
                                // Keys are lowercased, but the removal below looks up vip.uri
                                // unchanged, so only lowercase URIs match.
                                revoked.put(uri.toLowerCase(), uri);
                            }
                        }
                    }
                }

                // Combine all the lists, in priority order

                // 1. Add all VIPS first
                for (final Buddy vipBuddy : buddyListService.getBuddyList().getBuddies()) {
                    final String vipBuddyUri = vipBuddy.getUri();
                    if (!localUri.equals(vipBuddyUri)) {
                        // Ensure we only ever add them if they are really VIPs
                        final int privacy = buddyListService.getBuddyPermissions(vipBuddyUri);
                        // Only buddies with location or status permission are kept; other values
                        // are logged and skipped.
                        if (privacy == Buddy.PRIVACY_LOCATION || privacy == Buddy.PRIVACY_STATUS) {
                            Log.logToSinks(TAG, ": found buddy: uri=", vipBuddy.getUri(), " buddy=",
                                    vipBuddy.toString());
                            final VipEntry vipEntry = new VipEntry();
                            vipEntry.uri = vipBuddy.getUri();
                            vipEntry.privacy = buddyListService.getBuddyPermissions(vipEntry.uri);
                            vipEntry.contact = ContactHelper.getContactByAndroidUri(activity.getContentResolver(), new Uri(
                                    vipEntry.uri));
                            contactList.add(vipEntry);
                            // Marks the URI so the permission lists below do not add it a second
                            // time.
                            uriFound.put(vipBuddy.getUri(), EMPTY);
                        } else {
                            Log.logToSinks(TAG, ": found buddy: uri=", vipBuddy.getUri(), " - not VIP, ignore");
                        }
                    }
                }

                // 1a. If Revoked is one of these must remove
                final Iterator<VipEntry> vipIterator = contactList.iterator();
                while (vipIterator.hasNext()) {
                    final VipEntry vip = vipIterator.next();
                    // A contact lookup may have returned null; it is logged as "null".
                    Log.log(TAG, ": vip=", String.valueOf(vip.contact));
                    if (revoked.containsKey(vip.uri)) {
                        vipIterator.remove();
                    }
                }

                // 2. Add all PRIVACY_LOCATION
                // Look for PRIVACY_LOCATION next since it is second in priority
                uris = buddyListService.getBuddiesWithPermissions(Buddy.PRIVACY_LOCATION);
                if (null != uris) {
                    for (final String uri : uris) {
                        if (!uriFound.containsKey(uri)) {
                            if (!localUri.equals(uri)) {
                                Log.logToSinks(TAG, ": found PRIVACY_LOCATION: uri=", uri);
                                uriFound.put(uri, EMPTY);
                                final VipEntry vipEntry = new VipEntry();
                                vipEntry.uri = uri;
                                vipEntry.privacy = Buddy.PRIVACY_LOCATION;
                                vipEntry.contact = ContactHelper.getContactByAndroidUri(
                                        activity.getContentResolver(), new Uri(uri));
                                contactList.add(vipEntry);
                            }
                        } // not found
                    } // next uri
                }

                // 3. Add all PRIVACY_STATUS
                // Third in priority is privacy status
                uris = buddyListService.getBuddiesWithPermissions(Buddy.PRIVACY_STATUS);
                if (null != uris) {
                    for (final String uri : uris) {
                        if (!uriFound.containsKey(uri)) {
                            if (!localUri.equals(uri)) {
                                Log.logToSinks(TAG, ": found PRIVACY_STATUS: uri=", uri);
                                uriFound.put(uri, EMPTY);
                                final VipEntry vipEntry = new VipEntry();
                                vipEntry.uri = uri;
                                // Stored as PRIVACY_LOCATION even though these came from the
                                // PRIVACY_STATUS list.
                                vipEntry.privacy = Buddy.PRIVACY_LOCATION;
                                vipEntry.contact = ContactHelper.getContactByAndroidUri(
                                        activity.getContentResolver(), new Uri(uri));
                                contactList.add(vipEntry);
                            }
                        } // not found
                    } // next uri
                }

                uriFound.clear();

                // The list is rebuilt only on the UI thread, since the adapter and view belong to
                // it.
                activity.runOnUiThread(new UpdateListRunnable(this,contactList));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final String EMPTY = "";
}
