/*
 * Bridges the presence buddy list and the device's native address book by keeping a table from
 * native contact UIDs to buddy SIP URIs. That table is rebuilt at sign-in from the buddy list, and
 * again whenever the native handler loads its URI list. Contact-change callbacks from the native
 * handler go to a background task, which runs the native contact-list update, schedules an
 * address-book sync for the registered listeners and notifies the cab service. Sync requests are
 * merged into one pending timer task, which waits ten seconds when the last sync finished less
 * than that long ago. Downloaded avatars are written into matching native contacts only when their
 * ETags differ, and the user's own vCard is kept in a private app file.
 */
package com.meldevo.oblafen.contacts;

import android.content.Context;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.avatars.AvatarServiceImpl;
import com.meldevo.oblafen.avatars.AvatarServiceListenerInternal;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.cab.CabServiceImpl;
import com.meldevo.sync.ContactRcsCaps;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.meldevo.utils.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;
import oblafen.config.StackConfig;
import oblafen.presence.BuddyPresenceListener;
import oblafen.presence.BuddyPresenceService;
import oblafen.vcard.VCard;

/**
 * <p>
 * This service is responsible for listening to presence-related changes and notifying the Android AddressBook so
 * that it can add, update or remove presence from a contact.
 * <p>
 * It checks for any detected changes in the native Android contacts database and informs its listeners
 * to sync contacts again.
 * </p>
 */
public class ContactManagementServiceImpl extends InternalService implements AvatarServiceListenerInternal, NativeAddressBookHandlerImpl.NativeAddressBookListener, BuddyListListener, BuddyPresenceService
{
	/**
	 * Address-book handler taken from the client; this service registers itself as its listener in
	 * the constructor.
	 */
	final private NativeAddressBookHandlerImpl nativeHandler;

	/**
	 * Set in onInit; every method that touches the buddy list relies on onInit having run first.
	 */
	private BuddyListServiceImpl buddyListService;
	private AvatarServiceImpl avatarService;
	/**
	 * Package-private and null until onInit, which is why onBuddiesModified checks it before
	 * notifying.
	 */
	CabServiceImpl cabService;

	/**
	 * Guarded by this object's monitor; event dispatch always works on a copy taken by
	 * getListeners.
	 */
	private final ArrayList<BuddyPresenceListener> listeners = new ArrayList<BuddyPresenceListener>(3);

	/**
	 * Maps native contact UID to SIP URI. Each Hashtable call is synchronized on its own; the
	 * table is cleared and refilled by mapPresenceInfoToContacts and syncPresenceMapping, and
	 * getUidToUriMap hands out this same instance.
	 */
	final private Hashtable<String, String> uidToUriMap = new Hashtable<String, String>();
	/**
	 * Time the last sync task finished; it starts at 0, so the first triggerSyncAdapterUpdate
	 * schedules its task with no delay.
	 */
	private long lastSyncTs;

	/**
	 * Off by default; when set, syncPresenceMapping removes buddies whose URI is missing from the
	 * loaded address-book URI list.
	 */
	private boolean removeBuddyIfAbsentFromAddressbook;

	/**
	 * Non-null while a sync is scheduled or running; cleared by onSyncComplete and onSignOut, and
	 * while set, further triggers only log.
	 */
	private ContactManagementServiceImpl$TriggerStartSyncEventTask triggerSyncTask;

	/**
	 * Minimum gap in milliseconds between the end of one sync and the start of the next.
	 */
	private static final long SERVICE_CAP_SYNC_DELAY = 10000L;
	private static final long DISCOVERY_REQUEST_INTERAL = 500L; //ms

	/**
	 * Set by markContactsDbAsModified and onBuddiesModified, read back through
	 * getLastContactDbUpdateTs.
	 */
	private long lastContactDbChangeTs;

	private static final int PRESENCE_PERMISSION_DEFAULT = 2;

	/**
	 * Registers as the native handler's listener here, while buddyListService, avatarService and
	 * cabService stay null until onInit.
	 */
	public ContactManagementServiceImpl(final OblafenClientImpl oblafenClient)
	{
		super(oblafenClient);
		this.nativeHandler = oblafenClient.getNativeAddressBookHandler();
		nativeHandler.setListener(this);
	}

