package com.meldevo.portal.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DisplayPhoto;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oblafen.service.CapabilityFilter;
import com.oblafen.service.flootingwindow.FloatingChatWindow;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.CallSessionInfo;
import com.meldevo.beam.DialerNativeOverlayActivity;
import com.meldevo.beam.IncomingFileTransferActivity;
import com.meldevo.beam.IncomingSecondaryCallActivity;
import com.meldevo.beam.IncomingVoiceCallActivity;
import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.VideoOfferActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.database.MuteNotificationDatabase;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.receiver.NetworkStateReceiver;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import oblafen.buddylist.Buddy;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.chat.RcsGroupChatService;
import oblafen.config.StackConfig;
import oblafen.device.DeviceSupport;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryEntryResolver;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.MMtelSession;
import oblafen.voicemail.Videocast;

/**
 * This class is in charge of keeping track of the current activity
 * and the main message handler.
 *
 */
public class ActivityTracker {
	private static boolean isOverlayEnabled = false;
	/** The rich text icons, sorted by descending name length. */
	private static ArrayList<NameCount> richTextIcons = null;
	/** The directory where resized avatars are cached. */
	private static String avatarCacheDir = null;
	/** The default avatar drawables, one per avatar size. */
	private static int[] avatarDrawables = null;
	
	/** The circle avatar drawable. */
	private static int circleAvatarRes = 0;
	
	/** Stub avatar of the local user. */
	public static int myselfStubAvatarRes = 0;

	/** Icon drawn over video thumbnails (set at start by NotificationsHelper). */
	public static int fallbackDrawable = 0;
	
	public static int avatarFrameSize;
	
	/** Array with male stub avatars*/
	public static int[] maleStubAvatarRes = new int[0];
	
	/** Array with female stub avatars*/
	public static int[] femaleStubAvatarRes = new int[0];	
	
	/** Corner style: 2 rounds only two of the corners, any other value rounds all of them. */
	private static int cornerStyle = 2;
	
	/** The corner radius for each avatar size. */
	private static float[] cornerRadii = new float[]{13f, 21f, 24f, 53f};
	
	/** The avatar widths. */
	public static int[] avatarWidths = null;
	/** The avatar heights. */
	public static int[] avatarHeights = null;
	
	private static int[] avatarOverlays = null;
	
	private static int avatarBorderRes;
	
	private static int avatarPaddingPx;
	
	private static int avatarMarginPx;
	
	private static int avatarShape;
	
	public static boolean isAvatarSquared = false;
	
	/** The activity currently shown. */
	private static volatile Activity currentActivity = null;
	
	/** The main message handler, used to post UI updates from other threads. */
	private static Handler mainHandler = null;
	private static volatile Handler uiHandler;
	
	/** The application context, used to load resources. */
	private static Context appContext = null;
	
	/**
	 * This to listen to call events. 
	 */
	private static CallEventHandler callListener;
	
	private static NetworkStateReceiver networkReceiver;

	private static KeyguardManager.KeyguardLock screenLock = null;
	
	/** If there's an emergency call being done. */
	private static boolean isEmergencyCalling = false;
	
	private static long emergencyStartMillis = 0;
	
	private static List<String> displayedConfirmationIds = new ArrayList<String>();
	
	public static void setEmergencyCalling(boolean b) {
		isEmergencyCalling = b;
		
		if (isEmergencyCalling) {
			emergencyStartMillis = System.currentTimeMillis();
		} else {
			emergencyStartMillis = 0;
		}
	}
	
	/** If there's an emergency call running for longer than 1.3 seconds. */
	public static boolean isEmergencyCallInProgress() {
		return isEmergencyCalling
				&& emergencyStartMillis > 0
				&& System.currentTimeMillis() - emergencyStartMillis > 1300;
	}
	
	/**
	 * Clears all the held references to activities, handlers and context,
	 * so as to avoid potential memory leaks.
	 */
	public static void clearState() {
		currentActivity = null;
		uiHandler = null;
		mainHandler = null;
		appContext = null;

		if (callListener != null) {
			callListener.onHangUp();
			callListener = null;
		}
		releaseScreenLock();
		System.gc();
	}
	
	/** Disables or enables the given Android application component using the package manager.
	 *  Note that in order to make the necessary package changes, the specified component has to
	 *  be declared in the application manifest.
	 * @param ctx The context to use.
	 * @param cn The component to control in the application package manifest XML.
	 * @param isEnabled Enabled or disabled.
	 */
	public static void setBadgeComponentEnabled(final Context ctx, final ComponentName cn, final boolean isEnabled) {
		int state = (isEnabled) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		Log.logToSinks("UIController", ": setBadgeIntent: component=", cn, ", isEnabled=", isEnabled);
		int flags = PackageManager.DONT_KILL_APP;
		PackageManager pm = ctx.getPackageManager();
		pm.setComponentEnabledSetting(cn, state, flags);
	}
	
	/**
	 * Adds a confirmationId, which is being shown to the user.
	 */
	public static synchronized void addDisplayedConfirmation(final String confirmationId) {
		if (!displayedConfirmationIds.contains(confirmationId)) {
			displayedConfirmationIds.add(confirmationId);
		}
	}
	
	/**
	 * Check if a confirmationId is already shown to the user
	 */
	public static synchronized boolean isConfirmationDisplayed(final String confirmationId) {
		return displayedConfirmationIds.contains(confirmationId);
	}
	
	/**
	 * Remove a confirmationId from the list of dialogs being displayed to the user
	 */
	public static synchronized void removeDisplayedConfirmation(final String confirmationId) {
		displayedConfirmationIds.remove(confirmationId);
		Log.log("UIController", ": removeCurrentDisplayEnduserConfirmation : remining currendIds: ",
				displayedConfirmationIds.size());
	}
	
	/**
	 * Sets the listener that receives the call event notifications.
	 * 
	 * @param callListener The listener to call when a call event arrives.
	 */
	public static void setCallListener(CallEventHandler callListener) {
		ActivityTracker.callListener = callListener;
	}
	
	/**
	 * Use this to add more rich text icons (think of a skin, for instance).
	 * @param nameCounts Add more rich text icons.
	 */
	public static void addRichTextIcons(ArrayList<NameCount> nameCounts) {
		if (richTextIcons == null) {
			richTextIcons = new ArrayList<NameCount>();
		}
		
		richTextIcons.addAll(nameCounts);
		Collections.sort(richTextIcons, new NameLengthComparator());
	}

	/**
	 * Sets the avatar widths and heights, one entry per avatar size.
	 * 
	 * @param widths An array of avatar widths, according to the standard sizes specified.
	 * @param heights An array of avatar heights, according to the standard sizes specified.
	 */
	public static void setAvatarSizes(int[] widths, int[] heights) {
		avatarWidths = widths;
		avatarHeights = heights;
	}
	
	/**
	 * Sets the corner radius of each avatar size and the corner style. With style 2 only
	 * two of the corners are rounded; any other style rounds all four corners.
	 * 
	 * @param radii The corners that will be set.
	 * @param cornerStyle The corner style.
	 */
	public static void setCornerRadii(float[] radii, int cornerStyle) {
		cornerRadii = radii;
		ActivityTracker.cornerStyle = cornerStyle;
	}

	/**
	 * Sets the default avatar drawables, one for each of the standard sizes.
	 * 
	 * @param avatarDrawables The avatar drawables.  
	 */
	public static void setAvatarDrawables(int[] avatarDrawables) {
		ActivityTracker.avatarDrawables = new int[avatarDrawables.length];
		System.arraycopy(avatarDrawables, 0, ActivityTracker.avatarDrawables, 0, avatarDrawables.length);
	}
	
	public static void setAvatarPaddingPx(int avatarPaddingPx) {
		ActivityTracker.avatarPaddingPx = avatarPaddingPx;
	}
	
