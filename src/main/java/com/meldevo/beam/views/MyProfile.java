/*
 * Keeps one shared copy of the user's own profile (first name, last name and avatar bitmap),
 * loaded from a private SharedPreferences file when the singleton is first built and written back
 * there on every save or delete. Each change updates the in-memory Profile, then passes a cloned
 * snapshot to every registered Listener, so callers never hold the live object. saveName also
 * pushes the combined display name to a preference and, while a connection is up or starting, to
 * the presence and client display name. buildVCard turns the current state into a VCard with name,
 * phone number and JPEG photo fields, and the publish time is stored as preformatted text.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import oblafen.Uri;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

public class MyProfile {
    public static final String TAG = "MyProfile";

    /**
     * Plain holder whose package-private fields MyProfile writes directly; outside code only reads
     * them through getters or receives clones.
     */
    public static class Profile implements Cloneable {
        String firstName;
        String lastName;
        Bitmap avatar;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        /**
         * Returns null when nothing was appended, so callers can tell "no name" from a real one;
         * for example "Ann" and "Lee" give "Ann Lee".
         */
        public String getFullName() {
            StringBuilder fullname = new StringBuilder();
            if (!TextUtils.isEmpty(firstName)) {
                fullname.append(firstName);
            }
            if (!TextUtils.isEmpty(lastName)) {
                fullname.append(" ");
                fullname.append(lastName);
            }
            String fullnameString = fullname.toString();
            if (TextUtils.isEmpty(fullnameString)) {
                return null;
            }
            return fullnameString;
        }

        public Bitmap getAvatar() {
            return avatar;
        }

        /**
         * Builds a new Profile field by field instead of calling super.clone, so it never actually
         * throws; empty names become null and the avatar becomes a separate non-mutable ARGB_8888
         * bitmap.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            Profile ret = new Profile();
            ret.firstName = TextUtils.isEmpty(firstName) ? null : new String(firstName);
            ret.lastName = TextUtils.isEmpty(lastName) ? null : new String(lastName);
            ret.avatar = avatar == null ? null : avatar.copy(Bitmap.Config.ARGB_8888, false);
            return ret;
        }
    }

    public interface Listener {
        public void onProfileChanged(MyProfile.Profile profile);
    }

    /**
     * Singleton reference; reads and writes of it happen only inside blocks synchronized on lock.
     */
    private static MyProfile instance;
    private static Object lock = new Object();

    /**
     * addListener keeps duplicates out, so each listener is called once per change.
     */
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private final Context context;
    /**
     * Live state that mirrors the stored preferences; every save or delete method mutates it in
     * place.
     */
    private Profile profile;

    /**
     * Later getInstance calls build a fresh instance that reloads from preferences; references
     * already handed out keep working on the old one.
     */
    public static void clearInstance() {
        synchronized (lock) {
            instance = null;
        }
    }
    /**
     * The context is used only when the instance is first created; later calls ignore ctx.
     */
    public static MyProfile getInstance(Context ctx) {
        synchronized (lock) {
            if (instance == null) {
                instance = new MyProfile(ctx);
            }
            return instance;
        }
    }

    private MyProfile(Context context) {
        this.context = context;
        loadProfile();
    }

    /**
     * Returns a copy so a caller changing its fields cannot alter the shared state.
     */
    public Profile getProfile() {
        try {
            return (Profile) profile.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Name parts are joined with one space only when both are present: "Ann" and "Lee" give "Ann
     * Lee", only "Lee" gives "Lee", and with neither no FN field is added.
     */
    public VCard buildVCard() {
        Log.log(TAG, " buildVCard:");
        VCard vcard = new VCard();

        String fullname = "";
        String firstName = profile.getFirstName();
        String lastName = profile.getLastName();
        if (!TextUtils.isEmpty(firstName)) {
            fullname = firstName;
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (!TextUtils.isEmpty(fullname)) {
                fullname = fullname + " ";
            }
            fullname = fullname + lastName;
        }
        if (!TextUtils.isEmpty(fullname)) {
            VCardField field = new VCardField();
            field.name = "FN";
            field.value = fullname;
            vcard.addField(field);
        }
        // The phone number comes from the local user URI; any exception in this block is printed
        // and only the TEL field is skipped, so the card is still returned.
        if (OblafenController.isConnectingOrConnected()) {
            try {
                String myUri = OblafenController.getInstance().getLocalUserUri();
                Uri oblafenClientUri = new Uri(myUri);
                String pnumber = oblafenClientUri.getPhoneNumber();
                if (PhoneFormatter.isPhoneNumber(pnumber)) {
                    VCardField field = new VCardField();
                    field.name = "TEL";
                    field.type = 4;
                    field.value = pnumber;
                    vcard.addField(field);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The avatar is re-encoded as JPEG at quality 80 and embedded as Base64 text; if
        // compression fails no photo field is added.
        Bitmap avatar = profile.getAvatar();
        if (avatar != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (avatar.compress(Bitmap.CompressFormat.JPEG, 80, stream)) {
                String avatarBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                if (!TextUtils.isEmpty(avatarBase64)) {
                    VCardField field = new VCardField();
                    field.type = 0;
                    field.name = "PHOTO;ENCODING=BASE64;JPEG";
                    field.value = avatarBase64;
                    vcard.addField(field);
                }
            }
        }
        Log.log(TAG, " buildVCard: vcard = "+vcard);
        return vcard;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * All listeners receive the same snapshot and are called synchronously on the caller's thread,
     * in registration order.
     */
    private void notifyListeners(Profile params) {
        Log.log(TAG, " notify:");
        try {
            params = (Profile) params.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        Log.log(TAG, " notify: mListeners.size=", listeners.size());
        for (Listener listener : listeners) {
            listener.onProfileChanged(params);
        }
    }

    /**
     * The avatar is stored as Base64 text; if the decoded bytes are not an image, decodeByteArray
     * returns null and the avatar stays null.
     */
    private void loadProfile() {
        Log.log(TAG, " loadProfile:");
        SharedPreferences pref = context.getSharedPreferences("com.meldevo.beam.MyProfile", Context.MODE_PRIVATE);
        profile = new Profile();
        profile.lastName = pref.getString("com.meldevo.beam.PREF_LAST_NAME", null);
        profile.firstName = pref.getString("com.meldevo.beam.PREF_FIRST_NAME", null);
        String avatarString = pref.getString("com.meldevo.beam.PREF_AVATAR", null);
        if (!TextUtils.isEmpty(avatarString)) {
            byte[] image = Base64.decode(avatarString, Base64.DEFAULT);
            if (image != null) {
                profile.avatar = BitmapFactory.decodeByteArray(image, 0, image.length);
            }
        }
        logProfile();
    }

    private void logProfile() {
        if (profile == null) {
            Log.log(TAG, "logprofile: null");
        } else {
            Log.log(TAG, "logprofile: firstName=", profile.firstName);
            Log.log(TAG, "logprofile: mLastName=", profile.lastName);
            Log.log(TAG, "logprofile: avatar=", profile.avatar);
        }
    }

    /**
     * commit writes synchronously, but the in-memory names are updated whether or not it
     * succeeded. The display name joins the parts like getFullName, for example "Ann" and "" give
     * "Ann", and is mirrored to the preference and, when connected, to presence and the client
     * before listeners are told.
     */
    public void saveName(String firstName, String lastName) {
        Log.log(TAG, " save: firstName = " + firstName + " lastName = " + lastName);
        SharedPreferences pref = context.getSharedPreferences("com.meldevo.beam.MyProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("com.meldevo.beam.PREF_FIRST_NAME", firstName);
        editor.putString("com.meldevo.beam.PREF_LAST_NAME", lastName);
        boolean isSaved = editor.commit();
        Log.log(TAG, " save: isSaved=", isSaved);
        profile.firstName = firstName;
        profile.lastName = lastName;
        String fullName = (TextUtils.isEmpty(firstName)) ? "" : firstName;
        fullName += TextUtils.isEmpty(firstName) ? lastName : (TextUtils.isEmpty(lastName) ? "" : " " + lastName);
        PreferencesController.setPreference(context, "USER_PREF_DISPLAY_NAME", fullName);
        if (OblafenController.isConnectingOrConnected()) {
            OblafenController.getInstance().getBuddyList().setPresenceDisplayName(fullName);
            OblafenController.getOblafenClient().setDisplayName(fullName);
        }
        notifyListeners(profile);
    }

    /**
     * Saves the current local time as already formatted text, and apply writes it in the
     * background.
     */
    public void markPublished() {
        SharedPreferences pref = context.getSharedPreferences("com.meldevo.beam.MyProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("com.meldevo.beam.PREF_LAST_TIME_PUBLISHED", new SimpleDateFormat("dd/MM/yyyy, hh:mm").format(Calendar.getInstance().getTime()));
        editor.apply();
    }

    /**
     * The stored text is inserted into a resource string unchanged; when the key is absent the
     * never-published text is returned.
     */
    public String getLastPublishedText() {
        SharedPreferences pref = context.getSharedPreferences("com.meldevo.beam.MyProfile", Context.MODE_PRIVATE);
        String lastTimePublished = pref.getString("com.meldevo.beam.PREF_LAST_TIME_PUBLISHED", null);
        if (lastTimePublished != null) {
            return context.getString(R.string.profile_publish_done, lastTimePublished);
        } else {
            return context.getString(R.string.profile_publish_never);
        }
    }

    /**
     * The raw bytes are stored as Base64 in the background through apply, while the in-memory
     * avatar is decoded straight from the same bytes.
     */
    public void saveAvatar(byte[] photo) {
        Log.log(TAG, " save: photo.length = " + photo.length);
        SharedPreferences pref = context.getSharedPreferences("com.meldevo.beam.MyProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("com.meldevo.beam.PREF_AVATAR", Base64.encodeToString(photo, Base64.DEFAULT));
        editor.apply();
        if (photo != null) {
            profile.avatar = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        }
        notifyListeners(profile);
    }

    /**
     * Removes only the name and avatar keys, so the last-published time survives; listeners then
     * receive a profile with every field null.
     */
    public void deleteProfile() {
        SharedPreferences pref = context.getSharedPreferences("com.meldevo.beam.MyProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("com.meldevo.beam.PREF_FIRST_NAME");
        editor.remove("com.meldevo.beam.PREF_LAST_NAME");
        editor.remove("com.meldevo.beam.PREF_AVATAR");
        boolean isSaved = editor.commit();
        Log.log(TAG, " deleteProfile: isSaved=", isSaved);
        profile.firstName = null;
        profile.lastName = null;
        profile.avatar = null;
        notifyListeners(profile);
    }

    /**
     * Names are left as they are; only the stored and in-memory avatar are cleared before
     * listeners are told.
     */
    public void deleteAvatar() {
        SharedPreferences pref = context.getSharedPreferences("com.meldevo.beam.MyProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("com.meldevo.beam.PREF_AVATAR");
        editor.commit();
        profile.avatar = null;
        notifyListeners(profile);
    }
}
