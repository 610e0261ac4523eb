/*
 * Turns SIP, SIPS and tel URIs, buddies and watchers into display names, and formats phone numbers
 * with the platform PhoneNumberUtils and libphonenumber, alongside small null-tolerant view,
 * bitmap, animation and window helpers. Name lookups fall back step by step: a buddy's or
 * watcher's own names come first, then getUsernameFromUri, and formatDisplayNumber chains that
 * with isPhoneNumber, a number formatter and capitalizeFirst. Two public static flags are mutable
 * shared state, read by disableDither and getUriDisplayName. The methods near the end only
 * delegate to the earlier helpers under other names.
 */
package com.meldevo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.technologyservices.cme.R;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.List;
import java.util.Locale;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntryResolver;

public class PhoneFormatter {

    /**
     * When false, disableDither returns at once and leaves the window untouched.
     */
    public static boolean windowStyleEnabled = true;
    /**
     * Read by getUriDisplayName: when true, a nonblank Uri displayName is shown instead of the
     * username.
     */
    public static boolean preferDisplayName = false;

    public static void disableDither(Window w) {
        if (!windowStyleEnabled) return;

        WindowManager.LayoutParams lp = w.getAttributes();
        Log.logToSinks("StyleHelper: -------------- params: ", lp);
        Log.logToSinks("StyleHelper: -------------- pixel format: ", lp.format);
        // TRANSPARENT asks the system for a format with alpha; setFormat is skipped when the
        // window already uses it.
        if (lp.format != PixelFormat.TRANSPARENT) {
            w.setFormat(PixelFormat.TRANSPARENT);
        }
        Log.logToSinks("StyleHelper: -------------- hasDither=",
                ((lp.flags & WindowManager.LayoutParams.FLAG_DITHER) > 0));
        // The mask is FLAG_DITHER alone, so only that bit changes and it is cleared; every other
        // flag keeps its value.
        w.setFlags(lp.flags & ~WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER);    // <-- sets attribute
        lp = w.getAttributes();
        boolean flagSet = ((lp.flags & WindowManager.LayoutParams.FLAG_DITHER) > 0);
        Log.logToSinks("StyleHelper: -------------- [AFTER] pixel format: ", lp.format);
        Log.logToSinks("StyleHelper: -------------- [AFTER] hasDither=", flagSet);
    }

    public static String getBuddyDisplayName(Buddy buddy, String number, String defaultValue) {
        // A nonempty number always wins over any buddy name, even when buddy is null.
        if (number != null && number.length() > 0) return number;
        if (buddy == null) return null;
        String displayName;
        // Native buddies prefer their own display name over the presence name; other buddies check
        // the presence name first.
        if (buddy.isNative()) {
            displayName = buddy.getDisplayName();
            if (displayName == null || displayName.length() == 0) displayName = buddy.presenceDisplayName;
        } else {
            displayName = buddy.presenceDisplayName;
            if (displayName == null || displayName.length() == 0) displayName = buddy.getDisplayName();
        }
        // With both names empty the username from the buddy's URI is used, and defaultValue is
        // handed on to that lookup.
        if (displayName == null || displayName.length() == 0)
            displayName = getUsernameFromUri(buddy.getUri(), defaultValue);
        return displayName;
    }

