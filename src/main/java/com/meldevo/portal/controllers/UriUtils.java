package com.meldevo.portal.controllers;

import android.content.ContentResolver;

import oblafen.Uri;

/**
 * Static uri helpers for screens and controllers: a comparable form of a SIP uri, the service
 * caps of a uri and the contact behind it.
 */
public class UriUtils {

    /**
     * Returns the uri without angle brackets and without its ';' parameters, with the "sip:"
     * scheme added when it has none, so two forms of one address compare equal.
     */
    public static String normalize(String uri) {
        if (uri == null) {
            return null;
        }
        String result = uri.trim();
        if (result.startsWith("<") && result.endsWith(">")) {
            result = result.substring(1, result.length() - 1);
        }
        int paramsIndex = result.indexOf(';');
        if (paramsIndex > -1) {
            result = result.substring(0, paramsIndex);
        }
        return Uri.addSipPrefix(result);
    }

    public static void loadServiceCaps(Uri uri) {
        ContactHelper.loadCapsIfNeeded(uri);
    }

    public static void loadServiceCaps(String uri) {
        loadServiceCaps(new Uri(uri));
    }

    public static Contact getContact(ContentResolver cr, Uri uri) {
        return ContactHelper.getContactForUri(cr, uri);
    }

    public static Contact getContactByAndroidUri(ContentResolver cr, Uri uri) {
        return ContactHelper.getContactForUri(cr, uri);
    }
}