	/**
	 * Looks up the sibling services by name and casts them to their implementation types, then
	 * subscribes to buddy-list and avatar events before native initialization.
	 */
	@Override
	public void onInit(final OblafenClientImpl oblafenClient)
	{
		buddyListService = (BuddyListServiceImpl) oblafenClient.getService("buddylist");
		buddyListService.addBuddyListListener(this);

		avatarService = (AvatarServiceImpl) oblafenClient.getService("avatar");
		avatarService.setListener(this);

		cabService = (CabServiceImpl) oblafenClient.getService("cab");

		nativeInitService(nativeHandler, oblafenClient);
	}

	/**
	 * Rebuilds the UID table from the current buddy list first. Periodic discovery starts here
	 * only when Options.UseACS is not exactly "1"; with "1" it waits for the public
	 * startPeriodicDiscovery() call.
	 */
	@Override
	public void onSignIn()
	{
		mapPresenceInfoToContacts();

		final boolean isACSOptionsEnabled = "1".equals(oblafenClient.getConfig("Options.UseACS"));
		Log.logToSinks("ContactManagementServiceImpl: onSignIn: isACSOptionsEnabled=", isACSOptionsEnabled);

		if (!isACSOptionsEnabled){
			startPeriodicDiscovery(oblafenClient);
		}
	}

	@Override
	public void onSignOut()
	{
		stopPeriodicDiscovery(oblafenClient);

		// Uses the same monitor as onSyncComplete and onServiceCapsUpdated; cancelling a task that
		// is already running does not stop it, and its finally block still calls onSyncComplete.
		synchronized (this) {
			if (triggerSyncTask != null){
				triggerSyncTask.cancel();
				triggerSyncTask = null;
			}
		}
	}

	/**
	 * Stops native periodic discovery; listeners and the UID table are left untouched.
	 */
	@Override
	public void terminate(){
		stopPeriodicDiscovery(oblafenClient);
	}

	/**
	 * Phone-number URIs are looked up by their user part first; if that finds nothing, or the URI
	 * is not a phone number, the full string is matched as a SIP URI.
	 */
	@Override
	public String getContactUID(String userUri)
	{
		String uid = null;
		final Uri uri = new Uri(userUri);

		if (uri.isPhoneNumber()){
			uid = nativeHandler.getBuddyByPhoneNumber(uri.getUserPart());
		}

		if (uid != null)
			return uid;

		return nativeHandler.getBuddyBySipUri(userUri);
	}

	/**
	 * Fails with code 10 before touching the table when no URI was chosen; otherwise records uid
	 * to selectedUri and adds the buddy with the caller's privacy and permission values.
	 */
	@Override
	public void sharePresence(final int localPresencePrivacy, final String uid, String selectedUri, final String currentPresenceStatus, final int presencePermissionDefault) throws OblafenException
	{
		Log.logToSinks("ContactManagementServiceImpl: sharePresence: Start: defaultPrivacy=", presencePermissionDefault);

		if (selectedUri == null)
			throw new OblafenException(10, "Buddy has no SIP URI that could be found");

		uidToUriMap.put(uid, selectedUri);

		Log.logToSinks("ContactManagementServiceImpl: sharePresence: add buddy");
		buddyListService.addBuddy(localPresencePrivacy, selectedUri, currentPresenceStatus, presencePermissionDefault);

		Log.logToSinks("ContactManagementServiceImpl: sharePresence: Done");
	}