    public static String getUsernameFromUri(String str, String defaultValue) {
        if (str == null) return defaultValue;
        // Tags are tried in the order sip:, tel:, sips:, and FIELD_TAG keeps the one found so its
        // length can be skipped below.
        int idx = str.indexOf("sip:");
        String FIELD_TAG = "sip:";
        if (idx < 0) {
            idx = str.indexOf("tel:");
            FIELD_TAG = "tel:";
        }
        if (idx < 0) {
            idx = str.indexOf("sips:");	//SIPS
            FIELD_TAG = "sips:";	//SIPS
        }

        // With no tag the whole string is parsed as a Uri: a private-number prefix maps to the
        // localized private label, a name equal to the localized private or unknown label is
        // returned as is, and anything else gives defaultValue.
        if (idx < 0) {
            String name = new Uri(str).getUsername();
            Log.logToSinks("StyleHelper: getUsernameFromSIPURI: new Uri(uri).getUsername() = ", new Uri(str).getUsername()
                    , ", isPrivatenumber = ", new Uri(str).getUsername().startsWith(HistoryEntryResolver.PRIVATE_NUMBER));
            if (name.startsWith(HistoryEntryResolver.PRIVATE_NUMBER)) { //Private Number
                // Without a BeamApp instance no resource string can be read, so defaultValue is
                // returned.
                return BeamApp.getInstance() != null ? BeamApp.getInstance().getString(R.string.contact_private_number) : defaultValue;
            } else {
                if (BeamApp.getInstance() != null && (name
                        .equalsIgnoreCase(BeamApp.getInstance().getString(R.string.contact_private_number))
                        || name.equalsIgnoreCase(
                        BeamApp.getInstance().getString(R.string.contact_unknown)))) {
                    return name; // Private or Unknown
                }
            }
            return defaultValue;
        }

        idx += FIELD_TAG.length();
        // The username ends at the first '@' after the tag, or if there is none, at the first ';';
        // e.g. "sip:alice@host" gives "Alice" and "tel:123;ext=4" gives "123".
        int idx2 = str.indexOf("@", idx);
        if (idx2 < 0) idx2 = str.indexOf(";", idx);

        String displayName;
        if (idx2 == -1) {
            // No terminator: the rest of the string is the username, e.g. "tel:5551234" gives
            // "5551234".
            displayName = str.substring(idx);
        } else {
            displayName = str.substring(idx, idx2);
        }

        if (displayName.length() > 0) {
            // Uppercases the first character; an empty username, as from "sip:@host", is returned
            // empty.
            displayName = displayName.substring(0, 1).toUpperCase() + displayName.substring(1);
        }

        return displayName;
    }

    public static String getWatcherDisplayName(Watcher watcher, String defaultValue) {
        // watcher must be non-null; a null or empty displayName falls through to the URI lookup,
        // which returns defaultValue for a null uri.
        if (watcher.displayName != null && watcher.displayName.length() > 0) return watcher.displayName;
        return getUsernameFromUri(watcher.uri, defaultValue);
    }

    public static boolean isPhoneNumber(String number) {
        if (number == null || number.length() == 0) {
            return false;
        }

        // Separators are stripped first so formatted input such as "555-1234" is checked as bare
        // digits.
        String numberToParse = PhoneNumberUtils.stripSeparators(number);

        if (numberToParse == null || numberToParse.length() == 0) {
            return false;
        }

        char[] chars = numberToParse.toCharArray();

        // digits only, plus at most one '+' anywhere
        boolean firstChar = true;
        // The first non-digit consumes firstChar and must be '+'; a second non-digit returns
        // false. E.g. "+15551234" and "555+1" pass, "++1", "*12" and "+1*2" fail.
        for (char c : chars) {
            if (Character.isDigit(c)) {
                continue;
            }
            if (firstChar) {
                firstChar = false;
            } else {
                return false;
            }
            if (c != '+') {
                return false;
            }
        }
        return true;
    }

    public static String formatDisplayNumber(String str, String defaultValue) {
        String displayNumber;
        // str becomes the URI username, or defaultValue where getUsernameFromUri falls back to it;
        // format(number) passes the input itself as that default.
        str = getUsernameFromUri(str, defaultValue);

        if (str == null) {
            displayNumber = "Unknown";
        } else {
            if (isPhoneNumber(str)) {
                // When formatNumber gives null, the capitalized raw string is shown instead.
                displayNumber = PhoneNumberUtils.formatNumber(str);
                if (displayNumber == null) {
                    displayNumber = capitalizeFirst(str);
                }
            } else {
                displayNumber = capitalizeFirst(str);
            }
        }

        // The %23 and %2A escapes are decoded last, so the formatted and "Unknown" results are
        // covered too; e.g. "%2A72" becomes "*72".
        displayNumber = displayNumber.replace("%23", "#").replace("%2A", "*");
        return displayNumber;
    }

    public static String capitalizeFirst(String str) {
        if (!TextUtils.isEmpty(str)) {
            str = str.replace("%23", "#").replace("%2A", "*");

            if (str != null && str.length() > 0) {
                char ch = str.charAt(0);
                // Only a lowercase first letter changes; digits, symbols and uppercase leave the
                // decoded string as is, e.g. "bob" gives "Bob".
                if (Character.isLowerCase(ch)) {
                    char[] ar = str.toCharArray();
                    ar[0] = Character.toUpperCase(ch);
                    return new String(ar);
                }
            }
        }
        return str;
    }

