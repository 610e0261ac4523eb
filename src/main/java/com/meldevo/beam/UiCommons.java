/*
 * Static helpers shared by the app's screens: formatting of sizes, dates, durations and names;
 * enabling, tinting and rendering of views and avatars; starting voice, video, circuit-switched
 * and share flows; notifications, text-to-speech, file and content-URI handling; feature checks
 * against the stack configuration; and JSON bookkeeping of group delivery receipts. Every member
 * is static, and most methods read global state through OblafenController, BeamApp,
 * ActivityTracker and PreferencesController instead of taking it as arguments. Call placement runs
 * as a chain: a public entry checks online and blocked state, may show a warning or unblock dialog
 * that carries a listener with the call's arguments, and otherwise ends in a dialer or video
 * activity or a chooser of native dialers. Several methods write shared state as a side effect,
 * such as the warning preferences in shouldShowWarningBeforeCall, the text-to-speech queue in
 * BeamApp and the enriched call cache in EnrichedCallTable.
 */
package com.meldevo.beam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblafen.service.CapabilityFilter;
import com.meldevo.beam.acs.CapabilityAction;
import com.meldevo.beam.acs.RcsContactManager;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.history2.ChatHistoryLoader;
import com.meldevo.beam.receiver.BeamCallReceiver;
import com.meldevo.beam.receiver.NetworkState;
import com.meldevo.beam.receiver.OblafenReceiverHandler;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.telephony.WiFiCallingDialingRules;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.StateListener;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.tool.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.VCardHelper;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.config.StackConfig;
import oblafen.device.DeviceSupport;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.EnrichedCallTable;
import oblafen.history.EnrichedCallTable$EnrichedCallInfo;
import oblafen.history.EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.AlreadyOnCallException;
import oblafen.mmtel.MMtelSession;
import oblafen.session.SessionService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for common functionality for UI classes.
 */
public class UiCommons {

	public static Toast toast;

	/**
	 * Read only by isFileTypeAllowed: while false, only the dcf extension passes; while true,
	 * every extension outside the media list passes.
	 */
	public static boolean allowUnlistedFileTypes;

	/**
	 * Marker for the text-to-speech queue: an item that contains it is not spoken; the digits left
	 * after removing it give a silence length in milliseconds, so the marker followed by 50 queues
	 * 50 ms of silence.
	 */
	public static String textToSpeechPausePrefixCommand = "TEXT_TO_SPEECH_PAUSE_PREFIX_COMMAND";

	static String logTag = "UICommons";

	private static int unusedCounter;

	static private String stickerTypeName = "sticker";

	/**
	 * Extensions that isFileTypeAllowed accepts whatever allowUnlistedFileTypes says.
	 */
	private final static String[] dcfExtensions = { "dcf" };
	/**
	 * Checked before the media list when allowUnlistedFileTypes is on, so these names are accepted
	 * in that mode.
	 */
	private final static String[] executableExtensions = { "exe", "apk", "bat" };
	/**
	 * Refused by isFileTypeAllowed when allowUnlistedFileTypes is on; matching ignores case.
	 */
	private final static String[] mediaExtensions = { "avs", "bmp", "gif", "ico", "jfif", "jpg", "mng", "otb", "pbm", "pcx", "pdd", "psd", "pct", "pict",
			"png", "ppm", "svg", "icb", "tga", "vda", "vst", "tif", "tiff", "wbmp", "3gp", "3g2", "flv", "mov", "qt", "mpeg", "mpg", "mp4", "aac", "aifc",
			"aif", "aiff", "amr", "awb", "amr", "amrnb", "au", "gsmfr", "gsmms", "mp3", "m4a", "qcp", "q13", "raw", "wav", "mpe", "mp2", "ogg", "qcelp",
			"q13", "emy", "mid", "midi", "rtttl", "mmf", "smaf" };
	/**
	 * URI prefixes handled as live content by isLiveUriPrefix; createFileFromGooglePlusAndPicasa
	 * addresses them by index, so their order matters.
	 */
	private static final String[] liveUriPrefixes = { "content://com.google.android", "content://com.sec.android", "content://com.android.chrome" };