	public static boolean getBooleanResource(Context ctx, int resId) {
		boolean ret = false;
		try {
			ret = ctx.getResources().getBoolean(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void setAvatarMarginPx(int avatarMarGinPx) {
		ActivityTracker.avatarMarginPx = avatarMarGinPx;
	}
	
	public static Bitmap getContactAvatarById(long contactId, int avatarType){
		Context activity;
		if(currentActivity == null)
			activity = getAppContext();
		else
			activity = currentActivity;
		Bitmap avatar = null;
		if (activity != null) {
			if(avatarType == 4){
				avatar = loadNativeAvatar(activity.getContentResolver(), contactId);
				Log.logToSinks("UIController", ": getContactAvatar: highResAvatar=", avatar);
			}
			if (avatar == null) {
			// Fall back to the regular contact photo.
			avatar = loadContactPhoto(activity.getContentResolver(), contactId);
			} 
		}
		return (avatar != null && avatarType != 4) ? makeRoundedBitmap(avatar, avatarType, 0) : avatar;
	}
	
	/**
	 * The method will return the avatar URI path, if it contains one.
	 */
	public static Uri getContactAvatarUri(Contact selectedContObject, int avatarType) {
		Context activity = currentActivity == null ? getAppContext() : currentActivity;
		final String contactsPhotoMimetype = "vnd.android.cursor.item/photo";
		Cursor c = activity.getContentResolver().query(
				Data.CONTENT_URI,
		        null,
		        Data.CONTACT_ID + "=? AND "+Data.MIMETYPE+"=?", 
		        new String[]{String.valueOf(selectedContObject.contactId), contactsPhotoMimetype}, 
		        null);
		Uri avatarUri = null;
		try {
		    if (c != null && c.moveToFirst()) {
		        long photoLinkId = c.getLong(c.getColumnIndex(Data.PHOTO_FILE_ID));
		        if (photoLinkId > 0) {
		        	avatarUri = ContentUris.withAppendedId(DisplayPhoto.CONTENT_URI, photoLinkId);
		        }
		    }
		} finally {
		    if (c != null) { c.close(); }
		}
		return avatarUri;
	}
	
	public static Bitmap getContactAvatarDefault(
			final Contact selectedContObject, final int avatarType){
		return getContactAvatar(selectedContObject, avatarType, currentActivity == null ? getAppContext() : currentActivity);
	}
	
	public static Bitmap getContactAvatar(final Contact contact, final int avatarType, final Context activity) {
		Log.log("UIController: getContactAvatar");
		// If the contact provided is null, then we'll return null as well.
		if (contact == null || contact.isUnknown) {
			return null;
		}
		if (contact.isVerified) {
			Log.logToSinks("UIController", ": getContactAvatar: NO AVATAR");
			return null;
		}
		Bitmap avatar = null;
		if (activity != null) {
			if(avatarType == 4){
				avatar = loadNativeAvatar(activity.getContentResolver(), contact.contactId);
				Log.logToSinks("UIController", ": getContactAvatar: highResAvatar=", avatar);
			}
			if (avatar == null) {
				// Fall back to the regular contact photo.
				avatar = loadContactPhoto(activity.getContentResolver(), contact.contactId);
			} 
		}
		if (avatar != null && avatarType != 4) {
			avatar = makeRoundedBitmap(avatar, avatarType, 0);
		}
		Log.log("UIController: getContactAvatar: avatar=", avatar);
		return avatar;
	}
	
	public static AvatarWrapper getBuddyAvatarWrapper(final Contact ct, final Buddy buddy, final int avatarSize) {
		AvatarCache ac = BeamApp.getAvatarCache();
		AvatarWrapper wrapper = (ac != null) ? ac.get(ct.uid) : null;

		if (wrapper == null) {
			wrapper = new AvatarWrapper();
			wrapper.uri = ct.uid;

			if (buddy != null) {
				try {
					wrapper.bitmap = getBuddyAvatar(buddy, avatarSize);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			if (wrapper.bitmap == null) {
				try {
					wrapper.bitmap = getContactAvatarDefault(ct, avatarSize);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

			if (wrapper.bitmap == null) {
				wrapper.defaultResId = getAvatarDrawable(avatarSize);
				wrapper.type = 5;
			}

			if (ac != null) {
				ac.put(wrapper);
			}
		}
		return wrapper;
	}
	
	public static Bitmap getResizedContactAvatar(Context c, long contactId, int avatarType){
		Bitmap rawBmp = loadContactPhoto(c.getContentResolver(), contactId);
		if (rawBmp != null) {
			rawBmp = makeRoundedBitmap(rawBmp, avatarType, 0);
		}
		return rawBmp;		
	}
	
	/**
	 * This is used to obtain the real contact avatar, given a contact ID from the native
	 * address book, scaled to fit the given avatar type.
	 * 
	 * @param contactId The address book-assigned contact ID.
	 * @param avatarType The avatar type resize to apply.
	 * @return The bitmap with the avatar in the native address book, corrected by the given
	 *   avatar type. Possibly <code>null</code> if no avatar is specified.
	 */
	public static Bitmap getRawContactAvatarById(long contactId, int avatarType) {
		Log.log("UIController: getRawContactAvatarByContactId: contactId=", contactId);
		
		return getRawContactAvatar(contactId, avatarType, currentActivity == null ? getAppContext() : currentActivity);
	}
	
	public static Bitmap getRawContactAvatar(long contactId, int avatarType, final Context activity) {
		Log.log("UIController: getRawContactAvatarByContactId: contactId=", contactId);
		
		Bitmap avatar = loadContactPhoto(activity.getContentResolver(), contactId);
		if (avatar == null) {
			Log.log("UIController: getRawContactAvatarByContactId: avatar=", avatar);
			return null;
		}
		avatar = ActivityTracker.scaleBitmapToFit(avatar, avatarWidths[avatarType], avatarHeights[avatarType]);
		return avatar;
	}

	/**
	 * This allows loading an avatar from a given buddy, which might contain a URL link to its
	 * avatar, or in case of native avatar, the contact CID.
	 * 
	 * @param buddy The object whose avatar you want to load.
	 * @param avatarType The avatar type (as per the given sizes).
	 * @return The avatar object, already rounded, if needed. It should be correctly sized.
	 */
	public static Bitmap getBuddyAvatar(Buddy buddy, int avatarType) {
		return loadBuddyAvatar(buddy, avatarType, currentActivity == null ? getAppContext() : currentActivity);
	}

	public static Bitmap loadBuddyAvatar(final Buddy buddy, final int avatarType, final Context activity) {
		if (buddy == null) {
			return null;
		}

		Bitmap avatar = null;
		Log.log("UIController", ": getAvatar: uri=", buddy.getUri(), ", isNative=", buddy.isNative());
		if (buddy.isNative()) {
			long a = System.currentTimeMillis();
			// If we're dealing with a native contact, then we get the avatar here.
			avatar = loadContactPhoto(activity.getContentResolver(), buddy.nativeCid);
			long b = System.currentTimeMillis() - a;
			Log.log("UIController", ": loadNativeAvatar:  takes ", String.valueOf(b), " mil sec");
			// And resize and round it, if we have it.
			if (avatar != null) {
				a = System.currentTimeMillis();
				
				avatar = resizeAvatar(avatar, avatarType);
				b = System.currentTimeMillis() - a;
				Log.log("UIController", ": resizeAvatar:  takes ", String.valueOf(b), " mil sec");
				
				a = System.currentTimeMillis();
				avatar = roundAvatarCorners(avatar, avatarType);
				b = System.currentTimeMillis() - a;
				Log.log("UIController", ": fruitizer:  takes ", String.valueOf(b), " mil sec");
			}
		} else {
			if (buddy.importedFrom == -1) {
				if (avatarType > -1 &&
						avatarType < avatarWidths.length) {
					avatar = loadCachedAvatar(buddy, avatarType);

					if (avatar == null) {
						if (buddy.avatarURL != null && buddy.avatarURL.length() > 0) {
							avatar = loadStubAvatar(buddy.avatarURL);
							if (avatar == null) {
								avatar = OblafenController.getInstance().getAvatar().getAvatar(buddy);
							}
							if (avatar != null) {
								avatar = makeRoundedBitmap(avatar, avatarType, 0);
								try {
									saveAvatarCache(avatar, buddy, avatarType);
								} catch (IOException e) {
									e.printStackTrace();
								}								
							}
						}
					}
				}

				return avatar;
			}

			if (buddy.avatarURL != null) {
				try {
					avatar = loadCachedAvatar(buddy, avatarType);

					if (avatar == null) {
						if (buddy.avatarURL != null && buddy.avatarURL.length() > 0) {
							avatar = loadStubAvatar(buddy.avatarURL);
							if (avatar == null) {
								avatar = OblafenController.getInstance().getAvatar().getAvatarFromUrl(buddy.avatarURL);
							}
							if (avatar != null) {
								avatar = makeRoundedBitmap(avatar, avatarType, 0);
								try {
									saveAvatarCache(avatar, buddy, avatarType);
								} catch (IOException e) {
									e.printStackTrace();
								}								
							}
						}
					}
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}
			}
		}
		return avatar;
	}

	/**
	 * Loads the avatar of a native contact.
	 * 
	 * @param resolver The address book content resolver.
	 * @param cid The contact CID to load.
	 * @return The resulting avatar image, raw.
	 */
	private static Bitmap loadContactPhoto(ContentResolver resolver, long cid) {
		Bitmap photo = loadContactPhotoFromUri(resolver, cid);
		if (photo != null) {
			Log.log("UIController", ": loadNativeAvatar: res: ", photo.getWidth(), "x", photo.getHeight());
			return photo;
		}

		InputStream is = null;
		try {
			is = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cid));
			photo = BitmapFactory.decodeStream(is);
			
			return photo;
		} catch (Exception e) {
			Log.logError(e, "NativeAddressBookHandlerImpl: getAvatar: failed to load native avatar");
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}
			}
		}
	}
	
	private static Bitmap loadContactPhotoFromUri(ContentResolver resolver, long contactId) {
		try {
			// query for everything to find out if a photo exists
			Cursor cursor = resolver.query(
				Data.CONTENT_URI, 
				null,
				"contact_id=" + contactId +
				" AND " + 
				"mimetype='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", 
				null,
				null
			);

			if(cursor == null){
				return null;
			}

			try{
				if(!cursor.moveToFirst()){
					return null; // no photo
				}
			} finally{
				cursor.close();
			}
			// found photo
			InputStream photoDataStream  = null;
			Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(
				Contacts.CONTENT_URI, contactId
			), Contacts.Photo.CONTENT_DIRECTORY);
			try {
				photoDataStream  = resolver.openInputStream(
					photoUri
				);
				Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
				return photo;
			} catch (Exception e) {
				return null;
			}finally{
				if(photoDataStream !=null){
					try{
						photoDataStream.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static Bitmap loadNativeAvatar(ContentResolver resolver, long cid) {
		Bitmap avatar = null;
		try {
			final String photoMimetype = "vnd.android.cursor.item/photo";
			Cursor c = resolver.query(
					Data.CONTENT_URI,
					null,
					Data.CONTACT_ID + "=? AND "+Data.MIMETYPE+"=?", 
					new String[]{String.valueOf(cid), photoMimetype}, 
					null);
			try {
				if (c != null && c.moveToFirst()) {
					long photoLinkId = c.getLong(c.getColumnIndex(Data.PHOTO_FILE_ID));
					if (photoLinkId > 0) {
					avatar = loadDisplayPhoto(resolver, photoLinkId); 
					}
				}
				
			} finally {
				if (c != null) { c.close(); }
			}
		} catch (Exception e) {
			Log.logError(e, "NativeAddressBookHandlerImpl: getAvatar: failed to load native avatar");
		}
		return avatar;
	}
	
	@SuppressLint("NewApi")
	private static Bitmap loadDisplayPhoto(ContentResolver resolver, long photoLinkId) {
		Bitmap highResAvatar = null;
		Uri photoUri = ContentUris.withAppendedId(DisplayPhoto.CONTENT_URI, photoLinkId);
		try {
			AssetFileDescriptor afd = resolver.openAssetFileDescriptor(photoUri, "r");
			InputStream photoDataStream = afd.createInputStream();
			highResAvatar = BitmapFactory.decodeStream(photoDataStream);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return highResAvatar;
	}
	
	private static Bitmap loadStubAvatar(String avatarUrl) {
		Bitmap avatar = null;
		try {
			if (avatarUrl.equals("STUB_AVATAR_MYSELF")) {
				avatar = BitmapFactory.decodeResource(getAppContext().getResources(), myselfStubAvatarRes);
			} else {
				String tmp = null;
				boolean isMale = false;
				if (avatarUrl.startsWith("STUB_AVATAR_MALE_")) {
					isMale = true;
					tmp = avatarUrl.substring("STUB_AVATAR_MALE_".length());
				} else if (avatarUrl.startsWith("STUB_AVATAR_FEMALE_")) {
					tmp = avatarUrl.substring("STUB_AVATAR_FEMALE_".length());
				}

				if (tmp != null) {
					int stubAvatarIndex = Integer.parseInt(tmp);
					int resId = -1;
					if (isMale) {
						if (stubAvatarIndex < maleStubAvatarRes.length) {
							resId = maleStubAvatarRes[stubAvatarIndex];
						}
					} else {
						if (stubAvatarIndex < femaleStubAvatarRes.length) {
							resId = femaleStubAvatarRes[stubAvatarIndex];
						}
					}
					avatar = BitmapFactory.decodeResource(getAppContext().getResources(), resId);
				}
			}
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
		return avatar;
	}
	
	public static void deleteAvatarCache(Buddy buddy, int avatarType) {
		final String avatarPath = buildAvatarCachePath(buddy, avatarType);
		if (avatarPath != null) {
		File cachedFile = new File(avatarPath);
		boolean isDeleted = cachedFile.delete();
		 
		Log.log("UIController", ": deleteCache: isDeleted=", isDeleted);
		}
	}
	
	/**
	 * Looks for the resized avatar in the cache.
	 * 
	 * @param buddy The buddy from which the avatar is being requested.
	 * @param avatarType The resized bitmap type.
	 * @return Either the resized version on file, or <code>null</code>.
	 */
	private static Bitmap loadCachedAvatar(Buddy buddy, int avatarType) {
		try {
			String avatarPath = buildAvatarCachePath(buddy, avatarType);
			if (avatarPath == null) {
				return null;
			}

		File cachedFile = new File(avatarPath);
		boolean exists = cachedFile.exists();
		 
		if (exists) {
			return BitmapFactory.decodeFile(avatarPath);
			} else {
				return null;
			}			
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the default avatar drawable for the given avatar size.
	 * 
	 * @param mode
	 *            The avatar size index.
	 * @return drawable for the given mode, or -1 on error
	 */
	public static int getAvatarDrawable(int mode) {
		try {
			if (avatarDrawables == null) {
				avatarDrawables = new int[] { R.drawable.avatar_b_default,
						R.drawable.avatar_b_default, R.drawable.avatar_b_default,
						R.drawable.avatar_b_default, R.drawable.avatar_b_default };
			}
			return avatarDrawables[mode];
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Returns the round avatar drawable, defaulting to R.drawable.avatar_circle.
	 * 
	 * @return A round avatar drawable to show in the avatar view.
	 */
	public static int getCircleAvatarDrawable() {
		if (circleAvatarRes == 0) {
			circleAvatarRes = R.drawable.avatar_circle;
		}
		return circleAvatarRes;
	}
	
	/**
	 * Sets the circle avatar drawable.
	 * 
	 * @param avatarRes The resource ID of the circle avatar.
	 */
	public static void setCircleAvatarDrawable(int avatarRes) {
		circleAvatarRes = avatarRes;
	}

	/**
	 * Sets the avatar overlays.
	 * 
	 * @param avatarOverlays The avatar overlays.
	 */
	public static void setAvatarOverlays(int[] avatarOverlays) {
		ActivityTracker.avatarOverlays = avatarOverlays;
	}
	
	/**
	 * We will create a setter for the avatar border drawable.
	 * 
	 * @param avatarBorderRes The avatar border resource.
	 */
	public static void setAvatarBorderRes(int avatarBorderRes) {
		ActivityTracker.avatarBorderRes = avatarBorderRes;
	}

	/**
	 * @return The avatar shape.
	 */
	public static int getAvatarShape() {
		return avatarShape;
	}
	
	/**
	 * This allows setting the avatar shape.
	 * 
	 * @param mode
	 *            The avatar shape.
	 */
	public static void setAvatarShape(int mode) {
		ActivityTracker.avatarShape = mode;
	}

	/**
	 * Resizes the avatar to the size of the given avatar type. If the sizes are already
	 * the same, the passed bitmap is returned.
	 * 
	 * @param avatar The avatar, which may be of different sizes.
	 * @param avatarType The sizes of the avatar to resize to.
	 * @return The resized bitmap from the given avatar, wrt the sizes specified.
	 */
	public static Bitmap resizeAvatar(Bitmap avatar, int avatarType) {
		if (avatar == null) {
			return null;
		}
		
		// If the sizes are already set, then it seems we don't need to resize.
		if ((avatar.getWidth() == avatarWidths[avatarType]) &&
				(avatar.getHeight() == avatarHeights[avatarType])) {
			return avatar;
		}
		
		return Bitmap.createScaledBitmap(avatar, avatarWidths[avatarType], avatarHeights[avatarType], true);
	}

	/**
	 * Clips the bitmap with a rounded rectangle, using the corner radius of the given
	 * avatar type.
	 * 
	 * @param avatar
	 *            The avatar to round.
	 * @return The bitmap with rounded corners.
	 */
	public static Bitmap roundAvatarCorners(Bitmap avatar, int avatarType) {
		if (avatar == null) {
			return null;
		}
		
		int width = avatar.getWidth();
		int height = avatar.getHeight();
		Path path = new Path();
		float cornerRadius = cornerRadii[avatarType];
		float[] radii = new float[8];
		if (cornerStyle == 2) {
			radii = new float[]{0, 0, cornerRadius, cornerRadius, 
					0, 0, cornerRadius, cornerRadius};
		} else {
			radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 
					cornerRadius, cornerRadius, cornerRadius, cornerRadius};
		}
		path.addRoundRect(new RectF(0, 0, width, height), radii, Direction.CCW);
		
		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		Canvas canvas = new Canvas(output);
	    canvas.clipPath(path);
	    canvas.drawBitmap(avatar, 0, 0, paint);
		
		return output;
	}
	
	/**
	 * Rotates a bitmap, optionally flipping it vertically first. The source bitmap is
	 * recycled if a new one was created.
	 * 
	 * @param bitmap
	 *            The bitmap that will be rotated.
	 * @param rotationAngle
	 *            The angle of rotation.
	 * @param isFlip
	 *            Whether to flip the bitmap before rotating it.
	 * @return The rotated bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float rotationAngle, boolean isFlip) {
		if (bitmap == null) {
			return null;
		}
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		if (isFlip) {
			mtx.preScale(1, -1);
		}
		mtx.postRotate(rotationAngle);
		mtx.postTranslate((float) h, 0);

		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

		if (bmp != null && (bmp != bitmap)) {
			recycleBitmap(bitmap);
		}
		
		return bmp;
	}
	
	/**
	 * Scales and crops the bitmap to the width and height of the given avatar type.
	 * 
	 * @param bitmap The bitmap whose size will be corrected.
	 * @param avatarType The avatar type wrt what sizes need to come out.
	 * @param avatarFrame Not used.
	 * @return The resized and cropped bitmap.
	 */
	public static Bitmap makeRoundedBitmap(Bitmap bitmap, int avatarType, float avatarFrame) {
		int w = avatarWidths[avatarType];
		int h = avatarHeights[avatarType];
		return scaleAndRound(bitmap, w, h, cornerRadii[avatarType], 0);
	}
	
	/**
	 * Set the background color of the given bitmap.
	 * 
	 * @param bmp The bmp to modify.
	 * @param bgcolor The background color of the bitmap.
	 * @return The bmp with the given bkg color.
	 */
	public static Bitmap fillBackground(Bitmap bmp, int bgcolor) {
		if (bmp == null) {
			return null;
		}
		Bitmap res = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
		Canvas canvas = new Canvas(res);
		canvas.drawColor(bgcolor);
		canvas.drawBitmap(bmp, 0, 0, null);
		bmp.recycle();
		return res;
	}
	
	/**
	 * Crops the center of the bitmap to the given aspect ratio and clips it with a circle.
	 * The source bitmap is recycled.
	 * 
	 * @param bmp The bmp to circularize.
	 * @param dstWidth The desired width.
	 * @param dstHeight The desired height.
	 * @return The circular bitmap.
	 */
	public static Bitmap cropToCircle(Bitmap bmp, final int dstWidth, final int dstHeight) {	
		
		if (bmp == null) {
			return  null;
		}
		
		// The ratio along both sides.
		final int srcWidth = bmp.getWidth();
		final int srcHeight = bmp.getHeight();
		final float srcRatio = (float)srcWidth/(float)srcHeight;
		final float dstRatio = (float)dstWidth/(float)dstHeight;
		
		Rect src = new Rect();
		if (srcRatio == dstRatio) {
			src.top = 0;
			src.bottom = srcHeight;
			src.left = 0;
			src.right = srcWidth;
		} else if (srcRatio > dstRatio) {
			// Outsized width.
			int w = srcHeight*dstWidth/dstHeight;
			int x0 = (srcWidth-w)/2;
			src.top = 0;
			src.bottom = srcHeight;
			src.left = x0;
			src.right = srcWidth - x0;
		} else {
			// Outsized height.
			int h = srcWidth*dstHeight/dstWidth;
			int y0 = (srcHeight-h)/2;			
			src.top = y0;
			src.bottom = srcHeight - y0;
			src.left = 0;
			src.right = srcWidth;
		}
		
		Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	 
	    final Paint paint = new Paint();
	    final Rect dst = new Rect(0, 0, dstWidth, dstHeight);
	 
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	    paint.setDither(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(Color.WHITE);
	    canvas.drawCircle((dstWidth/2)-0, (dstHeight/2)-0, dstWidth/2-0, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bmp, src, dst, paint);
		bmp.recycle();
		
		return output;
	}
	
	/**
	 * This is an alias of scaleRoundAndCrop with rounding off.
	 */
	public static Bitmap scaleAndRound(Bitmap bmp, int w, int h, float cornerRadius, float avatarFrame) {
		return scaleRoundAndCrop(bmp, w, h, cornerRadius, avatarFrame, false);
	}
	/**
	 * Scales, rounds and crops the bitmap in one go. If rounding is off, the bitmap is
	 * cropped to a circle instead.
	 *  
	 * @param bmp			 The bmp to modify.
	 * @param scaledWidth    The width indicated for this given bitmap.
	 * @param scaledHeight   The height indicated for this given bitmap.
	 * @param cornerRadius   The corner radius.
	 * @param rotationOffset The rotation to apply before scaling.
	 * @param isRounded      Whether to round the corners.
	 * @return               The resized bitmap.
	 */
	public static Bitmap scaleRoundAndCrop(Bitmap bmp, int scaledWidth, int scaledHeight, float cornerRadius, float rotationOffset,
			boolean isRounded) {
		
		if (bmp == null) {
			return  null;
		}
		
		// If the avatar is not rounded, we return with this.
		if (!isRounded) {
			return cropToCircle(bmp, scaledWidth, scaledHeight);
		}
		
		long now = System.currentTimeMillis();
		
		// Only if the rotation offset is not zero do we bother to rotate.
		if (Math.abs(rotationOffset) > 0.1) {
			bmp = ActivityTracker.rotateBitmap(bmp, rotationOffset, false);
		}
		
		// The ratio along both sides.
		final int srcWidth = bmp.getWidth();
		final int srcHeight = bmp.getHeight();
		final float srcRatio = (float)srcWidth/(float)srcHeight;
		final float dstRatio = (float)scaledWidth/(float)scaledHeight;
		
		Rect src = new Rect();
		if (srcRatio == dstRatio) {
			src.top = 0;
			src.bottom = srcHeight;
			src.left = 0;
			src.right = srcWidth;
		} else if (srcRatio > dstRatio) {
			// Outsized width.
			int w = srcHeight*scaledWidth/scaledHeight;
			int x0 = (srcWidth-w)/2;
			src.top = 0;
			src.bottom = srcHeight;
			src.left = x0;
			src.right = srcWidth - x0;
		} else {
			// Outsized height.
			int h = srcWidth*scaledHeight/scaledWidth;
			int y0 = (srcHeight-h)/2;			
			src.top = y0;
			src.bottom = srcHeight - y0;
			src.left = 0;
			src.right = srcWidth;
		}
		
		Rect dst = new Rect();
		dst.top = 0;
		dst.bottom = scaledHeight;
		dst.left = 0;
		dst.right = scaledWidth;
		
		Path path = new Path();
		float[] radii = new float[8];
		if (cornerStyle == 2) {
			radii = new float[]{0, 0, cornerRadius, cornerRadius, 
					0, 0, cornerRadius, cornerRadius};
		} else {
			radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 
					cornerRadius, cornerRadius, cornerRadius, cornerRadius};
		}
		path.addRoundRect(new RectF(0, 0, scaledWidth, scaledHeight), radii, Direction.CCW);
		Bitmap output = Bitmap.createBitmap(scaledWidth, scaledHeight, Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		Canvas canvas = new Canvas(output);
	    canvas.clipPath(path);
	    canvas.drawBitmap(bmp, src, dst, paint);
		
		bmp.recycle();
		
		now = System.currentTimeMillis() - now;
		Log.log("UIController", ": postprocess: " + now);
		return output;
	}
	
	/**
	 * Loads the bitmap at the given path, crops it to the target size and saves it as PNG
	 * in the application's private files.
	 * 
	 * @param ctx The context where this operation occurs.
	 * @param path The path to the bitmap on disk.
	 * @param targetPath The name of the private file to write.
	 * @param targetWidth The target width.
	 * @param targetHeight The target height.
	 */
	public static void saveResizedBitmap(Context ctx, String path, String targetPath, int targetWidth, int targetHeight) {
		Bitmap bitmap = ActivityTracker.loadBitmapScaled(path, targetWidth, targetHeight);
		Bitmap res = bitmap;
		if (res == null) {
			return;
		}
		
		long now = System.currentTimeMillis();
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final float srcRatio = (float)w/(float)h;
		final float dstRatio = (float)targetWidth/(float)targetHeight;
		
		Rect src = new Rect();
		if (srcRatio == dstRatio) {
			src.top = 0;
			src.bottom = h;
			src.left = 0;
			src.right = w;
		} else if (srcRatio > dstRatio) {
			// Outsized width.
			int ww = h*targetWidth/targetHeight;
			int x0 = (w-ww)/2;
			src.top = 0;
			src.bottom = h;
			src.left = x0;
			src.right = w - x0;
		} else {
			// Outsized height.
			int hh = w*targetHeight/targetWidth;
			int y0 = (h-hh)/2;			
			src.top = y0;
			src.bottom = h - y0;
			src.left = 0;
			src.right = w;
		}
		
		Rect dst = new Rect();
		dst.top = 0;
		dst.bottom = targetHeight;
		dst.left = 0;
		dst.right = targetWidth;
		
		Path path2 = new Path();
		Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		Canvas canvas = new Canvas(output);
	    canvas.drawBitmap(bitmap, src, dst, paint);
	    
	    now = System.currentTimeMillis() - now;
		Log.log("UIController", ": postprocess: " + now);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		output.compress(CompressFormat.PNG, 0 /* ignored for PNG */, outputStream);
		byte[] bitmapBytes = outputStream.toByteArray();

		try {
			FileOutputStream fos = ctx.openFileOutput(targetPath,	Context.MODE_PRIVATE);
			fos.write(bitmapBytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is used to build a path where to cache the avatar, which might be of many types.
	 * This will be named cache dir + avatarURL.hashCode() + avatarETag.hashCode() (if any)
	 * + avatarType + ".png".
	 * 
	 * @param buddy The buddy whose avatar is being cached.
	 * @param avatarType The cached avatar type, relatively to standard sizes.
	 * @return The full path where the avatar will be cached.
	 */
	private static String buildAvatarCachePath(Buddy buddy, int avatarType) {
		if (buddy == null || 
				buddy.avatarURL == null || buddy.avatarURL.length() == 0 ||
				avatarCacheDir == null) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(avatarCacheDir);
		sb.append(buddy.avatarURL.hashCode());

		if (buddy.avatarETag != null && buddy.avatarETag.length() > 0) {
			sb.append(buddy.avatarETag.hashCode());
		}
		
		sb.append(avatarType).append(".png");
		return sb.toString();
	}

	/**
	 * Caches the resized bitmap to disk as PNG, so later loads need not resize again.
	 * 
	 * @param avatarBitmap
	 *            The avatar bitmap to cache for future use.
	 * @param buddy
	 *            The buddy for which the avatar bitmap is cached. This is required to tell
	 *            the cache entry name.
	 * @param avatarType
	 *            The avatar type for which the cache is created.
	 */
	private static void saveAvatarCache(Bitmap avatarBitmap, Buddy buddy, int avatarType) throws IOException {
		// We will just not cache anything with a null buddy, or a buddy with no URL.
		String avatarPath = buildAvatarCachePath(buddy, avatarType);
		if (avatarPath != null) {
			// We will just cache the file to disk.
			File localCache = new File(avatarPath);
			FileOutputStream localCacheOutput = new FileOutputStream(localCache);
			avatarBitmap.compress(CompressFormat.PNG, 90, localCacheOutput);
			localCacheOutput.close();
		}
	}
	
	/**
	 * Sets the current activity and its handler, and reacts to the application going to
	 * the foreground or the background.
	 * 
	 * @param activity
	 *            The new current activity, or <code>null</code>.
	 * @param handler
	 *            The handler of the activity.
	 */
	public static void setCurrentActivity(Activity activity, Handler handler) {
		boolean isLeftForeground = false;
		boolean isGoneToForeground = false;
		if (currentActivity == null && activity != null) {
			isGoneToForeground = true;
		}
		
		if (currentActivity != null && activity == null) {
			isLeftForeground = true;
		}

		BeamApp beamApp = BeamApp.getInstance();
		currentActivity = activity;
		uiHandler = handler;
		
		Log.logToSinks("UIController", ": setCurrentActivity: activity=", activity, 
					", hasLocked=", releaseLockIfNoActivity(activity),
					", transitionToForeground=", isGoneToForeground,
					", transitionToBackground=", isLeftForeground,
					", isEmergencyCalling=", ActivityTracker.isEmergencyCalling,
					", BeamApp.getInstance().showEmergencyDialogAfterCall=", (beamApp == null ? "null" : beamApp.showEmergencyDialogAfterCall));
		if (isGoneToForeground) {
			OblafenController.notifyUserAction();
			if (beamApp != null) {
				beamApp.checkSMSProvisioningStep();
			}
			if (ActivityTracker.isEmergencyCalling) {
				ActivityTracker.setEmergencyCalling(false);
			}
			if (OblafenController.getOblafenClient() != null) {
				try {
					OblafenController.getOblafenClient().refreshNetworkConnectionState(-1);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
				
		} else if (isLeftForeground) {
			if (VoiceCallHandler.getInstance().getRingingCall2() != null) {
				BeamNotifications.refreshIncomingCallNotification(ActivityTracker.getAppContext());
			} else {
				BeamNotifications.refreshInCallNotification(ActivityTracker.getAppContext());
			}
		}
	}
	
	/**
	 * Schedules the check that runs after a CS call has finished.
	 */
	public static void onCsCallFinished(String errorText) {
		Log.log("UIController: setIsCsCallFinished");
		PostCallScreenCheckTask postCallTask = new PostCallScreenCheckTask();
		TaskScheduler.execute(postCallTask);
	}
	
	/**
	 * Sets the main handler, used to post UI updates when there is no current activity.
	 * 
	 * @param mainHandler The main handler.
	 */
	public static void setMainHandler(Handler mainHandler) {
		ActivityTracker.mainHandler = mainHandler;
	}

	/**
	 * Sets the application context, used to load resources.
	 * 
	 * @param appContext The application context.
	 */
	public static void setAppContext(Context appContext) {
		ActivityTracker.appContext = appContext;
	}

	/**
	 * @return The current activity which is being used by the UI.
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}
	
	/**
	 * @return The application-wide main handler.
	 */
	public static Handler getMainHandler() {
		return mainHandler;
	}
	
	/**
	 * Returns the handler of the current activity, or the main handler if none is set.
	 * 
	 * @return The handler to post UI updates to.
	 */
	public static Handler getUiHandler() {
		return uiHandler == null ? mainHandler : uiHandler;
	}

	/**
	 * @return The application context.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Shows an alert dialog with the given title and message in the current activity.
	 * 
	 * @param title
	 *            The title of the alert dialog.
	 * @param message
	 *            The message of the alert dialog.
	 */
	public static void showMessage(String title, String message) {
		showAlertDialog(currentActivity, title, message, false);
	}
	
	
	/**
	 * Shows an alert whose message contains an image in place of the "x~x" marker.
	 */
	public static void showAlertWithImage(String title, int base, String message, Drawable drawable) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(currentActivity);
		Context ctx = currentActivity.getBaseContext();

		dialog.setTitle(DialogHelper.buildTitleSpannable(currentActivity, title, null));
		dialog.setCancelable(false);
		
		String[] parts = message.split("x~x");
		String keyName = parts[0];
		
		LinearLayout result = new LinearLayout(ctx);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		result.setPadding(10, 10, 10, 10);
		
		// The text view which will show the message itself.
		TextView text = new TextView(ctx);
		SpannableStringBuilder specialPoint = new SpannableStringBuilder(message);
		
		// Replace the marker with the image.
		final String ICON_MARKER = "x~x";
		int index = parts[0].length();
		final int ICON_MARKER_LENGTH = ICON_MARKER.length();
		ImageSpan imageSpan = new ImageSpan(drawableToBitmap(drawable));
		specialPoint.setSpan(imageSpan, index, index+ICON_MARKER_LENGTH, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		text.setText(specialPoint, TextView.BufferType.SPANNABLE);
		text.setTextAppearance(getAppContext(), android.R.style.TextAppearance_Widget_TextView);
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		result.addView(text);
		
		dialog.setView(result);
		dialog.setNeutralButton(getStringResource(R.string.dialog_ok), null);
		
		AlertDialog dialogFinished = dialog.create();
		dialogFinished.show();
	}
	
	/**
	 * Shows the contact preview dialog.
	 */
	public static void showContactPreviewDialog(
			final Context context, 
			final Contact selectedContact, 
			final CallSessionInfo chatStateBundle, 
			final String displayName,
			String statusText, 
			final String letter,
			final String groupChatSession,
			final String remoteUri,
			final boolean isFromHistory	){
		
		Log.log("UIController"," : showPreviewAlertDialog name=", displayName, ", groupChatSession=", groupChatSession, 
				", remoteUri=", remoteUri,
				", contact.contactId=", (selectedContact != null) ? selectedContact.contactId : null, 
				", contact.isUnknown=", (selectedContact != null) ? selectedContact.isUnknown : null, 
				", chatStateBundle.remoteUri=", (chatStateBundle != null) ? chatStateBundle.uri : null,
				", canAddContact=", isFromHistory);
		
		try {
			final boolean isGroupChat = !TextUtils.isEmpty(groupChatSession);
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.avatar_preview_dialog);
			dialog.setCancelable(true);
			
			View previewDialogArea = dialog.findViewById(R.id.avatar_preview_dialog_area);
			
			TextView nameTxt = (TextView)dialog.findViewById(R.id.avatar_preview_dialog_name);
			nameTxt.setText(ActivityTracker.getRichText(context, displayName));
			final ProgressBar progress = (ProgressBar)dialog.findViewById(R.id.avatar_preview_dialog_progress);
			progress.setVisibility(View.VISIBLE);
			
			ImageView avatarImg = (ImageView)dialog.findViewById(R.id.avatar_preview_dialog_picture);
			TextView avatarText = (TextView)dialog.findViewById(R.id.avatar_preview_dialog_initial);
			avatarImg.setVisibility(View.GONE);
			avatarText.setVisibility(View.GONE);

			ImageView contactChatBlocked = (ImageView)dialog.findViewById(R.id.contact_chat_blocked);
			
			if (ContactHelper.isContactBlocked(context, selectedContact)) {
				contactChatBlocked.setVisibility(View.VISIBLE);				
			} else {
				contactChatBlocked.setVisibility(View.GONE);			
			}
				
			final View rightButtonsArea = dialog.findViewById(R.id.avatar_preview_right_button_area);
			final ImageButton favoriteButton = (ImageButton)dialog.findViewById(R.id.avatar_preview_favorite_button);
			final ImageButton addContactButton = (ImageButton)dialog.findViewById(R.id.avatar_preview_add_contact_button);
			final ImageButton addToExistingContactButton = (ImageButton)dialog.findViewById(R.id.avatar_preview_add_to_existing_contact_button);
			
			boolean isAddContact = isFromHistory;
			
			TextView line2Text = (TextView)dialog.findViewById(R.id.avatar_preview_dialog_line2);
			ArrayList<oblafen.Uri> groupChatParticipants = null;
			if (isGroupChat) {
				groupChatParticipants = ChatActivity.getGroupChatParticipants(context, groupChatSession);
				String names = "";
				for (oblafen.Uri participantUri : groupChatParticipants) {
					if (!TextUtils.isEmpty(names)) {
						names = names + ", ";
					}
					Contact c = ContactHelper.getContactByAndroidUri(context.getContentResolver(), participantUri);
					names = names + ", " + c.displayName;
				}
				
				if (!TextUtils.isEmpty(names)) {
					statusText = getStringResource(R.string.mylocation_me) + names;
				}

				line2Text.setText(statusText);
				line2Text.setVisibility(View.VISIBLE);
			}
			
			if (!isGroupChat && selectedContact != null) {
				rightButtonsArea.setVisibility(View.VISIBLE);

				if (selectedContact.isUnknown) {
					addContactButton.setVisibility(View.VISIBLE);
					addToExistingContactButton.setVisibility(View.VISIBLE);
					addContactButton.setVisibility(View.GONE);
					addToExistingContactButton.setVisibility(View.GONE);
				} else {
					favoriteButton.setVisibility(View.VISIBLE);
					favoriteButton.setSelected(ContactHelper.isFavorite(
							context.getContentResolver(), selectedContact));
					addContactButton.setVisibility(View.GONE);
					addToExistingContactButton.setVisibility(View.GONE);
					isAddContact = false;
				}
			} else {
				rightButtonsArea.setVisibility(View.GONE);
				favoriteButton.setVisibility(View.GONE);
				addContactButton.setVisibility(View.GONE);
				addToExistingContactButton.setVisibility(View.GONE);
				isAddContact = false;
			}
			
			if (!TextUtils.isEmpty(statusText) && (selectedContact == null || !selectedContact.isUnknown)) {
				line2Text.setText(statusText);
				line2Text.setVisibility(View.VISIBLE);
			} else {
				line2Text.setVisibility(View.GONE);				
			}
			
			// Loads the avatar on the UI thread of the current activity.
			PreviewAvatarTask avatarPreviewTask = new PreviewAvatarTask(selectedContact, 
					letter, displayName, isGroupChat, avatarImg, previewDialogArea,
					context, avatarText, progress);
			getCurrentActivity().runOnUiThread(avatarPreviewTask);

			View closeArea = dialog.findViewById(R.id.avatar_preview_dialog_view);			
			CloseDialogClickListener closeListener = new CloseDialogClickListener(dialog);
			closeArea.setOnClickListener(closeListener);

			ArrayList<oblafen.Uri> uris = ContactHelper.getContactUris(context.getContentResolver(),
					selectedContact);
			if ((uris == null || uris.isEmpty()) && selectedContact != null) {
				uris  = new ArrayList<oblafen.Uri>();
				if (chatStateBundle != null) {
					uris.add(chatStateBundle.uri);
				} else {
					uris.add(new oblafen.Uri(selectedContact.uid, ContactHelper.getUserId(selectedContact.uid)));
				}
			}

			CallContactClickListener listener = new CallContactClickListener(
					selectedContact, dialog);
			addContactButton.setOnClickListener(listener);
			final ActionDismissClickListener actionDismissClickListener = 
					new ActionDismissClickListener(dialog);
			addToExistingContactButton.setOnClickListener(actionDismissClickListener);
			
			// in case of favorites status need to be updated
			FavoriteToggleClickListener favoriteClick = 
					new FavoriteToggleClickListener(context, selectedContact, favoriteButton);
			favoriteButton.setOnClickListener(favoriteClick);

			dialog.findViewById(R.id.avatar_preview_dialog_btn_area).setVisibility(View.VISIBLE);
			OpenConversationClickListener contactCardClick =
					new OpenConversationClickListener(context, selectedContact, dialog);
			dialog.findViewById(R.id.avatar_preview_dialog_contact_card_btn)
					.setOnClickListener(contactCardClick);
			// chat btn
			final ArrayList<oblafen.Uri> contactUris = uris;
			ContactNumberPickerClickListener simChatClick = 
					new ContactNumberPickerClickListener(isGroupChat, groupChatParticipants, context, groupChatSession, contactUris, dialog);
			
			dialog.findViewById(R.id.avatar_preview_dialog_chat_btn)
					.setOnClickListener(simChatClick);
			// call btn
			DialContactOnClickListener simCallClick = 
					new DialContactOnClickListener(contactUris, context, 
							selectedContact, dialog);
					
			dialog.findViewById(R.id.avatar_preview_dialog_call_btn)
					.setOnClickListener(simCallClick);
			
			//Video Call btn
			ContactNumberClickListener videoCall = 
					new ContactNumberClickListener(contactUris, context, dialog);
			dialog.findViewById(R.id.avatar_preview_dialog_videocall_btn)
					.setOnClickListener(videoCall);			
			
			initPreviewServiceButtons(context, dialog, selectedContact, contactUris);
			if (isGroupChat) {
				dialog.findViewById(R.id.avatar_preview_dialog_contact_card_btn).setEnabled(false);
				dialog.findViewById(R.id.avatar_preview_dialog_contact_card_btn).setAlpha(0.2f);
				
				dialog.findViewById(R.id.avatar_preview_dialog_call_btn).setEnabled(false);
				dialog.findViewById(R.id.avatar_preview_dialog_call_btn).setAlpha(0.2f);
				
				dialog.findViewById(R.id.avatar_preview_dialog_videocall_btn).setEnabled(false);
				dialog.findViewById(R.id.avatar_preview_dialog_videocall_btn).setAlpha(0.2f);
				
				dialog.findViewById(R.id.avatar_preview_dialog_chat_btn).setEnabled(true);
			}
			
			if (isAddContact) {
				dialog.findViewById(R.id.avatar_preview_dialog_contact_card_btn).setEnabled(true);
				dialog.findViewById(R.id.avatar_preview_dialog_contact_card_btn).setAlpha(1.0f);
			} else if (selectedContact != null && selectedContact.isUnknown) {
				dialog.findViewById(R.id.avatar_preview_dialog_contact_card_btn).setEnabled(false);
				dialog.findViewById(R.id.avatar_preview_dialog_contact_card_btn).setAlpha(0.2f);
			}
			
			if (context instanceof ChatActivity) {
				dialog.findViewById(R.id.avatar_preview_dialog_chat_btn_area).setVisibility(View.GONE);
			}
			dialog.show();
		} catch (Exception e) {
			Log.log("UIController", ": picturePreviewAlertDialog Error");
			e.printStackTrace();
		}
	}	

	private static void initPreviewServiceButtons(final Context context, final Dialog dialog,
			final Contact selectedContact,
			final ArrayList<oblafen.Uri> contactNumbers) {
		
		try{
			// Check which services are available for the current numbers.
			List<oblafen.Uri> uriVoip = CapabilityFilter.filterUris(contactNumbers, Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE);
	 		List<oblafen.Uri> uriConversation = CapabilityFilter.filterUris(contactNumbers, Buddy.HAS_RCSE);
	 		List<oblafen.Uri> uriVideo = CapabilityFilter.filterUris(contactNumbers, Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);
	 		List<oblafen.Uri> uriChat = CapabilityFilter.filterUris(contactNumbers, Buddy.HAS_IM_SESSION);
	 		List<oblafen.Uri> uriRcse = CapabilityFilter.filterUris(contactNumbers, Buddy.HAS_RCSE);
	 		List<oblafen.Uri> uriRcseCoolVoice = CapabilityFilter.filterUris(contactNumbers, Buddy.HAS_COOL_VOICE);
	 		if((uriVideo == null || uriVideo.isEmpty()) &&  contactNumbers != null &&contactNumbers.isEmpty() == false) {
	 			uriVideo = new ArrayList<oblafen.Uri>();
				oblafen.Uri uriContact = ContactHelper.findUriWithCap(context.getContentResolver(), selectedContact, 
						contactNumbers.get(0), Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);
				if(uriContact != null ) {
					uriVideo.add(uriContact);
				}
			}
	 		
	 		if((uriVoip == null || uriVoip.isEmpty()) &&  contactNumbers != null &&contactNumbers.isEmpty() == false) {
	 			uriVoip = new ArrayList<oblafen.Uri>();
				oblafen.Uri uriContact = ContactHelper.findUriWithCap(context.getContentResolver(), selectedContact, 
						contactNumbers.get(0), Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE);
				if(uriContact != null ) {
					uriVoip.add(uriContact);
				}
			}
			boolean isRCSE = uriRcse != null && uriRcse.size() > 0;
			
			boolean isOblafenOptionsEnabled = OblafenController.getInstance().isOblafenOptionsEnabled();
			
			boolean isOblafenClient = contactNumbers != null && contactNumbers.size() > 0;
			StackConfig config = BeamApp.getOblafenConfig();
			Log.logToSinks("UIController", ": initServiceUI: uriChat=", uriChat);
			Log.logToSinks("UIController", ": initServiceUI: uriVideo=", uriVideo);
			boolean isMyselfHasVoice = OblafenController.getInstance().hasServiceCap(Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE);
			
			boolean isMySelfHasVideo = OblafenController.getInstance().hasServiceCap(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);
			boolean isMyselfHasCoolVoice = OblafenController.getInstance().hasServiceCap(Buddy.HAS_COOL_VOICE);
			boolean isVoiceAlwaysVisisble = UiCommons.isVoiceAlwaysVisible(context);
			
			if (!config.csChatEnabled) {
				boolean csChatOptionsEnabled = config.csChatOptionsEnabled;
			}
			
			Log.logToSinks("UIController", ": initServiceUI: uriRcsInferred=", CapabilityFilter.filterUris(contactNumbers, Buddy.HAS_RCS_INFERRED));
			Log.logToSinks("UIController", ": initServiceUI: isMyselfHasVoice=", isMyselfHasVoice,
					", isVoiceAlwaysVisible=", isVoiceAlwaysVisisble);
			Log.logToSinks("UIController", ": initServiceUI: isMySelfHasVideo=", isMySelfHasVideo);
			Log.logToSinks("UIController", ": initServiceUI: isMyselfHasCoolVoice=", isMyselfHasCoolVoice);
			Log.logToSinks("UIController", ": initServiceUI: isRCSE=", isRCSE);
			ContactHelper.isVoipUri(selectedContact);
			boolean hasCBC = config.showCellularCallButton && isOblafenClient;
			boolean hasVOIP = config.showVoipCallButton && isOblafenClient;
			boolean hasVOIP2= (UiCommons.isVoiceCallEnabled() && isMyselfHasVoice && 
					( (uriVoip != null )|| (BeamApp.isConversationCallEnabled() 
							&& uriConversation != null) || (UiCommons.isVoiceCallWithoutCapsEnabled() && contactNumbers != null && contactNumbers.size() > 0)));
					
			boolean enableAudioCallButton = hasCBC || hasVOIP||hasVOIP2;
			if(!enableAudioCallButton){
				enableAudioCallButton = UiCommons.isVoiceCallEnabled() || (contactNumbers != null && contactNumbers.size() > 0) ;
			}
			boolean enableCoolCall = config.coolVoiceEnabled && OblafenController.isCoolVoiceEnabled()
						&& uriRcseCoolVoice != null && isMyselfHasCoolVoice;

			boolean hasVideoUri = (uriVideo != null && !uriVideo.isEmpty()) ||
					(BeamApp.isConversationCallEnabled() && uriConversation != null && !uriConversation.isEmpty());
			boolean isVideoCallEnabled = BeamApp.getOblafenConfig().videoCallIgnoreCaps || UiCommons.isVideoCallEnabled();
			boolean hasVideoCap = isOblafenClient && hasVideoUri && isVideoCallEnabled;
			Log.logToSinks("UIController", ": initServiceUI: hasVideoCap=", hasVideoCap, ", hasAnyUris=", isOblafenClient, ", hasVideoUris=", ", hasVideoCall=",
					isVideoCallEnabled, ", isVideoCallEnabled=", UiCommons.isVideoCallEnabled(),
					", isVideoCallIgnoreCaps=", BeamApp.getOblafenConfig().videoCallIgnoreCaps);
			boolean isChatEnable = config.chatEnabled &&
					(uriChat != null || uriRcse != null || isOblafenOptionsEnabled);
			boolean enableCallButton =  
					(contactNumbers.size() > 0 && !BeamApp.getOblafenConfig().showCellularCallButton && !BeamApp.getOblafenConfig().showVoipCallButton) &&
					contactNumbers != null &&  contactNumbers.size() > 0;
			
			dialog.findViewById(R.id.avatar_preview_dialog_chat_btn).setEnabled(isChatEnable);
			dialog.findViewById(R.id.avatar_preview_dialog_videocall_btn).setVisibility(hasVideoCap ? View.VISIBLE : View.GONE);
			dialog.findViewById(R.id.avatar_preview_dialog_call_btn)
					.setEnabled((enableAudioCallButton && UiCommons.isVoiceCallEnabled()) || (enableCoolCall && UiCommons.isCoolVoiceEnabled()) || enableCallButton);			
		} 
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Show picture preview dialog.
	 */
	public static void showPicturePreviewDialog(Context context, String filePath, int avatarId, String pictureName, boolean isMediaType) {
		Log.log("UIController", ": showPicturePreviewAlertDialog: name=", pictureName, ", path=", filePath, " , drawable=", avatarId);
		try{
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.avatar_preview_dialog);
			dialog.setCancelable(true);
			
			View previewDialogArea = dialog.findViewById(R.id.avatar_preview_dialog_area);
			
			TextView nameTxt = (TextView)dialog.findViewById(R.id.avatar_preview_dialog_name);
			nameTxt.setText(pictureName);
			final ProgressBar progress = (ProgressBar)dialog.findViewById(R.id.avatar_preview_dialog_progress);
			progress.setVisibility(View.VISIBLE);
			
			ImageView avatarImg = (ImageView)dialog.findViewById(R.id.avatar_preview_dialog_picture);
			ImageView avatarImgBg = (ImageView)dialog.findViewById(R.id.avatar_preview_dialog_picture_bg);
			if(TextUtils.isEmpty(pictureName)){
				dialog.findViewById(R.id.avatar_preview_dialog_info_area).setVisibility(View.GONE);
			}
			if(isMediaType){
				dialog.findViewById(R.id.avatar_preview_dialog_btn_area).setVisibility(View.VISIBLE);
			}else{
				dialog.findViewById(R.id.avatar_preview_dialog_btn_area).setVisibility(View.GONE);
			}
			dialog.findViewById(R.id.avatar_preview_dialog_initial).setVisibility(View.GONE);
			dialog.findViewById(R.id.avatar_preview_dialog_line2).setVisibility(View.GONE);
			// Loads the picture on the UI thread of the current activity.
			PicturePreviewTask pictureTask = new PicturePreviewTask(filePath, avatarImg, avatarImgBg, avatarId, context, progress);
			getCurrentActivity().runOnUiThread(pictureTask);

			View closeArea = dialog.findViewById(R.id.avatar_preview_dialog_view);			
			DialogDismissClickListener closeListener = new DialogDismissClickListener(dialog);
			closeArea.setOnClickListener(closeListener);
			dialog.show();
		} catch (Exception e) {
			Log.log("UIController", ": showPicturePreviewAlertDialog Error");
			e.printStackTrace();
		}
	}	
	
	/**
	 * Shows a simple alert dialog to the user.
	 * 
	 * @param activity     The activity from which the alert dialog is shown.
	 * @param title        Title to show, if any.
	 * @param message      The message contained as the body.
	 * @param finishOnOk   Whether to finish the activity upon a press of the OK button.
	 */
	public static void showAlertDialog(Activity activity, String title, String message, boolean finishOnOk) {
		
		// If the activity is already dead or null, we're out of here!
		if (activity == null || activity.isFinishing()) {
			return;
		}

		AlertDialogTask task = new AlertDialogTask(activity, title, message, finishOnOk);
		getUiHandler().post(task);
	}
	
	/**
	 * Shows a toast message, centered or at the bottom.
	 * 
	 * @param context The context where the toast will show.
	 * @param message The message that will be toasted.
	 * @param longToast If we want the toast to go long.
	 * @param isPositionCenter If the toast is going to show at the center or at the bottom.
	 * @see ToastTask
	 */
	public static void showToastMessage(final Context context, final String message,
			final boolean longToast, final boolean isPositionCenter) {
			int gravity = (isPositionCenter) ? Gravity.CENTER : Gravity.BOTTOM;
			showToastWithDuration(context, message, longToast, gravity);
	}
	
	public static void showToastWithDuration(final Context context,
			final String message, final boolean longToast, final int gravity) {
		StackConfig config = BeamApp.getOblafenConfig();
		
		try {
			ToastTask toast =
					new ToastTask(context, false, message, (longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT),
							0,
							0,
							gravity);
			
			getUiHandler().post(toast);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void notifyCallDismissed() {
		if (callListener != null) {
			callListener.onMute();
		}			
	}
	
	public static void notifyVideoOffer(String remoteUri, Videocast videocast) {
		if (callListener != null) {
			callListener.onVideocastReady(remoteUri, videocast);
		}
	}
	
	public static void showIncomingVoiceCallDialog(String callId) {
		Log.log("UIController", " showIncomingVoiceCallDialog listener=", callListener);
		if (callListener != null) {
			callListener.onError(callId);
		}		
	}
	
	public static void notifyMMtelSession(MMtelSession mmtelSession, int result) {
		if (callListener != null) {
			callListener.onSessionChanged(mmtelSession, result);
		}		
	}	
	
	/**
	 * Returns the bitmap of a bitmap drawable.
	 * 
	 * @param drawable The drawable, which must be a BitmapDrawable.
	 * @return The bitmap inside the drawable.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {		
		return ((BitmapDrawable) drawable).getBitmap();
	}
	
	/**
	 * This tells whether the application is in the foreground or not.
	 * 
	 * @return Whether the application is in the foreground or not.
	 */
	public static boolean isAppInForeground() {
		// If the current activity isn't set, then we won't be in the foreground either.
		if (currentActivity == null) {
			return false;
		}
				
		boolean androidVisible = true;
		if (currentActivity instanceof ActivityHost) {
			androidVisible = ((ActivityHost) currentActivity).isActivityResumed(); 
		}
		
		Context ctx = getAppContext();

		// Compare the running processes with our own process name.
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> allAppProcesses = manager.getRunningAppProcesses();

		String process = ctx.getPackageName();
				
		for (RunningAppProcessInfo p : allAppProcesses) {
			if (process.equals(p.processName)) {
				Log.log("UIController", ": isAppInForeground: ", process);
				return p.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND  && androidVisible;
			}
		}

		return false;
	}


	public static boolean isDoNotDisturbEnabled(Context context) {
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        NotificationManager notificationManager =
	                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        
			Log.log("UIController", ": isDnDEnabled notificationManager.getCurrentInterruptionFilter(): ",
					notificationManager.getCurrentInterruptionFilter());
			
		    switch (notificationManager.getCurrentInterruptionFilter()) {
		        case NotificationManager.INTERRUPTION_FILTER_UNKNOWN:
		        case NotificationManager.INTERRUPTION_FILTER_ALL:
		            break;
		        case NotificationManager.INTERRUPTION_FILTER_NONE:
		        default:
		            return true;
		    }
	    }
	    return false;
	}
	/**
	 * Vibrates for the given duration, unless Do Not Disturb is on, the ringer is silent
	 * or chat vibration is turned off.
	 * 
	 * @param duration
	 *            The duration in milliseconds
	 */
	public static void vibrateFor(int duration) {
		Log.log("UIController", ": vibrate: duration=", duration);
		try {
			Context ctx = getAppContext();
			
			if (isDoNotDisturbEnabled(ctx)) {
				return;
			}
			
			AudioManager am = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
    		boolean isVibrationOn = PreferencesController.getBooleanPreference(ctx, 
    				"USER_PREF_SINGLE_CHAT_VIBRATION", true);

    		Log.log("UIController", ": vibrate: am.getRingerMode=", am.getRingerMode(),
    				", isVibrationOn=", isVibrationOn);
			if(!((am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) && isVibrationOn)) {
				return;
			}
			Vibrator v = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(duration);
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}
	/**
	 * Same as {@link #vibrateFor(int)}, using the given context.
	 * 
	 * @param duration
	 *            The duration in milliseconds
	 */
	public static void vibrateWithContext(int duration, Context ctx) {
		Log.log("UIController", ": vibrate: duration=", duration);
		try {
			
			if (isDoNotDisturbEnabled(ctx)) {
				return;
			}
			AudioManager am = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
    		boolean isVibrationOn = PreferencesController.getBooleanPreference(ctx, 
    				"USER_PREF_SINGLE_CHAT_VIBRATION", true);

    		Log.log("UIController", ": vibrate: am.getRingerMode=", am.getRingerMode(),
    				", isVibrationOn=", isVibrationOn);
			if(!((am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) && isVibrationOn)) {
				return;
			}
			Vibrator v = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(duration);
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}
	/**
	 * Vibrates with the given pattern once, unless Do Not Disturb is on, the ringer is
	 * silent or call vibration is turned off.
	 * 
	 * @param pattern Alternating off and on durations in milliseconds.
	 */
	public static void vibratePattern(long[] pattern) {
		Context ctx = getAppContext();

		if (isDoNotDisturbEnabled(ctx)) {
			return;
		}
		
		AudioManager am = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		boolean isVibrationOn = PreferencesController.getBooleanPreference(ctx, 
				"USER_PREF_CALL_VIBRATION", true);
		if(!((am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) && isVibrationOn)) {
			return;
		}
		Vibrator v = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(pattern, -1);
	}


	public static void notifyCallAccepted() {
		if (callListener != null) {
			callListener.onAnswer();
		}
		
	}


	public static void notifyCallRejected() {
		if (callListener != null) {
			callListener.onUnmute();
		}
	}

	/**
	 * Get the extension of the given file name.
	 * @param fileName
	 * @return the extension, or null if there is none.
	 */
	public static String getFileExtension(String fileName) {
		if (fileName == null) {
			return null;
		}

		int lastCharIndex = fileName.lastIndexOf('.') + 1;
		if(lastCharIndex > 0 && lastCharIndex < fileName.length()) {
			return fileName.substring(lastCharIndex);		
		} else {
			return null;
		}
	}
	
	/**
	 * Get the mime type for a file from the given file path
	 */
	public static String getMimeTypeFromPath(String filePath) {
		String extension = getFileExtension(filePath);
		String mime = null;
		
		if (extension == null) return null;

		mime = getMimeTypeFromExtension(extension);

		return mime;
	}
	
	public static String getMimeTypeForEntry(HistoryEntry entry) {
		String content5 = entry.content5;
		if ("audio".equals(content5)) {
			return "audio/mpeg";
		} else if ("video".equals(content5)) {
			return "video/mp4";
		} else if ("image".equals(content5)) {
			return "image/jpeg";
		} else if ("text/x-vcard".equals(content5)) {
			return "text/x-vcard";
		}
		return "";
	}
	
	public static String getMimeTypeFromExtension(String extension) {
		String result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		
		if (extension != null) {
			if (result == null) {
				result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());			
			}
			
			if (result == null) {			
				if ("3ga".equalsIgnoreCase(extension)) {
					result = "audio/3ga";
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * Get the mime type for a file from the given file path
	 */
	public static String getMimeTypeFromPathEntry(HistoryEntry entry, String filePath) {
		String mimetype = null;

		mimetype = getMimeTypeFromPath(filePath);

		return mimetype;
	}
	
	/**
	 * get file name from the given file path
	 */
	public static String getFileName(String filePath) {
		if (filePath == null) return null;

		int lastIndex = filePath.lastIndexOf('/') + 1;
		if(lastIndex > 0 && lastIndex < filePath.length()) {
			return filePath.substring(lastIndex);		
		} else {
			return filePath;
		}
	}

	
	/**
	 * Creates a spannable string that has embedded icons in it.
	 * The icons are matched within the rich text icons list.
	 * This returns a spannable that has both text and the icons.
	 * 
	 * @param ctx
	 *            The context for the application in question.
	 * @param message
	 *            The message to span rich drawables on.
	 * @return The spannable string with the renderable replacements inside.
	 */
	public static Spannable getRichText(Context ctx, String message) {
		if (message == null) {
			return null;
		}
		SpannableStringBuilder dest = new SpannableStringBuilder(message);

		if (ctx != null && richTextIcons != null) {
			long start = System.currentTimeMillis();
			Iterator<NameCount> iterator = richTextIcons.iterator();
			int iconsFound = 0;
			while (iterator.hasNext()) {
				NameCount nc = iterator.next();
				int len = nc.name.length();
				int pos = message.indexOf(nc.name);
				while (pos > -1) {
					++iconsFound;
					dest.setSpan(new ImageSpan(ctx, nc.count, 0), pos, pos + len, (Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));

					message = message.substring(0, pos) + spacesOf(nc.name) +
								message.substring(pos+len);
					pos = message.indexOf(nc.name, pos+len);
				}
			}
			long elapsed = System.currentTimeMillis()-start; 
			Log.log("UIController", ": getRichText: found icons: ", iconsFound, " duration=", elapsed);
		} else {
			Log.log("UIController", ": getRichText: context == null! exception");
		}
		return dest;
	}

	private static String spacesOf(String text) {
		int length = text.length();
		char[] chars = new char[length];
		for (int i=0; i<length; i++) {
			chars[i] = ' ';
		}
		return new String(chars);
	}

	/**
	 * Gets the string resources.
	 * 
	 * @param res
	 *            The ID of the string resources.
	 * @return The string resources.
	 */
	public static String getStringResource(int res) {
		return appContext.getString(res);
	}
	
	/**
	 * Avatars of 80 KB or more are resized and compressed to JPEG before being published.
	 * 
	 * @param im The encoded avatar.
	 * @return A byte array containing the encoded image. If null, something went wrong.
	 */
	public static byte[] prepareAvatarForPresence(byte[] im) {
		if (im == null) {
			return im;
		}
		
		try {
			final int MAX_SIZE_BYTES = 80*1024;
			if (im.length < MAX_SIZE_BYTES) {
				// It's a small avatar then. It can go over the network.
				return im;
			}
			
			// Reduce the image
			Bitmap input = BitmapFactory.decodeByteArray(im, 0, im.length);
			
			int color = appContext.getResources().getColor(R.color.avatar_bg);
			Bitmap resized = UiCommons.fillBackground(input, color);
			input.recycle();
			input = null;
			
			byte[] compressed = compressAvatarToJpeg(resized);
			recycleBitmap(resized);
			resized = null;
			
			Log.logToSinks("UIController", ": prepareAvatarForPresencePublish: in=", im.length, 
					", out=", compressed.length);
			return compressed;
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Compresses the bitmap to JPEG, scaling it down to fit in 640x640 if needed.
	 * 
	 * @param bitmap The bitmap to compress to JPEG form.
	 * @return The compressed bitmap data converted to a byte array.
	 */
	public static byte[] compressAvatarToJpeg(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		
		final int MAX_SIZE_BYTES = 80*1024;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		final int DST_SIZE = 640;
		if (w > DST_SIZE || h > DST_SIZE) {
			bitmap = scaleBitmapToFit(bitmap, DST_SIZE, DST_SIZE);
		}
		
		if (bitmap == null) {
			return null;
		}
	
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(MAX_SIZE_BYTES);
		bitmap.compress(CompressFormat.JPEG, 80, outStream);
		byte[] compressed = outStream.toByteArray();
		
		return compressed;
	}
	
	/**
	 * Returns a file name that does not exist yet in the given directory, appending
	 * "_2", "_3", ... before the extension if needed.
	 * 
	 * @param rootDir The root directory of the file to check.
	 * @param fileName The wanted file name.
	 * @return A file name in the given root directory that has still not been taken.
	 */
	public static String generateUniqueFileName(final String rootDir, final String fileName) {
		int num = 2;
		String newFileName = fileName;
		while (new File(rootDir + newFileName).exists()) {
			String name;
			String ext = null;
			final String FILE_EXT_SEPARATOR = ".";
			int i = fileName.lastIndexOf(FILE_EXT_SEPARATOR);
			// Checks filename has extension or not.
			if (i < 0) {
				name = fileName;
			} else {
				name = fileName.substring(0, i); // file's name
				ext = fileName.substring(i); // file's extension
			}
			newFileName = name + "_" + num;
			if (ext != null) {
				newFileName = newFileName + ext;
			}
			num++;
		}
		
		return newFileName;
	}
	 
	/**
	 * Determines if the current device has a permanent menu key.
	 * 
	 * @param ctx
	 *            The calling context.
	 * @return If the device has a permanent menu key.
	 */
	public static boolean hasPermanentMenuKey(Context ctx) {
		Log.log("UIController", ": hasPermanentMenuKey: Build.DEVICE=", Build.DEVICE,
				", Devices.ONEPLUS3=", Build.DEVICE.equalsIgnoreCase(DeviceSupport.ONEPLUS3));
		
		boolean hasPermanentMenuKey = Build.DEVICE.equalsIgnoreCase(DeviceSupport.ONEPLUS3) ? false :
				ViewConfiguration.get(ctx).hasPermanentMenuKey();
		Log.log("UIController", ": hasPermanentMenuKey: hasPermanentMenuKey=", hasPermanentMenuKey);
		return hasPermanentMenuKey;
	}
	/**
	 * Hides the soft keyboard for the given view.
	 * 
	 * @param ctx
	 *            The context.
	 * @param view
	 *            The view whose window token is used.
	 */
	public static void hideKeyboard(Context ctx, View view) {
		if (ctx == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Hides the soft keyboard using the content view of the given activity.
	 * 
	 * @param activity
	 *            Just hide the keyboard in this activity.
	 */
	public static void hideKeyboardForActivity(Activity activity) {
    	if (activity == null) {
    		return;
    	}
    	
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && activity.findViewById(android.R.id.content) != null) {
			imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	/**
	 * Shows the soft keyboard for the given view, if the activity has a focused view.
	 * 
	 * @param activity
	 *            The activity.
	 * @param view
	 *            The view that receives the input.
	 */
	public static void showKeyboard(Activity activity, View view) {
    	if (activity == null) {
    		return;
    	}
    	
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if a view has focus:
		if (imm != null && activity.getCurrentFocus() != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

	/**
	 * Turns the speaker on or off, unless Bluetooth SCO is on.
	 * 
	 * @param context
	 *            The current context.
	 * @return The new state of the speaker.
	 */
	public static boolean toggleSpeaker(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		boolean isSpeakerOn = audioManager.isSpeakerphoneOn();
		boolean isBluetoothOn = audioManager.isBluetoothScoOn();
		Log.logToSinks("UIController", ": toggleSpeaker: isBluetoothScoOn=", isBluetoothOn);
		if (!isBluetoothOn) {	// if bluetooth is connected to audio, we don't want to mess-up the micro or the speaker
			isSpeakerOn = !isSpeakerOn;
			audioManager.setSpeakerphoneOn(isSpeakerOn);
		}
		return isSpeakerOn;
	}
	
	/**
	 * Sets the speaker phone on or off, unless Bluetooth SCO or a wired headset is on.
	 */	
	public static void setSpeaker(Context context, boolean bSpeakerOn){
		AudioManager audioManager = (AudioManager) (context.getSystemService(Context.AUDIO_SERVICE));
		boolean bflag = bSpeakerOn;
		boolean isBluetoothOn = audioManager.isBluetoothScoOn();
		boolean isWireHeadetPluggedIn = false;
		
		try {
			isWireHeadetPluggedIn = audioManager.isWiredHeadsetOn();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		Log.logToSinks("UIController", ": setSpeaker: isSpeakerOn=", bSpeakerOn, 
				", isBluetoothOn=", isBluetoothOn, 
				", isWireHeadetPluggedIn=", isWireHeadetPluggedIn);
		if (!isBluetoothOn && !isWireHeadetPluggedIn) {
			audioManager.setSpeakerphoneOn(bflag);
		}
	}

	/**
	 * @param context
	 *            The current context.
	 * @return Tells whether the speaker is on, with a boolean.
	 */
	public static boolean isSpeakerOn(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isSpeakerphoneOn();
	}
	
	/**
	 * Ellipsizes the input string to the given length, appending "..." at the end.
	 * 
	 * @param input
	 *            The input string to ellipsize.
	 * @param length
	 *            The desired length.
	 * @return The input string if shorter than the length, otherwise the ellipsized string.
	 */
	public static String ellipsizeEnd(String input, int length) {
		if (input == null) {
			return "";
		} else if (input.length() < length) {
			return input;
		}
		return input.substring(0, length-3) + "...";
	}

	/**
	 * Ellipsizes the input string to the given length, putting "..." in the middle,
	 * so that it appears in the form "somet...estring".
	 * 
	 * @param input
	 *            The input string to ellipsize.
	 * @param length
	 *            The desired length.
	 * @return The input string if shorter than the length, otherwise the ellipsized string.
	 */
	public static String ellipsizeMiddle(String input, int length) {
		if (input == null) {
			return null;
		}

		int secureLen = input.length();
		if (secureLen < length) {
			return input;
		}
		
		int reduceLen = length - 3;
		int start = reduceLen / 2;
		int end = reduceLen - start;
		return input.substring(0, start) + "..." + input.substring(secureLen - end);
	}

	
	public static boolean isScreenLocked() {
		return screenLock != null;
	}

	
	public static void releaseScreenLock() {
		try {
			if (screenLock != null) {
				Log.log("UIController", ": releaseScreenLock");
				screenLock.reenableKeyguard();
				screenLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public static int getImageRotation(String localPath) {
		String mimeType = getMimeTypeFromPath(localPath);		
		if ("image/jpeg".equalsIgnoreCase(mimeType) || "image/jpg".equalsIgnoreCase(mimeType)) {
			int rotation = 0;
			
			try {
				ExifInterface exif = new ExifInterface(localPath);
				
				if (exif != null) {
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						rotation = 90;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						rotation = 180;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						rotation = 270;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return rotation;
		} else {
			return 0;
		}	
	}

	
	public static boolean shouldCompressImage(final String localPath) {
		String mimeType = getMimeTypeFromPath(localPath);		
	
		if (mimeType != null && mimeType.startsWith("image/")) {
			final int COMPRESSIBLE_FILE_SIZE_THRESHOLD = 60*1024;
			final int HUGE_FILE_SIZE_THRESHOLD = 200*1024;
			final int RESOLUTION_THRESHOLD = 800;
			
			File file = new File(localPath);
			long fileSize = file.length();
			
			// Compression file should be larger than 60kB.
			if (fileSize < COMPRESSIBLE_FILE_SIZE_THRESHOLD) {
				Log.logToSinks("UIController", ": no compression offered because file is small");
				return false;
			}
			
			// Files larger than 800 pixels in either dimension
			// should be compressed
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localPath, options);
			
			int scaleFactor = Math.max(options.outWidth, options.outHeight);
			if (scaleFactor > RESOLUTION_THRESHOLD) {
				Log.logToSinks("UIController", ": compression offered because file has high res");
				return true;
			}
			
			if (fileSize > HUGE_FILE_SIZE_THRESHOLD) {
				Log.logToSinks("UIController", ": compression offered because file is large");
				return true;
			}	
		} else if (mimeType != null && mimeType.startsWith("video/")) {
			return false;
		}

		return false;
	}
	
	
	public static Bitmap resizeImageFile(String localPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, options);

		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		
		int dstMaxSize = 800;
		int scaleFactor = Math.max(srcWidth, srcHeight);
		
		double downScaleRatio = dstMaxSize / (double)scaleFactor;
		
		int thumbWidth;
        int thumbHeight;
		
		Bitmap result = null;
        
        if (downScaleRatio > 0 && downScaleRatio < 1) {  
            thumbWidth = (int)(srcWidth * downScaleRatio);  
            thumbHeight = (int)(srcHeight * downScaleRatio);
            
            Log.log("UIController", ": resize: bitmap: ", srcWidth, "x", srcHeight);
    
            int widthRatio = srcWidth / thumbWidth;
            int heightRatio = srcHeight / thumbHeight;
            Log.log("UIController", ": resize: sub-sampling: ", widthRatio, ":", heightRatio);
            // Sub-sampling only takes integral scale factors.
            int maxOfTwo = Math.min(widthRatio, heightRatio);

            BitmapFactory.Options thumbOpts = new BitmapFactory.Options(); 
            thumbOpts.inSampleSize = maxOfTwo;
            
            Bitmap bitmap = BitmapFactory.decodeFile(localPath, thumbOpts);
            if (bitmap == null) {
            	return null;
            }
            
            result = ActivityTracker.scaleBitmapToFit(bitmap, thumbWidth, thumbHeight);
            Log.log("UIController", ": resize: thumb: ", result.getWidth(), "x", result.getHeight());
        } else {
        	result = BitmapFactory.decodeFile(localPath);
        }

        if (result != null) {
			// Rotate bitmap
        	try {
        		int rotate = ActivityTracker.getImageRotation(localPath);
        		Log.logToSinks("UIController", ": resizeForFileTransfer: rotation=", rotate);
        		Bitmap rotated = ActivityTracker.rotateBitmap(result, rotate, false);
        		result.recycle();
        		result = rotated;
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
		
		return result;
	}
	

	public static Bitmap resizeForTransfer(String localPath, int dstMax) {
		Log.logToSinks("UIController", ": resizeForTransfer: maxPixelSide=", dstMax);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, options);

		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		
		int scaleFactor = Math.max(srcWidth, srcHeight);
		
		double downScaleRatio = dstMax / (double)scaleFactor;
		
		int thumbWidth;
        int thumbHeight;
		
		Bitmap result = null;
        
        if (downScaleRatio > 0 && downScaleRatio < 1) {  
            thumbWidth = (int)(srcWidth * downScaleRatio);  
            thumbHeight = (int)(srcHeight * downScaleRatio);
            
            Log.log("UIController", ": resize: bitmap: ", srcWidth, "x", srcHeight);
    
            int widthRatio = srcWidth / thumbWidth;
            int heightRatio = srcHeight / thumbHeight;
            Log.log("UIController", ": resize: sub-sampling: ", widthRatio, ":", heightRatio);
            // Sub-sampling only takes integral scale factors.
            int maxOfTwo = Math.min(widthRatio, heightRatio);

            BitmapFactory.Options thumbOpts = new BitmapFactory.Options(); 
            thumbOpts.inSampleSize = maxOfTwo;
            
            Bitmap bitmap = BitmapFactory.decodeFile(localPath, thumbOpts);
            if (bitmap == null) {
            	return null;
            }
            
            result = ActivityTracker.scaleBitmapToFit(bitmap, thumbWidth, thumbHeight);
            Log.log("UIController", ": resize: thumb: ", result.getWidth(), "x", result.getHeight());
        } else {
        	result = BitmapFactory.decodeFile(localPath);
        }

        if (result != null) {
			// Rotate bitmap
        	try {
        		int rotate = ActivityTracker.getImageRotation(localPath);
        		Log.logToSinks("UIController", ": resizeForFileTransfer: rotation=", rotate);
        		Bitmap rotated = ActivityTracker.rotateBitmap(result, rotate, false);
        		result.recycle();
        		result = rotated;
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
		
		return result;
	}
	
	/**
	 * @return true if a voicemail URI is configured
	 */
	public static boolean hasVoicemail() {
		OblafenController nx = OblafenController.getInstance();
		boolean hasVoicemail = false;
		if (nx != null) {
			String vmServer = OblafenController.getInstance().getConfig("voicemail_uri");
			hasVoicemail =  vmServer != null && vmServer.length() > 0;
		}
		return hasVoicemail;
	}
	
	public static String getIntroVideoUrl(StackConfig stackConfig, boolean mobileSubscription, boolean voipEnabled, boolean videoEnabled) {

		String videoUrl = null;
		
		try {
			if (OblafenController.isClientCreated()) {
				videoUrl = OblafenController.getInstance()
						.getConfig("RCSE.Video.URL");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		if (videoUrl == null || videoUrl.length() == 0) {
			videoUrl = "http://richcommunicationsuite.com/video/rcse/v1/rcs_video.php?<device-params>";
		}
		
		if (videoUrl.indexOf("<device-params>") > -1) {
			String paramString = " ";
			
			Locale locale = Locale.getDefault();
			
			StringBuilder sb = new StringBuilder(100);
			sb.append("platform=").append("android");
			
			sb.append("&manufacturer=").append(Build.MANUFACTURER);
			sb.append("&device=").append(Build.DEVICE);
			
			sb.append("&quality=");
			if (mobileSubscription) {
				sb.append("high");
			} else {
				sb.append("low");
			}
			
			if (stackConfig != null) {
				sb.append("&product=").append(stackConfig.productName);
			}
			
			if (locale != null) {
				sb.append("&locale=").append(locale.toString());
			}
			
			if (voipEnabled) {
				sb.append("&voip=1");
			}
			
			if (videoEnabled) {
				sb.append("&video=1");
			}
			
			paramString = sb.toString();
			
			videoUrl = videoUrl.replace("<device-params>", paramString);
		}
	
		Log.logToSinks("UIController", ": getIntroVideoUrl: url=", videoUrl);
		return videoUrl;
	}
	
	public static long getLatestImageId(ContentResolver cr) {
		String[] cols = new String[] {"max(_id)"};
		Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, cols, 
				null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) { 
				long audioId = cursor.getLong((0));
				return audioId;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return -1;
	}
	
	public static long getLatestAudioId(ContentResolver cr) {
		String[] cols = new String[] {"max(_id)"};
		Cursor cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, cols, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				long audioId = cursor.getLong((0));
				return audioId;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return -1;		
	}

	public static String getImagePath(ContentResolver cr, long id) {
		if (id < 0) {
			return null;
		}
		
		final String selectionClause = Images.Media._ID + "=?";
		final String[] selectionArgs = {String.valueOf(id)};
		Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, null, selectionClause, selectionArgs, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(Images.Media.DATA);
				String filePath = cursor.getString(index);
				return filePath;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}
	
	public static String getAudioPath(ContentResolver cr, long id) {
		if (id < 0) {
			return null;
		}
		
		final String selectionClause = Audio.Media._ID + "=?";
		final String[] selectionArgs = {String.valueOf(id)};
		Cursor cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, null, selectionClause, selectionArgs, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(Audio.Media.DATA);
				String filePath = cursor.getString(index);
				return filePath;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}
	
	
	/**
	 * This scales if needed the given bitmap to the given max dimensions.
	 * 
	 * @param filePath
	 *            The path to the bitmap on disk that will be loaded.
	 * @param avatarPreviewMaxWidth
	 *            Maximum width.
	 * @param avatarPreviewMaxHeight
	 *            Maximum height.
	 * @return The scaled bitmap, if need be; otherwise, the original bitmap.
	 */
	public static Bitmap loadBitmapPreview(String filePath, int avatarPreviewMaxWidth, int avatarPreviewMaxHeight) {
		Log.logToSinks("UIController", ": loadBitmapPreview: max=", avatarPreviewMaxWidth,
				"x", avatarPreviewMaxHeight);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int photoWidth = options.outWidth;
		int photoHeight = options.outHeight;
		if (photoWidth <= avatarPreviewMaxWidth && photoHeight <= avatarPreviewMaxHeight) {
			return BitmapFactory.decodeFile(filePath);
		}
		return loadBitmapScaled(filePath, avatarPreviewMaxWidth, avatarPreviewMaxHeight);
	}
	
	
	/**
	 * Loads an image, or the thumbnail of a video, scaled to fit in the rectangular area.
	 * 
	 * @param filePath
	 * @param maxWidth
	 * @param maxHeight
	 * @return bitmap
	 */

	public static Bitmap loadBitmapForMime(String filePath, int maxWidth, int maxHeight) {
		
		try {
			String mime = getMimeTypeFromPath(filePath);
			if(mime!=null && mime.startsWith("image/"))
				return loadBitmapScaled(filePath, maxWidth, maxHeight);
			else if(mime!=null && mime.startsWith("video/"))
				return loadVideoThumbnail(filePath, maxWidth, maxHeight);
		}catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Loads the bitmap scaled to fit in the rectangular area, rotated according to
	 * its exif orientation.
	 */
	public static Bitmap loadBitmapScaled(String filePath, int maxWidth, int maxHeight) {
		Log.logToSinks("UIController", ": loadBitmap: max=", maxWidth, "x", maxHeight);

		try {
			File imageFile = filePath != null ? new File(filePath) : null;

			Bitmap thumb = null;
			int rotate = 0;
			
			if (imageFile != null && imageFile.exists()) {
				// Rotate if this is required. *Then* scaled down.
				rotate = ActivityTracker.getImageRotation(filePath);
				Log.logToSinks("UIController", ": loadBitmap: rotation=", rotate);
				if (rotate == 90 || rotate == 270) {
					int tmp = maxWidth;
					maxWidth = maxHeight;
					maxHeight = tmp;
				}
				
				thumb = loadSubSampledBitmap(filePath, maxWidth, maxHeight);
			}

			if (thumb != null) {
				// scale bmp to fit in maxWidth, maxHeight keeping aspect ratio
				thumb = ActivityTracker
						.scaleBitmapToFit(thumb, maxWidth, maxHeight);
				

				if (rotate != 0) {
					thumb = rotateBitmap(thumb, rotate, false);
				}

				Log.log("UIController", ": loadBitmap: final resolution=",
						thumb.getWidth(), "x", thumb.getHeight());

				return thumb;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}
	
	private static Bitmap loadVideoThumbnail(String filePath, int maxWidth, int maxHeight) {
		File imageFile = filePath != null ? new File(filePath) : null;
		if (imageFile != null && imageFile.exists()) {
			
			try{
				Bitmap videoThumb = createVideoThumbnail(imageFile.getAbsolutePath());
				
				if(videoThumb==null){
					return null;
				}
				
				Bitmap scaledImage = ActivityTracker
						.scaleBitmapToFit(videoThumb, maxWidth, maxHeight);
				
				return scaledImage;
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return null;	
	}
	
	public static Bitmap createVideoThumbnail(String filePath) {
		return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
	}
	
	/**
	 * Get bitmap decoded with sampling rate for reduced actual resolution.
	 * 
	 * @param filePath
	 * @param maxWidth
	 * @param maxHeight
	 * @return the decoded bitmap, or null
	 */
	private static Bitmap loadSubSampledBitmap(String filePath, int maxWidth,
			int maxHeight) {
		try {
			Log.logToSinks("UIController", ": loadSubSampledBitmap: max=",
					maxWidth, "x", maxHeight);

			// Calculate how much to downscale the image
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			int photoWidth = options.outWidth;
			int photoHeight = options.outHeight;

			Log.log("UIController", ": loadSubSampledBitmap: bitmap: ",
					photoWidth, "x", photoHeight);

			int widthRatio = (photoWidth / maxWidth);
			int heightRatio = (photoHeight / maxHeight);

			if (widthRatio < 1) {
				widthRatio = 1;
			}
			if (heightRatio < 1) {
				heightRatio = 1;
			}

			Log.log("UIController", ": loadSubSampledBitmap: sub-sampling: ",
					widthRatio, ":", heightRatio);

			int maxOfTwo = Math.max(widthRatio, heightRatio);

			BitmapFactory.Options thumbOpts = new BitmapFactory.Options();
			thumbOpts.inSampleSize = maxOfTwo;

			Bitmap bitmap = BitmapFactory.decodeFile(filePath, thumbOpts);

			if (bitmap != null) {
				Log.log(
						"UIController",
						": loadSubSampledBitmap: max=",
						maxWidth,
						"x",
						maxHeight,
						", loaded=",
						bitmap.getWidth(),
						"x",
						bitmap.getHeight());
			}

			return bitmap;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;

	}
	
	/**
	 * Ask the user if he wants to delete this contact.
	 */
	public static void showDeleteContactDialog(final Context ctx, Contact cont, ContactActionCallback callback) {
		AlertDialog.Builder d = new AlertDialog.Builder(ctx);

		d.setTitle(DialogHelper.buildTitleSpannableFromResources(ctx, R.string.contacts_delete_title, 0));
		String txt = String.format(getCurrentActivity().getString(R.string.contacts_delete_desc), cont.displayName);
		d.setMessage(txt);
		d.setCancelable(false);
		DialogInterface.OnClickListener okListener =
				new DeleteContactClickListener(ctx, cont, callback);

		d.setPositiveButton(getCurrentActivity().getString(R.string.contacts_delete), okListener);

		DialogInterface.OnClickListener cancelListener = 
				new CancelCallbackClickListener(callback);
		d.setNegativeButton(getCurrentActivity().getString(R.string.dialog_cancel), cancelListener);

		AlertDialog ad = d.create();
		ad.show();
	}
	
	/**
	 * Scale a bitmap to fit in the given bounds keeping the aspect ratio. The source
	 * bitmap is recycled if a new one was created.
	 * 
	 * @param src
	 * @param maxWidth
	 * @param maxHeight
	 * @return the scaled bitmap
	 */
	public static Bitmap scaleBitmapToFit(Bitmap src, int maxWidth, int maxHeight) {
		int width = src.getWidth();
		int height = src.getHeight();

		float srcRatio = (float) width / (float) height;
		float maxRatio = (float) maxWidth / (float) maxHeight;

		int outWidth;
		int outHeight;
		
		if (srcRatio >= maxRatio) {
			outWidth = maxWidth;
			outHeight = height * outWidth / width;
		} else {
			outHeight = maxHeight;
			outWidth = width * outHeight / height;
		}
		
		Log.log("UICommons: getScaledBitmap: outSize: ", outWidth,
				"x", outHeight);
		
		Bitmap output = Bitmap.createScaledBitmap(src, outWidth,
				outHeight, true);

		if (output != null && output != src) {
			recycleBitmap(src);
		}

		return output;
	}
	
	/**
	 * Check if mobile data is enabled or not.
	 * 
	 * @param ctx
	 *            The current context by which to check.
	 * @param def
	 *            If an exception occurs, the default value in said case.
	 * @return Whether the mobile data is enabled or not.
	 */
	public static boolean isMobileDataEnabled(Context ctx, boolean def) {
		try{
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> cmClass = cm.getClass();
			Method method = cmClass.getMethod("getMobileDataEnabled");
			return (Boolean) method.invoke(cm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
	}

	public static boolean isWifiConnected(Context context) {
		try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            
			if (activeNetwork != null) {			
				if (activeNetwork .getType() == ConnectivityManager.TYPE_WIFI) {
					return true;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return false;
	}
	
	public static boolean hasTelephony(Context context) {
		 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;		
	}
	

	/**
	 * This performs a complete checkup for audio recording availability. 
	 * @param context required to get application context
	 * @return whether audio recording is available
	 */
	public static boolean isAudioRecordingAvailable(Context context) {
		boolean isAudioRecordingAvailable = false;
		
		try {
			if (DeviceSupport.isPhoneSupported()) {
				Intent oIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
				List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(oIntent, 0);
				Log.log("UIController", " isAudioRecordingAvailable: activities.size=", activities.size());
				if (activities.size() > 0) {
					isAudioRecordingAvailable = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.log("UIController", " isAudioRecordingAvailable: isAudioRecordingAvailable=", isAudioRecordingAvailable);
		return isAudioRecordingAvailable;
		
	}
	
	/**
	 * This performs a checkup for audio picker availability. 
	 * @param ctx required to get the package manager
	 * @return true unless querying the package manager failed
	 */
	public static boolean isAudioPickerAvailable(Context ctx) {
		try{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("audio/*");
  			PackageManager pm = ctx.getPackageManager();
    		pm.queryIntentActivities(intent, 0);		
    		
    		return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	/**
	 * @param className
	 *            The class name of the service.
	 * @return True if service with given name is running, false otherwise.
	 */
	public static boolean isServiceRunning(Context ctx, String className) {
		if (className == null) {
			return false;
		}
		 try {
			 ActivityManager service = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			 List<RunningServiceInfo> serviceList = service.getRunningServices(Integer.MAX_VALUE);
			 if (serviceList != null) {
				for (RunningServiceInfo serviceInfo : serviceList) {
					if (serviceInfo.service != null) {
						String runningClassName = serviceInfo.service.getClassName();
						Log.logToSinks("UIController", ": isServiceRunning: className=", runningClassName);
						if (className.equals(runningClassName)) {
							return true;
						}
					}
				}
			 }
		}
		catch (Throwable tr) {
			tr.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This retrieves the device ID (or IMEI) for devices that do have telephony and
	 * the secure ANDROID_ID identifier for those who do not have.
	 * 
	 * @param ctx
	 *            The context.
	 * @return The device identifier, or null on error.
	 */
	public static String getDeviceId(Context ctx) {
		try {
			String origin;
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				origin = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			} else {
				origin = tm.getDeviceId();
			}
			return origin;			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Schedules the alarm intent to fire in 200 milliseconds.
	 */
	public static void scheduleAlarm(Context ctx, PendingIntent alarmIntent) {
		scheduleAlarmAfter(ctx, 200, alarmIntent);
	}
	
	public static void scheduleAlarmAfter(Context ctx, long timeMillis, PendingIntent alarmIntent) {
		scheduleAlarmWithType(ctx, AlarmManager.RTC_WAKEUP, timeMillis, alarmIntent);
	}
	
	public static void scheduleAlarmWithType(Context ctx, int alarmType, long timeMillis, PendingIntent alarmIntent) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (alarmType == AlarmManager.ELAPSED_REALTIME || alarmType == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
				am.setExactAndAllowWhileIdle(alarmType, (SystemClock.elapsedRealtime() + timeMillis), alarmIntent);
			} else {
				am.setExactAndAllowWhileIdle(alarmType, (System.currentTimeMillis() + timeMillis), alarmIntent);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(alarmType, (System.currentTimeMillis() + timeMillis), alarmIntent);
		} else {
			am.set(alarmType, (System.currentTimeMillis() + timeMillis), alarmIntent);
		}
		
	}
	
	
	/** Asks the group chat service again for the group's state and logs its active participants. */
	public static void refreshGroupChat(String groupChatSessionId) {
		Log.logToSinks("UIController", ": refreshGroupChat: active participants=",
				getGroupChatActiveParticipantCount(groupChatSessionId));
	}

	public static int getGroupChatActiveParticipantCount(String groupChatSessionId) {
		int activeParticipantCount = 0;
		RcsGroupChatService groupChatService = OblafenController.getInstance().getGroupChat();
		if (groupChatService != null && groupChatSessionId != null) {
			RcsGroupChatInfo info = groupChatService.getGroupChatInfo(groupChatSessionId);
			if (info != null) {
				Log.logToSinks("UIController", ": getGroupChatActiveParticipantCount: group chat connectivity state=", info.connectivityState);
				if (info.connectivityState == 2) {
					ArrayList<RcsGroupChatParticipant> participants = info.getParticipants();
					if (participants != null) {
						for (RcsGroupChatParticipant p : participants) {
							if (p != null) {
								Log.logToSinks("UIController", ": getGroupChatActiveParticipantCount: p.uri=", p.uri, ", state=", p.connectivityState);								
								if (p.connectivityState == 2) {
									activeParticipantCount++;
								}
							}
						}
					}
				}
			}
		}
				
		return activeParticipantCount; 
	}
	
	/**
	 * Returns 270 on the "bullhead", "shamu" and "angler" devices, else the given angle.
	 */
	private static int applyRotationWorkaround(int rotationAngle) {
		
		int hackedRotationAngle = rotationAngle;
		
		if (Build.DEVICE.equalsIgnoreCase("bullhead")
				|| Build.DEVICE.equalsIgnoreCase("shamu")
				|| Build.DEVICE.equalsIgnoreCase("angler")) {
			hackedRotationAngle = 270; // 270
		}
		
		Log.logToSinks("UIController", " setRotationAngle: rotationAngle=", rotationAngle,
				", hackedRotationAngle=", hackedRotationAngle);
		return hackedRotationAngle;
	}
	/**
	 * Builds the avatar from the captured picture data, rotated upright.
	 */
	public static Bitmap buildAvatarFromCapture(Activity activity, 
			boolean isFrontCameraSelected, byte[] bitmapData) {
		boolean isLandscape = 
				(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		return buildAvatarFromCaptureRotated(activity, isFrontCameraSelected, bitmapData, isLandscape, 0);
	}

	/**
	 * Builds the avatar from the captured picture data, rotated upright.
	 * 
	 * @param extraRotation the rotation used in landscape.
	 * @return the rotated bitmap
	 */
	public static Bitmap buildAvatarFromCaptureRotated(Activity activity, 
			boolean isFrontCameraSelected, byte[] bitmapData, boolean isLandscape, int extraRotation) {
		if (bitmapData == null) {
			return null;
		}
		
		int rotationAngle = extraRotation;
		int note = CameraSwitcher.getFrontCameraOrientation();
		boolean isFlip = false;
		if (!isLandscape) {
			if (isFrontCameraSelected) {
				if (note == 1) {
					rotationAngle = 0;
				} else {
					if (!usesLgRotation()) {
						if (usesZteRotation()) {
							rotationAngle = 90;
						} else {
							rotationAngle = 270;
						}
						isFlip = true;
					} else {
						rotationAngle = 90;
						isFlip = false;
					}
				}
			} else {
				rotationAngle = applyRotationWorkaround(90);
			}
		}
		
		Log.logToSinks("ProfileAvatarCaptureAcitivity: onPictureTaken: rotationAngle=", rotationAngle, 
				", flipHorizontally=", isFlip);
					
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
		if (bitmap != null) {
			Log.logToSinks("ProfileAvatarCaptureAcitivity: onPictureTaken: captured res: ", bitmap.getWidth(), "x", bitmap.getHeight());
		}
		bitmap = rotateBitmap(bitmap, rotationAngle, isFlip);
		
		// A wider than high image is cropped to portrait.
		if (!isLandscape) {
			bitmap = verifyAspectRatio(bitmap);
		}
	
		return bitmap;
	}
	
	private static Bitmap verifyAspectRatio(Bitmap prePrint) {
		int width = prePrint.getWidth();
		int height = prePrint.getHeight();
		Log.log("CameraCaptureActivity: verifyAspectRatio: ", width, "x", height);
		if (width > height) {
			prePrint = scaleAndRound(prePrint, height, width, 0, 0);
		}
		return prePrint;
	}
	
	/**
	 * Tells whether the device needs an LG specific rotation angle. Always false.
	 */
	private static boolean usesLgRotation() {
		Log.logToSinks("CameraCaptureActivity: usesLGSpecificRotationAngle: ", Build.MANUFACTURER, ", device=", Build.DEVICE);
		boolean lgDevice = Build.MANUFACTURER.equalsIgnoreCase("lge");
		
		return false;
	}
	
	private static boolean usesZteRotation() {
		return Build.MANUFACTURER.equalsIgnoreCase("zte") && Build.DEVICE.equalsIgnoreCase("elden");
	}
	
	public static boolean isCallInProgress(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		int callState = tm.getCallState();
		return callState != TelephonyManager.CALL_STATE_IDLE;
	}

	public static void recycleBitmap(Bitmap output) {
		try {
			if (output != null) {
				output.recycle();
				System.gc();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	

	public static void setWifiEnabled(Context context, boolean setWiFiOn) {
		try {
			Log.logToSinks("UIController", ": toggleWifiOnOff: setWiFiOn=", setWiFiOn);
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			wifiManager.setWifiEnabled(setWiFiOn);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static boolean isUnknownContact(oblafen.Uri uri) {
		String username = uri.getUsername();
		return username.equalsIgnoreCase(getStringResource(R.string.contact_unknown))
				|| username.equalsIgnoreCase(ActivityTracker.getStringResource(R.string.contact_private_number))
			    || username.equalsIgnoreCase(HistoryEntryResolver.PRIVATE_NUMBER);
	}
	

	public static boolean isStorageAvailable() {
		boolean isSdCardAvailable = false;
		try {
			File sdCard = new File("/sdcard/");
			
			if (sdCard.canWrite() && sdCard.canRead()) {
				isSdCardAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.logToSinks("UIController", ": isStorageAvailable: isSdCardAvailable=", isSdCardAvailable);
		return isSdCardAvailable;
	}
	
	public static void ensureSdCardPresent() throws SDCardMissingException {
		if (!isStorageAvailable()) {
			throw new SDCardMissingException();
		}
	}

	/**
	 * Recording is unavailable while there is a foreground call.
	 * @throws RecordingUnavailableException
	 */
	public static void ensureRecordingAvailable() throws RecordingUnavailableException {
		if (VoiceCallHandler.getInstance().hasForegroundCall2()) {
			throw new RecordingUnavailableException();
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		return info != null && info.isConnected();
	}

	public static boolean isDataConnectedNotWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		Log.logToSinks("UIController", ": isDataConnectivityAvailableExceptWifi: NetworkInfo=", info);
		if (info != null && info.isConnected()) {
			return info.getType() != ConnectivityManager.TYPE_WIFI;			
		} else {
			return false;
		}
	}

	/**
	 * Tells if the active network is mobile with a 1xRTT or EVDO rev. A subtype.
	 */
	public static boolean isConnectedToCdma1xRtt(Context ctx) {
		
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				
				Log.logToSinks("UIController", ": isConnectedToCDMA1xRtt: NetworkInfo = null");
			} else {
				int type = info.getType();
				String typeName = info.getTypeName();
				
				int subType = info.getSubtype();
				String subTypeName = info.getSubtypeName();
				
				Log.logToSinks("UIController", ": isConnectedToCDMA1xRtt: type=", type, " [", typeName, 
						"], subType=", subType, " [", subTypeName, "]");
				
				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					return subType == TelephonyManager.NETWORK_TYPE_1xRTT ||
							subType == TelephonyManager.NETWORK_TYPE_EVDO_A;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return false;
	}

	/** Makes the given screen the tracked one, keeping the current handler. */
	public static void trackActivity(Activity activity) {
		setCurrentActivity(activity, uiHandler);
	}

	/**
	 * Release the screen lock if the given activity is null.
	 * 
	 * @param a The activity passed as reference. If <code>null</code>, we will indeed try to
	 * 	release the lock.
	 * @return Whether the lock was released.
	 */
	public static boolean releaseLockIfNoActivity(Activity a) {
		if (isScreenLocked() && a == null) {
			releaseScreenLock();
			return true;
		}
		return false;
	}

	public static void setFloatingChatVisibility(boolean shoudShowFloatingChat, Contact currentContact, HistoryEntry entry) {
		Log.log("UIController", ": setFloatingChatVisibility:  entry=", entry,
				" makeVisible=", shoudShowFloatingChat);

		if (shoudShowFloatingChat && ChatSettingsHelper.isChatFloatingWindowEnabled(getAppContext())) {
			boolean isMuted = false;
			
			if (entry != null) {
				boolean isMutable = entry.hasContent2();
				
				if (BeamApp.getInstance().isGroupChatNotificationSettingEnabled && isMutable & entry != null) {
					isMuted = MuteNotificationDatabase.getInstance().isConversationMuted(entry.content2);
				}
			}
			Log.log("UIController", ": setFloatingChatVisibility:  isConversationMuted=", isMuted
					, ", makeVisible=", shoudShowFloatingChat);
			if (!isMuted) {
				FloatingChatWindow.showHistoryEntry(getAppContext(), entry);
			} else {
				FloatingChatWindow.hide(getAppContext());				
			}
		} else {
			FloatingChatWindow.hide(getAppContext());
		}
	}
	
	public static void setFloatingFileTransferVisibility(boolean shoudShowFloatingChat, FileTransferInfo info) {
		if (shoudShowFloatingChat && ChatSettingsHelper.isChatFloatingWindowEnabled(getAppContext())) {
			boolean isMuted = false;
			
			if (info != null) {
				boolean isMutable = !TextUtils.isEmpty(info.contributionId);
				
				if (BeamApp.getInstance().isGroupChatNotificationSettingEnabled && isMutable & info != null) {
					isMuted = MuteNotificationDatabase.getInstance().isConversationMuted(info.contributionId);
				}
			}
			Log.log("UIController", ": setFloatingFileTransferVisibility:  isConversationMuted=", isMuted
					, ", makeVisible=", shoudShowFloatingChat);
			if (!isMuted) {
				FloatingChatWindow.showFileTransfer(getAppContext(), info);
			} else {
				FloatingChatWindow.hide(getAppContext());				
			}
		} else {
			FloatingChatWindow.hide(getAppContext());
		}
	}
	
	/**
	 * Releases the screen lock unless the given activity is one of the activities
	 * allowed to show over the lock screen.
	 * 
	 * @param a The activity being analyzed.
	 */
	public static void checkKeyguardRestriction(Activity a) {
		Log.log("UIController", ": checkKeyGuardRestricted:");
		if (isScreenLocked()) {
			if (!(a instanceof IncomingVoiceCallActivity) &&
					!(a instanceof IncomingSecondaryCallActivity) &&
					!(a instanceof DialerNativeOverlayActivity) &&					
					!(a instanceof IncomingFileTransferActivity) &&
					!(a instanceof VideoOfferActivity)) {
				Log.log("UIController", ": checkKeyGuardRestricted: lock");
				releaseScreenLock();
			}
		}
	}

	public static boolean copyFile(File sourceFile, File destFile) throws IOException {
	    if(!destFile.exists()) {
	        destFile.createNewFile();
	    }

	    FileChannel source = null;
	    FileChannel destination = null;

	    try {
	        source = new FileInputStream(sourceFile).getChannel();
	        destination = new FileOutputStream(destFile).getChannel();
	        destination.transferFrom(source, 0, source.size());
	    }
	    finally {
	        if(source != null) {
	            source.close();
	        }
	        if(destination != null) {
	            destination.close();
	        }
	    }
	    
	    return true;
	}
	
	/**
	 * On the devices covered by DeviceSupport.hasUtmsRequestIssue(), tells whether the
	 * display is wider than high at rotation 0 or 180.
	 */
	public static boolean isLandscapeRotation(Activity activity) {
		if (DeviceSupport.hasUtmsRequestIssue()) {
			Display display = activity.getWindowManager().getDefaultDisplay(); 
			int rotation = display.getRotation(); 
			if ((display.getWidth() > display.getHeight()) && (rotation== Surface.ROTATION_0 || rotation==Surface.ROTATION_180) ){
				
				return true;     
			}
		}
		return false;
	}
	
	/**
	 * Tells whether the display is in portrait rotation. On the devices covered by
	 * DeviceSupport.shouldEatAllVolumeKeys() portrait is rotation 90 or 270, else 0 or 180.
	 */
	public static boolean isPortraitRotation(Context context) {
		if (DeviceSupport.shouldEatAllVolumeKeys()) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int rotation = windowManager.getDefaultDisplay().getRotation(); 
			return (rotation== Surface.ROTATION_90 || rotation==Surface.ROTATION_270);
		} else {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int rotation = windowManager.getDefaultDisplay().getRotation(); 
			return (rotation== Surface.ROTATION_0 || rotation==Surface.ROTATION_180);
		}
	}
	
	/**
	 * @return inv(isPortraitRotation)
	 */
	public static boolean isLandscapeOrientation(Context context) {
		return !isPortraitRotation(context);
	}
	
	/**
	 * Loads a bitmap that is smaller in size to avoid memory issues.
	 * 
	 * @param BitmapPathUri
	 *               Path of Bitmap
	 * @param itemMaxSize
	 *               limiter on the size of the container to use
	 * @param maxImageFileSizeAcceptedInBytes
	 *               limiter on the size of the file supported on this device
	 * @param preferQuality
	 * 			     If true, the resulting bitmap will have higher quality
	 * @return Bitmap
	 *               Decoded sampled bitmap
	 */
	public static Bitmap loadScaledBitmap(String BitmapPathUri,
			int itemMaxSize, long maxImageFileSizeAcceptedInBytes, boolean preferQuality) {
		try {
			File imageFile = new File(BitmapPathUri);
			long filesize = imageFile.length();
			if (maxImageFileSizeAcceptedInBytes > 0 && filesize > maxImageFileSizeAcceptedInBytes) {
				return null;
			}
			
			Bitmap itemBitmap = null;
		    if (imageFile.exists()) {
		    	BitmapFactory.Options options = new BitmapFactory.Options();
		    	options.inJustDecodeBounds = true;
		    	options.inPurgeable = true;
		    	options.inInputShareable = true;
		    	BitmapFactory.decodeFile(imageFile.getPath(), options);
		    	if (options.outWidth == -1 || options.outHeight == -1) {
		    		return null;
		    	}

		    	int width_tmp = options.outHeight, height_tmp = options.outWidth;
		    	int originalSize = (height_tmp > width_tmp) ? height_tmp : width_tmp;
				int size = 1;

		    	//Now scale at appropiate rate.
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inSampleSize = size = originalSize / itemMaxSize;
				options2.inPurgeable = true;
				options2.inInputShareable = true;
				options2.inPreferQualityOverSpeed = preferQuality;
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options2);
				Bitmap response = ActivityTracker.scaleBitmapToFit(bitmap,
						options2.outWidth, options2.outHeight);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.flush();
				baos.close();

				return response;
		    }
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return null;
	}
	
	   public static String getSimMcc(Context context){
	    	String simOperator = null;
			try{
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    	simOperator = telephonyManager.getSimOperator();
		    	if (simOperator != null && simOperator.length() > 3) {
		    		return simOperator.substring(0, 3);
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return simOperator;
	    }
	   
	   public static String getNetworkMcc(Context context){
	    	String simOperator = null;
			try{
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				simOperator = telephonyManager.getNetworkOperator();
		    	if (simOperator != null && simOperator.length() > 3) {
		    		return simOperator.substring(0, 3);
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return simOperator;
	    }

	public static boolean isKitKatOrLater(Context context) {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	   
	public static boolean isNotDefaultSmsApp(Context context) {
		return isKitKatOrLater(context) && !isDefaultSmsApp(context);
	}
	
	public static boolean isDefaultSmsApp(Context context) {
        boolean isDefaultSmsApp = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (context != null) {
                isDefaultSmsApp = context.getPackageName().equals(Telephony.Sms
                        .getDefaultSmsPackage(context));
            }
        }
        return isDefaultSmsApp;
    }
	
	
	public static String bitmapToBase64(Bitmap bitmap, int width, int height) {
		try{
		
		Bitmap realImage = Bitmap.createScaledBitmap(bitmap, width, height, true);
		
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    realImage.compress(CompressFormat.JPEG, 80, stream);
	    byte[] byteArray = stream.toByteArray();
	    
	    bitmap.recycle();
		realImage.recycle();
		
		return Base64.encodeToString(byteArray, Base64.DEFAULT);  
		}catch(Throwable tr){
			tr.printStackTrace();
		}		
		return null;
	}
	
	/**
	 *@return double value that represent screen size in inch.
	 */
	public static double getScreenSizeInches(Context context) {
		Log.log("UIController", ": getRealDeviceSizeInPixels");
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();     
		display.getMetrics(outMetrics); 

		int mWidthPixels = outMetrics.widthPixels; 
		int mHeightPixels = outMetrics.heightPixels;

		try {
			Point realSize = new Point();
			Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
			mWidthPixels = realSize.x;
			mHeightPixels = realSize.y;
		} catch (Exception ex) {

		}
		
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(mWidthPixels / dm.xdpi, 2);
		double y = Math.pow(mHeightPixels / dm.ydpi, 2);
		Log.log("UIController", ": getRealDeviceSizeInPixels: mWidthPixels=", mWidthPixels, ", mHeightPixels=",
				mHeightPixels);
		Log.log("UIController", ": getRealDeviceSizeInPixels: dm.xdpi=", dm.xdpi, ", dm.ydpi=",dm.ydpi);
		Log.log("UIController", ": getRealDeviceSizeInPixels: x=", x, ", y=",y);
		double screenInches = Math.sqrt(x + y);
		Log.log("UIController", ": getRealDeviceSizeInPixels: screen_inches : ", screenInches);
		screenInches = (double) Math.round(screenInches * 10d) / 10d;//round to 0.1
		Log.log("UIController", ": getRealDeviceSizeInPixels: screen_inches  round : ", screenInches);
		return screenInches;
	}
	
	
	/**
	 * Returns the display size in pixels, as {width, height}.
	 */
	public static int[] getDisplayPixelSize(Context context) {
		int[] dim = new int[2];
		try {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Point realSize = new Point();
				display.getRealSize(realSize);
				dim[0] = realSize.x;
				dim[1] = realSize.y;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				dim[0] = size.x;
				dim[1] = size.y;
			} else {
				dim[0] = display.getWidth();
				dim[1] = display.getHeight();
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		return dim;
	}
	
	public static boolean isEnoughSpace(long fileSize) {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long sdAvailSize = statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
		final long mb = 110 * 1024 * 1024; // 110 mb kept free
		long possibleSpace = sdAvailSize - mb;
		Log.log("UICommons: isEnoughSpace: free space=" + possibleSpace + " fileSize=" + fileSize);
		return possibleSpace > fileSize;
	}
	
	public static void addSingleChatShortcut(final Context context, final Contact contact, final String normalizedNumber) {
		Intent shortcutIntent = buildSingleChatShortcutIntent(context, contact, normalizedNumber);
		Log.log("ChatHistoryScreen: addSingleChatShortcut: isGroupChat=false");
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getAppContext().sendBroadcast(shortcutIntent);
		Toast.makeText(context, R.string.shortcut_created, Toast.LENGTH_SHORT).show();
	}
	
	public static void removeSingleChatShortcut(final Context context, final Contact contact, final String normalizedNumber) {
		Intent shortcutIntent = buildSingleChatShortcutIntent(context, contact, normalizedNumber);
		Log.log("ChatHistoryScreen: removeSingleChatShortcut: isGroupChat=false");
		shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		getAppContext().sendBroadcast(shortcutIntent);
	}
	
	private static Intent buildSingleChatShortcutIntent(
			final Context context, 
			final Contact contact,
			final String normalizedNumber) {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClass(context, ChatActivity.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra("phone_number", normalizedNumber);
		shortcutIntent.setAction("com.meldevo.beam.SEND_CHAT_MESSAGE");
		shortcutIntent.putExtra("EXTRA_IS_GROUP_CHAT", false);
		
		Intent shortcutIntent2 = new Intent();
		shortcutIntent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcutIntent2.putExtra(Intent.EXTRA_SHORTCUT_NAME, contact.displayName);
		shortcutIntent2.putExtra("duplicate", false);
		shortcutIntent2.putExtra("android.intent.extra.shortcut.DUPLICATE", false);
		Bitmap icon = ContactHelper.getContactAvatarBitmap(contact, true, true);
		shortcutIntent2.putExtra(Intent.EXTRA_SHORTCUT_ICON, ActivityTracker.resizeAvatar(icon, 0));
		
		return shortcutIntent2;
	}
	
	private static Intent buildGroupChatShortcutIntent(final Context context, String groupChatSessionId, String subject) {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClass(context, ChatActivity.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra("EXTRA_SESSION_URI", groupChatSessionId);
		shortcutIntent.setAction("com.meldevo.beam.SEND_GROUP_CHAT_MESSAGE");
		shortcutIntent.putExtra("EXTRA_IS_GROUP_CHAT", true);
		
		Intent shortcutIntent2 = new Intent();
		shortcutIntent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcutIntent2.putExtra(Intent.EXTRA_SHORTCUT_NAME, subject);
		shortcutIntent2.putExtra("duplicate", false);
		shortcutIntent2.putExtra("android.intent.extra.shortcut.DUPLICATE", false);
		
 		Bitmap icon = BitmapFactory.decodeResource(
 				context.getResources(),
 				R.drawable.avatar_b_group_default);
 		
 		int color = UiCommons.getContactCircleColor(subject, context);
 		icon = ActivityTracker.fillBackground(icon, color);

		shortcutIntent2.putExtra(Intent.EXTRA_SHORTCUT_ICON, ActivityTracker.cropToCircle(icon, icon.getWidth(), icon.getHeight()));
		
		return shortcutIntent2;
	}
	
	public static void addGroupChatShortcut(final Context context, String groupChatSessionId, String subject) {
		Intent shortcutIntent = buildGroupChatShortcutIntent(context, groupChatSessionId, subject);
		Log.log("ChatHistoryScreen: addShortcut: isGroupChat=true");
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");  
		getAppContext().sendBroadcast(shortcutIntent);
		Toast.makeText(context, R.string.shortcut_created, Toast.LENGTH_SHORT).show();
	}


	public static void removeGroupChatShortcut(final Context context, String groupChatSessionId, String subject) {
		Intent shortcutIntent = buildGroupChatShortcutIntent(context, groupChatSessionId, subject);
		Log.log("ChatHistoryScreen: addShortcut: isGroupChat=true");
		shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		getAppContext().sendBroadcast(shortcutIntent);
		Toast.makeText(context, R.string.shortcut_created, Toast.LENGTH_SHORT).show();
	}


	public static CharSequence getMergedContactName(Context context, oblafen.Uri contactUri) {
		List<Contact> duplicateContacts = ContactHelper.getContactsByUri(context.getContentResolver(), contactUri);
		Log.log("UIController"," getMergedContactName: duplicateContacts=", duplicateContacts);
		CharSequence contactName = null;
		for (Contact contact : duplicateContacts) {
			String defaultName = context.getString(R.string.contact_unknown);
			CharSequence name = ActivityTracker.getRichText(context,
					PhoneFormatter.getDisplayName(ContactHelper.getBuddyForContact(contact), contact.displayName, defaultName));
			
			if (BeamApp.getInstance().showNumberInMergedName) {
				ArrayList<oblafen.Uri> contactUris = ContactHelper.getContactUris(context.getContentResolver(), contact); 				
				if (contactUris != null && contactUris.size() > 1) {
					String contactNumber = PhoneFormatter.formatDisplayNumber(contactUri.toString(), "");
					name = TextUtils.concat(name, " (", contactNumber, ")");
				}
			}
			if (contactName == null) {
				contactName = name;
			} else {
				contactName = TextUtils.concat(contactName, ", ", name);
			}
		}
		Log.log("UIController"," getMergedContactName: contactName=", contactName);	
		return contactName == null ? "" : contactName;
	}

	public static String getStackVersion(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo
					(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				return ai.metaData.getString("stack.version");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Get the unread message count from DB.
	 * @param context
	 * @return the unread message count
	 */
	public static int getUnreadMessageCount(Context context) {
		int unreadCount = 0;
		try{
			int unreadSmsCount = 0;
			int unreadRcsCount = 0;

			
			Log.log("UIController", " refreshUnreadMsgCount unreadRcsCount=", unreadRcsCount);
			if (BeamApp.isClientRunning()) {
				String myselfUri = OblafenController.getInstance().getLocalUserUri();
				Log.log("UIController", " refreshUnreadMsgCount myselfUri=", myselfUri);
				if (!TextUtils.isEmpty(myselfUri)) {
					unreadRcsCount += HistoryHandler.getUnreadCountAll(context.getContentResolver(), myselfUri);
					Log.log("UIController", " refreshUnreadMsgCount unreadRcsCount=", unreadRcsCount);
				}
			}
			StackConfig stackConfig = BeamApp.getOblafenConfig();
		    Log.log("UIController", " refreshUnreadMsgCount unreadSmsCount=", unreadSmsCount,
		    		", stackConfig=", stackConfig);

			unreadCount += unreadRcsCount + unreadSmsCount;
		    Log.log("UIController", " refreshUnreadMsgCount unreadRcsCount=", unreadRcsCount,
		    		" unreadSmsCount=", unreadSmsCount,
		    		" unreadCount=", unreadCount);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return unreadCount;
	}

	/*
	 * Screens call the members above under these names too.
	 */

	/** The device's ringer mode (AudioManager.RINGER_MODE_*). */
	public static int getRingerMode() {
		AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		return am.getRingerMode();
	}

	/** True for the ringer modes in which no ringtone is played (silent and vibrate). */
	public static boolean isSilent(int ringerMode) {
		return ringerMode != AudioManager.RINGER_MODE_NORMAL;
	}

	public static Context getContext() {
		return getAppContext();
	}

	/**
	 * The current activity, or the application context when no activity is current.
	 */
	public static Context getCurrentContext() {
		Activity activity = getCurrentActivity();
		return activity != null ? activity : getAppContext();
	}

	public static Handler getHandler() {
		return getUiHandler();
	}

	public static boolean getBoolean(Context ctx, int resId) {
		return getBooleanResource(ctx, resId);
	}

	public static String getString(int resId) {
		return getStringResource(resId);
	}

	public static boolean isInForeground() {
		return isAppInForeground();
	}

	public static boolean isAppVisible() {
		return isAppInForeground();
	}

	public static String getMimeType(String filePath) {
		return getMimeTypeFromPath(filePath);
	}

	public static String getExtension(String fileName) {
		return getFileExtension(fileName);
	}

	public static String getUniqueFileName(String rootDir, String fileName) {
		return generateUniqueFileName(rootDir, fileName);
	}

	public static long getLatestImageRowId(ContentResolver cr) {
		return getLatestImageId(cr);
	}

	public static int getUnreadChatCount(Context context) {
		return getUnreadMessageCount(context);
	}

	public static boolean isEmergencyCallingFlagSet() {
		return emergencyCallingFlag;
	}

	/** The last call was an emergency one; the keypad and the calls tab clear it when they show again. */
	private static boolean emergencyCallingFlag = false;

	public static void setEmergencyCall(boolean b) {
		setEmergencyCalling(b);
		emergencyCallingFlag = b;
	}

	public static void setEmergencyCallingFlag(boolean b) {
		emergencyCallingFlag = b;
	}

	public static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) {
		return scaleBitmapToFit(src, maxWidth, maxHeight);
	}

	public static void notifyUnread(boolean show, Contact contact, HistoryEntry entry) {
		setFloatingChatVisibility(show, contact, entry);
	}

	/**
	 * After delayMillis, the current activity, when it is a CompletionListener, gets onComplete.
	 */
	public static void postDelayedRefresh(int delayMillis) {
		getUiHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity activity = getCurrentActivity();
				if (activity instanceof CompletionListener) {
					((CompletionListener) activity).onComplete();
				}
			}
		}, delayMillis);
	}

	public static void showAlreadyOnCall() {
		notifyCallDismissed();
	}

	public static void showAlreadyOnCallMessage() {
		notifyCallDismissed();
	}

	public static void showAlreadyOnCallError() {
		notifyCallDismissed();
	}

	public static void showToast(Context context, String message, boolean longToast, boolean isPositionCenter) {
		showToastMessage(context, message, longToast, isPositionCenter);
	}

	public static void showDialog(String title, String message) {
		showMessage(title, message);
	}

	public static void showErrorDialog(String title, String message) {
		showMessage(title, message);
	}

	public static void showAlert(String title, String message) {
		showMessage(title, message);
	}

	/**
	 * A context that is not an activity shows the dialog in the current activity.
	 */
	public static void showDialog(Context context, String title, String message, boolean finishOnOk) {
		showAlertDialog(context instanceof Activity ? (Activity) context : getCurrentActivity(), title, message, finishOnOk);
	}

	public static void showMessageDialog(Context context, String title, String message, boolean finishOnOk) {
		showDialog(context, title, message, finishOnOk);
	}

	public static void showErrorDialog(Context context, String title, String message, boolean finishOnOk) {
		showDialog(context, title, message, finishOnOk);
	}

	public static void showInfoDialog(Context context, String title, String message, boolean finishOnOk) {
		showDialog(context, title, message, finishOnOk);
	}

	public static Bitmap decodeThumbnail(String path, int itemMaxSize, long maxFileSize, boolean preferQuality) {
		return loadScaledBitmap(path, itemMaxSize, maxFileSize, preferQuality);
	}

	public static Bitmap createRoundedBitmap(Bitmap bmp, int w, int h, float cornerRadius, float avatarFrame) {
		return scaleAndRound(bmp, w, h, cornerRadius, avatarFrame);
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		return compressAvatarToJpeg(bitmap);
	}

	public static String getMcc(Context context) {
		return getNetworkMcc(context);
	}

	public static int getDefaultAvatarResource(int mode) {
		return getAvatarDrawable(mode);
	}

	public static Bitmap decodeBitmap(String localPath) {
		return resizeImageFile(localPath);
	}

	public static Bitmap loadBitmap(String localPath) {
		return resizeImageFile(localPath);
	}

	/*
	 * Text shown in name, subject and message views, with the rich icons in place.
	 */

	public static Spannable formatDisplayText(Context ctx, String text) {
		return getRichText(ctx, text);
	}

	public static Spannable formatText(Context ctx, String text) {
		return getRichText(ctx, text);
	}

	public static Spannable getDisplayText(Context ctx, String text) {
		return getRichText(ctx, text);
	}

	public static Spannable getUriDisplayText(Context ctx, oblafen.Uri uri) {
		return getRichText(ctx, PhoneFormatter.getUriDisplayName(uri));
	}

	/*
	 * Screens start an activity from the background by firing its one-shot PendingIntent.
	 */

	public static void startPendingIntent(Context ctx, PendingIntent pendingIntent) {
		scheduleAlarm(ctx, pendingIntent);
	}

	private static Handler backgroundHandler;

	/**
	 * A handler on a background thread of its own, made on first use.
	 */
	public static synchronized Handler getBackgroundHandler() {
		if (backgroundHandler == null) {
			HandlerThread thread = new HandlerThread("UIController-background");
			thread.start();
			backgroundHandler = new Handler(thread.getLooper());
		}
		return backgroundHandler;
	}

	public static boolean hasActiveActivity() {
		return getCurrentActivity() != null;
	}

	/**
	 * The file path behind a "file://" uri; any other path is returned as it is.
	 */
	public static String resolveRealPath(String path) {
		if (path != null && path.startsWith("file://")) {
			return Uri.parse(path).getPath();
		}
		return path;
	}

	/*
	 * An avatar or name tap opens the contact preview dialog under these names.
	 */

	public static void startContactAction(Context context, Contact selectedContact, CallSessionInfo chatStateBundle,
			String displayName, String statusText, String letter, String groupChatSession, String remoteUri,
			boolean isFromHistory) {
		showContactPreviewDialog(context, selectedContact, chatStateBundle, displayName, statusText, letter,
				groupChatSession, remoteUri, isFromHistory);
	}

	public static void handleContactAction(Context context, Contact selectedContact, CallSessionInfo chatStateBundle,
			String displayName, String statusText, String letter, String groupChatSession, String remoteUri,
			boolean isFromHistory) {
		showContactPreviewDialog(context, selectedContact, chatStateBundle, displayName, statusText, letter,
				groupChatSession, remoteUri, isFromHistory);
	}

	/** The preview of a one-to-one chat's contact. */
	public static void showContactDetails(Context context, Contact contact, String remoteUri) {
		showContactPreviewDialog(context, contact, null, contact != null ? contact.displayName : remoteUri, null,
				null, null, remoteUri, false);
	}

	/** The preview of a group chat, under its subject. */
	public static void showGroupDetails(Context context, String groupChatSession, String subject) {
		showContactPreviewDialog(context, null, null, subject, null, null, groupChatSession, null, false);
	}

	/** The initials of a name, as a contact of that name shows them. */
	public static String formatInitials(Context ctx, String name) {
		Contact contact = new Contact();
		contact.displayName = name;
		return contact.getInitials();
	}

	/** Image share in a call needs the own image share capability. */
	public static boolean canShareImage() {
		return OblafenController.isConnected() && OblafenController.getInstance().hasCapability(Buddy.HAS_IMAGE_SHARE);
	}

	/** File transfer needs the own file transfer capability. */
	public static boolean canTransferFiles() {
		return OblafenController.isConnected() && OblafenController.getInstance().hasCapability(Buddy.HAS_FILE_TRANSFER);
	}

	/**
	 * A camera picture (JPEG) as a bitmap, turned by rotation degrees; a front camera's picture is
	 * mirrored back. swapDimensions is what a rotation of 90 or 270 does to width and height.
	 */
	public static Bitmap decodePicture(Context context, int cameraId, byte[] data, boolean swapDimensions, int rotation) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		return rotateBitmap(bitmap, rotation, cameraId == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/** Shows the call notification for the call as it is now: the ringing call's or the ongoing one's. */
	public static void refreshCallState() {
		if (VoiceCallHandler.getInstance().getRingingCall2() != null) {
			BeamNotifications.refreshIncomingCallNotification(ActivityTracker.getAppContext());
		} else {
			BeamNotifications.refreshInCallNotification(ActivityTracker.getAppContext());
		}
	}

	/** Before a voice note is recorded: a voice note that is playing stops. */
	public static void prepareAudioCapture() {
		com.meldevo.beam.Tracing.AudioPlayerManager.getInstance().stop();
	}

	/** Nothing is pending outside the app. */
	public static final int STATE_IDLE = 0;
	/** A picker of another app, started by a screen of ours, is in front. */
	public static final int STATE_EXTERNAL_PICKER = 1;
	/** The camera, started by a screen of ours, is capturing. */
	public static final int STATE_CAPTURE = 2;

	private static volatile int currentState = STATE_IDLE;

	/** Called before a screen hands control to a picker of another app. */
	public static void onExternalPickerStarted() {
		currentState = STATE_EXTERNAL_PICKER;
	}

	/** Called before a screen hands control to the camera. */
	public static void onCaptureStarted() {
		currentState = STATE_CAPTURE;
	}

	/** Called when the picker or camera has returned its result. */
	public static void onActivityResultReceived() {
		currentState = STATE_IDLE;
	}

	public static int getCurrentState() {
		return currentState;
	}

	/** While the camera is capturing, the call screen is not put on top of it. */
	public static boolean isBlockingState(int state) {
		return state == STATE_CAPTURE;
	}

	/**
	 * Shows the message in an alert dialog; with showTitle set, it carries the info title.
	 */
	public static void showAlertDialog(Activity activity, String message, boolean finishOnOk, boolean showTitle) {
		String title = (showTitle && activity != null) ? activity.getString(R.string.dialog_info) : null;
		showAlertDialog(activity, title, message, finishOnOk);
	}
}
