/*
 * Records in preferences when contacts, the call log or RCS history last changed, and reads those
 * timestamps back. init first stamps all five timestamp keys with the current time, then registers
 * one observer instance on the three content URIs. Each change notification maps its URI to a key
 * and overwrites that key with the current time. The observer never writes the SMS and MMS keys,
 * but they still feed the combined messages timestamp.
 */
package com.oblafen.service;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

import java.util.Calendar;

import oblafen.history.HistoryContract;

public class OblafenServiceHelper extends ContentObserver {

	/**
	 * Set by registerObserver right after construction; onChange writes preferences through it, so
	 * it must be assigned before the observer is registered.
	 */
	private Context context;

	protected OblafenServiceHelper() {
		// With a null Handler the framework calls onChange directly on a binder thread instead of
		// posting it to a looper.
		super(null);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		Log.log("NativeDataContentObserver", ": onChange: selfChange=", selfChange, ",uri=", uri);
		super.onChange(selfChange, uri);

		String preferenceToUpdate = "";
		if (ContactsContract.Contacts.CONTENT_URI.toString().contains(uri.toString())
				|| uri.toString().contains(ContactsContract.Contacts.CONTENT_URI.toString())) {
			preferenceToUpdate = "TIMESTAMP_CONTACTS";

		} else if (CallLog.Calls.CONTENT_URI.toString().contains(uri.toString())
				|| uri.toString().contains(CallLog.Calls.CONTENT_URI.toString())) {
			preferenceToUpdate = "TIMESTAMP_CALL_LOG";

		} else if (HistoryContract.HISTORY.toString().contains(uri.toString())
				|| uri.toString().contains(HistoryContract.HISTORY.toString())) {
			preferenceToUpdate = "TIMESTAMP_RCS";
		}

		if (!TextUtils.isEmpty(preferenceToUpdate)) {
			PreferencesController.setPreference(context, preferenceToUpdate, Calendar.getInstance().getTimeInMillis());
		}
	}

	public static void setDefaultTimestamps(Context context) {
		Log.log("NativeDataContentObserver", ": setDefaultValues");

		// All five keys get the same instant, so after init every getter returns that time until a
		// change arrives.
		long intDefaultTimestamp = Calendar.getInstance().getTimeInMillis();

		PreferencesController.setPreference(context, "TIMESTAMP_CALL_LOG", intDefaultTimestamp);
		PreferencesController.setPreference(context, "TIMESTAMP_CONTACTS", intDefaultTimestamp);
		PreferencesController.setPreference(context, "TIMESTAMP_SMS", intDefaultTimestamp);
		PreferencesController.setPreference(context, "TIMESTAMP_MMS", intDefaultTimestamp);
		PreferencesController.setPreference(context, "TIMESTAMP_RCS", intDefaultTimestamp);
	}

	public static final long getCallLogTimestamp(Context context) {
		Log.log("NativeDataContentObserver", ": getTimestampLastUpdateCallLog");

		return PreferencesController.getLongPreference(context, "TIMESTAMP_CALL_LOG", 0L);
	}

	public static final long getContactsTimestamp(Context context) {
		Log.log("NativeDataContentObserver", ": getTimestampLastUpdateContact");
		return PreferencesController.getLongPreference(context, "TIMESTAMP_CONTACTS", 0L);
	}

	public static final long getMessagesTimestamp(Context context) {
		Log.log("NativeDataContentObserver", ": getTimestampLastUpdateMessages");

		long sms = PreferencesController.getLongPreference(context, "TIMESTAMP_SMS", 0L);
		long mms = PreferencesController.getLongPreference(context, "TIMESTAMP_MMS", 0L);
		long rcs = PreferencesController.getLongPreference(context, "TIMESTAMP_RCS", 0L);
		long contacts = PreferencesController.getLongPreference(context, "TIMESTAMP_CONTACTS", 0L);
		// Returns the newest of the four stamps, each defaulting to 0 when unset: sms=100, mms=50,
		// rcs=300 and contacts=200 give 300.
		return Math.max(sms, Math.max(mms, Math.max(rcs, contacts)));

	}

	public static void registerObserver(Handler handler,Context context) {
		Log.log("NativeDataContentObserver", ": registerContentObserver");
		OblafenServiceHelper observer = new OblafenServiceHelper();
		observer.context = context;
		context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
		context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
		context.getContentResolver().registerContentObserver(HistoryContract.HISTORY, true, observer);
	}

	public static void init(Handler handler, Context context) {
		// Defaults are written before the observers are registered, so an early change
		// notification cannot be overwritten by the reset.
		setDefaultTimestamps(context);
		registerObserver(handler, context);
	}

}