	/**
	 * Checks if is blocked contact.
	 *
	 * @param context the context
	 * @param blockedKeys the blocked keys
	 * @param contactNameTextView the contact name text view
	 * @param contact the contact
	 * @return true, if is blocked contact
	 */
	public static boolean isBlockedContact(Context context, ArrayList<String> blockedKeys, TextView contactNameTextView, Contact contact) {

		// Returns false without looking when the client does not exist yet. Otherwise each URI of
		// the contact is compared, as its string form, with the blocked keys; on the first match
		// the red blocked icon is put before the name as a side effect and true is returned, so
		// the caller gets both the answer and the decorated row from one call.
		if (OblafenController.isClientCreated()) {
			List<Uri> uris = ContactHelper.getContactUris(context.getContentResolver(), contact);
			for (Uri uri : uris) {
				if (blockedKeys.contains(uri.toString())) {
					setLeadingIcon(context, contactNameTextView, R.drawable.icon_blocked_small_red);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Puts the icon in the left slot of the text and clears the other three; the padding of 5 is
	 * in pixels, not dp, so the gap shrinks on denser screens.
	 */
	public static void setLeadingIcon(Context context, TextView textView, int iconResourceId) {
		textView.setCompoundDrawablesWithIntrinsicBounds(iconResourceId, 0, 0, 0);
		textView.setCompoundDrawablePadding(5);
	}

	/**
	 * Fills one contact row: name, tagline, presence icon and three SNS icons. Each view is looked
	 * up through findView, so with a non-null activity the ids are searched in the whole activity
	 * window instead of in rowView; pass a null activity when rowView is a list row. Every missing
	 * view is skipped, except that the three SNS icons are handled as a group keyed on the first
	 * one.
	 */
	public static void refreshContactRow(Activity activity, View rowView, Buddy buddy, Contact contact, boolean showSnsIcons) {
		boolean isPresenceEnabled = BeamApp.getOblafenConfig().presenceEnabled;
		TextView nameView = (TextView) findView(activity, rowView, R.id.contact_row_name);
		if (nameView != null) {
			// The fallback name comes from resources only when an activity is given; with a null
			// activity the literal unKnown is used.
			String name = PhoneFormatter.getDisplayName(buddy, contact == null ? null : contact.displayName,
					activity == null ? "unKnown" : activity.getString(R.string.contact_unknown));
			nameView.setText(ActivityTracker.formatDisplayText(ActivityTracker.getCurrentActivity(), name));
		}
		TextView taglineView = (TextView) findView(activity, rowView, R.id.contact_row_tagline);
		if (taglineView != null) {
			// An empty or missing tagline hides the view with GONE so the name line takes its
			// space; setSelected(true) lets a marquee ellipsize, if the layout sets one, scroll
			// the text.
			if (buddy != null && buddy.tagLine != null && buddy.tagLine.length() != 0) {
				taglineView.setVisibility(View.VISIBLE);
				taglineView.setText(buddy.tagLine);
				taglineView.setSelected(true);
			} else {
				Log.debug("UICommons: refreshProfile: tagline= gone");
				taglineView.setVisibility(View.GONE);
			}
		}
		ImageView presenceView = (ImageView) findView(activity, rowView, R.id.contact_row_presence_state);
		if (presenceView != null) {
			// Presence needs both the configuration switch and a buddy; otherwise the icon is
			// hidden with INVISIBLE, which keeps its space in the row.
			if (isPresenceEnabled && buddy != null) {
				refreshPresenceState(presenceView, buddy);
			} else {
				presenceView.setVisibility(View.INVISIBLE);
			}
		}
		ImageView facebookIcon = (ImageView) findView(activity, rowView, R.id.contact_row_f_icon);
		ImageView googleIcon = (ImageView) findView(activity, rowView, R.id.contact_row_g_icon);
		ImageView twitterIcon = (ImageView) findView(activity, rowView, R.id.contact_row_t_icon);
		// Only the first icon view is null-checked: when it exists, the other two must exist as
		// well. snsMask positions 0, 1 and 2 feed the three icons in that order, and each value
		// picks green or grey through setSnsIcon.
		if (facebookIcon != null) {
			if (buddy != null && showSnsIcons && isPresenceEnabled) {
				setSnsIcon(buddy.snsMask[0], facebookIcon, R.drawable.contacts_f_green, R.drawable.contacts_f_grey);
				setSnsIcon(buddy.snsMask[1], googleIcon, R.drawable.contacts_g_green, R.drawable.contacts_g_grey);
				setSnsIcon(buddy.snsMask[2], twitterIcon, R.drawable.contacts_t_green, R.drawable.contacts_t_grey);
			} else {
				facebookIcon.setVisibility(View.GONE);
				googleIcon.setVisibility(View.GONE);
				twitterIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Chooses the largest unit the size reaches, with 1024 as the step: below 1024 it prints whole
	 * bytes, then KB, MB and GB. For example 1536 gives 1.5 KB, 15360 gives 15 KB and 500 gives
	 * 500 bytes; sizes of 1024 GB and more still print in GB. Negative sizes fall into the bytes
	 * branch unchanged.
	 */
	public static String formatFileSize(long size) {
		StringBuilder builder = new StringBuilder(12);
		if (size < 1024L) {
			builder.append(size);
			builder.append(" bytes");
		} else if (size < 1048576L) {
			appendFraction(builder, size, 1024L);
			builder.append(" KB");
		} else if (size < 1073741824L) {
			appendFraction(builder, size, 1048576L);
			builder.append(" MB");
		} else {
			appendFraction(builder, size, 1073741824L);
			builder.append(" GB");
		}
		return builder.toString();
	}

	/**
	 * Appends the whole number of units and, only when that number is below 10, one decimal digit
	 * computed from the remainder. The digit is truncated, not rounded: 2047 bytes gives units 1
	 * and remainder 1023, and 1023*10/1024 = 9, so 1.9. The remainder is always below unit, so
	 * multiplying it by 10 stays far inside the long range.
	 */
	private static void appendFraction(StringBuilder builder, long size, long unit) {
		long units = size / unit;
		builder.append(units);
		// one decimal digit for values below 10
		if (units < 10L) {
			builder.append('.');
			builder.append(size % unit * 10L / unit);
		}
	}

	/**
	 * State 2 selects the active (green) resource; every other state value, including unknown
	 * ones, selects the inactive one.
	 */
	public static void setSnsIcon(int state, ImageView view, int activeResourceId, int inactiveResourceId) {
		if (state == 2) {
			view.setImageResource(activeResourceId);
		} else {
			view.setImageResource(inactiveResourceId);
		}
	}

	/**
	 * Unlike refreshContactRow, this searches only the given row, which suits list rows where the
	 * same id repeats.
	 */
	public static void refreshPresenceStateForRow(View rowView, Buddy buddy) {
		View presenceView = rowView.findViewById(R.id.contact_row_presence_state);
		if (presenceView != null) {
			refreshPresenceState((ImageView) presenceView, buddy);
		}
	}

	/**
	 * Sets the presence icon from the buddy's status, and only while registered; otherwise the
	 * icon is hidden. The view may be null only for native buddies: every other path calls methods
	 * on it. Visibility is first set from the permission check, and offline and unknown statuses
	 * then hide it again, so an unpermitted buddy stays hidden even when its status has an icon.
	 */
	public static void refreshPresenceState(ImageView view, Buddy buddy) {
		Log.debug("UICommons: refreshPresenceState: state = ", buddy.presenceStatus, ", tagline=",
				buddy.tagLine, ", uri=", buddy.getUri(), ", kind=", buddy.kind);
		int presenceStatus = buddy.presenceStatus;
		if (OblafenController.isRegistered()) {
			// Native buddies never show a presence icon.
			if (buddy.kind == Buddy.KIND_NATIVE) {
				if (view != null) {
					view.setVisibility(View.INVISIBLE);
				}
				return;
			}
			view.setVisibility(OblafenController.isBuddyPermitted(buddy.getUri()) ? View.VISIBLE : View.INVISIBLE);
			if (presenceStatus == Buddy.PRESENCE_STATUS_ONLINE) {
				// An online buddy with a positive idleSince shows the idle icon instead of the
				// online one; 0 or below counts as active.
				if (buddy.idleSince > 0L) {
					Log.debug("UICommons: refreshPresenceState: user is idle. idleSince=" + buddy.idleSince);
					view.setImageResource(R.drawable.pres_idle);
				} else {
					view.setImageResource(R.drawable.pres_online);
				}
			} else if (presenceStatus == Buddy.PRESENCE_STATUS_OFFLINE) {
				view.setVisibility(View.INVISIBLE);
			} else if (presenceStatus == Buddy.PRESENCE_STATUS_BUSY) {
				view.setImageResource(R.drawable.pres_busy);
			} else if (presenceStatus == Buddy.PRESENCE_STATUS_AWAY) {
				view.setImageResource(R.drawable.pres_away);
			} else if (presenceStatus == Buddy.PRESENCE_STATUS_UNAVAILABLE) {
				view.setImageResource(R.drawable.pres_unavailable);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With an activity, searches its whole content and ignores view; without one, searches inside
	 * view, and returns null when both are null.
	 */
	public static View findView(Activity activity, View view, int id) {
		if (activity == null) {
			return view != null ? view.findViewById(id) : null;
		}
		return activity.findViewById(id);
	}

	/**
	 * activity must be non-null: its strings are read before the dialog is requested.
	 * finishActivity is passed on to ActivityTracker, which decides whether the screen closes.
	 */
	public static void showInvalidNumberDialog(Activity activity, boolean finishActivity) {
		ActivityTracker.showErrorDialog(activity, activity.getString(R.string.dialog_error),
				activity.getString(R.string.uicommons_invalid_number), finishActivity);
	}

	/**
	 * Yesterday is tested first by moving the timestamp one day (86,400,000 ms) forward and asking
	 * whether that lands today: 10:00 yesterday becomes 10:00 today and gives the yesterday label.
	 * Older days print the month name and year, with the day first for Russian and the month first
	 * otherwise, in the default locale's month names. A future timestamp on another day also gets
	 * a full date.
	 */
	public static String formatHistoryDate(Context context, long timestamp) {
		if (DateUtils.isToday(timestamp + 86400000L)) {
			return context.getString(R.string.chat_history_date_yesterday);
		}
		if (DateUtils.isToday(timestamp)) {
			return context.getString(R.string.keypad_call_log_today_text);
		}
		Date date = new Date(timestamp);
		return (Locale.getDefault().getLanguage().equals("ru") ? new SimpleDateFormat("dd MMMM, yyyy")
				: new SimpleDateFormat("MMMM dd, yyyy")).format(date);
	}

	/**
	 * Entries of TYPE_0 that carry a network timestamp use the network value; one that does not
	 * parse as a long is silently ignored and the local timestamp is used instead.
	 */
	public static String getHistoryEntryDate(Context context, HistoryEntry historyEntry) {
		if (historyEntry.type == HistoryEntry.TYPE_0 && historyEntry.networkTimestamp != null) {
			try {
				return formatHistoryDate(context, Long.parseLong(historyEntry.networkTimestamp));
			} catch (Exception e) {
			}
		}
		return formatHistoryDate(context, historyEntry.timestamp);
	}

	/**
	 * Returns the today label for today's timestamps; otherwise DateUtils formats the date with
	 * the raw flag value 20.
	 */
	public static String formatDayOrDate(Context context, long timestamp) {
		return DateUtils.isToday(timestamp) ? context.getString(R.string.keypad_call_log_today_text)
				: DateUtils.formatDateTime(context, timestamp, 20);
	}

	/**
	 * Flag 1 is DateUtils.FORMAT_SHOW_TIME, so only the time of day is printed, in the device's 12
	 * or 24 hour style.
	 */
	public static String formatTime(Context context, long timestamp) {
		return DateUtils.formatDateTime(context, timestamp, 1);
	}

	/**
	 * Debug clock text: HH:mm:ss followed by the milliseconds with a single S, so 7 ms prints as 7
	 * and 123 ms as 123, without zero padding. A new formatter per call avoids sharing a
	 * SimpleDateFormat, which is not thread safe.
	 */
	public static String formatDebugTimestamp(long timestamp) {
		Timestamp time = new Timestamp(timestamp);
		return new SimpleDateFormat("HH:mm:ss:S").format(time);
	}

	/**
	 * Unlike the date helpers, this uses timestampText for any entry type, as long as it is
	 * non-null and parses as a long; otherwise it falls back to the local timestamp.
	 */
	public static String getHistoryEntryTime(Context context, HistoryEntry historyEntry) {
		if (historyEntry.timestampText != null && isParsableLong(historyEntry.timestampText)) {
			return formatTime(context, Long.parseLong(historyEntry.timestampText));
		}
		return formatTime(context, historyEntry.timestamp);
	}

	/**
	 * Parses only to test; getHistoryEntryTime then parses again. A failure is logged at debug
	 * level and reported as false.
	 */
	private static boolean isParsableLong(String value) {
		try {
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
			Log.debug(logTag, " tryParseLong: value=", value);
			return false;
		}
	}

	/**
	 * Today's timestamps show only the time (flag 1); other days pass the raw DateUtils flag value
	 * 65561 instead.
	 */
	public static String formatTimeOrDate(Context context, long timestamp) {
		return DateUtils.formatDateTime(context, timestamp, DateUtils.isToday(timestamp) ? 1 : 65561);
	}

	/**
	 * Same source choice as getHistoryEntryDate (the network timestamp for TYPE_0 when it parses,
	 * otherwise the local one), but the result comes from formatDayOrDate.
	 */
	public static String getHistoryEntryDayOrDate(Context context, HistoryEntry historyEntry) {
		if (historyEntry.type == HistoryEntry.TYPE_0 && historyEntry.networkTimestamp != null) {
			try {
				return formatDayOrDate(context, Long.parseLong(historyEntry.networkTimestamp));
			} catch (Exception e) {
			}
		}
		return formatDayOrDate(context, historyEntry.timestamp);
	}

	/**
	 * Same source choice again, producing a time of day; the parsed network value is logged before
	 * formatting.
	 */
	public static String getHistoryEntryNetworkTime(Context context, HistoryEntry historyEntry) {
		if (historyEntry.type == HistoryEntry.TYPE_0 && historyEntry.networkTimestamp != null) {
			try {
				long networkTs = Long.parseLong(historyEntry.networkTimestamp);
				Log.debug("UICommons: getHistoryEntryDate: networkTs=", networkTs);
				return formatTime(context, networkTs);
			} catch (Exception e) {
			}
		}
		return formatTime(context, historyEntry.timestamp);
	}

	/**
	 * Maps the URI's numeric type to a label: 4 mobile, 2 home, 1 work, every other value other.
	 * When the URI has the cool voice capability, a space and the extra label are appended; the
	 * builder is flattened with toString, so no spans survive.
	 */
	public static String getPhoneTypeLabel(Context context, Uri uri) {
		context.getString(R.string.list_phone_numbers_mobile);
		String label = uri.type == 4 ? context.getString(R.string.list_phone_numbers_mobile)
				: uri.type == 2 ? context.getString(R.string.list_phone_numbers_home)
				: uri.type == 1 ? context.getString(R.string.list_phone_numbers_work)
				: context.getString(R.string.list_phone_numbers_other);
		SpannableStringBuilder builder = new SpannableStringBuilder(label);
		// Cool voice adds the extra voice label after the number type.
		if (uri.hasCapability(Buddy.HAS_COOL_VOICE)) {
			builder.append(" " + context.getString(R.string.contact_card_entry_cool_voice));
		}
		return builder.toString();
	}

	/**
	 * Shorthand for setViewTreeEnabled with the normal (dark background) colors and an ImageView
	 * alpha of 130 out of 255 when disabled.
	 */
	public static void setViewEnabled(Context context, View view, boolean enabled) {
		setViewTreeEnabled(context, view, enabled, false, 130);
	}

	/**
	 * Walks the view tree depth first. A ViewGroup is enabled or disabled itself and then every
	 * child in turn; a leaf is handled by type. Buttons are TextViews, so they get focusability
	 * and then go through the TextView branch too. A TextView's text color switches between the
	 * normal and disabled resource picked by whiteBackground, and its first bitmap icon is set to
	 * alpha 255 or 30; disabledAlpha applies only to ImageViews. A null context still toggles
	 * enabled state and alpha but leaves text colors alone.
	 */
	public static void setViewTreeEnabled(Context context, View view, boolean enabled, boolean whiteBackground, int disabledAlpha) {
		if (view == null) {
			return;
		}
		if (!(view instanceof ViewGroup)) {
			view.setEnabled(enabled);
			if (view instanceof Button) {
				view.setFocusable(enabled);
			}
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				Drawable[] compoundDrawables = textView.getCompoundDrawables();
				BitmapDrawable bitmapDrawable = null;
				// Compound drawables come in left, top, right, bottom order and the search stops
				// at the first BitmapDrawable; icons of other drawable types, such as vector or
				// state-list drawables, are not faded.
				for (int i = 0; i < 4 && bitmapDrawable == null; i++) {
					if (compoundDrawables[i] instanceof BitmapDrawable) {
						bitmapDrawable = (BitmapDrawable) compoundDrawables[i];
					}
				}
				if (enabled) {
					if (context != null) {
						if (whiteBackground) {
							textView.setTextColor(context.getResources().getColor(R.color.text_white_bg));
						} else {
							textView.setTextColor(context.getResources().getColor(R.color.text));
						}
					}
					if (bitmapDrawable != null) {
						bitmapDrawable.setAlpha(255);
					}
					return;
				}
				if (context != null) {
					if (whiteBackground) {
						textView.setTextColor(context.getResources().getColor(R.color.text_disabled_white_bg));
					} else {
						textView.setTextColor(context.getResources().getColor(R.color.text_disabled));
					}
				}
				if (bitmapDrawable != null) {
					bitmapDrawable.setAlpha(30);
				}
				return;
			}
			if (view instanceof ImageView) {
				if (enabled) {
					((ImageView) view).setAlpha(255);
				} else {
					((ImageView) view).setAlpha(disabledAlpha);
				}
			}
			return;
		}
		ViewGroup group = (ViewGroup) view;
		group.setEnabled(enabled);
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			setViewTreeEnabled(context, group.getChildAt(i), enabled, whiteBackground, disabledAlpha);
		}
	}

	/**
	 * Calls the on-white variant with whiteBackground false, but that variant does not read the
	 * flag: the enabled color is always R.color.text and the disabled color always the
	 * white-background one.
	 */
	public static void setViewEnabledOnWhite(Context context, View view, boolean enabled) {
		setViewTreeEnabledOnWhite(context, view, enabled, false, 130);
	}

	/**
	 * Same walk as setViewTreeEnabled with two differences: nothing at all happens when context is
	 * null, not even the enabled flags, and the disabled text color is always
	 * text_disabled_white_bg whatever whiteBackground says. whiteBackground is only passed down to
	 * the children.
	 */
	public static void setViewTreeEnabledOnWhite(Context context, View view, boolean enabled, boolean whiteBackground, int disabledAlpha) {
		if (view != null && context != null) {
			if (!(view instanceof ViewGroup)) {
				view.setEnabled(enabled);
				if (view instanceof Button) {
					view.setFocusable(enabled);
				}
				if (view instanceof TextView) {
					TextView textView = (TextView) view;
					Drawable[] compoundDrawables = textView.getCompoundDrawables();
					BitmapDrawable bitmapDrawable = null;
					for (int i = 0; i < 4 && bitmapDrawable == null; i++) {
						if (compoundDrawables[i] instanceof BitmapDrawable) {
							bitmapDrawable = (BitmapDrawable) compoundDrawables[i];
						}
					}
					if (enabled) {
						textView.setTextColor(context.getResources().getColor(R.color.text));
						if (context != null) {
							textView.setTextColor(context.getResources().getColor(R.color.text));
						}
						if (bitmapDrawable != null) {
							bitmapDrawable.setAlpha(255);
						}
						return;
					}
					if (context != null) {
						textView.setTextColor(context.getResources().getColor(R.color.text_disabled_white_bg));
					}
					if (bitmapDrawable != null) {
						bitmapDrawable.setAlpha(30);
					}
					return;
				}
				if (view instanceof ImageView) {
					if (enabled) {
						((ImageView) view).setAlpha(255);
					} else {
						((ImageView) view).setAlpha(disabledAlpha);
					}
				}
				return;
			}
			ViewGroup group = (ViewGroup) view;
			group.setEnabled(enabled);
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				setViewTreeEnabledOnWhite(context, group.getChildAt(i), enabled, whiteBackground, disabledAlpha);
			}
		}
	}

	/**
	 * Starts a video call after a block check. A blocked buddy gets the unblock dialog instead,
	 * whose StartVideoCallListener carries the same context, user name and media type, and this
	 * method ends there. The enriched-call flag is read only for the log line.
	 */
	public static void startVideoCall(Context context, String username, int mediaType) throws ServiceOfflineException, AlreadyOnCallException {

		boolean enrichedEnabled = isEnrichedVoiceCallEnabledForUri(username);
		Uri uri = new Uri(username);
		if (OblafenController.isBlocked(username)) {
			BeamDialog.showUnblockBeforeActionDialog(context, uri.getPhoneNumber(), uri, new StartVideoCallListener(context, username, mediaType));
			return;
		}
		Log.debug(logTag, " startVideoCall: buddyUri: ", username, " videoType: ", mediaType, " isEnrichedVideoCallEnabled=", BeamApp.getInstance().enrichedVideoCallEnabled, " isVideoCallEnabled=", BeamApp.getOblafenConfig().videoCallEnabled, " isEC=", enrichedEnabled);
		startVideoCallWithSubject(context, username, mediaType, null);
	}

	/**
	 * Same flow as startVideoCall with a CheckedCallListener for the unblock dialog and without
	 * the enriched-call lookup.
	 */
	public static void startVideoCallChecked(Context context, String username, int videoType) throws ServiceOfflineException, AlreadyOnCallException {

		Log.debug("Uicommons: startVideoCall: buddyUri: ", username, " videoType: ", videoType);
		Uri uri = new Uri(username);
		if (OblafenController.isBlocked(username)) {
			BeamDialog.showUnblockBeforeActionDialog(context, uri.getPhoneNumber(), uri, new CheckedCallListener(context, username, videoType));
			return;
		}
		startVideoCallWithSubject(context, username, videoType, null);
	}

	/**
	 * checkOnline runs first and is declared to throw ServiceOfflineException, so an offline
	 * service stops before any dialog. When the pre-call warning applies, the call's arguments go
	 * to PreCallWarningListener with the dialog; otherwise VideoCallActivity starts the call
	 * directly with the optional subject and false as its fourth argument.
	 */
	public static void startVideoCallWithSubject(Context context, String username, int videoType, String subject) throws ServiceOfflineException,
			AlreadyOnCallException {

		OblafenController.checkOnline();

		if (shouldShowWarningBeforeCall(context)) {
			BeamDialog.showMakingAppCallsDialog(context, new PreCallWarningListener(context, username, videoType, subject));
		} else {
			VideoCallActivity.startCall(context, username, videoType, false, subject);
		}
	}

	/**
	 * Decides whether the app-call warning dialog is due, and writes preferences while doing so.
	 * The own number comes from the registered URI, or from the SIM's line number when that is
	 * empty. The stored SHOW_WARNING_BEFORE_CALL_LAST_SHOWN value is compared with the version
	 * string written in this method; on a mismatch that string is stored and
	 * SHOW_WARNING_BEFORE_CALL is set back to true, so the warning is re-armed once for each new
	 * value of the string. The result is that flag combined with the number check.
	 */
	static public boolean shouldShowWarningBeforeCall(Context context) {

		String buddyNumber = OblafenController.getInstance().getMyUri();
		String number = new Uri(buddyNumber).getPhoneNumber();
		// TextUtils.isEmpty treats null and empty alike, so a registered URI without a number also
		// falls back to the SIM.
		if (TextUtils.isEmpty(number)) {
			number = getDevicePhoneNumber(context);
		}

		// Runs only for the given calling code. number can still be null here when the telephony
		// lookup fails; such a user is not taken as from that code.
		boolean isUserFromUEA = number != null && number.replace("+", "").startsWith("971");
		// Read with an empty default, so a first run never matches and always resets the flag.
		String lastShownVersionName = PreferencesController.getPreference(context, "SHOW_WARNING_BEFORE_CALL_LAST_SHOWN", "", true);
		boolean wasShownSinceLastUpdate = "1.1.71".equals(lastShownVersionName);
		Log.debug("UICommons: shouldShowWarningBeforeCall: wasShownSinceLastUpdate=", wasShownSinceLastUpdate, ", BuildConfig.VERSION_NAME=", "1.1.71", ", lastShownVersionName=", lastShownVersionName);

		// Runs for every caller until the stored value matches, including users who fail the
		// number check, so the reset does not depend on the dialog ever being shown.
		if (!wasShownSinceLastUpdate) {
			PreferencesController.setPreference(context, "SHOW_WARNING_BEFORE_CALL_LAST_SHOWN", "1.1.71", true);
			PreferencesController.setPreference(context, "SHOW_WARNING_BEFORE_CALL", true, true);
		}
		// The flag defaults to true when unset; the number check is applied after the preference
		// is read.
		boolean shouldShowWarningBeforeCall = PreferencesController.getBooleanPreference(context, "SHOW_WARNING_BEFORE_CALL", true, true)
				&& isUserFromUEA;

		Log.debug("UICommons: shouldShowWarningBeforeCall: isUserFromUEA: ", isUserFromUEA, " number: ", number, ", shouldShowWarningBeforeCall=", shouldShowWarningBeforeCall);

		return shouldShowWarningBeforeCall;
	}

	/**
	 * Forwards to VideoCallActivity with isTransferRequest false; openVideoCallForTransfer below
	 * lets the caller choose the flag.
	 */
	public static void openVideoCall(Context context, String action) {
		VideoCallActivity.openForTransfer(context, action, false);
	}

	public static void openVideoCallForTransfer(Context context, String action, boolean isTrasferRequest) {
		VideoCallActivity.openForTransfer(context, action, isTrasferRequest);
	}

	/**
	 * openVideoCallWithType and openVideoCallWithMode differ only in which VideoCallActivity entry
	 * point they reach; both pass the URI and video type unchanged.
	 */
	public static void openVideoCallWithType(Context context, String uri, int videoType) {
		VideoCallActivity.openWithType(context, uri, videoType);
	}

	public static void openVideoCallWithMode(Context context, String uri, int videoType) {
		VideoCallActivity.openWithMode(context, uri, videoType);
	}

	/**
	 * Both VideoShareActivity forwarders take only a video type: the first calls
	 * showIncomingVideo, the second showAndAcceptVideo.
	 */
	public static void openVideoShare(Context context, int videoType) {
		VideoShareActivity.showIncomingVideo(context, videoType);
	}

	public static void openVideoShareWithType(Context context, int videoType) {
		VideoShareActivity.showAndAcceptVideo(context, videoType);
	}

	/**
	 * True only for an explicit intent whose component package equals this app's package name.
	 * Implicit intents, which have no component, and null intents count as external, and each
	 * rejection is logged with its reason.
	 */
	public static boolean isIntentFromBeamApp(Context context, Intent intent) {
		if (intent != null && intent.getComponent() != null && TextUtils.equals(context.getPackageName(), intent.getComponent().getPackageName())) {
			return true;
		}
		Log.debug("UICommons", ": isIntentFromBeamApp: false");
		if (intent != null && intent.getComponent() != null) {
			Log.debug("UICommons", ": isIntentFromBeamApp: external denied package:", intent.getComponent().getPackageName());
		} else {
			Log.debug("UICommons", ": isIntentFromBeamApp: intent has no component");
		}
		return false;
	}

	/**
	 * Builds the status line of a group chat event from the numeric state stored in content. A
	 * content that is not an integer is printed and treated as state 0, which ends in the
	 * unknown-status text. State 4 returns null, so the caller gets no text; -1 and -2 return
	 * fixed texts without a name.
	 */
	public static String buildHistoryStatusText(HistoryEntry historyEntry, String remoteDisplayName) {

		Context mContext = ActivityTracker.getContext();
		int state;
		try {
			state = Integer.parseInt(historyEntry.content);
		} catch (Exception ex) {
			ex.printStackTrace();
			state = 0;
		}
		if (state == 4) {
			return null;
		}
		if (state == -1) {
			return mContext.getString(R.string.chat_ended);
		}
		if (state == -2) {
			return mContext.getString(R.string.chat_extended_to_group);
		}
		StringBuilder notificationText = new StringBuilder(50);

		// Name choice: an explicit remoteDisplayName wins, then the entry's own display name, then
		// the formatted remote number with the unknown label as its fallback.
		if (remoteDisplayName == null) {
			if (TextUtils.isEmpty(historyEntry.remoteDisplayName)) {
				notificationText.append(PhoneFormatter.formatDisplayNumber(historyEntry.remoteUri, mContext.getString(R.string.contact_unknown)));
			} else {
				notificationText.append(historyEntry.remoteDisplayName);
			}
		} else {
			notificationText.append(remoteDisplayName);
		}
		// States 2 and 6 both read as joined, 3 and 5 as left, 1 as invited; these get a space
		// before the text. Any other state appends the unknown-status text directly after the
		// name, with no space added.
		if (state == 2) {
			notificationText.append(" " + mContext.getString(R.string.chat_join));
		} else if (state == 3) {
			notificationText.append(" " + mContext.getString(R.string.chat_left));
		} else if (state == 5) {
			notificationText.append(" " + mContext.getString(R.string.chat_left));
		} else if (state == 6) {
			notificationText.append(" " + mContext.getString(R.string.chat_join));
		} else if (state == 1) {
			notificationText.append(" " + mContext.getString(R.string.chat_invited));
		} else {
			notificationText.append(mContext.getString(R.string.chat_unknown_status));
		}

		return notificationText.toString();
	}

	/**
	 * Only an MCC string longer than three characters yields a prefix, its first three characters:
	 * 12345 gives 123. Null, empty and exactly three-character values return null.
	 */
	public static String getMccPrefix(Uri uri) {
		String mcc = OblafenController.getInstance().getCapabilityManager().getMccForUri(uri);
		if (!TextUtils.isEmpty(mcc) && mcc.length() > 3) {
			return mcc.substring(0, 3);
		}
		return null;
	}

	/**
	 * Returns a status code for a transfer size: 4 when the size is below 1 (empty or unknown), 2
	 * above the maximum, 1 above the warning size, 0 otherwise. A limit of 0 disables its check.
	 * The checks run in that order: with a 10 MB maximum and a 5 MB warning size, 7 MB gives 1 and
	 * 12 MB gives 2.
	 */
	public static int getFileTransferSizeStatus(long size, boolean isDownloading) {
		long sizeMax;
		if (isDownloading) {
			sizeMax = OblafenController.getInstance().getMaxFileTransferSize();
		} else {
			sizeMax = OblafenController.getInstance().getMaxFileTransferSize();
		}
		long sizeWarn = OblafenController.getInstance().getFtWarnSize();

		Log.debug("Uicommons: getFileTransferSizeStatus: size: ", size, " sizeMax: ", sizeMax,
				" sizeWarn = ", sizeWarn);

		if (size < 1) {
			return 4;
		} else if (sizeMax != 0 && size > sizeMax) {
			return 2;
		} else if (sizeWarn != 0 && size > sizeWarn) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Places a circuit-switched call unless all of these hold: WiFi calling is on in the stack
	 * config, the enforce-WiFi config value is exactly 1, the device is on WiFi, the user's WiFi
	 * calling setting is off and the activation dialog is still enabled. Then AlertActivity shows
	 * its string dialog 4 with the phone number instead of calling. Any exception, such as a null
	 * stack config, shows the failed-call dialog.
	 */
	public static void placeCallWithWifiDialog(Context context, Uri uri) {
		try {
			if (BeamApp.getOblafenConfig().wifiCallingEnabled) {
				final boolean isOnWiFi = isOnWifi(context);
				final boolean isWiFiCallEnabled = PreferencesController.isWifiCallingEnabled(context);
				final boolean isActivateWifiCallingDialogEnabled = PreferencesController.isActivateWiFiCallingDialogEnabled(context);
				String enforceWifi = OblafenController.getInstance().getConfig("Android.MetroPCSWiFiCall");
				Log.info("BeamCallReceiver: isOnWiFi=", isOnWiFi, ", isWiFiCallEnabled=", isWiFiCallEnabled, ", isActivateWifiCallingDialogEnabled=", isActivateWifiCallingDialogEnabled);
				if ("1".equals(enforceWifi) && isOnWiFi && !isWiFiCallEnabled && isActivateWifiCallingDialogEnabled) {
					AlertActivity.showStringDialog(context, 4, uri.getPhoneNumber(), true);
				} else {
					placeCsCall(context, uri);
				}
			} else {
				placeCsCall(context, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ActivityTracker.showDialog(context.getString(R.string.dialog_error), context.getString(R.string.contact_card_failed_cs_call));
		}
	}

	/**
	 * Builds a chooser of the activities that handle ACTION_DIAL for the given tel: string,
	 * leaving out one package. Returns null when no activity handles the dial intent. The first
	 * remaining intent becomes the chooser's target and the rest go in EXTRA_INITIAL_INTENTS, so
	 * each app appears as its own entry pinned to its package.
	 */
	public static Intent createShareIntentExcluding(Context context, String packageNameToExclude, String targetNumberAndAction) {

		Log.info(logTag, ": shareExludingApp: context=", context, ", packageNameToExclude=", packageNameToExclude, ", intentUri=", targetNumberAndAction);

		List<Intent> shareIntentList = new ArrayList<Intent>();
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(createDialIntent(targetNumberAndAction), 0);
		if (!list.isEmpty()) {

			for (ResolveInfo rInfo : list) {

				// A fresh intent per package is needed because setPackage changes the intent it is
				// called on; reusing one would leave all entries pointing at the last package.
				Intent dialIntent = createDialIntent(targetNumberAndAction);
				if (!rInfo.activityInfo.packageName.equalsIgnoreCase(packageNameToExclude)) {
					dialIntent.setPackage(rInfo.activityInfo.packageName);
					shareIntentList.add(dialIntent);
				}
			}

			String chooseApplicationText = context.getResources().getString(R.string.settings_caller_id_cat_2_title);
			Intent chooserIntent = Intent.createChooser(shareIntentList.remove(0), chooseApplicationText);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntentList.toArray(new Parcelable[0]));
			return chooserIntent;
		}
		return null;
	}

	/**
	 * The argument is parsed as a platform URI, so the number inside must already be encoded, as
	 * placeCsCallDirectly does with Uri.encode.
	 */
	private static Intent createDialIntent(String targetNumberAndAction) {
		return new Intent(Intent.ACTION_DIAL, android.net.Uri.parse(targetNumberAndAction));
	}

	/**
	 * Place cs call.
	 *
	 * @param context the context
	 * @param uri the uri
	 */
	public static void placeCsCall(Context context, Uri uri) {
		// Always passes checkVariant true, which keeps the invite line in the confirm dialog.
		placeCsCallDirectly(context, uri, true);
	}

	/**
	 * Prepares a native circuit-switched call through the system dialers, always behind a dialog:
	 * a roaming warning when roaming with VoIP enabled, a no-SIM dialog when the SIM is not ready,
	 * otherwise a confirm dialog. The dial chooser is handed to the dialog listeners; this method
	 * itself starts no activity. Every exception ends in the failed-call dialog.
	 */
	public static void placeCsCallDirectly(Context context, Uri uri, boolean checkVariant) {

		Log.debug("UICommons: placeCsCallDirectly: context=", context);
		try {
			// BeamCallReceiver is flagged first, whatever the later branches decide, including the
			// early return when no dialer exists.
			BeamCallReceiver.setIgnoreNextIntent();

			// The number is first made local by formatToLocalPhoneNumber and then URI-encoded, so
			// characters such as + and # survive inside the tel: URI; a local number 12#3 becomes
			// tel:12%233.
			String targetNumberAndAction = "tel:" + android.net.Uri.encode(formatToLocalPhoneNumber(uri.getPhoneNumber()));
			boolean isEmergencyNumber = isEmergencyNumber(uri.getPhoneNumber());
			Log.info("UICommons: placeCsCallDirectly: intentUri=", targetNumberAndAction, ", isEmergencyNumber=", isEmergencyNumber);

			// Emergency numbers only set a flag on ActivityTracker; they take the same dialog path
			// as other numbers.
			if (isEmergencyNumber) {
				ActivityTracker.setEmergencyCall(true);
			}
			if (uri.displayName == null) {
				uri.getPhoneNumber();
			}

			Intent intent = createShareIntentExcluding(context, context.getPackageName(), targetNumberAndAction);
			Log.info("UICommons: placeCsCallDirectly: openInChooser=", intent);
			// A null chooser means no activity handles tel: dialing, and the method returns
			// without a message.
			if (intent == null) {
				return;
			}

			final StackConfig config = BeamApp.getOblafenConfig();
			Log.debug("UICommons: placeCsCallDirectly: cond1=", NetworkAccessHelper.readRoaming(context), " cond2=", config != null, " cond3=", config.voipEnabled);
			// The roaming dialog receives the chooser intent through RoamingWarningListener and
			// shows only the roaming message.
			if (NetworkAccessHelper.readRoaming(context) && config != null && config.voipEnabled) {
				Log.debug("UICommons: placeCsCallDirectly: if");
				BeamDialog.showMessageDialog(context, new RoamingWarningListener(context, intent), 0, R.string.cs_call_while_roaming_message, true);
			} else {
				CsCallConfirmListener listener = new CsCallConfirmListener(context, uri, intent);
				Log.debug("UICommons: placeCsCallDirectly: hasCap=", uri != null ? Boolean.valueOf(uri.hasCapability(Buddy.HAS_RCSE)) : null);
				// The invite line is left out only for RCS contacts when
				// checkVariant is false. placeCsCall always passes true, so it always shows the
				// invite text.
				int message = uri != null && uri.hasCapability(Buddy.HAS_RCSE) && !checkVariant ? 0 : R.string.app_invited;

				// Without a ready SIM the no-SIM dialog replaces the confirm dialog, even though
				// the confirm listener was already built.
				if (isSimReady(context)) {
					DialogHelper.showDialog(context, R.drawable.dialog_icon, R.string.app_name,
							String.format(context.getString(R.string.cs_call_message), context.getString(R.string.app_name)),
							message, R.string.dialog_continue, R.string.dialog_cancel, listener);
				} else {
					BeamDialog.showNoSimCardDialog(context);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ActivityTracker.showDialog(context.getString(R.string.dialog_error), context.getString(R.string.contact_card_failed_cs_call));
		}
	}

	/**
	 * Place voice call.
	 *
	 * @param context the context
	 * @param uri the uri
	 */
	public static void placeVoiceCall(Context context, Uri uri) {
		// Picks the call path in order: WiFi calling configured, then forced IP voice, then HD
		// voice enabled; the two IP branches place the same HD call with type 1. When none
		// applies, the feature-unavailable dialog shows. Already-on-call and offline exceptions
		// become their own messages; other exceptions propagate.
		try {
			if (BeamApp.getOblafenConfig().wifiCallingEnabled) {
				UiCommons.placeCallAfterVideoCheck(context, uri);
			} else if (BeamApp.getOblafenConfig().ipVoiceCallForced) {
				DialerInCallActivity.placeHdCall(context, uri.getUriString(), 1);
			} else if (UiCommons.isHdVoiceCallEnabled()) {
				DialerInCallActivity.placeHdCall(context, uri.getUriString(), 1);
			} else {
				BeamDialog.showFeatureNotAvailableDialog(context);
			}
		} catch (AlreadyOnCallException e) {
			e.printStackTrace();
			ActivityTracker.showAlreadyOnCallMessage();
		} catch (ServiceOfflineException e) {
			BeamDialog.showServiceOfflineDialog(context);
		}
	}

	/**
	 * Place call from activity.
	 *
	 * @param activity the activity
	 * @param uri the uri
	 */
	public static void placeCallFromActivity(Activity activity, Uri uri) {

		// Only video calls are placed from here, with video type 1 and the checked variant; with
		// video calling disabled the feature-unavailable dialog shows.
		if (UiCommons.isVideoCallEnabled()) {
			try {
				UiCommons.startVideoCallChecked(activity, uri.getUriString(), 1);
			} catch (AlreadyOnCallException e) {
				e.printStackTrace();
				ActivityTracker.showAlreadyOnCallMessage();
			} catch (ServiceOfflineException e) {
				BeamDialog.showServiceOfflineDialog(activity);
			}
		} else {
			BeamDialog.showFeatureNotAvailableDialog(activity);
		}
	}

	/**
	 * Acquire screen wake lock.
	 *
	 * @param context the context
	 * @param milliseconds the milliseconds
	 */
	public static void acquireScreenWakeLock(Context context, int milliseconds) {

		// The wake lock is acquired with a timeout and no reference is kept, so it releases itself
		// after milliseconds and cannot be released earlier. ACQUIRE_CAUSES_WAKEUP turns the
		// screen on; nothing happens while the screen is locked or the feature toggle is off.
		if (FeatureToggles.isScreenWakeEnabled(context) && !ActivityTracker.isScreenLocked()) {
			final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wl").acquire(milliseconds);
		}
	}

	/**
	 * Checks if is screen on.
	 *
	 * @param context the context
	 * @return true, if is screen on
	 */
	public static boolean isScreenOn(Context context) {

		// From API 20 the screen counts as on when any display reports STATE_ON or STATE_UNKNOWN,
		// so an unknown state is taken as on; older devices use PowerManager.isScreenOn.
		if (Build.VERSION.SDK_INT >= 20) {
			DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			for (Display display : dm.getDisplays()) {
				if (display.getState() == Display.STATE_ON || display.getState() == Display.STATE_UNKNOWN) {
					return true;
				}
			}
			return false;
		}
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	/**
	 * Update latest read message time stamp.
	 *
	 * @param chatUri the chat uri, only used for logging
	 */
	public static void updateLatestReadTimestamp(String chatUri) {

		// Marks all chats as read up to now: clears every chat and group notification, drops
		// pending ones, then stores the current time as a decimal string under
		// LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP. Any Throwable is printed and swallowed, so a
		// failure before the store leaves the previous time in place.
		try {

			final long time = System.currentTimeMillis();
			Log.debug("UIcommons: updateLatestReadMessageTimeStamp : ", time, ", tag=", chatUri);
			if (time > 0) {

				clearNotifications(ActivityTracker.getContext());
				OblafenReceiverHandler.clearPendingNotifications();
				PortalSettings.getInstance().set("LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP", String.valueOf(time));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clear the notifications of all chat and group chat entries.
	 *
	 * @param context the context
	 */
	/**
	 * Cancels the notification of one chat: its id is the hash of the remote URI (or of the
	 * session id for a group), as in clearNotifications.
	 */
	public static void cancelChatNotifications(String chatId) {
		if (chatId == null) {
			return;
		}
		NotificationManager nm = (NotificationManager) ActivityTracker.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(chatId.hashCode());
	}

	/**
	 * Cancels by id only: each chat id is the hash code of its remote URI and each group id the
	 * hash code of its session id, so only notifications posted under those ids go away. The whole
	 * chat history and all group entries are loaded for this, so the cost grows with the history
	 * size.
	 */
	public static void clearNotifications(Context context) {

		Log.debug("UICommons: clearNotifications:");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (HistoryEntry entry : new ChatHistoryLoader().getAllHistory(context)) {
			if (entry.remoteUri != null) {
				nm.cancel(entry.remoteUri.hashCode());
			}
		}

		for (GroupChatEntry groupEntry : HistoryHandler.getAllGroupChatEntries(context.getContentResolver(), null)) {
			nm.cancel(groupEntry.sessionId.hashCode());
		}
	}

	/**
	 * Read multiple messages aloud.
	 *
	 * @param context the context
	 * @param msgToEx the messages to read, or null to read the queued ones
	 */
	public static void readMultipleMessagesAloud(Context context, ArrayList<String> msgToEx) {

		// Reads either the given list, in order and without changing it, or, when that is null or
		// empty, drains BeamApp's shared recentContacts queue from the head until it is empty. The
		// preference is checked here and again for each item in readMessageAloud. An exception
		// stops the loop; items already removed from the queue are not put back.
		Log.debug("UIcommons: readMultipleMsgAloud");
		if (PreferencesController.isReadIncomingMsgALoudEnabled(context)) {
			try {
				if (msgToEx != null && msgToEx.size() > 0) {
					Log.debug("UIcommons: readMultipleMsgAloud: msgToRead.size=", msgToEx.size());
					for (String msgToRead : msgToEx) {
						readMessageAloud(context, msgToRead);
					}
				} else if (BeamApp.getInstance().recentContacts.size() > 0) {
					// Each item is removed before it is read, so the queue shrinks even when
					// readMessageAloud drops the item or fails inside its own catch.
					while (BeamApp.getInstance().recentContacts.size() > 0) {
						String msgToRead = BeamApp.getInstance().recentContacts.get(0);
						BeamApp.getInstance().recentContacts.remove(0);
						readMessageAloud(context, msgToRead);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Read message aloud.
	 *
	 * @param context the context
	 * @param msgToRead the msg to read
	 */
	public static void readMessageAloud(Context context, String msgToRead) {

		// Queues one item on the shared TextToSpeech engine with QUEUE_ADD, so it plays after
		// anything already queued. An item containing textToSpeechPausePrefixCommand is not
		// spoken: the marker is removed and, when only digits remain, that many milliseconds of
		// silence are queued, so the marker followed by 50 gives 50 ms. An item with the marker
		// and other characters is dropped. Nothing happens without an engine, with empty text or
		// with the preference off.
		try {

			Log.debug("UIcommons: readMsgAloud: msgToRead=", msgToRead);
			if (!TextUtils.isEmpty(msgToRead) && BeamApp.getInstance().textToSpeech != null
					&& PreferencesController.isReadIncomingMsgALoudEnabled(context)) {

				if (msgToRead.contains(textToSpeechPausePrefixCommand)) {
					String pause = msgToRead.replace(textToSpeechPausePrefixCommand, "");
					if (TextUtils.isDigitsOnly(pause)) {
						BeamApp.getInstance().textToSpeech.playSilence(Long.parseLong(pause), TextToSpeech.QUEUE_ADD, null);
					}
				} else {
					HashMap<String, String> hashmapTextToSpeech = new HashMap<>();
					hashmapTextToSpeech.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
					hashmapTextToSpeech.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "ID : " + BeamApp.bootTime);
					BeamApp.getInstance().textToSpeech.speak(msgToRead, TextToSpeech.QUEUE_ADD, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Speak incoming message.
	 *
	 * @param context the context
	 * @param historyEntry the history entry
	 * @param contact the contact
	 */
	public static void speakIncomingMessage(Context context, HistoryEntry historyEntry, Contact contact) {
		// Queues three items on BeamApp's recentContacts and then drains the queue: the localized
		// new-message-from text for the contact's name followed by spaced dots, a 50 ms pause
		// command, and the message content. contact must be non-null; a null contact throws inside
		// the try and nothing is read. BeamApp.bootTime is overwritten with the contact id.
		Log.debug("UIcommons: speakIncomingMessageWithHistoryEntry: entry=", historyEntry);
		try {
			if (PreferencesController.isReadIncomingMsgALoudEnabled(context) && historyEntry != null
					&& historyEntry.content != null && !TextUtils.isEmpty(historyEntry.content)) {

				// The name passes through formatForSpeech, so a name that is a phone number is
				// read digit by digit.
				String name = formatForSpeech(contact.displayName);

				String prefix = String.format(context.getResources().getString(R.string.read_out_loud_new_message_from), name) + ". . . . . ";
				BeamApp.getInstance().recentContacts.add(prefix);
				BeamApp.getInstance().recentContacts.add(textToSpeechPausePrefixCommand + "50");
				BeamApp.bootTime = contact.contactId;
				String message = historyEntry.content;
				BeamApp.getInstance().recentContacts.add(message);
				readMultipleMessagesAloud(context, null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds to the nearest second before splitting, so 59,600 ms gives 60 s and prints 01:00.
	 * Minutes are not capped at 59 and hours are not shown: 3,725,000 ms is 3725 s, that is 62 min
	 * 5 s, printed 62:05. Both parts are padded to at least two digits.
	 */
	public static final String formatDuration(long millis) {

		final int sec = (int) ((millis + 500L) / 1000L);
		final int seconds = sec % 60;
		int minutes = sec / 60;

		String ssec = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
		String smin = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
		return smin + ":" + ssec;
	}

	/**
	 * Formats the text to speak the phone number properly: removes + , - and
	 * spaces and puts spaces between the digits so that they get spelled.
	 *
	 * @param text the text
	 * @return the string
	 */
	private static String formatForSpeech(String text) {
		// After +, - and spaces are removed, the text is split into single characters; digits are
		// joined with spaces, letters and other characters are appended directly. +1 555-0100
		// becomes 1 5 5 5 0 1 0 0, A1 becomes A 1 and 1A stays 1A. text must be non-null.
		String textIn = text.replace("+", "").replace("-", "").replace(" ", "");
		String outText = "";
		String[] list = textIn.split("(?!^)"); // single characters

		for (String s : list) {
			if (TextUtils.isDigitsOnly(s)) {
				if (TextUtils.isEmpty(outText)) {
					outText = outText + s;
				} else {
					outText = outText + " " + s;
				}
			} else {
				outText = outText + s;
			}
		}

		Log.debug("UIcommons: formatReadOutLoudText: textIn=", textIn, ", textOut=", outText);
		return outText;
	}

	/**
	 * Returns the group chat icon
	 *
	 * @param senderContact the profile contact
	 * @return the avatar bitmap preview
	 */
	static public Bitmap getGroupChatAvatarWithInit(Contact senderContact, Context context) {

		// From API 22 the plain group avatar resource is returned, with no tint or layout. Older
		// versions inflate notification_avatar, tint its circle by the sender's display name
		// through getContactCircleColor, hide the initials, show the group icon and render the
		// view with viewToBitmap. Any exception returns null.
		Log.debug("UICommons: getGroupChatBitmapAvatarWithInit: senderContact=", senderContact);
		try {
			if (Build.VERSION.SDK_INT >= 22) {
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_group_chat);
			}

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.notification_avatar, null);

			TextView initials = (TextView) view.findViewById(R.id.notification_avatar_initial);
			ImageView picture = (ImageView) view.findViewById(R.id.notification_avatar_picture);
			ImageView pictureCircle = (ImageView) view.findViewById(R.id.notification_avatar_picture_circle);

			Drawable circle = getTintedAvatarDrawable(context, senderContact != null ? senderContact.displayName : null);
			if (circle != null) {
				pictureCircle.setImageDrawable(circle);
			}

			initials.setVisibility(View.GONE);
			picture.setVisibility(View.VISIBLE);
			picture.setImageResource(R.drawable.chat_history_row_group_chat_icon);

			if (view == null) {
				return null;
			}
			Bitmap bitmap = viewToBitmap(view);
			Log.debug("UICommons: getGroupChatBitmapAvatarWithInit: avatar=", bitmap);
			return bitmap;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Despite its parameter name, the key is whatever string the caller passes;
	 * getGroupChatAvatarWithInit passes a display name. The color comes from the key's hash. On an
	 * exception the drawable is returned as far as it got: untinted, or null when loading failed.
	 */
	static Drawable getTintedAvatarDrawable(Context context, String phoneNr) {

		Drawable drawable = null;
		try {
			drawable = getDrawableCompat(context, ActivityTracker.getCircleAvatarDrawable());
			drawable.setColorFilter(getContactCircleColor(phoneNr, context), PorterDuff.Mode.SRC_ATOP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * Uses the context tracked by ActivityTracker, so no Activity is needed at the call site;
	 * isRoundCorners is passed through unused.
	 */
	public static Bitmap getContactAvatarWithInit(Contact senderContact, boolean isRoundCorners) {
		return buildContactAvatarWithInit(senderContact, isRoundCorners, ActivityTracker.getContext());
	}

	/**
	 * Returns initial preview image
	 *
	 * @param contact the profile contact
	 * @param isRoundCorners not used
	 * @return the bitmap avatar with init
	 */
	static public Bitmap buildContactAvatarWithInit(Contact contact, boolean isRoundCorners, Context context) {

		// contact must be non-null: its id is read for logging before the try, so a null contact
		// throws to the caller instead of returning null. The circle is tinted by the contact's
		// display name. With no initials the default avatar picture
		// ActivityTracker.getAvatarDrawable(1) shows; otherwise the initials are drawn in the
		// avatar text color.
		Log.debug(logTag, " getBitmapAvatarWithInit: contact.contactId=", contact.contactId);
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.notification_avatar, null);

			TextView initials = (TextView) view.findViewById(R.id.notification_avatar_initial);
			ImageView picture = (ImageView) view.findViewById(R.id.notification_avatar_picture);
			((ImageView) view.findViewById(R.id.notification_avatar_picture_circle))
					.setColorFilter(getContactCircleColor(contact.displayName, context), PorterDuff.Mode.SRC_ATOP);

			if (TextUtils.isEmpty(contact.getInitials())) {
				initials.setVisibility(View.GONE);
				picture.setVisibility(View.VISIBLE);
				picture.setImageResource(ActivityTracker.getAvatarDrawable(1));
			} else {
				picture.setVisibility(View.GONE);
				initials.setTextColor(getAvatarTextColor(context));
				initials.setText(contact.getInitials());
			}

			if (view == null) {
				return null;
			}
			Bitmap bitmap = viewToBitmap(view);
			Log.debug(logTag, " getBitmapAvatarWithInit: avatar=", bitmap);
			return bitmap;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Renders a detached view into a bitmap: drawing cache on, layout params set because a freshly
	 * inflated root has none, an UNSPECIFIED measure that lets the view take its content size, a
	 * layout at that size and a draw into a new ARGB_8888 bitmap. A view that measures 0 wide or
	 * high makes Bitmap.createBitmap throw, which returns null.
	 */
	public static Bitmap viewToBitmap(View view) {
		try {
			Log.debug("UIcommons: getBitmapFromView: view=", view);

			view.setDrawingCacheEnabled(true);
			view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the group chat icon
	 *
	 * @param senderContact the profile contact
	 * @return the avatar bitmap preview
	 */
	static public Bitmap getGroupChatAvatarForNotification(Contact senderContact, Context mContext) {

		// Falls back to the group icon resource when the contact helper has no avatar or throws.
		// Before Lollipop the bitmap is rounded at the notification large-icon width minus 20 dp
		// (two times 10 dp): with a 128 px icon width at density 2.0 that is 128 - 40 = 88 px.
		// From Lollipop on, the bitmap is returned without rounding or resizing.
		Log.debug("UIcommons getGroupChatAvatarForNotification: senderContact=", senderContact);
		Bitmap photo;

		try {
			photo = ContactHelper.getGroupChatAvatarBitmap(senderContact, true, mContext);
		} catch (Exception e) {
			e.printStackTrace();
			photo = null;
		}

		Log.debug("UIcommons getGroupChatAvatarForNotification: avatar=", photo);

		if (photo == null) {
			photo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chat_history_row_group_chat_icon);
		}

		Log.debug("UIcommons getGroupChatAvatarForNotification: Build.VERSION.SDK_INT=", Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Resources r = mContext.getResources();
			int normalize = UiCommons.dpToPx(mContext, 10.0F) * 2;
			int size = r.getDimensionPixelSize(android.R.dimen.notification_large_icon_width) - normalize;
			Log.debug("UIcommons getGroupChatAvatarForNotification: size=", size, ", notification_large_icon_width=", r.getDimensionPixelSize(android.R.dimen.notification_large_icon_width));

			photo = ActivityTracker.createRoundedBitmap(photo, size, size, 0f, 0f);
		}
		return photo;
	}

	/**
	 * Returns the avatar used for notifications.
	 *
	 * @param context the context
	 * @param contact the profile contact
	 * @return the avatar for notification
	 */
	static public Bitmap getAvatarForNotification(Context context, Contact contact) {

		// contact must be non-null, as its id is logged before the try. The avatar falls back to
		// avatar_b_default when the helper has none or throws. From Lollipop on it is rounded at
		// its own size; older versions round it at the large-icon width minus 20 dp, as
		// getGroupChatAvatarForNotification does.
		Log.debug(logTag, " getAvatarForNotification: contact.contactId :", contact.contactId);
		Bitmap photo;

		try {
			photo = ContactHelper.getContactAvatar(contact, true, true, context);
		} catch (Exception e) {
			e.printStackTrace();
			photo = null;
		}

		Log.debug(logTag, " getAvatarForNotification: avatar=", photo);

		if (photo == null) {
			photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_b_default);
		}

		Log.debug(logTag, " getAvatarForNotification: Build.VERSION.SDK_INT=", Build.VERSION.SDK_INT);
		Bitmap avatar;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			avatar = ActivityTracker.createRoundedBitmap(photo, photo.getWidth(), photo.getHeight(), 0f, 0f);
		} else {
			Resources r = context.getResources();
			int normalize = UiCommons.dpToPx(context, 10.0F) * 2;
			int size = r.getDimensionPixelSize(android.R.dimen.notification_large_icon_width) - normalize;
			Log.debug(logTag, " getAvatarForNotification: size=", size, ", notification_large_icon_width=", r.getDimensionPixelSize(android.R.dimen.notification_large_icon_width));

			avatar = ActivityTracker.createRoundedBitmap(photo, size, size, 0f, 0f);
		}
		return avatar;
	}

	/**
	 * Returns the initials of the contact, or an empty string when there is no contact.
	 *
	 * @param contact the contact
	 */
	public static String getContactDisplayName(Contact contact) {

		if (contact == null) {
			return "";
		}

		return contact.getInitials();
	}

	/**
	 * Returns the upper case initials of the name.
	 *
	 * @param name
	 *            the name
	 * @return the string
	 */
	public static String getInitials(String name) {
		// Builds at most two characters: the first character of the first word, which must be an
		// ASCII letter or in U+0080 to U+00FF, and the first character of the last word when there
		// are several words and that character is an ASCII letter or digit. Words are split on
		// spaces, or on hyphens when the space split gives one word. Examples: john smith gives
		// JS, Anne-Marie gives AM, john 2nd gives J2, and 42 Street gives an empty string because
		// its first character is a digit.
		String initial = "";

		if (android.text.TextUtils.isEmpty(name)) {
			return "";
		}

		// if there are multiple strings separated by spaces take first string
		// to create image
		String[] names = name.split(" ");

		// split drops trailing empty strings, so "john " yields one word and is split again on
		// hyphens; a leading space leaves an empty first word, which returns an empty string
		// below.
		if (names.length <= 1)
			names = name.split("-");

		if (names.length > 0) {
			String n = names[0];
			if (android.text.TextUtils.isEmpty(n)) {
				return "";
			}

			char c = n.charAt(0);
			boolean foundCharacter = false;

			// check if c is in a A - Z or a - z
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				foundCharacter = true;
			}

			// check if c is between \u0080 and \u00ff
			if (c >= '\u0080' && c <= '\u00ff') {
				foundCharacter = true;
			}

			if (!foundCharacter) {
				return "";
			}
			initial = initial + names[0].charAt(0);
		}

		// Runs of spaces leave empty words in the middle, but only the last word counts here, so
		// "a  b" still gives AB.
		if (names.length > 1 && (names[names.length - 1].length()) > 0) {
			char letter = names[names.length - 1].substring(0, 1).charAt(0);
			// check if letter is in A - Z, a - z or 0 - 9
			if ((letter >= 'A' && letter <= 'Z') || (letter >= 'a' && letter <= 'z') || (letter >= '0' && letter <= '9')) {
				initial += letter;
			}
		}
		// toUpperCase uses the default locale, so in a Turkish locale a lowercase i becomes a
		// dotted capital I.
		return initial.toUpperCase();
	}

	/**
	 * Show voicemail notification.
	 *
	 * @param countVoiceMessages the count voice messages
	 * @param callerUri the caller uri
	 */
	public static void showVoicemailNotification(int countVoiceMessages, String callerUri) {
		// Keeps one voicemail notification under the fixed id 1004: a count of 0 cancels it, any
		// other count posts or replaces it. The count itself is not shown; the text is the caller
		// URI. Tapping opens the in-call dialer for the voicemail URI with call type 1, and
		// FLAG_UPDATE_CURRENT with request code 0 makes a repost refresh the same PendingIntent's
		// extras. A positive count with a caller also shows a toast and vibrates for 500 ms; a
		// negative count posts the notification but skips both.
		Context mContext = ActivityTracker.getContext();
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// cancel the notification when there are no new voice messages
		if (countVoiceMessages == 0) {
			mNotificationManager.cancel(1004);
		} else {
			long when = System.currentTimeMillis();
			String contentTitle = mContext.getString(R.string.uicommons_voicemail);
			final PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
					DialerInCallActivity.createIntent(mContext, OblafenController.getInstance().getVoicemailUri(), 1),
					PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
			builder.setSmallIcon(R.drawable.icon)
					.setColor(mContext.getResources().getColor(R.color.skin_second_color))
					.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dialog_icon))
					.setContentText(callerUri)
					.setTicker(callerUri)
					.setContentTitle("" + contentTitle)
					.setContentIntent(contentIntent)
					.setWhen(when);

			Notification curNotification = builder.build();
			// The LED blinks in the theme's second color, 250 ms on and 1750 ms off; these fields
			// are set on the built Notification, after the builder is done.
			curNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

			curNotification.ledARGB = getThemeColor(mContext, R.attr.theme_second_color);
			curNotification.ledOnMS = 250;
			curNotification.ledOffMS = 1750;

			mNotificationManager.notify(1004, curNotification);
		}

		if (countVoiceMessages > 0 && callerUri != null) {
			ActivityTracker.showToastMessage(mContext, callerUri, true, false);
			ActivityTracker.vibrateFor(500);
		}
	}

	/**
	 * Opens a local file with whichever app handles its MIME type, guessed from the text after the
	 * last dot; a path without a dot uses the whole path as its extension. The intent starts from
	 * ActivityTracker's current activity, not from the context argument. Any Throwable, such as no
	 * matching activity, shows a fixed English info dialog; a missing file shows a fixed English
	 * error dialog.
	 */
	public static void openFileWithNativeApp(Context context, String path) {
		File file = new File(path);
		if (file.exists()) {
			try {
				String extension = path.substring(path.lastIndexOf('.') + 1);
				Log.debug("UICommons: openFileWithNativeApp: extension=", extension);
				String mimeType = ActivityTracker.getMimeTypeFromExtension(extension);
				Log.debug("UICommons:  openFileWithNativeApp: mimeType=", mimeType);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(android.net.Uri.fromFile(file), mimeType);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// The viewer is kept out of the recents list and the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				ActivityTracker.getCurrentActivity().startActivity(intent);
			} catch (Throwable e) {
				Log.error(e, "UICommons: openFileWithNativeApp: no activity able to handle file: ", path);
				ActivityTracker.showDialog("Info", "There is no application able to open this file.");
			}
		} else {
			Log.debug("ChatTextView: can not find file: ", path);
			ActivityTracker.showDialog("Error", "The file cannot be found");
		}
	}

	/**
	 * Opens the outgoing video share for action with false as the last argument; the forwarders
	 * below open the incoming share, the home pager, or the pager on its history or contacts tab.
	 */
	public static void openVideoShare(Context context, String action, int videoType) {
		VideoShareActivity.showVideoShare(context, action, videoType, false);
	}

	public static void openIncomingVideoShare(Context context, int videoType) {
		VideoShareActivity.showIncomingVideo(context, videoType);
	}

	public static void openHomeActivity(Context context) {
		HomeActivityPager.launch(context);
	}

	public static void openHistoryTab(Context context) {
		HomeActivityPager.startTab(context, PagerTab.PagerTabType.TAB_HISTORY);
	}

	public static void openContactsTab(Context context) {
		HomeActivityPager.startTab(context, PagerTab.PagerTabType.TAB_CONTACTS);
	}

	/**
	 * The argument is a MIME type despite its name. audio/mpeg is accepted without a query; any
	 * other type is accepted when at least one default-category activity can VIEW it. A null
	 * argument returns false.
	 */
	public static boolean canOpenMimeType(Context context, String filename) {

		if (filename == null) {
			return false;
		}

		if ("audio/mpeg".equals(filename)) {
			return true;
		}

		final PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType(filename);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * The dialog title prefers the contact's display name, but only when the configuration shows
	 * remote names; then the URI's phone number; then the unknown label, which also replaces an
	 * empty number. The two item labels, the contact and the URI go to ContactOptionsListener,
	 * which handles the choice.
	 */
	public static void showNewContactDialog(final Activity activity, final Contact contact, final Uri uri) {

		String remoteDisplayName = null;

		if (BeamApp.getOblafenConfig().showRemoteDisplayName) {
			remoteDisplayName = contact.displayName;
		}

		if (remoteDisplayName == null) {
			remoteDisplayName = uri.getPhoneNumber();
		}

		if (remoteDisplayName == null || remoteDisplayName.length() == 0) {
			remoteDisplayName = activity.getString(R.string.contact_unknown);
		}

		CharSequence[] items = { activity.getString(R.string.chat_new_contact_item1), activity.getString(R.string.chat_new_contact_item2) };

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(DialogHelper.buildTitleSpannable(activity, remoteDisplayName, null));
		builder.setItems(items, new ContactOptionsListener(items, activity, contact, uri));
		builder.create().show();
	}

	/**
	 * Rewrites an international number into a locally dialed form chosen by the current MCC,
	 * except for the client product, which keeps the number as is. Null and empty numbers return
	 * unchanged. In each MCC branch, numbers without an explicit rule go through
	 * ContactHelper.toLocalNumber or stay as they are.
	 */
	public static String formatToLocalPhoneNumber(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.length() <= 0) {
			return phoneNumber;
		}
		String localNumber = null;

		String mcc = ActivityTracker.getMcc(ActivityTracker.getContext());
		Log.info("UICommons: formatToLocalPhoneNumber: mcc=", mcc);

		if (!CarrierTypeChecker.isClientProduct(BeamApp.getOblafenConfig())) {
			// MCC 334: only numbers starting with +52155 are rewritten, to 55 followed by the
			// rest, so +5215512345678 gives 5512345678. Any other number leaves localNumber null
			// for the fallback below.
			if ("334".equals(mcc)) {
				String prefix = "+52155";
				if (phoneNumber.startsWith(prefix)) {
					localNumber = "55" + phoneNumber.substring(prefix.length());
				}
			} else if ("716".equals(mcc)) {
				// MCC 716: a + number not starting with +51 gets 191200 in place of the +, so
				// +4412 becomes 1912004412; +51 numbers and numbers without + go to toLocalNumber.
				if (phoneNumber.startsWith("+") && !phoneNumber.startsWith("+51")) {
					localNumber = "191200" + phoneNumber.substring(1);
				} else {
					localNumber = ContactHelper.toLocalNumber(phoneNumber);
				}
			} else if ("730".equals(mcc)) {
				// MCC 730: a leading +569 is removed, so +56912345678 becomes 12345678; every
				// other number is kept.
				if (phoneNumber.startsWith("+569")) {
					localNumber = phoneNumber.substring("+569".length());
				} else {
					localNumber = phoneNumber;
				}
			} else if ("732".equals(mcc)) {
				// MCC 732: like the 716 branch, with prefix 00444 and home prefix +57.
				if (phoneNumber.startsWith("+") && !phoneNumber.startsWith("+57")) {
					localNumber = "00444" + phoneNumber.substring(1);
				} else {
					localNumber = ContactHelper.toLocalNumber(phoneNumber);
				}
			} else {
				// Any other MCC: + numbers become local through toLocalNumber, except +54 numbers,
				// which stay as they are, as do numbers without +.
				if (!phoneNumber.startsWith("+54") && phoneNumber.startsWith("+")) {
					localNumber = ContactHelper.toLocalNumber(phoneNumber);
				} else {
					localNumber = phoneNumber;
				}
			}

		} else {
			localNumber = phoneNumber;
		}

		// Reached for the 334 case without its prefix, or whenever an earlier step left null: +
		// numbers go through toLocalNumber, others are kept.
		if (localNumber == null) {
			if (phoneNumber.startsWith("+")) {
				localNumber = ContactHelper.toLocalNumber(phoneNumber);
			} else {
				localNumber = phoneNumber;
			}
		}
		Log.info("UICommons: formatToLocalPhoneNumber: phoneNumber=", phoneNumber, ", localNumber=", localNumber);
		return localNumber;
	}

	/**
	 * Opens the system insert-contact screen for result 425. The phone field gets the display name
	 * when that is 10 or more characters long, otherwise the URI's number when the URI is a phone
	 * number. The name field is filled only when remote names are shown and the display name is
	 * not itself a phone number. The caller's onActivityResult must check 425 to recognise the
	 * result.
	 */
	public static void createNewContact(Activity activity, final Contact contact, final Uri uri) {
		Log.info("UICommons: createNewContact: remoteUri=", uri);
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

		if (contact.displayName != null && contact.displayName.length() >= 10) {
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.displayName);
		} else if (uri.isPhoneNumber()) {
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, uri.getPhoneNumber());
		}

		// only set the name when the name switch is on and the name is not a phone number
		if (BeamApp.getOblafenConfig().showRemoteDisplayName && !PhoneFormatter.isPhoneNumber(contact.displayName)) {
			intent.putExtra("name", contact.displayName);
		}

		intent.putExtra("finishActivityOnSaveCompleted", true);

		activity.startActivityForResult(intent, 425);
	}

	/**
	 * Show contact picker.
	 * @param activity the activity
	 */
	public static void showContactPicker(FragmentActivity activity) {
		// Opens the contact picker with fixed builder settings and result code 424. An
		// OblafenFragmentActivity shows it through its own showFragment; any other
		// FragmentActivity gets a manual transaction that adds the fragment over the window's
		// content view.
		ContactPickerBuilder builder = new ContactPickerBuilder();
		builder.filter = 8;
		builder.selectMode = 1;
		builder.requestCode = 424;
		builder.forceTitle = 5;
		if (activity instanceof OblafenFragmentActivity) {
			showContactPickerForActivity((OblafenFragmentActivity) activity, builder);
		} else {
			Bundle args = new Bundle();
			args.putSerializable("EXTRA_CONTACT_PICKER_BUILDER", builder);
			ContactPickerFragment dialogFragment = ContactPickerFragment.newInstance(args);
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			// The animation pair is given twice: enter and exit for the add, then popEnter and
			// popExit for when back removes it.
			transaction.setCustomAnimations(
					R.anim.slide_bottom_center, R.anim.slide_center_bottom,
					R.anim.slide_bottom_center, R.anim.slide_center_bottom);
			transaction.add(activity.getWindow().getDecorView().findViewById(android.R.id.content).getId(), dialogFragment);
			// Adding to the back stack under the fragment's class name makes the back key remove
			// the picker; commitAllowingStateLoss lets the commit go through even after the
			// activity saved its state, at the cost of losing it on restore.
			transaction.addToBackStack(dialogFragment.getClass().getName());
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Show contact picker from the provided activity.
	 *
	 * @param activity the activity
	 * @param builder  the builder object to be passed as argument.
	 */
	public static void showContactPickerForActivity(OblafenFragmentActivity activity, ContactPickerBuilder builder) {
		// Wraps the caller's builder under EXTRA_CONTACT_PICKER_BUILDER, the same key
		// showContactPicker uses.
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_CONTACT_PICKER_BUILDER", builder);
		activity.showFragment(ContactPickerFragment.newInstance(args), R.anim.slide_bottom_center, R.anim.slide_center_bottom);
	}

	/**
	 * Show contact picker with delegate fragment. The result will be delivered to
	 * the delegate fragment instead of the activity.
	 *
	 * @param activity         the activity
	 * @param delegateFragment the delegate fragment
	 * @param builder          the builder object to be passed as argument.
	 */
	public static void showContactPickerWithFragment(OblafenFragmentActivity activity, Fragment delegateFragment,
			ContactPickerBuilder builder) {
		// Same as showContactPickerForActivity, plus the delegate fragment, which is set before
		// the fragment is shown.
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_CONTACT_PICKER_BUILDER", builder);
		ContactPickerFragment dialogFragment = ContactPickerFragment.newInstance(args);
		dialogFragment.setDelegateFragment(delegateFragment);
		activity.showFragment(dialogFragment, R.anim.slide_bottom_center, R.anim.slide_center_bottom);
	}

	/**
	 * context must be an Activity, as it is cast to start the edit screen for result 426, and a
	 * contact must exist for the URI's buddy UID, since its id builds the contact URI. The remote
	 * number goes in the phone extra.
	 */
	public static void editContact(Context context, Uri contactUri, Uri remoteUri) {

		final Contact contact = ContactHelper.getContactByUid(context.getContentResolver(), contactUri.buddyUID);
		final String remoteUriPhoneNumber = remoteUri.getPhoneNumber();

		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, remoteUriPhoneNumber);
		intent.setData(android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.contactId)));
		intent.putExtra("finishActivityOnSaveCompleted", true);
		((Activity) context).startActivityForResult(intent, 426);
	}

	/**
	 * Cancels by tag and id together: only a notification posted with this session id as tag and
	 * id 1000 goes away; one with the same id but no tag stays.
	 */
	public static void clearGroupChatInvitationNotification(Context context, String sessionId) {

		Log.debug("UIcommons clearGroupChatInvitationNotification: session :", sessionId);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(sessionId, 1000);
	}

	/**
	 * Hands off to BeamNotifications with the map as given.
	 */
	public static void showHistoryNotifications(Context context, HistoryEntry historyEntry, HashMap<String, HistoryEntry> historyNotificationMap) {
		BeamNotifications.showMessageNotification(context, historyEntry, historyNotificationMap);
	}

	/**
	 * Sorts the caller's list in place with HistoryEntryComparator, then returns the last five as
	 * a subList view, not a copy. Lists shorter than five are returned whole. A structural change
	 * to the original list afterwards makes the view throw ConcurrentModificationException on use.
	 */
	public static List<HistoryEntry> getLastFiveEntries(ArrayList<HistoryEntry> entries) {
		Collections.sort(entries, new HistoryEntryComparator());
		return entries.subList(Math.max(0, entries.size() - 5), entries.size());
	}

	/**
	 * Returns the address book display name of the remote contact, or the
	 * formatted phone number.
	 *
	 * @param context      the context
	 * @param historyEntry the history entry
	 * @return the remote display name
	 */
	public static String getRemoteDisplayName(Context context, HistoryEntry historyEntry) {

		// The lookup uses the entry's URI and display name, and ContactHelper must return a
		// contact object, possibly without a name. Without a display name the URI's phone number
		// is formatted instead.
		Uri uri = new Uri(historyEntry.remoteUri, historyEntry.remoteDisplayName);
		Contact remoteContact = ContactHelper.getContact(context.getContentResolver(), uri);

		if (remoteContact.displayName == null) {
			return PhoneFormatter.formatPhoneNumber(context, uri.getPhoneNumber());
		}
		return remoteContact.displayName;
	}

	/**
	 * TYPE_0 and TYPE_9 entries preview their content as is; TYPE_11 and TYPE_13 use the location
	 * share and location pull texts; TYPE_8 file transfers get a label by MIME kind; every other
	 * type previews as an empty string.
	 */
	public static String getEntryPreviewText(Context context, HistoryEntry historyEntry) {

		String previewText = "";

		if (historyEntry.type == HistoryEntry.TYPE_0 || historyEntry.type == HistoryEntry.TYPE_9) {
			previewText = historyEntry.content;
		} else if (historyEntry.type == HistoryEntry.TYPE_11) {
			previewText = context.getString(R.string.uicommons_new_location_share);
		} else if (historyEntry.type == HistoryEntry.TYPE_8) {
			previewText = UiCommons.getFileTransferPreviewLabel(context, historyEntry.content);
		} else if (historyEntry.type == HistoryEntry.TYPE_13) {
			previewText = context.getString(R.string.uicommons_new_location_pull);
		}

		return previewText;
	}

	/**
	 * Returns the preview text of a file transfer.
	 *
	 * @param context the context
	 * @param path    the file path
	 * @return the displayed content for simple filetransfers
	 */
	public static String getFileTransferPreviewLabel(Context context, String path) {

		// Guesses the MIME type from the file extension and maps it to a label, testing vCard
		// first, then the image, video and audio prefixes; no extension, an unknown type or any
		// other type gives the generic file label.
		String extension = ActivityTracker.getExtension(path);
		String mimetype;
		if (extension != null) {
			mimetype = ActivityTracker.getMimeTypeFromExtension(extension);
		} else {
			mimetype = null;
		}
		if (mimetype != null && "text/x-vcard".equalsIgnoreCase(mimetype)) {
			return context.getString(R.string.notification_file_transfer_vcard_share);
		}
		if (mimetype != null && mimetype.startsWith("image/")) {
			return context.getString(R.string.incoming_filetransfer_simple_ft_type_photo);
		}
		if (mimetype != null && mimetype.startsWith("video/")) {
			return context.getString(R.string.incoming_filetransfer_simple_ft_type_video);
		}
		if (mimetype != null && mimetype.startsWith("audio/")) {
			return context.getString(R.string.incoming_filetransfer_simple_ft_type_audio);
		}
		return context.getString(R.string.incoming_filetransfer_simple_ft_type_file);
	}

	/**
	 * Decides by extension, ignoring case. dcf is always allowed. With allowUnlistedFileTypes off
	 * nothing else is; with it on, exe, apk and bat are allowed, the media list is refused and any
	 * other extension is allowed. With the flag on: a.jpg false, a.pdf true, a.apk true; with it
	 * off, a.pdf false. A name without an extension is refused.
	 */
	public static boolean isFileTypeAllowed(String fileurl) {
		String fileName = ActivityTracker.getFileName(fileurl);
		if (fileName == null) {
			return false;
		}
		String extension = ActivityTracker.getExtension(fileName);
		if (extension == null || extension.length() == 0) {
			return false;
		}
		// A leading dot from getExtension is stripped, so .jpg and jpg compare the same.
		if (extension.charAt(0) == '.') {
			extension = extension.substring(1);
		}
		for (String e : dcfExtensions) {
			if (e.equalsIgnoreCase(extension)) {
				return true;
			}
		}
		if (allowUnlistedFileTypes) {
			for (String e : executableExtensions) {
				if (e.equalsIgnoreCase(extension)) {
					return true;
				}
			}
			for (String e : mediaExtensions) {
				if (e.equalsIgnoreCase(extension)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Lowercases everything from the last dot to the end: Photo.JPG becomes Photo.jpg. Only the
	 * last dot counts, so a dot in a folder name lowercases the rest of the path: /A.B/File
	 * becomes /A.b/file. No dot, or null, returns the input.
	 */
	public static String lowercaseExtension(final String filename) {
		if (filename != null) {
			int lastDotIndex = filename.lastIndexOf('.');
			if (lastDotIndex > -1 && lastDotIndex < filename.length()) {
				return filename.substring(0, lastDotIndex) + filename.substring(lastDotIndex).toLowerCase();
			}
		}
		return filename;
	}

	/**
	 * Returns VoLTE for the profile named beammeto_volte, compared ignoring case; otherwise the
	 * network name resource.
	 */
	public static String getNetworkName(Context context) {

		StackConfig config = BeamApp.getOblafenConfig();
		if (config != null && "beammeto_volte".equalsIgnoreCase(config.profileName)) {
			return "VoLTE";
		}
		return context.getString(R.string.network_name);
	}

	/**
	 * Reads densityDpi from the default display's metrics, so it reflects the whole screen, not a
	 * window's configuration.
	 */
	public static int getScreenDensityDpi(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	public static boolean isPortrait(Activity activity) {
		// The configuration orientation is trusted as is; the display is measured only when it is
		// undefined.
		int orientation = activity.getResources().getConfiguration().orientation;
		Log.debug("UIcommons: : isPhoneScreenPotrait: getConfiguration(): ", orientation);
		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
			Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
			// An undefined orientation is derived from the display size, and square displays
			// count as not portrait.
			if (defaultDisplay.getWidth() == defaultDisplay.getHeight()) {
				orientation = Configuration.ORIENTATION_SQUARE;
			} else if (defaultDisplay.getWidth() < defaultDisplay.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * To adjust the picture quality with the screen resolution.
	 *
	 * @return the video url
	 */
	private static String getVideoUrl(Activity activity) {

		// isLowerResolution is true for every density other than low and medium, so high densities
		// and above pass true; ActivityTracker then picks the intro video URL from the config,
		// that flag and whether HD voice and video calling are on.
		int displayType = getScreenDensityDpi(activity);
		Log.debug("UICommons: getVideoUrl: displayType=", displayType);

		boolean isLowerResolution = displayType != DisplayMetrics.DENSITY_LOW && displayType != DisplayMetrics.DENSITY_MEDIUM;

		return ActivityTracker.getIntroVideoUrl(BeamApp.getOblafenConfig(), isLowerResolution, isHdVoiceCallEnabled(), isVideoCallEnabled());
	}

	/**
	 * Play intro video.
	 *
	 * @param activity the activity
	 */
	public static void playIntroVideo(Activity activity) {
		// Without a data connection an info dialog shows. With one, the video opens only while
		// registered and with airplane mode off in Settings.System; otherwise nothing happens and
		// no message is shown. On the device named by DeviceSupport.MOVIE_VIEW_DEVICE the intent
		// is pinned to a specific movie view component. Any exception, such as no video player, is
		// printed and dropped.
		try {
			if (!ActivityTracker.isNetworkConnected(activity)) {
				Log.debug("UICommons: playIntroVideo: 1");
				ActivityTracker.showDialog(activity.getString(R.string.dialog_info), activity.getString(R.string.beam_dialog_no_data_connectivity));
			} else if (OblafenController.isRegistered() && !isAirplaneModeOnSettings(activity)) {
				Log.debug("UICommons: playIntroVideo: 3");
				String url = getVideoUrl(activity);
				Log.debug("UICommons: playIntroVideo: url=", url);
				android.net.Uri uri = android.net.Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/*");

				if (DeviceSupport.MOVIE_VIEW_DEVICE.equals(Build.DEVICE)) {
					intent.setComponent(ComponentName.unflattenFromString("com.cooliris.media/com.cooliris.media.MovieView"));
				}
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the chat with the file attached and a null second argument.
	 */
	public static void openChatWithFile(Context context, String filePath) {
		ChatActivity.openWithAttachments(context, null, filePath);
	}

	/**
	 * Shows the incoming call screen only while an incoming session exists; without one the call
	 * is ignored.
	 */
	public static void openIncomingVoiceCall(Context activity, boolean isVideo) {

		if (VoiceCallHandler.getInstance().getIncomingSession() != null) {
			IncomingVoiceCallActivity.show(activity, isVideo);
		}
	}

	/**
	 * Returns to the ongoing call screen, pulling a call from the call group
	 * when there is no local session.
	 *
	 * @param context     the context
	 * @param isVideoCall the is video call
	 */
	public static void resumeCallScreen(Context context, boolean isVideoCall) {

		// Only the first ongoing call of the group is pulled. The call state is refreshed whether
		// or not a call was pulled. An active session without video media opens the dialer; one
		// with video resumes the video screen for the session's remote URI.
		MMtelSession session = VoiceCallHandler.getInstance().getActiveSession();
		if (session == null) {
			try {
				String[] ongoingCalls = VoiceCallHandler.getCallService().getCallGroupOngoingCalls();
				if (ongoingCalls != null && ongoingCalls.length > 0) {
					VoiceCallHandler.getCallService().pullCall(ongoingCalls[0]);
					DialerInCallActivity.launch(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ActivityTracker.refreshCallState();

		} else if (session.getVideoMediaType() == MMtelSession.MEDIA_NONE) {
			DialerInCallActivity.launch(context);
		} else {
			VideoCallActivity.resume(context, session.getRemoteURI(), isVideoCall);
		}
	}

	/**
	 * Start take picture activity.
	 *
	 * @param activity the activity
	 */
	public static String startTakePictureActivity(Activity activity, boolean isVideo) {

		// Two ways to take a picture: the in-app CameraCaptureActivity for request 9977 when the
		// device uses the internal camera, or for video when the camera app is not allowed in
		// calls; otherwise the system ACTION_IMAGE_CAPTURE intent for request 9988. Only the
		// system path with an output extra returns a path; the in-app path and a failed file setup
		// return null, leaving the result to arrive through onActivityResult.
		String takePhotoFilePath = null;
		if (DeviceSupport.useInternalCamera() || (isVideo && !CameraSwitcher.isCameraAppEnabledInCall())) {
			CameraCaptureActivity.start(activity, isVideo, 9977);
		} else {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			Log.debug("UICommons: startTakePictureActivity: isUsingOutputExtraWhenTakingPhoto = ", isUsingOutputExtraWhenTakingPhoto());
			if (isUsingOutputExtraWhenTakingPhoto()) {
				try {
					// The target file is created first and its path is also stored in
					// BeamApp.lastMessageText; FileUtils turns it into a URI the camera app may
					// write to. A failure here is printed and the camera still starts, without an
					// output extra.
					File takePhotoFile = createTakePhotoFile(activity);
					takePhotoFilePath = takePhotoFile.getAbsolutePath();
					BeamApp.getInstance().lastMessageText = takePhotoFilePath;
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.fromFileToExternalWriting(activity.getApplicationContext(), takePhotoFile));
					Log.info("Aikito ", "UICommons: startTakePictureActivity: takePhotoFilePath=", takePhotoFilePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			activity.startActivityForResult(intent, 9988);
		}
		return takePhotoFilePath;
	}

	static private boolean isUsingOutputExtraWhenTakingPhoto() {
		return DeviceSupport.usesOutputExtraForPhoto();
	}

	/**
	 * Set full width to the dialogs.
	 *
	 * @param window the window
	 */
	public static void setFullWidth(Window window) {
		// FILL_PARENT is the older name of MATCH_PARENT; x is reset to 0 so the full-width window
		// is not shifted sideways.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.x = 0;
		window.setAttributes(params);
	}

	// Method to open files
	public static void openFileWithViewer(String localPath, String mimetype, Context context, boolean isUpload) {

		// A null context is replaced by the current activity. Routing by MIME substring: images
		// and application/vnd.wap.multipart types go to PhotoViewActivity when the photo viewer
		// toggle is on; video goes to the in-app player when its toggle is on, otherwise to an
		// external viewer with the in-app player as fallback on failure; vCards are parsed and
		// shown; everything else, including images with the photo viewer off and a null MIME type,
		// goes to an external VIEW intent. Paths starting with content: are parsed as they are,
		// others become file URIs; FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the
		// viewer.
		if (context == null)
			context = ActivityTracker.getCurrentActivity();

		if (mimetype != null && mimetype.indexOf("image/") > -1 && FeatureToggles.isPhotoViewerEnabled(context)) {
			PhotoViewActivity.open(context, localPath, isUpload);
		} else if (mimetype != null && mimetype.indexOf("application/vnd.wap.multipart") > -1 && FeatureToggles.isPhotoViewerEnabled(context)) {
			PhotoViewActivity.open(context, localPath, isUpload);
		} else if (mimetype != null && mimetype.indexOf("video/") > -1) {
			if (FeatureToggles.isVideoPlayerEnabled(context))
				VideoPlayerActivity.launch(context, localPath, isUpload);
			else {
				try {
					android.net.Uri fileLocation = localPath.startsWith("content:") ? android.net.Uri.parse(localPath) : android.net.Uri.fromFile(new File(localPath));
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(fileLocation, mimetype);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					VideoPlayerActivity.launch(context, localPath, isUpload);
				}
			}
		} else if (mimetype != null && mimetype.indexOf("text/x-vcard") > -1) {
			// The vCard path must parse as a URI; VCardHelper reads it before VCardViewActivity
			// starts.
			VCardViewActivity.startViewing(context, VCardHelper.parseVcard(context, android.net.Uri.parse(localPath)));
		} else {
			android.net.Uri fileLocation = localPath.startsWith("content:") ? android.net.Uri.parse(localPath) : android.net.Uri.fromFile(new File(localPath));
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(fileLocation, mimetype);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Only connectivity state 2 yields the connected text; any other state, or a null participant,
	 * yields null.
	 */
	public static String getParticipantStatusText(Context context, RcsGroupChatParticipant participant) {

		if (participant != null && participant.connectivityState == 2) {
			return context.getString(R.string.group_chat_participant_connected);
		}
		return null;
	}

	/**
	 * Builds the file transfer avatar.
	 *
	 * @param context the context
	 * @param historyEntry the history entry
	 * @param listItem_x_resource_id the list item_x_resource_id
	 * @param listItem_check_resource_id the list item_check_resource_id
	 * @return the avatar wrapper
	 */
	static public AvatarWrapper buildFileTransferAvatar(Context context, HistoryEntry historyEntry, int listItem_x_resource_id, int listItem_check_resource_id) {

		// Classifies the transfer by extraFlags: 5 and 6 failed, 4 successful, 1, 2, 3 and 7
		// transmitting. Successful, failed outgoing and transmitting outgoing transfers use a
		// MIME-based bitmap from ActivityTracker.loadBitmapForMime with the two resource ids; all
		// others, including flags outside these sets, use the thumbnail preview. A null bitmap in
		// either case becomes the icon form in setWrapperContent. Any Throwable returns the
		// wrapper as it was built.
		AvatarWrapper wrapper = new AvatarWrapper();
		try {
			boolean isFailed = (historyEntry.extraFlags == 6 || historyEntry.extraFlags == 5);
			boolean isFailedOutgoing = isFailed && historyEntry.outgoing;
			boolean isSucessful = (historyEntry.extraFlags == 4);
			boolean isTransmitting = (historyEntry.extraFlags == 7
					|| historyEntry.extraFlags == 3
					|| historyEntry.extraFlags == 1
					|| historyEntry.extraFlags == 2);
			boolean isTransmittingIncoming = isTransmitting && !historyEntry.outgoing;
			boolean isTransmittingOutgoing = isTransmitting && historyEntry.outgoing;

			Log.debug("UIcommongs: setFIleTransefrWrapper  isTransmittingIncoming=", isTransmittingIncoming, " extra=", historyEntry.extraFlags, " isFailed=", isFailed, " isSucessful=", isSucessful, " isTransmitting=", isTransmitting);

			if (isSucessful || isFailedOutgoing || isTransmittingOutgoing) {
				Log.debug("UIcommongs: setFIleTransefrWrapper  1");
				setWrapperContent(wrapper, ActivityTracker.loadBitmapForMime(historyEntry.content, listItem_x_resource_id, listItem_check_resource_id), historyEntry);
			} else if (isTransmittingIncoming) {
				Log.debug("UIcommongs: setFIleTransefrWrapper  2");
				setWrapperContent(wrapper, getFileTransferPreviewBitmap(context, historyEntry), historyEntry);
			} else {
				Log.debug("UIcommongs: setFIleTransefrWrapper  3");
				setWrapperContent(wrapper, getFileTransferPreviewBitmap(context, historyEntry), historyEntry);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return wrapper;
	}

	/**
	 * Blurs the bitmap in place with RenderScript's intrinsic blur: input and output allocations
	 * share the bitmap's type, and the output is copied back into the same bitmap.
	 * ScriptIntrinsicBlur accepts radii above 0 up to 25 only. Below API 17, or with a null
	 * context, the bitmap is left as it is.
	 */
	@SuppressLint("NewApi")
	public static void blurBitmap(Context context, Bitmap bitmap, float radius) {
		if (context != null && Build.VERSION.SDK_INT >= 17) {
			RenderScript script = RenderScript.create(context);
			Allocation input = Allocation.createFromBitmap(script, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
			Allocation output = Allocation.createTyped(script, input.getType());
			ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
			blur.setRadius(radius);
			blur.setInput(input);
			blur.forEach(output);
			output.copyTo(bitmap);
		}
	}

	/**
	 * Image or video by MIME type, and in one of the extraFlags states that isTransferEntry lists.
	 */
	public static boolean isPreviewableMedia(HistoryEntry historyEntry) {
		return (isImageEntry(historyEntry) || isVideoEntry(historyEntry)) && isTransferEntry(historyEntry);
	}

	/**
	 * Takes the thumbnail from the live transfer info when it has one, otherwise from the stored
	 * history thumbnail, and scales it to 96 by 96. Previewable media is returned square; anything
	 * else gets corners rounded by 5 and the scaled intermediate is recycled, so only the rounded
	 * copy may be used. Returns null when neither source has a thumbnail or anything throws.
	 */
	static public Bitmap getFileTransferPreviewBitmap(Context context, HistoryEntry historyEntry) {

		Log.debug("UIcommons: getPreviewFiletransfer :");
		try {
			Bitmap cachedPreview;
			FileTransferInfo ftInfo = OblafenController.getInstance().getFileTransferService().getFileTransferInfo(historyEntry.messageId);
			if (ftInfo != null && ftInfo.thumb != null && !isFileTransferExcluded(ftInfo)) {
				Log.debug("UIcommongs: getPreviewFiletransfer : 1 thumb: ", ftInfo.thumb == null ? " null " : Integer.valueOf(ftInfo.thumb.length));
				cachedPreview = BitmapFactory.decodeByteArray(ftInfo.thumb, 0, ftInfo.thumb.length);
			} else {
				cachedPreview = HistoryHandler.getThumbnailBitmap(context.getContentResolver(), historyEntry.messageId);
				Log.debug("UIcommongs: getPreviewFiletransfer : 2 bitmap: ", cachedPreview == null ? " null " : cachedPreview);
			}
			if (cachedPreview != null) {
				Log.debug("UIcommongs: getPreviewFiletransfer : load bitmap : ", cachedPreview == null ? " null " : Integer.valueOf(cachedPreview.getHeight()));

				Bitmap previewImage = ActivityTracker.scaleBitmap(cachedPreview, 96, 96);

				if (isPreviewableMedia(historyEntry)) {
					return previewImage;
				}

				Bitmap newBitmap = PhoneFormatter.roundCorners(previewImage, 5);
				ActivityTracker.recycleBitmap(previewImage);
				return newBitmap;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A missing bitmap stores the file-type icon resource under type 5; a bitmap is stored under
	 * type 4.
	 */
	static private void setWrapperContent(AvatarWrapper aw, Bitmap bitmap, HistoryEntry historyEntry) {

		if (bitmap == null) {
			int iconId = getFileTransferIcon(historyEntry);
			aw.type = 5;
			aw.defaultResId = iconId;
		} else {
			aw.type = 4;
			aw.bitmap = bitmap;
		}
	}

	/**
	 * Finds the MIME type from the path, or from the entry when that gives null, and picks an
	 * icon: image (the sticker-loading icon for stickers), video, vCard, audio, or the generic
	 * icon when the type is unknown or none of these. content5 is read when the type is neither
	 * image, video nor vCard, so it must be non-null then.
	 */
	static public int getFileTransferIcon(HistoryEntry historyEntry) {

		Log.debug("ChatTextView: getFileTransferIcon: file path: ", historyEntry.content);
		String mimetype = ActivityTracker.getMimeType(historyEntry.content);
		if (mimetype == null) {
			mimetype = ActivityTracker.getMimeTypeForEntry(historyEntry);
		}

		if (mimetype != null) {
			if (mimetype.startsWith("image/")) {
				return isStickerEntry(historyEntry) ? R.drawable.icon_stickers_loading : R.drawable.chat_photo_select;
			}
			if (mimetype.startsWith("video/")) {
				return R.drawable.chat_recordvideo;
			}
			if ("text/x-vcard".equalsIgnoreCase(mimetype) || historyEntry.content5.equalsIgnoreCase("text/x-vcard")) {
				return R.drawable.chat_contact;
			}
			if (mimetype.startsWith("audio/")) {
				return R.drawable.icon_voice_clip_play;
			}
		}
		return R.drawable.chat_other;
	}

	/**
	 * Codes 1, 2, 5 and 6 read as cancelled, 3 and 4 as rejected, 100 as no space; every other
	 * code gives the general error. getFileTransferErrorTitle groups the codes the same way.
	 */
	static public String getFileTransferErrorMessage(int errorCode) {
		int resource_id;
		if (errorCode == 1 || errorCode == 2 || errorCode == 6 || errorCode == 5) {
			resource_id = R.string.incoming_filetransfer_cancelled_desc;
		} else if (errorCode == 3 || errorCode == 4) {
			resource_id = R.string.incoming_filetransfer_rejected_desc;
		} else if (errorCode == 100) {
			resource_id = R.string.incoming_filetransfer_no_space_desc;
		} else {
			resource_id = R.string.file_transfer_error_general;
		}

		return ActivityTracker.getString(resource_id);
	}

	/**
	 * Same code groups as getFileTransferErrorMessage; only for other codes does the direction
	 * matter, giving an outgoing or a general title.
	 */
	public static String getFileTransferErrorTitle(Context context, HistoryEntry historyEntry) {

		int resource_id;
		int errorCode = historyEntry.errorCode;
		Log.info("UICommons: getFileTransferErrorTitle: errorCode=", errorCode);
		if (errorCode == 1 || errorCode == 2 || errorCode == 6 || errorCode == 5) {
			resource_id = R.string.file_transfer_error_canceled;
		} else if (errorCode == 3 || errorCode == 4) {
			resource_id = R.string.file_transfer_error_declined;
		} else if (errorCode == 100) {
			resource_id = R.string.file_transfer_error_out_of_space;
		} else if (historyEntry.outgoing) {
			resource_id = R.string.file_transfer_error_general_outgoing;
		} else {
			resource_id = R.string.file_transfer_error_general;
		}

		return context.getString(resource_id);
	}

	/**
	 * A null context is replaced by the current activity for the dialogs. When the file exists,
	 * the viewer is opened with a null context, so openFileWithViewer starts it from the current
	 * activity; a missing image still goes to PhotoViewActivity when the photo viewer toggle is
	 * on; anything else missing shows the not-found dialog. A content: path always counts as
	 * present. Opening failures show the cannot-open dialog, other exceptions the not-found
	 * dialog.
	 */
	public static void openReceivedFile(Context context, String localPath, String mimetype) {

		if (context == null) {
			context = ActivityTracker.getCurrentActivity();
		}

		try {
			if (fileExists(localPath)) {

				try {
					openFileWithViewer(localPath, mimetype, null, false);
				} catch (Throwable e) {
					Log.error(e, "ChatTextView: no activity able to handle file: ", localPath);
					ActivityTracker.showDialog(context.getString(R.string.dialog_info),
							context.getString(R.string.chat_txtview_cant_open));
				}

			} else if (mimetype != null && mimetype.indexOf("image/") > -1 && FeatureToggles.isPhotoViewerEnabled(context)) {
				PhotoViewActivity.open(context, localPath, false);
			} else {

				Log.debug("ChatTextView: can not find file: ", localPath);

				ActivityTracker.showDialog(context.getString(R.string.dialog_error),
						context.getString(R.string.chat_txtview_file_not_found));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ActivityTracker.showDialog(context.getString(R.string.dialog_error),
					context.getString(R.string.chat_txtview_file_not_found));
		}
	}

	/**
	 * Checks the file under its lowercased-extension name from lowercaseExtension; content: URIs
	 * cannot be checked this way and count as present.
	 */
	private static boolean fileExists(String localPath) {
		if (!localPath.startsWith("content:")) {
			return new File(lowercaseExtension(localPath)).exists();
		}
		return true;
	}

	/**
	 * Checks if is voice call available.
	 *
	 * @param context the context
	 * @return true, if is voice call available
	 */
	public static boolean isVoiceCallAvailable(Context context) {

		// Needs the voice entry visible, a connection and the own capability mask 24576, as passed
		// to hasCapability.
		return isVoiceCallVisible(context) && OblafenController.isConnected() && OblafenController.getInstance().hasCapability(24576);
	}

	/**
	 * HD voice must be enabled. When both the bearer-enforcement config and the RCS IP voice auth
	 * are exactly 1, WiFi is also required; otherwise any network is accepted.
	 */
	public static boolean isVoiceCallEnabledOnCurrentNetwork(Context context) {

		if (!isHdVoiceCallEnabled()) {
			return false;
		}

		if ("1".equals(OblafenController.getInstance().getConfig("Client.Enforce.VoipCall.Bearer"))
				&& "1".equals(OblafenController.getInstance().getRcsConfig("APPLICATION/SERVICES/rcsIPVoiceCallAuth", "0"))
				&& !ActivityTracker.isWifiConnected(context)) {
			Log.debug("UICommons: isVoiceCallEnabledOnCurrentNetwork: disabled - not on wifi, but only wifi allowed");
			return false;
		}

		return true;
	}

	/**
	 * Checks if is voice call visible.
	 *
	 * @param context the context
	 * @return true, if is voice call visible
	 */
	public static boolean isVoiceCallVisible(Context context) {

		// A resource flag can force the voice entry visible regardless of configuration; otherwise
		// it follows isHdVoiceCallEnabled.
		if (context.getResources().getBoolean(R.bool.general_is_voice_call_always_visible)) {
			return true;
		}

		return isHdVoiceCallEnabled();
	}

	/**
	 * Checks if is hd voice call enabled.
	 *
	 * @return true, if is hd voice call enabled
	 */
	public static boolean isHdVoiceCallEnabled() {

		// Needs a ready service, a non-null stack config with VoIP on and a created client. Then
		// either the RCS IP voice auth is anything but 0 (null and empty count as 0) or
		// beIPVoiceCallAuth is set to anything but 0. RCS value 2 gives true; RCS 0 with
		// beIPVoiceCallAuth null gives false.
		boolean isHDVoiceCallEnabled = false;

		StackConfig config = BeamApp.getOblafenConfig();
		if (BeamApp.isServiceReady() && config != null && config.voipEnabled && OblafenController.isClientCreated()) {
			String rcsConfigEnableVoip = OblafenController.getInstance().getRcsConfig("APPLICATION/SERVICES/rcsIPVoiceCallAuth", "0");
			if (rcsConfigEnableVoip == null || rcsConfigEnableVoip.length() == 0) {
				rcsConfigEnableVoip = "0";
			}
			boolean isRcsConfigEnableVoip = !rcsConfigEnableVoip.equals("0");
			String beVoipCallAuth = OblafenController.getInstance().getConfig("beIPVoiceCallAuth");
			isHDVoiceCallEnabled = isRcsConfigEnableVoip || (beVoipCallAuth != null && !"0".equals(beVoipCallAuth));
		}
		Log.info("UICommons: isHDVoiceCallEnabled: ", isHDVoiceCallEnabled);

		return isHDVoiceCallEnabled;
	}

	/**
	 * Same preconditions as isHdVoiceCallEnabled, but the RCS IP voice auth must be exactly 1 and
	 * beIPVoiceCallAuth is not consulted, so the value 2 gives false here and true there.
	 */
	public static boolean isEnrichedVoiceCallEnabled() {
		StackConfig config = BeamApp.getOblafenConfig();
		if (BeamApp.isServiceReady() && config != null && config.voipEnabled && OblafenController.isClientCreated()) {
			return "1".equals(OblafenController.getInstance().getRcsConfig("APPLICATION/SERVICES/rcsIPVoiceCallAuth", "0"));
		}
		return false;
	}

	/**
	 * Visible by default once VoIP is on; only a created client can hide it, with
	 * Client.VoipCall.Visible set to 0. Before the client exists the answer is true.
	 */
	public static boolean isVoipCallVisible() {
		boolean isVisible = true;
		StackConfig config = BeamApp.getOblafenConfig();
		if (config == null || !config.voipEnabled) {
			isVisible = false;
		} else if (OblafenController.isClientCreated()) {
			isVisible = !"0".equals(OblafenController.getInstance().getConfig("Client.VoipCall.Visible"));
		}
		return isVisible;
	}

	/**
	 * Capability handling for video call
	 *
	 * @return true if visible or false if not
	 */
	public static boolean isVideoCallEnabled() {
		// With video on in the stack config and a client, Client.VideoCall.Visible decides first:
		// 1 forces true, 0 forces false. Any other value, including null, falls back to the RCS IP
		// video auth being anything but 0 (null and empty count as 0) or beIPVideoCallAuth being
		// set to anything but 0. Exceptions are printed and give false.
		boolean isVideoEnabled = false;

		try {
			StackConfig config = BeamApp.getOblafenConfig();
			if (config != null && config.videoCallEnabled && OblafenController.isClientCreated() && OblafenController.getInstance() != null) {
				String clientVideoCallVisible = OblafenController.getInstance().getConfig("Client.VideoCall.Visible");
				Log.info("UICommons: isVideoCallEnabled: clientVideoCallVisible=", clientVideoCallVisible);
				if ("1".equals(clientVideoCallVisible)) {
					isVideoEnabled = true;
				} else if (!"0".equals(clientVideoCallVisible)) {
					String totalCommsVoip = OblafenController.getInstance().getRcsConfig("APPLICATION/SERVICES/rcsIPVideoCallAuth", "0");
					if (totalCommsVoip == null || totalCommsVoip.length() == 0) {
						totalCommsVoip = "0";
					}
					boolean isRcsConfigEnabled = !totalCommsVoip.equals("0");
					String beVideoCallAuth = OblafenController.getInstance().getConfig("beIPVideoCallAuth");
					isVideoEnabled = (isRcsConfigEnabled || !(beVideoCallAuth == null || "0".equals(beVideoCallAuth)));
					Log.debug(logTag, " isVideoCallEnabled: totalCommsEnableVoip=", totalCommsVoip
							, " isRcsConfigEnabled=", isRcsConfigEnabled
							, " beVideoCallAuth=", beVideoCallAuth);
				}
			}
			Log.info(logTag, " isVideoCallEnabled: isVideoEnabled=", isVideoEnabled);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isVideoEnabled;
	}

	/**
	 * Sends the vCard to each recipient in order. Inline mode passes the vCard text straight to
	 * sendFile; otherwise a new uniquely named .vcf file is written in the sent folder for every
	 * recipient and that path is sent. The first exception stops the loop and returns false,
	 * though earlier recipients have already been sent to.
	 */
	public static boolean sendVcard(Context context, String[] recipients, String vcard, boolean isInline) {
		try {
			for (String recipient : recipients) {
				if (isInline) {
					OblafenController.getInstance().sendFile(recipient, vcard);
				} else {
					String folder = BeamApp.getInstance().getSentFolder();
					new File(folder).mkdirs();
					String path = folder + ActivityTracker.getUniqueFileName(folder, "vcard.vcf");
					BufferedWriter writer = new BufferedWriter(new FileWriter(new File(path)));
					writer.write(vcard);
					writer.close();
					OblafenController.getInstance().sendFile(recipient, path);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the vCard into a new uniquely named file in the sent folder and returns its path, or
	 * null on any failure, without logging it.
	 */
	public static String writeVcardFile(String vcard) {
		try {
			String folder = BeamApp.getInstance().getSentFolder();
			new File(folder).mkdirs();
			String path = folder + ActivityTracker.getUniqueFileName(folder, "vcard.vcf");
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(path)));
			writer.write(vcard);
			writer.close();
			return path;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Copies the content behind the uri into the files folder of the app.
	 *
	 * @return the path of the copy, or null on failure
	 */
	public static String copyContentToFile(Context context, android.net.Uri uri) {
		// Only URIs with an authority are handled. The file name is the provider's _display_name;
		// a missing or empty name returns null, as does a name that resolves outside the app's
		// files folder, such as ../x. The content is copied in 2 KB chunks. Every failure,
		// including OutOfMemoryError, is printed and returns null, and a partly written file may
		// stay behind.
		String authority = uri.getAuthority();
		InputStream inputStream = null;
		if (authority != null) {
			BufferedOutputStream outputStream = null;
			try {
				Cursor cursor = context.getContentResolver().query(uri, new String[] { "_display_name" }, null, null, null);
				String displayName;
				if (cursor != null && cursor.moveToFirst()) {
					displayName = cursor.getString(0);
				} else {
					displayName = null;
				}
				if (TextUtils.isEmpty(displayName)) {
					return null;
				}
				String path = context.getFilesDir() + "/" + displayName;
				// The check runs before the output file is opened, so a refused name creates
				// nothing.
				if (!isInsideFolder(context.getFilesDir(), new File(path))) {
					return null;
				}
				FileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
				inputStream = new FileInputStream(fileDescriptor);
				BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
				outputStream = new BufferedOutputStream(new FileOutputStream(path));
				byte[] buffer = new byte[2048];
				while (true) {
					int read = bufferedInput.read(buffer);
					if (read <= 0) {
						break;
					}
					outputStream.write(buffer, 0, read);
				}
				outputStream.close();
				Log.debug(logTag, " downloadVideo: path=", path);
				return path;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Copies content from one of the liveUriPrefixes sources into the app's private temp folder
	 * and returns the new path. The file name is cut from the URI and the extension comes from the
	 * MIME type, with video/mpeg4 mapped to mp4. A file that already exists is reused without
	 * copying. Images are decoded and saved again as PNG, videos are copied byte by byte, and
	 * other types leave an empty file. A failure deletes the file this call created and throws a
	 * plain Exception.
	 */
	public static String createFileFromGooglePlusAndPicasa(Context context, android.net.Uri uri) throws Exception {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		String path;
		File created = null;
		try {
			String name = uri.toString();
			try {
				// The longer prefix is tested first because it also starts with
				// liveUriPrefixes[0]. Names are the last path segment, except for
				// liveUriPrefixes[0], where the name is everything from the first http on; a URI
				// of that prefix without http makes substring throw
				// StringIndexOutOfBoundsException, and the content is then copied with
				// copyContentToFile, whose path or null is returned.
				if (name.startsWith("content://com.google.android.gallery3d")) {
					name = name.substring(name.lastIndexOf(File.separator) + 1);
				} else if (name.startsWith(liveUriPrefixes[0])) {
					name = name.substring(name.indexOf("http"));
				} else if (name.startsWith(liveUriPrefixes[1])) {
					name = name.substring(name.lastIndexOf(File.separator) + 1);
				} else if (name.startsWith(liveUriPrefixes[2])) {
					name = name.substring(name.lastIndexOf(File.separator) + 1);
				}
			} catch (StringIndexOutOfBoundsException e) {
				String filePath = copyContentToFile(context, uri);
				Log.debug("UICommons: createFileFromGooglePlusAndPicasa: filePath=", filePath);
				return filePath;
			} catch (Exception e) {
				e.printStackTrace();
			}
			String type = context.getContentResolver().getType(uri);
			String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
			Log.debug("UICommons: createFileFromGooglePlusAndPicasa: mimeType= ", type, ", extension=", extensionFromMimeType);
			// A null MIME type leaves the extension null, so the name ends in .null; for a new
			// file the later type.contains then throws and the placeholder is deleted.
			String extension = type != null && type.equals("video/mpeg4") ? "mp4" : extensionFromMimeType;
			path = context.getDir("temp", Context.MODE_PRIVATE) + File.separator + name + "." + extension;
			File file = new File(path);
			// Refuses names that resolve outside the temp folder, for example ones containing ../,
			// before any file is created.
			if (!isInsideFolder(context.getDir("temp", Context.MODE_PRIVATE), file)) {
				throw new Exception();
			}
			Log.debug("UICommons: createFileFromGooglePlusAndPicasa: filePathNew= ", path);
			Log.debug("UICommons: createFileFromGooglePlusAndPicasa: file.exists= ", file.exists());
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
				created = file;
				// Live URIs are read through the content resolver; any other URI string is opened
				// as a java.net.URL, so it must use a scheme java.net knows.
				if (isLiveUri(uri)) {
					inputStream = context.getContentResolver().openInputStream(uri);
				} else {
					inputStream = new URL(uri.toString()).openStream();
				}
				// Images are not copied byte for byte: the bitmap is decoded (through MediaStore
				// for liveUriPrefixes[2], otherwise ActivityTracker.loadBitmap) and written as
				// PNG, which ignores the quality value 90. The input stream opened above is not
				// read in this branch, only closed.
				if (type.contains("image")) {
					new BitmapFactory.Options().inJustDecodeBounds = true;
					Bitmap bitmap;
					if (uri.toString().startsWith(liveUriPrefixes[2])) {
						bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
					} else {
						bitmap = ActivityTracker.loadBitmap(uri.toString());
					}
					if (bitmap == null) {
						file.delete();
						throw new Exception();
					}
					outputStream = new FileOutputStream(path);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
				} else if (type.contains("video")) {
					outputStream = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					if (inputStream != null) {
						while (true) {
							int read = inputStream.read(buffer);
							if (read <= 0) {
								break;
							}
							outputStream.write(buffer, 0, read);
						}
					}
				}
				Log.debug("UICommons: createFileFromGooglePlusAndPicasa: file copy to temp folder = ", path);
			}
		} catch (Exception e) {
			Log.error(e, "UICommons: createFileFromGooglePlusAndPicasa: failed to handle selected file");
			// A placeholder this call created is deleted, so a later call does not take it as a
			// finished copy.
			if (created != null) {
				created.delete();
			}
			throw new Exception();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
	 * The base gets a trailing separator so that a sibling folder whose name starts the same, such
	 * as files2 next to files, is not taken as inside. getCanonicalPath may throw IOException,
	 * which the callers' catch blocks turn into failure.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * True only with a ready service, a client and TotalComms.enableSmartCall exactly 1.
	 */
	public static boolean isSmartCallEnabled() {
		boolean isSmartCallEnabled = BeamApp.isServiceReady() && OblafenController.isClientCreated()
				&& "1".equals(OblafenController.getInstance().getConfig("TotalComms.enableSmartCall"));
		Log.info("UICommons: isSmartCallEnabled: ", isSmartCallEnabled);
		return isSmartCallEnabled;
	}

	/**
	 * Requires video calling overall, the own video capability and the remote's. Capabilities are
	 * loaded into a fresh copy of the URI, leaving remoteUri unchanged. When IM always-on is set,
	 * the remote side counts as capable without its capability, but the own capability is still
	 * required.
	 */
	public static boolean isVideoCallEnabledForUri(Uri remoteUri) {
		Log.info("UICommons: isVideoCallEnabled: remoteUri=", remoteUri);
		if (!isVideoCallEnabled()) {
			return false;
		}
		Log.info("UICommons: isVideoCallEnabled: videoCap=", Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);
		boolean isMyselfVideoCapable = OblafenController.getInstance().hasCapability(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);
		Log.info("UICommons: isVideoCallEnabled: isMyselfVideoCapable=", isMyselfVideoCapable);
		Uri uri = new Uri(remoteUri.getUriString(), remoteUri.displayName);
		ContactHelper.loadCapabilities(uri);
		boolean areCapsAlwaysOn = OblafenController.getInstance().isImAlwaysOn();
		boolean hasVideoCap = uri.hasCapability(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO) | areCapsAlwaysOn;
		boolean hasVideoCall = hasVideoCap && isMyselfVideoCapable;
		Log.info("UICommons: isVideoCallEnabled: hasVideoCall=", hasVideoCall, ", hasVideoCap=",
				hasVideoCap, ", areCapsAlwaysOn=", areCapsAlwaysOn, ", isMyselfVideoCapable=",
				isMyselfVideoCapable);
		return hasVideoCall;
	}

	/**
	 * Needs the config switch and a client; the client's own setting decides.
	 */
	public static boolean isCoolVoiceEnabled() {
		StackConfig config = BeamApp.getOblafenConfig();
		if (config != null && config.coolVoiceEnabled) {
			OblafenClient client = OblafenController.getClient();
			if (client != null) {
				return client.isCoolVoiceEnabled();
			}
		}
		return false;
	}

	/**
	 * Compresses to JPEG at quality 100, so any transparency is lost; null in gives null out.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Reads exactly as many bytes as available() reports when it is called and throws if the
	 * stream ends before that; bytes beyond that count are left unread. The stream is closed only
	 * on success, so on the exception path the caller must close it.
	 */
	public static byte[] readFully(InputStream stream) throws IOException {
		byte[] bytes = new byte[stream.available()];
		int offset;
		int read;
		for (offset = 0; offset < bytes.length; offset += read) {
			read = stream.read(bytes, offset, bytes.length - offset);
			if (read < 0) {
				break;
			}
		}
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file ");
		}
		stream.close();
		return bytes;
	}

	/**
	 * True only with WiFi calling on in the config and a client that reports it enabled.
	 */
	public static boolean isWiFiCallingActive() {
		StackConfig config = BeamApp.getOblafenConfig();
		boolean wiFiCallingEnabled;
		if (config != null && config.wifiCallingEnabled) {
			OblafenClient client = OblafenController.getClient();
			if (client != null) {
				wiFiCallingEnabled = client.isWiFiCallingEnabled();
			} else {
				wiFiCallingEnabled = false;
			}
			Log.info("UICommons: isWiFiCallingActive: ", wiFiCallingEnabled, " client = ", client);
		} else {
			wiFiCallingEnabled = false;
		}
		Log.info("UICommons: isWiFiCallingActive: ", wiFiCallingEnabled);
		return wiFiCallingEnabled;
	}

	/**
	 * Entry for WiFi-or-circuit-switched calls: checkOnline may throw first, a blocked number gets
	 * the unblock dialog with a BlockedCallListener, and the app-call warning dialog, with a
	 * WiFiCallWarningListener, may come before the call; otherwise placeWiFiOrCsCall runs at once.
	 */
	public static void placeCallAfterVideoCheck(Context context, Uri uri) throws ServiceOfflineException, AlreadyOnCallException {
		OblafenController.checkOnline();
		String phoneNumber = uri.getPhoneNumber();
		if (OblafenController.isBlocked(uri.getUriString())) {
			BeamDialog.showUnblockBeforeActionDialog(context, phoneNumber, uri, new BlockedCallListener(context, uri));
			return;
		}
		if (shouldShowWarningBeforeCall(context)) {
			BeamDialog.showMakingAppCallsDialog(context, new WiFiCallWarningListener(context, uri));
		} else {
			placeWiFiOrCsCall(context, uri);
		}
	}

	/**
	 * The dialing rules decide: a WiFi (HD) call when they allow WiFi and the number is neither
	 * restricted to circuit-switched nor an emergency number. On a 2G network without WiFi a
	 * coverage toast shows and no call is placed. Otherwise, with circuit-switched calling
	 * enabled, placeCallWithWifiDialog takes over; with it disabled nothing happens. The HD call
	 * starts from the current activity, not the given context.
	 */
	public static void placeWiFiOrCsCall(Context context, Uri uri) throws ServiceOfflineException, AlreadyOnCallException {
		String phoneNumber = uri.getPhoneNumber();
		WiFiCallingDialingRules dialingRules = WiFiCallingDialingRules.getInstance(BeamApp.getOblafenConfig());
		boolean isRestrictedToCS = dialingRules.isPhoneNumberRestrictedToCS(phoneNumber);
		boolean isEmergencyNumber = dialingRules.isEmergencyPhoneNumber(phoneNumber);
		boolean isMakeWifiCall = dialingRules.isMakeWifiCall();
		Log.info("UICommons: placeWiFiOrCSCall: remoteUri=", uri.getUriString(), ", phoneNumber=", phoneNumber, ", isMakeWifiCall=",
				isMakeWifiCall, " isRestrictedToCS=", isRestrictedToCS,
				", isEmergencyNumber=", isEmergencyNumber, ", dialingRules=",
				dialingRules.getClass().getName());
		if (dialingRules.isMakeWifiCall() && !isRestrictedToCS && !isEmergencyNumber) {
			if (NetworkAccessHelper.isNetwork2g() && !NetworkAccessHelper.isConnectedToWiFi(context)) {
				ActivityTracker.showToastMessage(context, context.getString(R.string.dialog_call_coverage_too_low_text), true, false);
				return;
			}
			DialerInCallActivity.placeHdCall(ActivityTracker.getCurrentActivity(), uri.getUriString(), 1);
		} else if (BeamApp.getOblafenConfig().csCallEnabled) {
			placeCallWithWifiDialog(context, uri);
		}
	}

	/**
	 * Both this and isEmergencyNumber ask the dialing rules built from the current stack config.
	 */
	public static boolean isRestrictedToCs(String phoneNumber) {
		return WiFiCallingDialingRules.getInstance(BeamApp.getOblafenConfig()).isPhoneNumberRestrictedToCS(phoneNumber);
	}

	public static boolean isEmergencyNumber(String phoneNumber) {
		return WiFiCallingDialingRules.getInstance(BeamApp.getOblafenConfig()).isEmergencyPhoneNumber(phoneNumber);
	}

	/**
	 * Scales by densityDpi / 160 and truncates: 10 dp at 480 dpi gives 30 px, 3 dp at 240 dpi
	 * gives 4 (4.5 truncated). dpToPx below rounds instead.
	 */
	public static int dpToPxByDensityDpi(float dp, Context context) {
		return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0F));
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 is 4.5 +
	 * 0.5, so 5 px. Without a context the dp value is returned truncated, as if density were 1.
	 */
	public static int dpToPx(Context context, float dp) {
		if (context != null) {
			return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
		}
		return (int) dp;
	}

	public static boolean isLowDensityForegroundCall(Context context, String remoteUri) {
		try {
			if (VoiceCallHandler.getCallService() == null) {
				return false;
			}
			MMtelSession foregroundCall = VoiceCallHandler.getCallService().getForegroundCall();
			// Low density here means low or medium dpi, and only the call currently in the
			// foreground counts.
			boolean isForeground = foregroundCall != null && foregroundCall.getRemoteURI().equals(remoteUri);
			int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
			return isForeground && (densityDpi == DisplayMetrics.DENSITY_LOW || densityDpi == DisplayMetrics.DENSITY_MEDIUM);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isOnWifi(Context context) {
		return NetworkState.getConnectionType(context) == 1;
	}

	/**
	 * Compares year and day of year in the default time zone, so two instants a minute apart
	 * around local midnight are different days.
	 */
	public static boolean isSameDay(long firstTimestamp, long secondTimestamp) {
		Calendar first = Calendar.getInstance();
		Calendar second = Calendar.getInstance();
		first.setTime(new Date(firstTimestamp));
		second.setTime(new Date(secondTimestamp));
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Removes every +1 substring from both numbers before comparing, so +15551234 and 5551234
	 * match. Only the URI strings are null-checked; getPhoneNumber must then return non-null.
	 */
	public static boolean isSameNumber(Uri first, Uri second) {
		if (first.getUriString() != null && second.getUriString() != null) {
			return first.getPhoneNumber().replace("+1", "").equals(second.getPhoneNumber().replace("+1", ""));
		}
		return false;
	}

	/**
	 * Reads the airplane-mode flag only from Settings.System and reports false when it is missing;
	 * isAirplaneModeOn below reads Settings.Global from API 17 on.
	 */
	public static boolean isAirplaneModeOnSettings(Context context) {
		try {
			return Settings.System.getInt(context.getContentResolver(), "airplane_mode_on") == 1;
		} catch (Settings.SettingNotFoundException e) {
			return false;
		}
	}

	/**
	 * A non-empty stored display name wins; otherwise the name is derived from the own buddy, with
	 * the unknown label as fallback.
	 */
	public static String getUserDisplayName(Context context) {
		String preference = PreferencesController.getPreference(context, "USER_PREF_DISPLAY_NAME", null);
		return preference == null || preference.length() == 0
				? PhoneFormatter.getDisplayName(OblafenController.getInstance().getMyself(), null,
				context.getString(R.string.contact_unknown)) : preference;
	}

	/**
	 * Looks a drawable up by resource name in the package of ActivityTracker's context; a null
	 * name or a missing resource (identifier 0) gives the default id.
	 */
	public static int getDrawableForName(Context context, String name, int defaultResourceId) {
		if (name == null) {
			return defaultResourceId;
		}
		int identifier = context.getResources()
				.getIdentifier(name, "drawable", ActivityTracker.getContext().getPackageName());
		if (identifier == 0) {
			Log.info("UICommons: getDrawableForName: resource not found: ", name);
			return defaultResourceId;
		}
		return identifier;
	}

	/**
	 * Resolves the theme attribute and reads it back as a color, giving -1 (opaque white as an
	 * ARGB int) when no color is found and 0 (transparent) with a null context. The typed array is
	 * recycled before returning.
	 */
	public static int getThemeColor(Context context, int attribute) {
		if (context != null) {
			TypedValue value = new TypedValue();
			context.getTheme().resolveAttribute(attribute, value, true);
			TypedArray array = context.obtainStyledAttributes(value.data, new int[] { attribute });
			int color = array.getColor(0, -1);
			array.recycle();
			return color;
		}
		return 0;
	}

	/**
	 * Group file transfer needs file transfer on in general, plus either HTTP transfer usable in
	 * group chats or group chat file transfer on in the config.
	 */
	public static boolean isFtGroupChatAllowed() {
		boolean isFtInGroupChatEnabled = isFtHttpInGroupChatEnabled() || BeamApp.getOblafenConfig().groupChatFileTransferEnabled;
		Log.info(logTag, ": isFTGroupChatAllow: isFtInGroupChatEnabled=", isFtInGroupChatEnabled,
				", isGroupChatFileTransferEnabled=", BeamApp.getOblafenConfig().groupChatFileTransferEnabled);
		return isFtInGroupChatEnabled && BeamApp.getOblafenConfig().fileTransferEnabled;
	}

	/**
	 * HTTP transfer must be on in the config and the client connected; then a forced setting wins,
	 * otherwise the transfer service reports availability. Exceptions give false.
	 */
	public static boolean isFtHttpInGroupChatEnabled() {
		boolean isEnabled;
		try {
			if (BeamApp.getOblafenConfig().ftHttpEnabled && OblafenController.isConnected()) {
				if (OblafenController.getInstance().isFtHttpForced()) {
					isEnabled = true;
				} else {
					isEnabled = OblafenController.getInstance().getFileTransferService().isFtHttpAvailable();
				}
			} else {
				isEnabled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isEnabled = false;
		}
		Log.info("UICommons: isFtHttpInGroupChatEnabled: isEnabled=", isEnabled);
		return isEnabled;
	}

	/**
	 * Names the file IMG_ plus the current local date and time and an underscore, then a unique
	 * suffix from File.createTempFile and .jpg. When getAlbumDir returns null, createTempFile
	 * falls back to the system temp folder.
	 */
	public static File createTakePhotoFile(Context context) throws IOException {
		File takePhotoFile = File.createTempFile("IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_",
				".jpg", getAlbumDir(context));
		Log.info("UICommons: setupTakePhotoFile : imageF.getAbsolutePath() = ", takePhotoFile.getAbsolutePath());
		return takePhotoFile;
	}

	/**
	 * Returns the camera folder under the transfer folder when external storage is mounted. mkdirs
	 * returns false for a folder that already exists, so the exists check keeps that case; null
	 * means not mounted or not creatable.
	 */
	public static File getAlbumDir(Context context) {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(BeamApp.getInstance().getFtFolderPath() + "camera/");
			if (dir != null && !dir.mkdirs() && !dir.exists()) {
				Log.debug("UICommons: getAlbumDir: failed to create directory");
				return null;
			}
		} else {
			Log.debug("UICommons: getAlbumDir: External storage is not mounted READ/WRITE.");
			dir = null;
		}
		return dir;
	}

	/**
	 * Returns the UIDs with the chat capability as a map from each UID to itself, used as a set.
	 * Disconnected gives null; a failure while connected gives an empty or partly filled map.
	 */
	public static Map<Object, Object> getChatCapableUids(Context context) {
		HashMap<Object, Object> map;
		if (OblafenController.isConnected()) {
			map = new HashMap<>();
			try {
				String[] uidsWithCaps = OblafenController.getInstance().getCapabilityManager().getUidsWithCaps(Buddy.HAS_RCSE);
				if (uidsWithCaps != null) {
					for (String uid : uidsWithCaps) {
						map.put(uid, uid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			map = null;
		}
		return map;
	}

	/**
	 * Same shape for RCS contact ids: each id maps to itself, null when disconnected, empty on
	 * failure or when there are no ids.
	 */
	public static HashMap<Object, Object> getRcsContactIdMap(Context context) {
		HashMap<Object, Object> map;
		if (OblafenController.isConnected()) {
			map = new HashMap<>();
			try {
				ArrayList<Long> contactIds = RcsContactManager.getInstance().getAllRcsContactIds(context);
				if (contactIds != null && contactIds.size() > 0) {
					for (Long id : contactIds) {
						map.put(id, id);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			map = null;
		}
		return map;
	}

	/**
	 * Unlike the two above, the map is null both when disconnected and when the capability manager
	 * returns no array; keys and values are the URI strings.
	 */
	public static Map<String, String> getChatCapableUris(Context context) {
		HashMap<String, String> map = null;
		if (OblafenController.isConnected()) {
			try {
				Uri[] capableUris = OblafenController.getInstance().getCapabilityManager().getCapableUris(Buddy.HAS_RCSE);
				if (capableUris != null) {
					map = new HashMap<>();
					for (Uri uri : capableUris) {
						map.put(uri.getUriString(), uri.getUriString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public static String getDevicePhoneNumber(Context context) {
		try {
			String line1Number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			Log.debug("UICommons: getDevicePhoneNumber : mPhoneNumber = ", line1Number);
			return line1Number;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The seven extraFlags values 1, 2, 3, 5, 6, 7 and 8 count as transfer states; 4 is not among
	 * them.
	 */
	public static boolean isTransferEntry(HistoryEntry entry) {
		return entry.extraFlags == 2 || entry.extraFlags == 8 || entry.extraFlags == 7 || entry.extraFlags == 1
				|| entry.extraFlags == 5 || entry.extraFlags == 3 || entry.extraFlags == 6;
	}

	/** Chat and session events and group status rows, written by the stack, not by a user. */
	public static boolean isSystemEntry(HistoryEntry entry) {
		return entry.type == HistoryEntry.TYPE_1 || entry.type == HistoryEntry.TYPE_5
				|| entry.type == HistoryEntry.TYPE_10 || entry.type == HistoryEntry.TYPE_14;
	}

	/** The system rows that the chat shows: group status and the group's initial row. */
	public static boolean isDisplayedSystemEntry(HistoryEntry entry) {
		return entry.type == HistoryEntry.TYPE_10 || entry.type == HistoryEntry.TYPE_14;
	}

	/** Only messages, locations and completed file transfers can be forwarded. */
	public static boolean isForwardDisabled(HistoryEntry entry) {
		if (entry.type == HistoryEntry.TYPE_0 || entry.type == HistoryEntry.TYPE_9
				|| entry.type == HistoryEntry.TYPE_11) {
			return false;
		}
		// For these types forwarding stays disabled while isTransferEntry holds, so a flag outside
		// its set, such as 4, allows it.
		if (entry.type == HistoryEntry.TYPE_8 || entry.type == HistoryEntry.TYPE_12) {
			return isTransferEntry(entry);
		}
		return true;
	}

	/** Chat messages, which can be sent again in either direction's chat. */
	public static boolean isResendable(HistoryEntry entry) {
		return entry.type == HistoryEntry.TYPE_0 || entry.type == HistoryEntry.TYPE_9;
	}

	/** File transfers and locations, which only the sending side can send again. */
	public static boolean isResendableWhenOutgoing(HistoryEntry entry) {
		return entry.type == HistoryEntry.TYPE_8 || entry.type == HistoryEntry.TYPE_12
				|| entry.type == HistoryEntry.TYPE_11;
	}

	/**
	 * Same flag set as isTransferEntry, limited to incoming entries; null gives false.
	 */
	public static boolean isIncomingTransferEntry(HistoryEntry entry) {
		if (entry != null && !entry.outgoing) {
			return entry.extraFlags == 2 || entry.extraFlags == 8 || entry.extraFlags == 7 || entry.extraFlags == 1
					|| entry.extraFlags == 5 || entry.extraFlags == 3 || entry.extraFlags == 6;
		}
		return false;
	}

	/**
	 * Guesses the MIME type from the content path; only types starting with text/x-vcard count.
	 * Null entries, null content and exceptions give false.
	 */
	public static boolean isVcardEntry(HistoryEntry entry) {
		try {
			if (entry == null || entry.content == null) {
				return false;
			}
			String mimeType = ActivityTracker.getMimeType(entry.content);
			Log.info("ChatRowAdapter: isEntryVcard:  mimeType = ", mimeType, ",  entry.content = ", entry.content, ",  isVcard = ",
					mimeType != null && mimeType.startsWith("text/x-vcard"));
			if (mimeType != null && mimeType.startsWith("text/x-vcard")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * TYPE_11 counts as a transfer type here, alongside TYPE_8 and TYPE_12.
	 */
	public static boolean isFileTransferTypeEntry(HistoryEntry entry) {
		return entry.type == HistoryEntry.TYPE_8 || entry.type == HistoryEntry.TYPE_12 || entry.type == HistoryEntry.TYPE_11;
	}

	/**
	 * Same pattern as isVcardEntry with the image/ prefix.
	 */
	public static boolean isImageEntry(HistoryEntry entry) {
		try {
			if (entry == null || entry.content == null) {
				return false;
			}
			String mimeType = ActivityTracker.getMimeType(entry.content);
			Log.info("ChatRowAdapter: isEntryPicture:  mimeType = ", mimeType, ",  entry.content = ", entry.content, ",  isImage = ",
					mimeType != null && mimeType.startsWith("image/"));
			if (mimeType != null && mimeType.startsWith("image/")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unlike its neighbours this has no null check: entry must be non-null.
	 */
	public static boolean isAudioEntry(HistoryEntry entry) {
		String mimeType = ActivityTracker.getMimeType(entry.content);
		return mimeType != null && mimeType.startsWith("audio/");
	}

	/**
	 * Same pattern as isImageEntry, returning true for the video/ prefix.
	 */
	public static boolean isVideoEntry(HistoryEntry entry) {
		try {
			if (entry == null || entry.content == null) {
				return false;
			}
			String mimeType = ActivityTracker.getMimeType(entry.content);
			Log.info("ChatRowAdapter: isEntryVideo:  mimeType = ", mimeType, ",  entry.content = ", entry.content, ",  isImage = ",
					mimeType != null && mimeType.startsWith("image/"));
			if (mimeType != null && mimeType.startsWith("video/")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A sticker counts as complete with extraFlags 4 or 9.
	 */
	public static boolean isCompletedStickerEntry(HistoryEntry entry) {
		return isStickerEntry(entry) && (entry.extraFlags == 4 || entry.extraFlags == 9);
	}

	/**
	 * Removes, in place, every sticker that is incomplete and not outgoing, walking backwards so a
	 * removal does not shift entries still to be visited. With isStickerEntry returning false for
	 * every entry, nothing is removed.
	 */
	public static List<HistoryEntry> filterOutStickers(List<HistoryEntry> entries) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			HistoryEntry entry = entries.get(i);
			if (isStickerEntry(entry) && !isCompletedStickerEntry(entry) && (!isStickerEntry(entry) || !entry.outgoing)) {
				Log.debug("UICommons: filterOutSticker:  removed from the list entry.content =", entry.content, " entry.extra =",
						entry.extraFlags, " entry.msgType =", entry.type);
				entries.remove(i);
			}
		}
		return entries;
	}

	/**
	 * preferredChatMode is only logged; every mode opens the same chat.
	 */
	public static void openChatScreen(Context context, Uri uri, int preferredChatMode) {
		Log.info("UICommons: openChatScreen: preferredChatMode=", preferredChatMode);
		ChatActivity.showChat(context, uri);
	}

	/**
	 * Any exception, such as a missing config, counts as restricted and returns false.
	 */
	public static boolean isUnrestricted() {
		boolean restricted;
		try {
			restricted = BeamApp.getOblafenConfig().restricted;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return !restricted;
	}

	public static String getLicenseUrl(Context context) {
		String url;
		if (OblafenController.isConnected()) {
			url = OblafenController.getInstance().getConfig("license.url");
		} else {
			url = null;
		}
		if (url == null) {
			url = context.getResources().getString(R.string.license_url);
		}
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return !url.startsWith("http://") && !url.startsWith("https://") ? "http://" + url : url;
	}

	/**
	 * Maps startup error codes, compared ignoring case, to string resources and formats the chosen
	 * string with the code, so a resource may include it through a format placeholder; an unknown
	 * code gets the sign-in failed text.
	 */
	public static String getErrorText(Context context, String errorCode) {
		Log.debug(logTag, ": getErrorText: errorCode=", errorCode);
		Resources resources = context.getResources();
		int resourceId;
		if ("reg1".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_reg1;
		} else if ("reg5".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_reg5;
		} else if ("reg64".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_reg64;
		} else if ("reg65".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_reg65;
		} else if ("reg66".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_reg66;
		} else if ("reg80".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_reg80;
		} else if ("reg82".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_reg82;
		} else if ("reg84".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_reg84;
		} else if ("-1".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov1;
		} else if ("-2".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov2;
		} else if ("-3".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov3;
		} else if ("-4".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov4;
		} else if ("-5".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov5;
		} else if ("-6".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov6;
		} else if ("-7".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov7;
		} else if ("-8".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov8;
		} else if ("-9".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov9;
		} else if ("-10".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov10;
		} else if ("-11".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov11;
		} else if ("-12".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov12;
		} else if ("-52".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_prov52;
		} else if ("as_1".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_1;
		} else if ("as_2".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_2;
		} else if ("as_5".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_5;
		} else if ("as_6".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_6;
		} else if ("as_11".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_11;
		} else if ("as_12".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_12;
		} else if ("as_13".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_13;
		} else if ("as_14".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_14;
		} else if ("as_15".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_15;
		} else if ("as_16".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_16;
		} else if ("as_17".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_17;
		} else if ("as_19".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_19;
		} else if ("as_20".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_20;
		} else if ("as_20".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_20;
		} else if ("as_21".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_21;
		} else if ("as_22".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_22;
		} else if ("as_23".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_23;
		} else if ("as_24".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_24;
		} else if ("as_26".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_26;
		} else if ("as_27".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_27;
		} else if ("as_28".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_28;
		} else if ("as_29".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_29;
		} else if ("as_30".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_30;
		} else if ("as_31".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_31;
		} else if ("as_32".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_32;
		} else if ("as_33".equalsIgnoreCase(errorCode)) {
			resourceId = R.string.error_startup_as_33;
		} else {
			resourceId = R.string.signin_failed;
		}
		return String.format(resources.getString(resourceId), errorCode);
	}

	/**
	 * Returns the other array itself, not a copy, when one side is null. Otherwise the result has
	 * the component type of first, so second's elements must fit it: joining a String[2] and a
	 * String[1] gives a String[3]. Both null gives null.
	 */
	public static <T> T[] concatArrays(T[] first, T[] second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		if (first != null && second != null) {
			int firstLength = first.length;
			int secondLength = second.length;
			Object[] result = (Object[]) Array.newInstance(first.getClass().getComponentType(), firstLength + secondLength);
			System.arraycopy(first, 0, result, 0, firstLength);
			System.arraycopy(second, 0, result, firstLength, secondLength);
			return (T[]) result;
		}
		return null;
	}

	/**
	 * Picks a color from the dash-separated list in avatar_circle_colors by the key's hash: index
	 * = |hashCode| mod count. Math.abs of Integer.MIN_VALUE stays negative, which the range check
	 * turns into index 0, as a null key also gets. The same key always gives the same color, and
	 * every entry must be a color Color.parseColor accepts.
	 */
	public static int getContactCircleColor(String key, Context context) {
		String[] colors = context.getString(R.string.avatar_circle_colors).split("-");
		int index;
		if (key != null) {
			try {
				index = Math.abs(key.hashCode()) % colors.length;
				if (index < 0 || index >= colors.length) {
					index = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				index = 0;
			}
		} else {
			index = 0;
		}
		int parsedColor = Color.parseColor(colors[index]);
		Log.debug(logTag, ": getContactCircleColor: color=", colors[index], ", parsedColor=", parsedColor);
		return parsedColor;
	}

	/**
	 * Parses the avatar text color resource; without a context, white.
	 */
	public static int getAvatarTextColor(Context context) {
		return Color.parseColor(context != null ? context.getString(R.string.avatar_circle_text_color) : "#FFFFFF");
	}

	public static void openChat(Context context, String remoteUri, String displayName) {
		ChatActivity.showChat(context, new Uri(remoteUri, displayName));
	}

	/**
	 * Returns a new ARGB bitmap of the same size, filled with color, with the source drawn over
	 * it, so transparent areas take the color; the source is not changed.
	 */
	public static Bitmap fillBackground(Bitmap bitmap, int color) {
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(color);
		canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
		return result;
	}

	/**
	 * Needs the config switch, a connection and Client.ConfCall.Visible exactly 1.
	 */
	public static boolean isConfCallEnabled() {
		StackConfig config = BeamApp.getOblafenConfig();
		if (config != null && config.confCallEnabled && OblafenController.isConnected()) {
			return "1".equals(OblafenController.getInstance().getConfig("Client.ConfCall.Visible"));
		}
		return false;
	}

	/**
	 * Schedules avatar loading on TaskScheduler only when the cache exists and is not marked
	 * dirty; otherwise nothing is scheduled.
	 */
	public static void loadAllAvatars(Context context) {
		AvatarCache cache = BeamApp.getAvatarCache();
		if (cache != null && !cache.dirty) {
			Log.info("UICommons: loadAllAvatars");
			TaskScheduler.execute(new AvatarLoadTask(cache, context));
		}
	}

	/**
	 * Shows the URI picker for one contact action, titled by action. onStart and onStop bracket
	 * the title choice and showFragment on this thread. Actions without a case keep title -1, and
	 * the action's ordinal goes to the fragment.
	 */
	public static void showContactServiceDialog(Context context, CapabilityAction action, StateListener stateListener,
			UriPickerListener listener, ArrayList<Uri> uris) {
		// The fragment is shown through OblafenFragmentActivity, so any other context is rejected
		// before onStart is called.
		if (!(context instanceof OblafenFragmentActivity)) {
			throw new IllegalArgumentException("context must be an instance of OblafenFragmentActivity");
		}
		if (stateListener != null) {
			stateListener.onStart();
		}
		int titleId = -1;
		switch (action) {
			case ACTION_VIDEO_CALL:
				titleId = R.string.contact_card_entry_video_call;
				break;
			case ACTION_SEND_SMS:
				titleId = R.string.sms_term;
				break;
			case ACTION_SEND_INVITATION:
				titleId = R.string.contact_card_entry_sms_invitation;
				break;
			// WiFi call actions read voice call while WiFi calling is active, otherwise plain
			// call.
			case ACTION_CALL_WIFI:
			case ACTION_CALL_WIFI_ENRICHED:
				if (isWiFiCallingActive()) {
					titleId = R.string.contact_card_entry_voice_call;
					break;
				}
				titleId = R.string.contact_card_entry_call;
				break;
			// Circuit-switched and IMS actions read WiFi call when isMtsHdCallEnabled with voice
			// available, or enriched voice calling, holds; isMtsHdCallEnabled returns false, so
			// isEnrichedVoiceCallEnabled alone decides.
			case ACTION_CALL_CS:
			case ACTION_CALL_CS_ENRICHED:
			case ACTION_CALL_IMS:
			case ACTION_CALL_IMS_ENRICHED: {
				boolean isMtsHdCall = isMtsHdCallEnabled() && isVoiceCallAvailable(context);
				Log.info("ContactCardFragment: addContactService: isMtsHdCall=", isMtsHdCall);
				if (isMtsHdCall || isEnrichedVoiceCallEnabled()) {
					titleId = R.string.contact_card_entry_wifi_call;
					break;
				}
				titleId = R.string.contact_card_entry_call;
				break;
			}
			// The chat title depends on whether any of the URIs has the RCS capability.
			case ACTION_CHAT: {
				List<Uri> chatCapableUris = CapabilityFilter.filter(uris, Buddy.HAS_RCSE);
				titleId = chatCapableUris != null && !chatCapableUris.isEmpty() ? R.string.contact_card_entry_chat
						: R.string.contact_card_entry_chat_mes;
				break;
			}
			case ACTION_SEND_FILE:
				titleId = R.string.contact_card_entry_file;
				break;
			case ACTION_SHARE_PRESENCE:
				titleId = R.string.vip_contact_dialog_title;
				break;
			case ACTION_CREATE_SHORTCUT:
				titleId = R.string.contacts_menu_item6;
				break;
			default:
				break;
		}
		UriPickerFragment fragment = UriPickerFragment.newInstance(uris, action.ordinal(), -1, titleId, R.color.black, listener);
		((OblafenFragmentActivity) context).showFragment(fragment, 0, 0);
		if (stateListener != null) {
			stateListener.onStop();
		}
	}

	/**
	 * Leaves every ongoing session. The session service comes from the controller, or from the
	 * client's sessionService when the controller has none. A null session list or any failure
	 * ends the loop with a printed trace; with no service at all only a log line is written.
	 */
	public static void closeSessions(Context context) {
		SessionService sessionService = OblafenController.getInstance().getSession();
		if (sessionService == null) {
			OblafenClient client = OblafenController.getClient();
			if (client != null) {
				try {
					sessionService = (SessionService) client.getService("sessionService");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (sessionService != null) {
			try {
				String[] ongoingSession = sessionService.getOngoingSession();
				Log.info("UICommons: closeSessions: onGoingSessions = ", Arrays.toString(ongoingSession));
				for (String sessionId : ongoingSession) {
					sessionService.leaveSession(sessionId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.info("UICommons: closeSessions: sessionService is null");
		}
	}

	/**
	 * A 200 dp wide list popup with the popup background color and a gray selector.
	 */
	public static ListPopupWindow createPopupWindow(Context context) {
		ListPopupWindow window = new ListPopupWindow(context);
		window.setWidth(dpToPx(context, 200.0F));
		window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.popup_menu_bg)));
		window.setListSelector(getDrawableCompat(context, R.drawable.gen_selector_gray_full));
		return window;
	}

	/**
	 * Replaces the static EnrichedCallTable.enrichedCallInfos with a fresh load;
	 * getEnrichedCallObjectsByNumber calls this when the cache is null.
	 */
	public static void initEnrichedCallObjectsCache(Context context) {
		Log.debug(logTag, " initAllEnrichedCallObjectsCachedMap");
		EnrichedCallTable.enrichedCallInfos = EnrichedCallTable$EnrichedCallInfo.getEnrichedCallInfos(context);
	}

	/**
	 * Filters the shared cache for entries whose number equals phoneNumber exactly, as strings,
	 * keyed by session id. Returns null when the cache is still null after loading, and an empty
	 * map when nothing matches. Every cached object must have a non-null number.
	 */
	public static HashMap<String, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject> getEnrichedCallObjectsByNumber(Context context, String phoneNumber) {
		Log.debug(logTag, " getEnrichedCallObjectsCachedMapByNumber: phoneNumber=", phoneNumber);
		if (EnrichedCallTable.enrichedCallInfos == null) {
			initEnrichedCallObjectsCache(context);
		}
		if (EnrichedCallTable.enrichedCallInfos == null) {
			Log.debug(logTag, " getEnrichedCallObjectsCachedMapByNumber: allEnrichedCallObjectsCachedMap is NULL");
			return null;
		}
		HashMap<String, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject> map = new HashMap<>();
		for (Map.Entry<String, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject> entry : EnrichedCallTable.enrichedCallInfos.entrySet()) {
			String sessionId = entry.getKey();
			EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject enrichedCallObject = entry.getValue();
			Log.debug(logTag, " getEnrichedCallObjectsCachedMapByNumber: enrichedCallObject.number=", enrichedCallObject.number);
			if (enrichedCallObject.number.equals(phoneNumber)) {
				map.put(sessionId, enrichedCallObject);
				Log.debug(logTag, " getEnrichedCallObjectsCachedMapByNumber: sessionId=,", sessionId, ", enrichedCallObject=", enrichedCallObject);
			}
		}
		return map;
	}

	/**
	 * A fixed /sdcard/ path plus the folder resource name and a slash; Environment is not asked
	 * for the storage location.
	 */
	public static String getFileTransferFolder(Context context) {
		return "/sdcard/" + context.getString(R.string.ft_folder) + "/";
	}

	/**
	 * Checks if is live uri.
	 *
	 * @param uri the uri
	 * @return true, if is live uri
	 */
	public static boolean isLiveUri(android.net.Uri uri) {
		boolean isLiveUri = isLiveUriPrefix(uri.toString());
		Log.info(logTag, ": isLiveUri=", isLiveUri);
		return isLiveUri;
	}

	/**
	 * Plain prefix match against liveUriPrefixes; uri must be non-null.
	 */
	public static boolean isLiveUriPrefix(String uri) {
		Log.info(logTag, ": isLiveUri: LIVE_URIS=", Arrays.toString(liveUriPrefixes), " uri=", uri);
		for (String prefix : liveUriPrefixes) {
			if (uri.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Live URIs are copied into the temp folder and that copy's path is returned, or null on
	 * failure; other URIs are resolved through the _data column and MediaStore.
	 */
	public static String getRealPathFromUri(Context context, android.net.Uri uri) {
		String path;
		if (isLiveUri(uri)) {
			path = null;
			try {
				path = createFileFromGooglePlusAndPicasa(context, uri);
				Log.info(logTag, ": getRealPathFromURI:  after download: path=" + path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			path = getLocalPathFromUri(context, uri);
		}
		return path;
	}

	/**
	 * Reads the first row's _data column; a null value falls through to extractPathFromMediaStore.
	 * A null cursor, a missing column or an empty result throws inside the try and returns null.
	 */
	private static String getLocalPathFromUri(Context context, android.net.Uri uri) {
		Cursor cursor = null;
		String path = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow("_data");
			cursor.moveToFirst();
			path = cursor.getString(columnIndex);
			Log.info(logTag, ": getLocalPathFromUri: path=" + path);
			path = path == null ? extractPathFromMediaStore(context, uri) : path;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * For document URIs, an id such as image:42 is split into a media type and row id and looked
	 * up by _id in the matching external MediaStore table; an unknown type queries the original
	 * URI with the same _id selection. A document id without a colon shows a toast and queries the
	 * URI itself. Other URIs are queried directly. Returns the first row's _data value or null.
	 */
	public static String extractPathFromMediaStore(Context context, android.net.Uri uri) {
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = { "_data" };
		String path = null;
		String selection;
		String[] selectionArgs;
		android.net.Uri contentUri;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String documentId = DocumentsContract.getDocumentId(uri);
			Log.debug(logTag, " extractImageFromMediaStore: wholeId=", documentId);
			if (documentId.contains(":")) {
				String[] parts = documentId.split(":");
				String mediaType = parts[0];
				selection = "_id=?";
				selectionArgs = new String[] { parts[1] };
				contentUri = "image".equals(mediaType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						: "video".equals(mediaType) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(mediaType) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : uri;
			} else {
				Toast.makeText(context, "File not support", Toast.LENGTH_LONG).show();
				contentUri = uri;
				selection = null;
				selectionArgs = null;
			}
		} else {
			contentUri = uri;
			selection = null;
			selectionArgs = null;
		}
		Log.debug(logTag, " extractImageFromMediaStore: contentUri = ", uri, ", finalContentUri = ", contentUri);
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.debug(logTag, " extractImageFromMediaStore: filePath = ", path);
		return path;
	}

	/**
	 * Client.ShowOtpDialog.Always set to 1 always shows the dialog. Otherwise the dual-SIM rule
	 * applies, defaulting to 1 when unset, so a two-SIM device shows it unless the config sets
	 * DualSim to another value. Without a client the answer is false.
	 */
	public static boolean shouldShowOtpDialog() {
		if (OblafenController.isClientCreated()) {
			String always = OblafenController.getInstance().getConfig("Client.ShowOtpDialog.Always");
			String dualSim = OblafenController.getInstance().getConfig("Client.ShowOtpDialog.DualSim");
			if (dualSim == null) {
				dualSim = "1";
			}
			if ("1".equals(always)) {
				return true;
			}
			if ("1".equals(dualSim)) {
				return OblafenController.hasTwoSim();
			}
		}
		return false;
	}

	/**
	 * Uses the theme-aware getDrawable from API 21; older versions use the form without a theme.
	 */
	private static Drawable getDrawableCompat(Context context, int resourceId) {
		if (Build.VERSION.SDK_INT >= 21) {
			return context.getResources().getDrawable(resourceId, context.getTheme());
		}
		return context.getResources().getDrawable(resourceId);
	}

	/**
	 * Shows the group avatar in a circle tinted by colorKey and clears any initials; initialsView
	 * and container may be null, the two image views may not.
	 */
	public static void showGroupChatAvatar(Context context, ImageView circleView, ImageView pictureView, String colorKey, TextView initialsView, ViewGroup container) {
		pictureView.setImageResource(R.drawable.avatar_group_chat);
		pictureView.setVisibility(View.VISIBLE);
		circleView.setVisibility(View.VISIBLE);
		Drawable drawable = getDrawableCompat(context, R.drawable.avatar_circle_group_chat);
		drawable.setColorFilter(getContactCircleColor(colorKey, context), PorterDuff.Mode.SRC_ATOP);
		circleView.setImageDrawable(drawable);
		if (initialsView != null) {
			initialsView.setText("");
		}
		if (container != null) {
			container.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A loaded bitmap replaces everything: picture shown, initials container hidden, circle
	 * cleared. Without one, the initials are set and, when Client.Contact.Avatar.Initial is 1 and
	 * there are initials, the tinted circle shows them; otherwise the default chat avatar shows
	 * over the tinted circle and the text is cleared. container must be non-null in every path,
	 * and contact must be non-null without a bitmap, since its display name keys the color.
	 */
	public static void displayContactRowAvatar(Context context, Contact contact, AvatarWrapper wrapper, ImageView circleView, ImageView pictureView, TextView initialsView,
			ViewGroup container) {
		Log.debug("UICommons: displayContactRowAvatar: avatarWrapper.bitmap=", wrapper != null ? wrapper.bitmap : null);
		if (wrapper != null && wrapper.bitmap != null) {
			pictureView.setVisibility(View.VISIBLE);
			pictureView.setImageBitmap(wrapper.bitmap);
			container.setVisibility(View.INVISIBLE);
			circleView.setImageDrawable(null);
		} else {
			String initials = getContactDisplayName(contact);
			initialsView.setText(initials);
			initialsView.setTextColor(getAvatarTextColor(context));
			boolean isUsingInitial;
			if (OblafenController.getClient() != null) {
				isUsingInitial = "1".equals(OblafenController.getClient().getConfig("Client.Contact.Avatar.Initial"));
			} else {
				isUsingInitial = false;
			}
			Log.debug("UICommons: displayContactRowAvatar: isUsingInitial=", isUsingInitial);
			if (!TextUtils.isEmpty(initials) && isUsingInitial) {
				container.setVisibility(View.VISIBLE);
				Log.debug("UICommons: displayContactRowAvatar: initials=", initials);
				pictureView.setVisibility(View.INVISIBLE);
				Drawable drawable = getDrawableCompat(context, R.drawable.avatar_circle);
				drawable.setColorFilter(getContactCircleColor(contact.displayName, context), PorterDuff.Mode.SRC_ATOP);
				circleView.setImageDrawable(drawable);
			} else {
				pictureView.setImageResource(R.drawable.avatar_chat);
				Drawable drawable = getDrawableCompat(context, R.drawable.avatar_circle);
				drawable.setColorFilter(getContactCircleColor(contact.displayName, context), PorterDuff.Mode.SRC_ATOP);
				circleView.setImageDrawable(drawable);
				pictureView.setVisibility(View.VISIBLE);
				container.setVisibility(View.VISIBLE);
				initialsView.setText("");
			}
		}
	}

	/**
	 * Adds participants to the delivered and displayed lists of a group receipt JSON object with
	 * those two arrays, starting from empty lists for empty input. URIs containing ownUri are
	 * skipped and others get sip: in front when missing. Presence is tested by searching the
	 * serialized array text. A URI becomes delivered only when it is in neither list; one that
	 * becomes displayed is taken out of delivered. Both arrays must be non-null; invalid JSON or a
	 * missing key returns the input unchanged.
	 */
	public static String updateGroupDeliveryStatus(String statusJson, String[] deliveredUris, String[] displayedUris, String ownUri) {
		try {
			JSONObject object;
			if (TextUtils.isEmpty(statusJson)) {
				object = new JSONObject();
				object.put("delivered", new JSONArray());
				object.put("displayed", new JSONArray());
			} else {
				object = new JSONObject(statusJson);
			}
			for (String uri : deliveredUris) {
				JSONArray delivered = object.getJSONArray("delivered");
				JSONArray displayed = object.getJSONArray("displayed");
				// ownUri is matched as a substring, so any URI containing it, with or without
				// sip:, is skipped.
				if (!delivered.toString().contains(uri) && !displayed.toString().contains(uri) && !uri.contains(ownUri)) {
					// The sip: prefix is added after the presence test, so an unprefixed URI is
					// searched for in its bare form.
					if (!uri.startsWith("sip:")) {
						uri = "sip:" + uri;
					}
					delivered.put(uri);
				}
			}
			// Example: empty input, delivered [a], displayed [a], own me. The first loop adds
			// sip:a to delivered; this loop adds sip:a to displayed and removes it from delivered,
			// giving {"delivered":[],"displayed":["sip:a"]}.
			for (String uri : displayedUris) {
				JSONArray displayed = object.getJSONArray("displayed");
				if (!displayed.toString().contains(uri) && !uri.contains(ownUri)) {
					if (!uri.startsWith("sip:")) {
						uri = "sip:" + uri;
					}
					displayed.put(uri);
					JSONArray delivered = object.getJSONArray("delivered");
					for (int i = 0; i < delivered.length(); i++) {
						if (delivered.get(i).equals(uri)) {
							delivered.remove(i);
						}
					}
				}
			}
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return statusJson;
		}
	}

	/**
	 * Per-participant form of updateGroupDeliveryStatus: statuses[i] is the IMDN status of uris[i]
	 * ("delivered" or "displayed"; other statuses leave the JSON as it is).
	 */
	public static String updateDeliveryStatusJson(String statusJson, String[] uris, String[] statuses, String ownUri) {
		// Pairs are read up to the shorter array, and a null array means no pairs; status names
		// compare ignoring case.
		ArrayList<String> delivered = new ArrayList<String>();
		ArrayList<String> displayed = new ArrayList<String>();
		for (int i = 0; uris != null && statuses != null && i < uris.length && i < statuses.length; i++) {
			if ("displayed".equalsIgnoreCase(statuses[i])) {
				displayed.add(uris[i]);
			} else if ("delivered".equalsIgnoreCase(statuses[i])) {
				delivered.add(uris[i]);
			}
		}
		return updateGroupDeliveryStatus(statusJson, delivered.toArray(new String[0]), displayed.toArray(new String[0]), ownUri);
	}

	/**
	 * Single-URI form: FLAG_1 adds the URI to delivered unless it is already in either list;
	 * FLAG_128 adds it to displayed and takes it out of delivered. URIs are stored as given,
	 * without sip: prefixing or own-URI filtering, and other notification types return the parsed
	 * JSON unchanged.
	 */
	public static String updateDeliveryStatus(String statusJson, String uri, int notificationType) {
		try {
			JSONObject object;
			if (TextUtils.isEmpty(statusJson)) {
				object = new JSONObject();
				object.put("delivered", new JSONArray());
				object.put("displayed", new JSONArray());
			} else {
				object = new JSONObject(statusJson);
			}
			if (notificationType == HistoryEntry.FLAG_1) {
				JSONArray delivered = object.getJSONArray("delivered");
				JSONArray displayed = object.getJSONArray("displayed");
				if (!delivered.toString().contains(uri) && !displayed.toString().contains(uri)) {
					delivered.put(uri);
				}
			} else if (notificationType == HistoryEntry.FLAG_128) {
				JSONArray displayed = object.getJSONArray("displayed");
				if (!displayed.toString().contains(uri)) {
					displayed.put(uri);
					JSONArray delivered = object.getJSONArray("delivered");
					for (int i = 0; i < delivered.length(); i++) {
						if (delivered.get(i).equals(uri)) {
							delivered.remove(i);
						}
					}
				}
			}
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return statusJson;
		}
	}

	/**
	 * Displayed outranks delivered. The first match wins in this order: everyone displayed, anyone
	 * displayed, everyone delivered, anyone delivered, sent. For example, with 3 participants,
	 * displayed [a] and delivered [b, c] gives PARTIALLY_DISPLAYED. Invalid JSON counts as empty
	 * lists, which gives FLAG_16 (sent) unless participantCount is 0.
	 */
	public static int getGroupDeliveryState(int participantCount, String statusJson) {
		ArrayList<String> delivered = new ArrayList<>();
		ArrayList<String> displayed = new ArrayList<>();
		// Parsing stops at the first JSON error but keeps what was read, so a missing displayed
		// key leaves displayed empty with delivered filled.
		try {
			if (!TextUtils.isEmpty(statusJson)) {
				JSONObject object = new JSONObject(statusJson);
				JSONArray deliveredArray = object.getJSONArray("delivered");
				for (int i = 0; i < deliveredArray.length(); i++) {
					delivered.add(deliveredArray.getString(i));
				}
				JSONArray displayedArray = object.getJSONArray("displayed");
				for (int i = 0; i < displayedArray.length(); i++) {
					displayed.add(displayedArray.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With participantCount 0 and empty or invalid JSON, this returns FLAG_8192 (all displayed).
		if (displayed.size() == participantCount) {
			return HistoryEntry.FLAG_8192;
		}
		if (displayed.size() > 0) {
			return HistoryEntry.FLAG_16384;
		}
		if (delivered.size() == participantCount) {
			return HistoryEntry.FLAG_32768;
		}
		if (delivered.size() > 0) {
			return HistoryEntry.FLAG_131072;
		}
		return HistoryEntry.FLAG_16;
	}

	/**
	 * Appends one contact lookup per URI to the caller's lists, delivered first; the lists are not
	 * cleared beforehand. Invalid JSON leaves only what was parsed before the error.
	 */
	public static void parseDeliveryContacts(Context context, String statusJson, ArrayList<Contact> deliveredContacts, ArrayList<Contact> displayedContacts) {
		ArrayList<String> delivered = new ArrayList<>();
		ArrayList<String> displayed = new ArrayList<>();
		try {
			if (!TextUtils.isEmpty(statusJson)) {
				JSONObject object = new JSONObject(statusJson);
				JSONArray deliveredArray = object.getJSONArray("delivered");
				for (int i = 0; i < deliveredArray.length(); i++) {
					delivered.add(deliveredArray.getString(i));
				}
				JSONArray displayedArray = object.getJSONArray("displayed");
				for (int i = 0; i < displayedArray.length(); i++) {
					displayed.add(displayedArray.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (String uri : delivered) {
			deliveredContacts.add(ContactHelper.getContact(context.getContentResolver(), new Uri(uri)));
		}
		for (String uri : displayed) {
			displayedContacts.add(ContactHelper.getContact(context.getContentResolver(), new Uri(uri)));
		}
	}

	/**
	 * Settings.System holds the flag before API 17 and Settings.Global from 17 on; a missing value
	 * counts as 0, off.
	 */
	public static boolean isAirplaneModeOn(Context context) {
		boolean isAirplaneModeOn = Build.VERSION.SDK_INT < 17
				? Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0
				: Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
		Log.debug("UICommons: isAirplaneModeOn: isAirplaneModeOn=", isAirplaneModeOn);
		return isAirplaneModeOn;
	}

	/**
	 * Hides the soft keyboard for the window view belongs to; a detached view has no window token,
	 * and then nothing is hidden.
	 */
	public static void hideKeyboard(Context context, View view) {
		Log.debug("UICommons: hideKeyboard: ");
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Enabling restores the manifest's default state rather than forcing the component on;
	 * DONT_KILL_APP keeps the app process running while the state changes.
	 */
	public static void setCallActivityAliasEnabled(Context context, boolean enabled) {
		ComponentName name = new ComponentName(context.getPackageName(), "com.meldevo.beam.CallActivityAlias");
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(name, enabled ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		Log.debug("enableCallActivityAliasComponent: component enable setting=",
				packageManager.getComponentEnabledSetting(name));
	}

	/**
	 * Judges direction from the first character of the default locale's display name, which is
	 * written in the display language; Hebrew and Arabic script letters give true.
	 */
	public static boolean isRtlLanguage() {
		Locale locale = Locale.getDefault();
		boolean isRtl;
		if (!locale.getDisplayName().isEmpty()) {
			byte directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
			isRtl = directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
					|| directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
		} else {
			isRtl = false;
		}
		Log.debug("UICommons: isRTLLanguage=", isRtl);
		return isRtl;
	}

	/**
	 * U+200E is the left-to-right mark; it is returned only for right-to-left locales, for placing
	 * before text that must run left to right.
	 */
	public static String getLtrMark() {
		if (isRtlLanguage()) {
			return "\u200e";
		}
		return "";
	}

	/**
	 * True only when the current activity is an OblafenFragmentActivity showing the fragment
	 * registered under SearchFragment's class name.
	 */
	public static boolean isOverlayFragmentShown() {
		Activity activity = ActivityTracker.getCurrentActivity();
		if (activity != null && activity instanceof OblafenFragmentActivity) {
			return ((OblafenFragmentActivity) activity).isFragmentShown(SearchFragment.class.getName());
		}
		return false;
	}

	/**
	 * Refuses names ending in any entry of ft_not_allowed_file_extension. The comparison is
	 * case-sensitive, so entries must match the case of the name.
	 */
	public static boolean isFileExtensionAllowed(Context context, String fileName) {
		String[] notAllowed = context.getResources().getStringArray(R.array.ft_not_allowed_file_extension);
		for (String extension : notAllowed) {
			if (fileName.endsWith(extension)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Below API 23 overlays need no runtime grant, so the answer is true; from 23 on
	 * Settings.canDrawOverlays decides.
	 */
	@TargetApi(23)
	public static boolean isSystemAlertPermissionGranted(Context context) {
		boolean granted = !(Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context));
		Log.debug("UICommons: isSystemAlertPermissionGranted: result=", granted);
		return granted;
	}

	/**
	 * Returns the first package sharing the calling UID. Outside a binder call
	 * Binder.getCallingUid is this process's own UID, so the app's own package comes back; with a
	 * shared UID the result depends on array order.
	 */
	public static String getCallingPackage(Context context) {
		String[] packagesForUid = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
		if (packagesForUid == null) {
			return null;
		}
		return packagesForUid[0];
	}

	/**
	 * Only SIM_STATE_READY counts; absent, locked and unknown states all give false.
	 */
	public static boolean isSimReady(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Builds the folder from the external storage root plus the resource path, which must start
	 * with a separator; a failing mkdirs is not reported.
	 */
	public static File getLogsFolder(Context context) {
		File folder = new File(Environment.getExternalStorageDirectory()
				+ context.getResources().getString(R.string.logs_folder_path));
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * Dismisses the call log detail only when it is the current fragment of the home pager in
	 * front; otherwise nothing happens.
	 */
	public static void closeCallLogDetailIfOpen() {
		Log.debug("UICommons: closeCallLogDetailIfOpen");
		if (ActivityTracker.getCurrentActivity() instanceof HomeActivityPager
				&& ((HomeActivityPager) ActivityTracker.getCurrentActivity()).getCurrentFragment() instanceof CallLogDetailFragment) {
			((CallLogDetailFragment) ((HomeActivityPager) ActivityTracker.getCurrentActivity()).getCurrentFragment()).dismiss();
		}
	}

	public static void setupActionBar(Activity activity, View.OnClickListener listener) {
	}

	public static boolean isAppVisible(Context context) {
		return ActivityTracker.isAppVisible();
	}

	/**
	 * True when the call in the foreground is with remoteUri.
	 */
	public static boolean isForegroundCallWithPhone(Context context, String remoteUri) {
		try {
			if (VoiceCallHandler.getCallService() == null) {
				return false;
			}
			MMtelSession foregroundCall = VoiceCallHandler.getCallService().getForegroundCall();
			return foregroundCall != null && foregroundCall.getRemoteURI().equals(remoteUri);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void attachClickListener(Activity activity, View.OnClickListener listener) {
		setupActionBar(activity, listener);
	}

	public static boolean isFileTransferExcluded(FileTransferInfo ftInfo) {
		return false;
	}

	public static boolean isUriExcluded(Uri uri) {
		return false;
	}

	public static boolean isMtsHdCallEnabled() {
		return false;
	}

	// A recording of the share is stored under the file transfer folder, so it needs a remote
	// party and available storage.
	public static boolean isRecordingSupported(String uri) {
		return uri != null && ActivityTracker.isStorageAvailable();
	}

	public static boolean isEnrichedVoiceCallEnabledForUri(String uri) {
		return false;
	}

	/**
	 * Returns false for every entry, so getFileTransferIcon never picks the sticker icon and
	 * filterOutStickers removes nothing.
	 */
	static public boolean isStickerEntry(HistoryEntry entry) {
		return false;
	}

	// Other names callers use for the helpers above (the fewest-lines join, as for BeamApp).

	public static void setEnabledRecursive(Context context, View view, boolean enabled) {
		// Same as setViewEnabled, with the normal colors and alpha 130.
		setViewEnabled(context, view, enabled);
	}

	/**
	 * Passes whiteBackground true, which setViewTreeEnabledOnWhite does not read; the on-white
	 * colors apply in any case.
	 */
	public static void setEnabledRecursiveLight(Context context, View view, boolean enabled) {
		setViewTreeEnabledOnWhite(context, view, enabled, true, 130);
	}

	public static String getRtlMarkIfNeeded() {
		return getLtrMark();
	}

	public static boolean isScreenOff(Context context) {
		return !isScreenOn(context);
	}

	/**
	 * Goes through openVideoShare, with the URI in place of its action string.
	 */
	public static void openVideoShareFor(Context context, String uri, int mode) {
		openVideoShare(context, uri, mode);
	}

	public static boolean hasEnrichedCalling(String uri) {
		return isEnrichedVoiceCallEnabledForUri(uri);
	}

	/** Once the call composer is closed, the keyboard it left on the call screen goes away. */
	public static void dismissCallComposer(Activity activity) {
		ActivityTracker.hideKeyboardForActivity(activity);
	}

	/** Shown on the in-call keypad before the DTMF digits typed so far. */
	public static String dtmfPrefix = "";

	/** Gives the listener the current registration state, so a returning screen shows it at once. */
	public static void checkRegisteredState(Context context, oblafen.ConnectionStateListener listener) {
		listener.onRegistrationChanged(OblafenController.isRegistered());
	}

	public static boolean isVideoCallServiceAllowed() {
		return isVideoCallEnabled();
	}

	/**
	 * Same answer as isHdVoiceCallEnabled.
	 */
	public static boolean isVoiceCallEnabled() {
		return isHdVoiceCallEnabled();
	}

	/**
	 * Reads voiceCallIgnoreCaps from the stack config; a null config gives false.
	 */
	public static boolean isVoiceCallWithoutCapsEnabled() {
		StackConfig config = BeamApp.getOblafenConfig();
		return config != null && config.voiceCallIgnoreCaps;
	}

	/**
	 * Only the resource flag, unlike isVoiceCallVisible, which also falls back to HD voice.
	 */
	public static boolean isVoiceAlwaysVisible(Context context) {
		return context.getResources().getBoolean(R.bool.general_is_voice_call_always_visible);
	}

	/**
	 * Size status of an incoming file against the image or file maximum: 0 OK, 1 over the warning
	 * size, 2 over the maximum, 4 empty (the codes of getFileTransferSizeStatus).
	 */
	public static int checkFileSize(long fileSize, boolean isImage) {
		// Images are limited by the image share maximum, other files by the transfer maximum; the
		// warning size is shared. With a 2 MB image maximum, a 3 MB image gives 2, while the same
		// 3 MB as a non-image under a 10 MB maximum and a 5 MB warning size gives 0.
		long sizeMax = isImage ? OblafenController.getInstance().getMaxImageShareSize() : OblafenController.getInstance().getMaxFileTransferSize();
		long sizeWarn = OblafenController.getInstance().getFtWarnSize();
		if (fileSize < 1) {
			return 4;
		} else if (sizeMax != 0 && fileSize > sizeMax) {
			return 2;
		} else if (sizeWarn != 0 && fileSize > sizeWarn) {
			return 1;
		}
		return 0;
	}

	/**
	 * True for an active session only; an incoming session that is not yet active does not count.
	 */
	public static boolean isInCall(Context context) {
		return VoiceCallHandler.getInstance().getActiveSession() != null;
	}

	/**
	 * Only the csCallEnabled config switch; SIM state and network are not checked here.
	 */
	public static boolean canMakeRegularCall(Context context) {
		StackConfig config = BeamApp.getOblafenConfig();
		return config != null && config.csCallEnabled;
	}

	/**
	 * Replaces the characters a file name may not hold with '_'.
	 */
	public static String sanitizeFileName(String fileName) {
		// Each of the characters \ / : * ? " < > | becomes an underscore, so a/b:c?.txt gives
		// a_b_c_.txt. Other characters, including control characters, are kept.
		if (fileName == null) {
			return null;
		}
		return fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	// Its callers show the blocking entries (blocked list, block menu item) while it is true.
	public static boolean isFeatureDisabled() {
		return isBlockingSupported();
	}

	/**
	 * Blocking is supported unless the config disables it; a null config counts as unsupported.
	 */
	public static boolean isBlockingSupported() {
		StackConfig config = BeamApp.getOblafenConfig();
		return config != null && !config.blockDisabled;
	}

	/**
	 * contact must be non-null; the String overload above builds initials from a plain name
	 * instead.
	 */
	public static String getInitials(Contact contact) {
		return contact.getInitials();
	}

	/**
	 * Opens the screen that holds the call with uri: the video call screen when the active
	 * session carries video, otherwise the in-call dialer.
	 */
	public static void openCallScreen(Context context, String uri) {
		// Without an active session the dialer opens; uri is used only for the video screen.
		MMtelSession session = VoiceCallHandler.getInstance().getActiveSession();
		if (session != null && session.getVideoMediaType() != MMtelSession.MEDIA_NONE) {
			VideoCallActivity.resume(context, uri, true);
		} else {
			DialerInCallActivity.launch(context);
		}
	}

	/**
	 * A location share or a location request (history types TYPE_11 and TYPE_13).
	 */
	public static boolean isLocationEntry(HistoryEntry entry) {
		return entry != null && (entry.type == HistoryEntry.TYPE_11 || entry.type == HistoryEntry.TYPE_13);
	}

	/**
	 * Image share to the remote party from the camera: FileTransferActivity's take-photo action
	 * (4) with image share on.
	 */
	public static void openCameraActivity(Context context, String remoteUri) {
		startImageShare(context, remoteUri, 4);
	}

	/**
	 * Image share to the remote party from the gallery: FileTransferActivity's send-photo action
	 * (1) with image share on.
	 */
	public static void openPickerShare(Context context, String remoteUri) {
		startImageShare(context, remoteUri, 1);
	}

	/**
	 * Wraps the one remote URI in a list for FileTransferActivity, with true as its last argument.
	 * A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, which the platform expects
	 * when an activity is started from outside an activity.
	 */
	private static void startImageShare(Context context, String remoteUri, int action) {
		ArrayList<Uri> remoteUris = new ArrayList<Uri>(1);
		remoteUris.add(new Uri(remoteUri));
		Intent intent = FileTransferActivity.createIntent(context, remoteUris, action, true);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
