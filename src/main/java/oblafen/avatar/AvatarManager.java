package oblafen.avatar;

import android.graphics.Bitmap;

import java.io.IOException;

import oblafen.BuddyService;
import oblafen.OblafenException;
import oblafen.buddylist.Buddy;

/**
 * Avatar manager provides an API to set and get avatars both for local users and for buddies
 * 
 */

public interface AvatarManager extends BuddyService{
  /**
   * The avatar for the given buddy, returned as a bitmap.
   */
  public Bitmap getAvatar(Buddy buddy);
  public void setAvatar(String username, String path, boolean sync);
  public void removeAvatar();
  public byte[] getAvatarDataFromUrl(String uriString);
  public String getAvatarPath(String string);
  public Bitmap getAvatarFromUrl(String uriString) throws IOException;
  /**
   * Uploads raw image bytes as the avatar photo and reports failure as a OblafenException.
   */
  public void postAvatarPhoto(byte[] imageBytes) throws OblafenException;
}
