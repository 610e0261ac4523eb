/*
 * Builds an in-memory buddy list at construction, with generated contacts and a fixed own buddy,
 * and answers buddy list manager calls from it. The constructor creates nine contacts, then runs
 * subscribeToContacts, which assigns tag lines, presence status, location and social-network masks
 * by list position. Adding and removing buddies and changing permissions update the list and
 * notify listeners; each fire method copies the listener list under the object lock before calling
 * back. Many manager operations return constants or empty results.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.oblafen.contacts.BuddyListImpl;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListManager;
import oblafen.buddylist.Watcher;

public class BuddyListServiceStub implements BuddyListManager
{
	/**
	 * The loop starts at 1, so this yields nine contacts numbered 1 to 9.
	 */
	private static final int BUDDY_COUNT = 10;
	public static final String[] NAMES_MALE = new String[]{"James","John","Robert","William","Michael","David","Richard","Charles","Joseph"};
	public static final String[] NAMES_FEMALE = new String[]{"Mary","Patricia","Linda","Barbara","Elizabeth","Jennifer","Maria","Susan","Margaret"};
	public static final String[] TAGLINES = new String[]{"Having a great day","Relaxing at home","Playing Tennis","Enjoying nature","At the office","Camping next week end!","First time golfing"};
	
	private final Buddy myself;
	private final BuddyListImpl snList;
	private final BuddyListImpl buddyList;
	/**
	 * Duplicates are refused on add. Callbacks iterate a copy, so a listener that removes itself
	 * during a callback does not disturb the loop.
	 */
	private final ArrayList<BuddyListListener> listeners = new ArrayList<BuddyListListener>(3);
	
	/**
	 * Starts at 0; each getNewXdmsRequestId call returns the current value and then increments it.
	 */
	private int requestId;
	

	BuddyListServiceStub()
	{
		snList = new BuddyListImpl("snas");
		buddyList = new BuddyListImpl("buddies");
		buddyList.setDisplayName("Contacts");
		// Seeded with the clock, so avatar choices differ between runs while names, which come in
		// array order, do not.
		Random random = new Random(System.currentTimeMillis());
		int maleIndex = 0;
		int femaleIndex = 0;
		for (int i=1;i<BUDDY_COUNT;i++)
		{
			String uri = "sip:"+getUsername(i)+"@domain.com";
			Buddy buddy = new Buddy(uri);
			buddy.setUri(uri);
			// Even positions are male: 2, 4, 6 and 8 give four male contacts, and 1, 3, 5, 7 and 9
			// give five female ones.
			boolean male = (i % 2 == 0);
			String name;
			String avatarUrl = getRandomAvatar(male, random);
			if (male)
			{
				// TODO: pick random name from list
				random.nextInt(NAMES_MALE.length);

				// Names are taken in array order and wrap with the modulo; four male and five
				// female contacts use the first four and first five names, so no wrap occurs.
				name = NAMES_MALE[maleIndex];
				maleIndex++;
				maleIndex %= NAMES_MALE.length;
			}
			else
			{
				// TODO: pick random name from list
				random.nextInt(NAMES_FEMALE.length);
				name = NAMES_FEMALE[femaleIndex];
				femaleIndex++;
				femaleIndex %= NAMES_FEMALE.length;
			}
			buddy.setDisplayName(name);
			buddy.avatarURL = avatarUrl;
			buddyList.addBuddy(buddy);
		}
		myself = new Buddy("sip:stub@domain.com");
		myself.setUri("sip:stub@domain.com");
		myself.setDisplayName("Albert");
		myself.avatarURL = "STUB_AVATAR_MYSELF";
		myself.snsMask = new int[]{2,2,1};

		try
		{
			// This runs before any listener can register, so its onBuddiesChanged reaches nobody.
			// Exceptions are swallowed so construction still completes.
			subscribeToContacts(true);
		} catch (Exception e)
		{
		}
	}

	private static String getUsername(int number)
	{
		// Pads the number to at least three digits: 7 gives "5550100007" and 42 gives
		// "5550100042", while 12345 is appended unpadded as "555010012345".
		StringBuilder sb = new StringBuilder();
		sb.append("5550100");
		if (number < 100)
			sb.append('0');
		if (number < 10)
			sb.append('0');
		sb.append(number);
		return sb.toString();
	}

	/**
	 * Returns the buddy list for the current account.
	 */
	@Override
	public BuddyList getBuddyList()
	{
		return buddyList;
	}

	@Override
	public Buddy addBuddy(int groupId, String buddyUri, String displayName,
			int privacy)
	{
		Buddy buddy = new Buddy(buddyUri);
		buddy.setUri(buddyUri);
		buddy.setDisplayName(displayName);
		buddy.privacy = privacy;
		buddyList.addBuddy(buddy);
		// Listeners receive onBuddyListUpdated here, not onBuddiesChanged.
		fireBuddyListUpdated();
		return buddy;
	}
	
	@Override
	public void removeBuddy(Buddy buddy)
	{
		buddyList.removeBuddy(buddy);
		fireBuddyListUpdated();
	}

	private void fireBuddyListUpdated()
	{
		BuddyListListener[] l = getListeners();
		for (BuddyListListener li : l)
		{
			li.onBuddyListUpdated();
		}
	}

	void fireOnGotPresenceFromHardstate()
	{
		BuddyListListener[] l = getListeners();
		for (BuddyListListener li : l)
		{
			li.onGotPresenceFromHardstate();
		}
	}

	private void fireBuddiesChanged(Buddy[] buddies)
	{
		BuddyListListener[] l = getListeners();
		for (BuddyListListener li : l)
		{
			li.onBuddiesChanged(buddies);
		}
	}

	/**
	 * Synchronized so the copy is taken consistently; callbacks then run on that copy without
	 * holding the lock.
	 */
	private synchronized BuddyListListener[] getListeners()
	{
		return listeners.toArray(new BuddyListListener[listeners.size()]);
	}

	/**
	 * Returns the current account user's info.
	 */
	@Override
	public Buddy getMyself()
	{
		return myself;
	}

	/**
	 * Stores the given presence status, tag line and activity on the
	 * current user's buddy.
	 */
	@Override
	public void publishMyPresence(int status, String tagLine, int activity)
	{
		if (myself != null)
		{
			myself.presenceStatus = status;
			myself.tagLine = tagLine;
			myself.activity = activity;
		}
	}

	/**
	 * Assigns fake presence info (status, tag line, location, social
	 * networks) to the account's contacts and notifies the listeners.
	 */
	@Override
	public void subscribeToContacts(boolean includePendingList)
	{
		Buddy[] buddies = buddyList.getBuddies();
		// A fresh clock seed on each call, so tag lines can change every time this runs.
		Random r = new Random(System.currentTimeMillis());
		for (int i=0;i<buddies.length;i++)
		{
			Buddy b = buddies[i];
			b.tagLine = TAGLINES[r.nextInt(TAGLINES.length)];
			// Status depends on position modulo 5: 0 and 1 give status 2, with location set only
			// for 0; 3 gives 1; 2 and 4 give 0. For example, index 5 gives mod 0, so status 2 with
			// location.
			int mod = i % 5;
			if (mod < 2)
			{
				b.presenceStatus = 2;
				if (mod == 0)
				{
					b.geoValid = true;
					b.latitude = 45.54410d;
					b.longitude = -73.64926d;
				}
			}
			else
			{
				if (mod == 3)
				{
					b.presenceStatus = 1;
				}
				else
				{
					b.presenceStatus = 0;
				}
			}
			// Add social network accounts to some of the buddies
			mod = i % 4;
			if (mod == 1)
			{
				b.snsMask = new int[]{2,0,0};
			}
			else if (mod == 2)
			{
				b.snsMask = new int[]{0,2,0};
			}
			else if (mod == 3)
			{
				b.snsMask = new int[]{1,0,1};
			}
		}
		fireBuddiesChanged(buddies);
	}

	/**
	 * Returns a stand-alone buddy for the given URI.
	 * @param buddyUri The URI of the desired buddy.
	 */
	@Override
	public Buddy getBuddyInfo(String buddyUri)
	{
		Buddy buddy = new Buddy(buddyUri);
		buddy.setUri(buddyUri);
		return buddy;
	}

	/**
	 * Returns the buddy list for social networking accounts.
	 */
	@Override
	public BuddyList getSnasList()
	{
		return snList;
	}

	/**
	 * Returns the presence permissions set by current user for a
	 * particular watcher.
	 */
	@Override
	public int getBuddyPermissions(String watcherUri)
	{
		Buddy buddy = buddyList.getBuddy(watcherUri);
		// A URI not in the list reports 1, not a stored value.
		return buddy == null ? 1 : buddy.privacy;
	}

	/**
	 * Sets the presence permission settings for a buddy or a watcher.
	 * @param watcherUri The URI of the desired buddy/watcher.
	 */
	@Override
	public void setBuddyPermissions(String watcherUri, int privacy)
	{
		Buddy buddy = buddyList.getBuddy(watcherUri);
		// An unknown watcher is ignored and nobody is notified.
		if (buddy != null)
		{
			buddy.privacy = privacy;
			fireBuddiesChanged(new Buddy[]{buddy});
		}
	}

	/**
	 * The specified listener is added to the buddy list listeners list.
	 */
	@Override
	public void addBuddyListListener(BuddyListListener l)
	{
		if (!listeners.contains(l))
		{
			listeners.add(l);
		}
	}

	/**
	 * The specified listener is removed from the buddy list listeners list.
	 */
	@Override
	public void removeBuddyListListener(BuddyListListener l)
	{
		listeners.remove(l);
	}

	@Override
	public Buddy getBuddy(String buddyUri, boolean ignoredFlag, boolean createIfMissing)
	{
		Buddy buddy = buddyList.getBuddy(buddyUri);
		// Falls back to the own buddy when the URI is the account's own.
		if (buddy == null && myself.getUri().equals(buddyUri))
		{
			buddy = myself;
		}
		// An UnknownBuddy is created only when asked for and is not added to the list, so repeated
		// calls return distinct objects.
		return buddy == null && createIfMissing ? new UnknownBuddy(buddyUri) : buddy;
	}

	@Override
	public String getBuddyListFailureReason()
	{
		return null;
	}

	@Override
	public boolean isBuddyListAvailable()
	{
		return true;
	}

	@Override
	public void subscribeToPollList()
	{
	}

	@Override
	public int postSNCommand(String command)
	{
		return 0;
	}

	@Override
	public int postSNFile(String filePath, String displayName)
	{
		return 0;
	}

	@Override
	public void setUserIdle(boolean idle, long idleTime)
	{
	}

	@Override
	public String[] getBuddiesWithPermissions(int permissionFlags)
	{
		return new String[0];
	}

	@Override
	public void terminate()
	{
		
	}

	public int getState()
	{
		return 4;
	}

	public String getName()
	{
		return "buddylist";
	}

	@Override
	public boolean isSameNetwork(Uri uri1) {
		return false;
	}

	@Override
	public Uri[] getCapabilities(Uri[] uris) {
		return null;
	}

	@Override
	public Map getSocialNetworkIdentities(String contactUri) {
		return null;
	}

	@Override
	public void startHyperAvailability() {
		
	}

	@Override
	public String getMccForUri(Uri userUri) {
		return null;
	}

	@Override
	public void discoverUserNetwork(Uri userUri) {
		
	}

	@Override
	public void setIndividualCaps(String userUri, int serviceCaps, int uiSlots) {
		
	}

	@Override
	public void loadServiceCaps(Uri contactUri) {
		
	}

	@Override
	public void discoverServiceCaps(Uri contactUri) {
		
	}

	@Override
	public void discoverServiceCapsWithMethod(Uri contactUri, String method) {
		
	}

	@Override
	public void discoverServiceCaps(Uri contactUri, String method) {
		
	}

	@Override
	public void discoverServiceCapsWithUid(Uri contactUri, String uid) {
		
	}

	@Override
	public void clearBuddyCaps(String userUri) {
		
	}

	@Override
	public void clearACSBulkCache() {
		
	}

	@Override
	public Uri getCachedUri(String contactUri) {
		String name = buddyList.getBuddy(contactUri).getDisplayName();
		// Contacts with these three display names get a Uri with default capabilities; every other
		// listed contact gets serviceCaps 0xfdf8, the same value getMyselfUri uses.
		if (name.equals("Elizabeth") || name.equals("John") || name.equals("William"))
		{
			return new Uri(contactUri);
		}
		else
		{
			Uri uri = new Uri(contactUri);
			uri.serviceCaps = 0xfdf8;
			return uri;
		}
	}

	@Override
	public Uri[] getCapableUris(int serviceCaps) {
		return new Uri[0];
	}

	@Override
	public void notifyActivityStarted(int activityType, String serviceUriScheme) {
		
	}

	@Override
	public void notifyActivityStopped(int activityType, String serviceUriScheme) {
		
	}

	@Override
	public void resetBuddies() {
	}

	@Override
	public boolean hasDiscoveryUserNetworkResult(Uri userUri)
	{
		return false;
	}

	@Override
	public Uri getMyselfUri()
	{
		Uri uri = new Uri(myself.getUri());
		uri.serviceCaps = 0xfdf8;
		return uri;
	}
	@Override
	public Watcher[] getWatcherList()
	{
		return new Watcher[0];
	}

	public static String getRandomAvatar(boolean male, Random rand)
	{
		if (male)
		{
			// The index is 0 to 2, the suffix that AvatarServiceStub.getAvatar parses back into an
			// image array index.
			return "STUB_AVATAR_MALE_"+rand.nextInt(3);
		}
		return "STUB_AVATAR_FEMALE_"+rand.nextInt(3);
	}

	public static Buddy generateRandomBuddy(Random rand, boolean randomTagline)
	{
		// Ids 0 to 99999 go through getUsername padding; nothing prevents two calls from producing
		// the same URI.
		int contactId = rand.nextInt(100000);
		String uri = "sip:"+getUsername(contactId)+"@domain.com";
		Buddy buddy = new Buddy(uri);
		buddy.setUri(uri);
		// Gender, name and avatar are drawn independently from the caller's generator. A tag line
		// is set only when randomTagline is true, and presence is never set.
		boolean male = rand.nextBoolean();
		String name;
		String avatarUrl = getRandomAvatar(male, rand);
		if (male)
		{
			int nameIndex = rand.nextInt(NAMES_MALE.length);

			name = NAMES_MALE[nameIndex];
		}
		else
		{
			int nameIndex = rand.nextInt(NAMES_FEMALE.length);
			name = NAMES_FEMALE[nameIndex];
		}
		if (randomTagline)
		{
			int tagLineIndex = rand.nextInt(TAGLINES.length);
			buddy.tagLine = TAGLINES[tagLineIndex];
		}
		buddy.setDisplayName(name);
		buddy.avatarURL = avatarUrl;
		return buddy;
	}

	@Override
	public void publishMyPresence() {
		
	}

	@Override
	public void requestSNContactList() {
	}

	@Override
	public void submitSNContactList(BuddyList libList) {
		
	}

	public void setMyselfInfo(String displayName, String tagline) {
	}

	@Override
	public void setPresenceDisplayName(String displayName) {
	}

	@Override
	public void subscribeExplicitly(String buddyUri) {
		
	}

	@Override
	public String[] getUidsWithCaps(int serviceCaps) {
		return new String[0];
	}

	@Override
	public int getMyVideoCaps() {
		return 0x03;
	}

	@Override
	public int getNewXdmsRequestId() {
		return requestId++;
	}

	@Override
	public void publishVolteSetting(String setting) {
		
	}

}