	/**
	 * Drops every UID whose mapped URI equals uri. Matches are collected first and removed
	 * afterwards, because removing from a Hashtable while iterating its key set makes the iterator
	 * throw. A null uri ends in the catch, and nothing is removed.
	 */
	public void removeCachedMapping(String uri)
	{
		try{

			ArrayList<String> uidToRemove = null;
			for (String uid : uidToUriMap.keySet()){
				if (uri.equals(uidToUriMap.get(uid))){
					if (uidToRemove == null){
						uidToRemove = new ArrayList<String>(3);
					}

					uidToRemove.add(uid);

					Log.log("ContactManagementServiceImpl: removeCachedMapping: will remove uri=", uri, ", uid=", uid);
				}
			}

			if (uidToRemove != null){
				for (String uid : uidToRemove){
					uidToUriMap.remove(uid);
					Log.log("ContactManagementServiceImpl: removeCachedMapping: removed: uri=", uri, ", uid=", uid);
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unknown URIs are only logged. Otherwise the buddy is removed and its UID mapping dropped.
	 * Its presence fields are reset on the same object that is then sent in the change events, so
	 * listeners receive a buddy with cleared presence.
	 */
	@Override
	public void removePresence(String uid, String uri)
	{
		Log.logToSinks("ContactManagementServiceImpl: removePresence: uri=", uri);

		final Buddy currentBuddy = buddyListService.getBuddy(uri, false, false);
		if (currentBuddy == null){
			Log.logToSinks("ContactManagementServiceImpl: removePresence: uri not found, ignoring");
		}
		else{
			Log.logToSinks("ContactManagementServiceImpl: removePresence: removeBuddy: start");
			buddyListService.removeBuddy(currentBuddy);
			Log.logToSinks("ContactManagementServiceImpl: removePresence: removeBuddy: end");

			uidToUriMap.remove(uid);

			// Reset any presence-related field
			currentBuddy.presenceStatus = 0;
			currentBuddy.tagLine = "";
			currentBuddy.presenceDisplayName = null;
			currentBuddy.idleSince = -1;
			currentBuddy.latitude = 0;
			currentBuddy.longitude = 0;
			currentBuddy.placeType = null;
			currentBuddy.geoValid = false;
			currentBuddy.homepageURL = null;

			buddyListService.fireOnBuddyListUpdated();
			buddyListService.fireBuddiesChangedEvent(new Buddy[] {currentBuddy});
		}

		Log.logToSinks("ContactManagementServiceImpl: removePresence: Done");
	}

	/**
	 * Points every native contact matching the buddy's URI at that URI, and returns the same buddy
	 * object unchanged.
	 */
	public Buddy getImsBuddyAndUpdate(Buddy anImsBuddy, boolean isSnsContact)
	{
		ArrayList<Buddy> nativeBuddies = getNativeBuddyByUri(anImsBuddy.getUri());
	    
		for (Buddy nativeBuddy : nativeBuddies){

			if (nativeBuddy != null)
			{
				Log.logToSinks("ContactManagementServiceImpl: getImsBuddyAndUpdate: add UID to SIP URI mapping ", nativeBuddy.getUID(), " -> ", anImsBuddy.getUri());
				uidToUriMap.put(nativeBuddy.getUID(), anImsBuddy.getUri());
			}
		}

		return anImsBuddy;
	}

	/**
	 * Compares the downloaded ETag with the ETags stored on a native contact. An empty array
	 * differs only if avatarEtag is non-null. A null avatarEtag differs if the array is non-null,
	 * and a null array with a non-null tag always differs. Otherwise the result is true when any
	 * element differs: "a" against ["a","b"] gives true, and "a" against ["a","a"] gives false.
	 */
	private boolean isEtagDifferent(final String avatarEtag, final String[] nativeAvatarETag)
	{
		boolean bDifferent = false;

		if (nativeAvatarETag != null && nativeAvatarETag.length == 0) {
			bDifferent = avatarEtag != null;

		}else if (avatarEtag == null) {
			bDifferent = nativeAvatarETag != null;

		}else if (nativeAvatarETag == null) {
			bDifferent = true;

		}else{
			final int length = nativeAvatarETag.length;
			for (int i = 0; i < length; ++i)
			{
				if (!avatarEtag.equals(nativeAvatarETag[i]))
				{
					bDifferent = true;
					break;
				}
			}
		}
		return bDifferent;
	}

	/**
	 * Returns null instead of propagating when the handler lookup throws; callers treat null as no
	 * match.
	 */
	public ArrayList<String> getBuddyBySipUri(String sipUri)
	{
		try{
			return nativeHandler.getBuddiesBySipUri(sipUri);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Same contract as getBuddyBySipUri, applied to the phone-number lookup.
	 */
	private ArrayList<String> getBuddyByPhoneNumber(String phoneNumber)
	{
		try{
			return nativeHandler.getBuddiesByPhoneNumber(phoneNumber);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns 0 when the handler is missing or its query throws; otherwise passes the handler's
	 * status through.
	 */
	@Override
	public int isPollingContacts(){
		int status = 0;
		try{
			if (nativeHandler != null){
				status = nativeHandler.isPollingContacts();
				Log.logToSinks("ContactManagementServiceImpl: isPollingContacts: ", status);
			}
		}
		catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
		return status;
	}

	/**
	 * Records the mapping, then reruns the avatar path, so a buddy that already has an avatar URL
	 * gets its picture copied into the native contact, subject to the ETag check in
	 * onAvatarDownloaded.
	 */
	@Override
	public void convertImsBuddyToNative(String uid, String buddyUri)
	{
		uidToUriMap.put(uid, buddyUri);

		final Buddy imsBuddy = buddyListService.getBuddy(buddyUri, false, false);
		if (imsBuddy.avatarURL != null){
			onAvatarDownloaded(buddyUri, avatarService.getAvatarPath(buddyUri), imsBuddy.avatarETag);
		}
	}

	/**
	 * Maps the UID to the watcher's URI. A new watcher is added as a buddy in groupId with
	 * permission value 2; an existing buddy has its permission set to 2, while
	 * rejectPresenceInvitation sets 3.
	 */
	@Override
	public void acceptPresenceInvitation(final int groupId, final String uid, final Watcher watcher, final String selectedUri)
	{
		final Buddy buddy = buddyListService.getBuddy(watcher.uri, false, false);
		Log.logToSinks("ContactManagementServiceImpl: acceptPresenceInvitation: uri=", watcher.uri, ", existingBuddy=", buddy != null);
		uidToUriMap.put(uid, watcher.uri);

		if (buddy == null){
			buddyListService.addBuddy(groupId, watcher.uri, selectedUri, 2);
		}
		else{
			buddyListService.setBuddyPermissions(watcher.uri, 2);
		}
	}

	@Override
	public void rejectPresenceInvitation(Watcher watcher){
		buddyListService.setBuddyPermissions(watcher.uri, 3);
	}

	/**
	 * Phone-number URIs try the phone lookup on the user part first, and a null or empty result
	 * falls back to the SIP form of the URI. The result can still be null when the SIP lookup
	 * throws.
	 */
	private ArrayList<String> getNativeUIDByUri(final String userUri)
	{
		ArrayList<String> nativeUIDs = null;
		final Uri uri = new Uri(userUri);

		if (uri.isPhoneNumber()){
			nativeUIDs = getBuddyByPhoneNumber(uri.getUserPart());
			Log.logToSinks("ContactManagementServiceImpl: getNativeBuddyByUri: found by phone number: ", nativeUIDs != null);
		}

		if (nativeUIDs == null || (nativeUIDs != null && nativeUIDs.size() == 0)){
			nativeUIDs = getBuddyBySipUri(uri.getSipUri());
			Log.logToSinks("ContactManagementServiceImpl: getNativeBuddyByUri: found by sip: ", nativeUIDs != null);
		}

		return nativeUIDs;
	}

	/**
	 * Loads one native buddy per matching UID and stamps it with the requested URI; it never
	 * returns null, and an empty list means no match.
	 */
	private ArrayList<Buddy> getNativeBuddyByUri(String uri)
	{
		ArrayList<String> uids = getNativeUIDByUri(uri);

		ArrayList<Buddy> buddies = new ArrayList<Buddy>();
		if (uids != null && uids.size() > 0)
		{
			for (String uid : uids)
			{
				Buddy nativeBuddy = nativeHandler.loadBuddy(uid);
				nativeBuddy.setUri(uri);
				buddies.add(nativeBuddy);
			}
		}

		return buddies;
	}

	/**
	 * Walks every native contact matched to uri, skipping non-native ones. The stored picture is
	 * replaced only when isEtagDifferent says so. The avatar-updated and buddies-changed events
	 * fire whenever the ETags differ, even if no image bytes were available. Each contact has its
	 * own catch, so one failure does not stop the rest.
	 */
	@Override
	public void onAvatarDownloaded(String uri, String avatarPath, String etag)
	{
		for (Buddy nativeBuddy : getNativeBuddyByUri(uri))
		{
			if (nativeBuddy == null || !nativeBuddy.isNative()){
				continue;
			}

			try
			{
				// Only update the picture from AS if the Etags differ.
				final boolean hasChanged = isEtagDifferent(etag, nativeHandler.getAvatarEtag(nativeBuddy));
				Log.logToSinks("ContactManagementServiceImpl: onAvatarDownloaded: uri=", uri, ", hasChanged=", hasChanged);

				if (hasChanged)
				{
					final byte[] avatarData = avatarService.getImsAvatar(uri);
					if (avatarData == null){
						Log.logToSinks("ContactManagementServiceImpl: onAvatarDownloaded: avatar is null");
					}
					else
					{
						nativeHandler.udpdateAvatar(nativeBuddy, avatarData, etag);
					}

					//fire an avatar update event
					fireAvatarChangedEvent(nativeBuddy.getUID());

					//notify buddy listeners of the changed buddy
					buddyListService.fireBuddiesChangedEvent(new Buddy[] {nativeBuddy});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		Log.logToSinks("ContactManagementServiceImpl: onAvatarDownloaded: done");
	}

	/**
	 * Dispatches over a snapshot, and catches each listener's failure so later listeners still
	 * run.
	 */
	private void fireAvatarChangedEvent(String uid)
	{
		final BuddyPresenceListener[] listeners = getListeners();
		for (BuddyPresenceListener listener : listeners)
		{
			try
			{
				listener.onAvatarUpdated(uid);
			}
			catch(Throwable t){
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onAvatarDownloadFailed(String uri, int statusCode)
	{
	}

	//
	// user VCARD
	//

	private String getMyVCardFilename()
	{
		// The name depends on the lowercased user part of the local URI, so each local user has a
		// separate file; a user part of "User1" gives "vcard_user1.txt".
		final String myUserName = new Uri(oblafenClient.getLocalUserUri()).getUserPart().toLowerCase();
		return "vcard_" + myUserName + ".txt";
	}

	/**
	 * Reads and parses the whole saved file, or returns a fresh VCard holding only X-IMPU when no
	 * file exists; I/O errors propagate to the caller.
	 */
	@Override
	public VCard getMyVCard() throws IOException
	{
		VCard userVCard;

		final String vcardFilename = getMyVCardFilename();
		if (oblafenClient.getContext().getFileStreamPath(vcardFilename).exists()){
			// We just read the local VCARD file
			FileInputStream inputStream = oblafenClient.getContext().openFileInput(vcardFilename);
			try{
				// available() only sizes the initial buffer, and an estimate of 0 falls back to 5
				// KB; the loop below reads to end of stream either way.
				final int availableBytes = inputStream.available();
				ByteArrayOutputStream outputStream;
				if (availableBytes > 0){
					outputStream = new ByteArrayOutputStream(availableBytes);
				}
				else{
					outputStream = new ByteArrayOutputStream(5 * 1024); // 5k
				}

				final byte[] buffer = new byte[5 * 1024];

				int read = 0;
				boolean success = true;
				while (success){
					read = inputStream.read(buffer, 0, buffer.length);
					// read returns -1 only at end of stream, which ends the loop; a 0-byte read
					// simply repeats.
					success = (read > -1);

					if (read > 0){
						outputStream.write(buffer, 0, read);
					}
				}

				// Decoded with the platform default charset, matching getBytes() in updateMyVCard.
				final String xml = new String(outputStream.toByteArray());
				userVCard = VCard.parse(xml);
			}
			finally{
				if (inputStream != null){
					inputStream.close();
				}
			}
		}
		else{
			// We have just created an empty VCARD
			userVCard = new VCard();
			userVCard.setField("X-IMPU", oblafenClient.getLocalUserUri());
		}

		return userVCard;
	}

	/**
	 * Overwrites the user's file in private app storage with vcard.toString(); the stream is
	 * closed even when the write fails.
	 */
	@Override
	public void updateMyVCard(VCard vcard) throws IOException
	{
		final String vcardFilename = getMyVCardFilename();
		FileOutputStream outputStream = oblafenClient.getContext().openFileOutput(vcardFilename, Context.MODE_PRIVATE);
		try{

			final String xml = vcard.toString();

			outputStream.write(xml.getBytes());
			outputStream.flush();
		}
		finally{
			outputStream.close();
		}
	}

	/**
	 * Returns null when the UID has no mapping or the mapped URI is no longer in the buddy list.
	 */
	@Override
	public Buddy getPresenceInfoByUID(final String uid){
		final String uri = uidToUriMap.get(uid);
		final Buddy buddy = uri != null ? buddyListService.getBuddyList().getBuddy(uri) : null;
		Log.logToSinks("ContactManagementServiceImpl: getPresenceInfoByUID: uid=", uid, ", uri=", uri, ", hasPres=", buddy != null);
		return buddy;
	}

	@Override
	public synchronized void addListener(BuddyPresenceListener listener)
	{
		// Duplicates are ignored, so a listener registered twice is notified once.
		if (!listeners.contains(listener)){
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(BuddyPresenceListener listener){
		listeners.remove(listener);
	}

	/**
	 * Copies under the lock, so callbacks run without holding this monitor and listeners can add
	 * or remove themselves during dispatch.
	 */
	private synchronized BuddyPresenceListener[] getListeners(){
		return listeners.toArray(new BuddyPresenceListener[listeners.size()]);
	}

	/**
	 * Rebuilds the UID table from scratch by resolving each buddy's URI to native UIDs and
	 * pointing each UID at it. A UID that matches several buddies ends up mapped to the last one
	 * processed, because put replaces the earlier value.
	 */
	private void mapPresenceInfoToContacts()
	{
		final long start = System.currentTimeMillis();

		uidToUriMap.clear();

		Buddy[] buddyList = buddyListService.getBuddyList().getBuddies();

		for (Buddy buddy : buddyList)
		{
			final String currentUri = buddy.getUri();
			final ArrayList<String> nativeUids = getNativeUIDByUri(currentUri);

			// getNativeUIDByUri may return null; such a buddy is skipped.
			if (nativeUids == null)
				continue;
			for (String nativeUid : nativeUids)
			{
				if (nativeUid != null)
				{
					Log.logToSinks("ContactManagementServiceImpl: mapPresenceInfoToContacts: binding ", currentUri, " to uid: ", nativeUid);
					uidToUriMap.put(nativeUid, currentUri);
				}
			}
		}

		final long end = System.currentTimeMillis();

		final long execTime = end - start;

		Log.logToSinks("ContactManagementServiceImpl: mapPresenceInfoToContacts: size=", uidToUriMap.size(), ", duration=", execTime);
	}

	/**
	 * Called from the timer task's finally block; clearing the slot lets the next trigger schedule
	 * again, and the timestamp drives the ten-second spacing.
	 */
	final synchronized void onSyncComplete(){
		Log.logToSinks("ContactManagementServiceImpl: onSyncComplete");
		triggerSyncTask = null;
		lastSyncTs = System.currentTimeMillis();
	}

	final void fireOnPerformAddressBookSync(){
		final BuddyPresenceListener[] listeners = getListeners();
		for (BuddyPresenceListener listener : listeners)
		{
			try
			{
				listener.onPerformAddressBookSync();
			}
			catch(Throwable t){
				t.printStackTrace();
			}
		}
	}

	/**
	 * A sync is triggered, and the contact's stored RCS caps updated, only when the URI's recorded
	 * caps differ from newCaps; synchronized because it touches triggerSyncTask.
	 */
	@Override
	public synchronized void onServiceCapsUpdated(boolean capsUpdated, Uri uri , int newCaps)
	{
		if (uri != null)
		{
			if (uri.serviceCaps != newCaps){
				triggerSyncAdapterUpdate();
				ContactRcsCaps.updateContactRcsCaps(oblafenClient.getContext(), uri);
			}
		}
	}

	/**
	 * Merges sync requests into one pending task. If more than 10000 ms have passed since the last
	 * sync finished, the task runs at once; otherwise it waits the full 10000 ms, so a request
	 * 3000 ms after the last sync starts about 13000 ms after it. Requests made while a task is
	 * pending only log.
	 */
	final void triggerSyncAdapterUpdate()
	{
		if (triggerSyncTask == null){
			triggerSyncTask = new ContactManagementServiceImpl$TriggerStartSyncEventTask(this);
			final long timeSinceSync = System.currentTimeMillis() - lastSyncTs;
			if (timeSinceSync > ContactManagementServiceImpl.SERVICE_CAP_SYNC_DELAY)
			{
				Log.logToSinks("ContactManagementServiceImpl: triggerSyncAdapterUpdate: sync now");
				TaskScheduler.getTimer().schedule(triggerSyncTask, 0);
			}
			else
			{
				Log.logToSinks("ContactManagementServiceImpl: triggerSyncAdapterUpdate: sync delayed");
				TaskScheduler.getTimer().schedule(triggerSyncTask, ContactManagementServiceImpl.SERVICE_CAP_SYNC_DELAY);
			}
		}else{
			Log.logToSinks("ContactManagementServiceImpl: triggerSyncAdapterUpdate: sync already scheduled");
		}
	}

	/**
	 * Records the change time without starting any processing, unlike onBuddiesModified.
	 */
	public void markContactsDbAsModified(){
		lastContactDbChangeTs = System.currentTimeMillis();
	}

	/**
	 * Processes the contact list change on a background task.
	 */
	@Override
	public void onBuddiesModified(boolean syncDetected)
	{
		// The timestamp is set on the caller's thread before the background work, so
		// getLastContactDbUpdateTs reflects the change at once.
		lastContactDbChangeTs = System.currentTimeMillis();
		// The background task runs the native update, then schedules the sync, then tells the cab
		// service; errors from the cab service are caught inside the task.
		TaskScheduler.execute(new RunnableTask(){
			@Override
			public void doRun()
			{
				Log.logToSinks("ContactManagementServiceImpl: onBuddiesModified");
				final long start = System.currentTimeMillis();
				onContactListUpdated(oblafenClient);
				final long end = System.currentTimeMillis();
				Log.logToSinks("ContactManagementServiceImpl: onBuddiesModified: duration=", end - start);

				triggerSyncAdapterUpdate();

				if (cabService != null){
					try{
						cabService.notifyAddressBookChanged();
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}, 0);
	}

	/**
	 * Catches everything, so a failed mapping does not propagate back into the native handler's
	 * callback.
	 */
	@Override
	public void onUriListLoaded(List<Uri> uriList){
		try{
			syncPresenceMapping(uriList);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the stack config exists and enables presence mapping. With auto-remove
	 * on, buddies whose URI is not among the loaded SIP URIs are removed, and their status, tag
	 * line, display name and idle time are reset. The table is then rebuilt from the loaded list,
	 * keeping only URIs still present in the buddy list.
	 */
	private void syncPresenceMapping(List<Uri> uriList)
	{
		final StackConfig config = oblafenClient.getStackConfig();
		if (config != null && config.presenceMappingEnabled)
		{
			Log.logToSinks("ContactManagementServiceImpl: syncPresenceMapping: removeBuddyIfAbsentFromAddressbook=", removeBuddyIfAbsentFromAddressbook);

			//if auto remove is enabled check if the presence does not match any contact and remove it
			if (removeBuddyIfAbsentFromAddressbook)
			{
				// Converted to SIP strings so that contains() compares like with like against the
				// String values from Buddy.getUri().
				final ArrayList<String> uriStringList = new ArrayList<String>(uriList.size());
				for (Uri uri : uriList){
					uriStringList.add(uri.getSipUri());
				}

				final Buddy[] buddyList = buddyListService.getBuddyList().getBuddies();

				for (Buddy currentBuddy : buddyList)
				{
					final String currentUri = currentBuddy.getUri();
					if (!uriStringList.contains(currentUri))
					{
						Log.logToSinks("ContactManagementServiceImpl: syncPresenceMapping: uri not found in native: uri=", currentUri);
						try{
							buddyListService.removeBuddy(currentBuddy);

							// Reset any presence-related field
							currentBuddy.presenceStatus = 0;
							currentBuddy.tagLine = "";
							currentBuddy.presenceDisplayName = null;
							currentBuddy.idleSince = -1;
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}

			//---------------------------------------------------------------------------------------------------
			//map by native UID
			//---------------------------------------------------------------------------------------------------
			final long start = System.currentTimeMillis();

			uidToUriMap.clear();
			// Fetched again after any removals above, so removed buddies get no mapping.
			final BuddyList buddyList = buddyListService.getBuddyList();
			for (Uri uri : uriList)
			{
				final Buddy imsBuddy = buddyList.getBuddy(uri.getSipUri());
				if (imsBuddy != null){
					uidToUriMap.put(uri.buddyUID, uri.getSipUri());
				}
			}

			final long end = System.currentTimeMillis();
			final long execTime = end - start;

			Log.logToSinks("ContactManagementServiceImpl: onUriListLoaded: size=", uidToUriMap.size(), ", duration=", execTime);
		}
	}

	/**
	 * Forwards the native handler's polling status to each listener from a snapshot, catching each
	 * listener's failure.
	 */
	@Override
	public void onPollingContactStatusChanged(int status)
	{
		Log.logToSinks("ContactManagementServiceImpl: onPollingContactStatusChanged: ", status);

		final BuddyPresenceListener[] listeners = getListeners();

		for (BuddyPresenceListener listener : listeners)
		{
			try
			{
				listener.onPollingContactsStatusChanged(status);
			}
			catch(Throwable t){
				t.printStackTrace();
			}
		}

		Log.logToSinks("ContactManagementServiceImpl: onPollingContactStatusChanged: done");
	}

	/**
	 * Determines whether RCS buddies absent from the address book should be removed automatically
	 * @param aBool
	 */
	@Override
	public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean aBool){
		// Takes effect on the next syncPresenceMapping run; nothing is removed immediately.
		Log.logToSinks("ContactManagementServiceImpl: setAutoRemoveRcsBuddiesIfAbsentFromAddressBook: isAutoRemoveEnabled=", aBool);
		removeBuddyIfAbsentFromAddressbook = aBool;
	}

	/**
	 * Returns the live table, not a copy, so callers see later rebuilds, and any change they make
	 * alters this service's state.
	 */
	@Override
	public Map<String, String> getUidToUriMap(){
		Log.logToSinks("ContactManagementServiceImpl: getUidToUriMap: uidToUriMap size=", uidToUriMap.size());
		return uidToUriMap;
	}

	@Override
	public long getLastContactDbUpdateTs(){
		return lastContactDbChangeTs;
	}

	/**
	 * manually force the stack to start polling the addressbook for bulk presence requests
	 */
	@Override
	public void startPeriodicDiscovery(){

		Log.logToSinks("ContactManagementServiceImpl: startPeriodicDiscovery: bulk from acs");

		// Counterpart to onSignIn: native discovery starts here only when Options.UseACS is "1",
		// which is exactly the case onSignIn skips.
		final boolean isACSOptionsEnabled = "1".equals(oblafenClient.getConfig("Options.UseACS"));
		if (isACSOptionsEnabled){
			ContactManagementServiceImpl.this.startPeriodicDiscovery(oblafenClient);
		}
	}

	//
	// Native methods
	//
	private   native void nativeInitService(final NativeAddressBookHandlerImpl nativeAddressBookHandler, final OblafenClientImpl oblafenClient);
	/**
	 * Declared native, so their bodies live in a JNI library; onContactListUpdated runs on the
	 * onBuddiesModified task, and the discovery pair is started at sign-in or by
	 * startPeriodicDiscovery() and stopped on sign-out and terminate.
	 */
	final     native void onContactListUpdated(final OblafenClientImpl oblafenClient);
	private   native void startPeriodicDiscovery(final OblafenClientImpl oblafenClient);
	private   native void stopPeriodicDiscovery(final OblafenClientImpl oblafenClient);

	@Override
	public String getName(){
		return "ContactManagementService";
	}
	/**
	 * Listener callbacks this service accepts but does not act on.
	 */
	@Override public void onBuddiesChanged(Buddy[] buddies) {}
	@Override public void onBuddyListUpdated() {}
	@Override public void onSubmitSNContactList(boolean success) {}
	@Override public void onSNContactList(BuddyList buddyList) {}
	@Override public void onSNCmdResponse(int cmdID, String cmdName, String resultBody) {}
	@Override public void onConfigurationChanged(){}
	@Override public void onProvisioned() {}
	@Override public void onSnsEvent(int EventType, int EventID, String Message) {}
	@Override public void onWatcherUpdate(Watcher[] removedWatchers) {}
	@Override public void onSNCmdFailure(int cmdID, String cmdName) {}
	@Override public void onRequestSNContactListFailed() {}
	@Override public void onXdmsOperationResult(int status, boolean isSendJoyn){}
	@Override public void onGotPresenceFromHardstate(){}
	@Override public void onDiscoverUserNetworkFinished(String userURI,	boolean networkFound, boolean userFound, String typeOfError) {}
}