    public static String formatUsNumber(String displayNumber) {
        if (displayNumber == null) return null;
        // Only a "+1" prefix is removed, e.g. "+15551234567" becomes "5551234567" before
        // formatting; other country codes stay intact, and on a formatting failure the stripped
        // number is returned.
        if (displayNumber.startsWith("+1")) {
            displayNumber = displayNumber.substring(2);
        }
        String c = PhoneNumberUtils.formatNumber(displayNumber);
        if (c == null) return displayNumber;
        return c;
    }

    public static String formatPhoneNumber(Context context, String phoneNumber) {
        Log.log("StyleHelper", " formatPhoneNumber: phoneNumber=", phoneNumber);
        if (phoneNumber == null || context == null) return null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String country = Locale.getDefault().getCountry();
        // The region is the network's country ISO code when a TelephonyManager is available, else
        // the default locale's country; unformattable input is returned unchanged.
        String formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber,
                tm != null ? tm.getNetworkCountryIso() : country);
        Log.log("StyleHelper", " formatPhoneNumber: formattedNumber=", formattedNumber);
        return formattedNumber == null ? phoneNumber : formattedNumber;
    }

    public static String formatValidatedNumber(Context context, String phoneNumber, PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat) {
        Log.log("StyleHelper", " formatPhoneNumber: phoneNumber=", phoneNumber);
        if (phoneNumber == null || context == null) return null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
        Phonenumber.PhoneNumber phoneNumberObj = null;
        try {
            // Numbers without a leading '+' are read in the UA region; the validity result is only
            // logged, so any parseable number is formatted.
            phoneNumberObj = phoneUtil.parse(phoneNumber, "UA");
            boolean isValidNumber = phoneUtil.isValidNumber(phoneNumberObj);
            Log.log("StyleHelper", " formatPhoneNumber: phoneUtil.isValidNumber();=", isValidNumber);
        } catch (NumberParseException e) {
            e.printStackTrace();
            // Unparseable input returns null rather than the raw string.
            return null;
        }
        return phoneUtil.format(phoneNumberObj, phoneNumberFormat);
    }

    public static boolean isPhoneNumberValid(Context context, String phoneNumber) {
        Log.log("StyleHelper", " isPhoneNumberValidE164Format: phoneNumber=", phoneNumber);
        if (phoneNumber == null || context == null) return false;
        // Only length is checked: 10 to 15 characters pass whatever they are, e.g. "12345" fails
        // and "5551234567" passes.
        if (phoneNumber.length() > 15 || phoneNumber.length() < 10) {
            return false;
        }
        return true;
    }

    public static String getUriDisplayName(Uri uri) {
        if (uri == null) return null;
        String displayName;
        // With the flag set, a nonblank displayName is trimmed and then formatted as a number or
        // capitalized; otherwise, and whenever the flag is off, the URI username is used, numeric
        // ones going through formatUsNumber.
        if (preferDisplayName) {
            if (uri.displayName != null && uri.displayName.length() > 0) {
                String c = uri.displayName.trim();
                if (isPhoneNumber(c)) displayName = formatUsNumber(c);
                else displayName = capitalizeFirst(c);
            } else {
                if (uri.isNumeric()) displayName = formatUsNumber(uri.getUsername());
                else displayName = capitalizeFirst(uri.getUsername());
            }
        } else {
            if (uri.isNumeric()) displayName = formatUsNumber(uri.getUsername());
            else displayName = capitalizeFirst(uri.getUsername());
        }
        return displayName;
    }


    public static Bitmap addBitmapPadding(Bitmap bitmap, int padding) {
        if (bitmap == null) return null;
        // A padding of zero or less returns null, not the original bitmap.
        if (padding <= 0) return null;

        long start = System.currentTimeMillis();

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Rect desRect = new Rect();
        desRect.top = padding;
        desRect.bottom = h + padding;
        desRect.left = padding;
        desRect.right = w + padding;

        Rect srcRect = new Rect();
        srcRect.top = 0;
        srcRect.bottom = h;
        srcRect.left = 0;
        srcRect.right = w;

        Path path = new Path();

        // The new bitmap grows by padding on each side, e.g. 100x80 with padding 10 gives 120x100
        // with the source drawn from 10,10 to 110,90.
        Bitmap bitmapNew = Bitmap.createBitmap(w + 2 * padding, h + 2 * padding, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(bitmapNew);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        // drawPaint fills the whole new bitmap white, so the padding border is opaque.
        canvas.drawPaint(p);

        canvas.drawBitmap(bitmap, srcRect, desRect, paint);

        Log.log("StyleHelper: postprocess: " + (System.currentTimeMillis() - start));
        return bitmapNew;
    }

    public static boolean setViewVisibility(View view, int visibility) {
        if (view == null) return false;
        view.setVisibility(visibility);
        return true;
    }

    public static boolean setViewClickListener(View view, View.OnClickListener onClickListener) {
        if (view == null) return false;
        view.setOnClickListener(onClickListener);
        return true;
    }

    public static void setTextViewText(TextView textView, String text) {
        if (textView == null) return;
        textView.setText(text);
    }

    public static boolean isListEmpty(List<?> lst) {
        if (lst == null || lst.size() < 1) return true;
        return false;
    }

    public static AnimationDrawable getCompoundAnimationDrawable(TextView view, int index) {
        AnimationDrawable animationDrawable = null;
        try {
            // Index follows getCompoundDrawables order: left, top, right, bottom. A null view, an
            // index outside 0 to 3, or a drawable that is not an AnimationDrawable is caught and
            // yields null.
            animationDrawable = (AnimationDrawable) view.getCompoundDrawables()[index];
        } catch (Exception e) {
            e.printStackTrace();
            animationDrawable = null;
        }
        return animationDrawable;
    }

    public static boolean startAnimationDrawable(AnimationDrawable animationDrawable) {
        if (animationDrawable == null) return false;
        animationDrawable.start();
        return true;
    }

    public static boolean stopAnimationDrawable(AnimationDrawable animationDrawable) {
        if (animationDrawable == null) return false;
        animationDrawable.stop();
        return true;
    }

    public static void startViewAnimation(View view, Animation animation) {
        if (view == null) return;
        view.startAnimation(animation);
    }

    public static void stopFlashingAnimation(View view) {
        Log.log("StyleHelper: stopFlashingAnimation: view =", view);
        if (view == null) return;
        Animation anim = view.getAnimation();
        if (anim != null) {
            // Cancelling ends the running animation before clearAnimation detaches it from the
            // view.
            anim.cancel();
        }
        view.clearAnimation();
    }

    // The names other callers use for the helpers above.

    public static String format(String number) {
        // The input doubles as the fallback, so an untagged string that is not a private or
        // unknown label comes back formatted as itself.
        return formatDisplayNumber(number, number);
    }

    public static String format(Context context, String phoneNumber, PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat) {
        return formatValidatedNumber(context, phoneNumber, phoneNumberFormat);
    }

    /**
     * A copy with its corners rounded by radius pixels; null gives null.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        if (bitmap == null) return null;
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP tiling over a rect the size of the bitmap maps the shader one to one, so only the
        // pixels outside the rounded corners stay transparent.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return rounded;
    }

    /**
     * A copy scaled by factor, e.g. 100x80 with factor 2 gives 200x160; null gives null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int factor) {
        if (bitmap == null) return null;
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * factor, bitmap.getHeight() * factor, true);
    }

    public static boolean isValidNumber(Context context, String phoneNumber) {
        return isPhoneNumberValid(context, phoneNumber);
    }

    public static String getDisplayName(Buddy buddy, String number, String defaultValue) {
        return getBuddyDisplayName(buddy, number, defaultValue);
    }

    public static String resolveDisplayName(Buddy buddy, String number, String defaultValue) {
        return getBuddyDisplayName(buddy, number, defaultValue);
    }

    public static boolean isEmpty(List<?> lst) {
        return isListEmpty(lst);
    }

    public static boolean setClickListener(View view, View.OnClickListener onClickListener) {
        return setViewClickListener(view, onClickListener);
    }

    public static boolean attachClickListener(View view, View.OnClickListener onClickListener) {
        return setViewClickListener(view, onClickListener);
    }

    public static void startAnimation(View view, Animation animation) {
        startViewAnimation(view, animation);
    }

    public static void stopAnimation(View view) {
        stopFlashingAnimation(view);
    }
}
