/*
 * Serves buddy avatars from bundled images chosen by a tag in each buddy's avatarURL. Tags of the
 * form "STUB_AVATAR_MALE_n" or "STUB_AVATAR_FEMALE_n", as produced by
 * BuddyListServiceStub.getRandomAvatar, map to resource ids in StubData's arrays. Path lookups go
 * through the buddy list service fetched at construction. Posting a photo starts an
 * AvatarUploadTask thread that later updates the own buddy and notifies listeners. The remaining
 * operations return null or do nothing.
 */
package com.meldevo.oblafen.stub;

import android.graphics.Bitmap;

import java.util.Hashtable;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;

public class AvatarServiceStub implements AvatarManager {

	BuddyListServiceStub buddyListService;
	private final Hashtable imageCache = new Hashtable();

	public AvatarServiceStub(OblafenClient oblafenClient)
	{
		try {
			// A service registered under "buddylist" of another class raises ClassCastException,
			// which the OblafenException catch does not handle. If getService throws, the field
			// stays null.
			buddyListService = (BuddyListServiceStub)oblafenClient.getService("buddylist");
		}
		catch (OblafenException e) {
		}
	}
	
	@Override
	public Bitmap getAvatar(Buddy buddy) {
		try
		{
			if (buddy.avatarURL != null)
			{
				// Stays -1 for a URL that matches neither prefix, such as the own buddy's tag, and
				// that -1 is passed to loadBitmap as is.
				int resid = -1;
				if (buddy.avatarURL.startsWith("STUB_AVATAR_MALE_"))
				{
					// "STUB_AVATAR_MALE_2" leaves "2", giving index 2. A non-numeric suffix or an
					// index outside the array throws, and the catch below turns that into a null
					// result.
					int randomIndex = Integer.parseInt(buddy.avatarURL.substring("STUB_AVATAR_MALE_".length()));
					resid = StubData.avatarsMale[randomIndex];
				}
				else if (buddy.avatarURL.startsWith("STUB_AVATAR_FEMALE_"))
				{
					int randomIndex = Integer.parseInt(buddy.avatarURL.substring("STUB_AVATAR_FEMALE_".length()));
					resid = StubData.avatarsFemale[randomIndex];
				}
				return StubData.getInstance().loadBitmap(resid);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getAvatarPath(String userUri)
	{
		Buddy b = buddyListService.getBuddy(userUri, false, false);
		// Null when the URI is neither in the list nor the own buddy, because createIfMissing is
		// false.
		return b == null ? null : b.avatarURL;
	}
	
	@Override
	public void removeAvatar()
{
		try
		{
			// lets the catch below compile
			if (false)
			{
				throw (OblafenException) null;
			}
			if (buddyListService instanceof AvatarManager)
				((AvatarManager) buddyListService).removeAvatar();
		} catch (OblafenException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void postAvatarPhoto(byte[] data)
	{
		// The byte data is not handed to the task; the work runs on a new thread per call, so this
		// returns at once.
		Thread t = new Thread(new AvatarUploadTask(this));
		t.start();
	}
	
	@Override
	public void setAvatar(String filename, String tag, boolean force) {
		
	}

	@Override
	public byte[] getAvatarDataFromUrl(String uriString) {
		return null;
	}

	@Override
	public Bitmap getAvatarFromUrl(String uriString) {
		return null;
	}

	@Override
	public void terminate() {
		
	}

	public int getState() {
		return 4;
	}

	public String getName() {
		return "avatar";
	}

}
