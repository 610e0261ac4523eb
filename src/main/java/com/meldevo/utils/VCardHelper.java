package com.meldevo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.meldevo.beam.views.MyProfile;
import com.meldevo.oblafen.contacts.NativeAddressBookHandlerImpl;
import com.meldevo.portal.controllers.ContactHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

/**
 * Reads, writes and converts vCards: from text, files, content Uris and address book contacts,
 * and the own profile's card.
 */
public class VCardHelper {

    public static VCard parse(String data) {
        if (data == null) return null;
        return VCard.parse(data);
    }

    /**
     * The vCard in the file, or null when it cannot be read.
     */
    public static VCard loadVCard(String path) {
        if (path == null) return null;
        try {
            return parse(readAll(new FileInputStream(path)));
        } catch (IOException e) {
            Log.logException(e, "VCardHelper: loadVCard: failed to read ", path);
            return null;
        }
    }

    /**
     * The vCard of an address book contact.
     */
    public static VCard loadVCard(ContentResolver resolver, long contactId) {
        return ContactHelper.buildVCardForContact(resolver, contactId);
    }

    public static VCard parseVCard(String path) {
        return loadVCard(path);
    }

    /**
     * The vCard behind a content or file Uri, or null when it cannot be read.
     */
    public static VCard parseVcard(Context context, android.net.Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            return parse(readAll(in));
        } catch (IOException e) {
            Log.logException(e, "VCardHelper: parseVcard: failed to read ", String.valueOf(uri));
            return null;
        }
    }

    /**
     * The own profile as a vCard.
     */
    public static VCard getOwnVCard(Context context) {
        return MyProfile.getInstance(context).buildVCard();
    }

    /**
     * Writes the vCard's text to the file.
     */
    public static void saveVCard(Context context, VCard vCard, String path) {
        if (vCard == null || path == null) return;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(vCard.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Log.logException(e, "VCardHelper: saveVCard: failed to write ", path);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the vCard's fields that the address book contact lacks to it.
     */
    public static void saveToContact(ContentResolver resolver, long contactId, VCard vCard) {
        if (vCard == null) return;
        VCard current = ContactHelper.buildVCardForContact(resolver, contactId);
        NativeAddressBookHandlerImpl.addMissingFields(resolver, contactId, vCard, current);
    }

    /**
     * The picture of the vCard's PHOTO field (base64), or null.
     */
    public static Bitmap getPhoto(VCard vCard) {
        if (vCard == null) return null;
        for (VCardField f : vCard.getFields()) {
            if (f.name != null && f.name.startsWith("PHOTO") && f.value != null) {
                try {
                    byte[] data = Base64.decode(f.value, Base64.DEFAULT);
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (IllegalArgumentException e) {
                    Log.logException(e, "VCardHelper: getPhoto: bad photo data");
                    return null;
                }
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
