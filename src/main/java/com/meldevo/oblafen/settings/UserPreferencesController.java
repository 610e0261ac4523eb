/*
 * Keeps the client's configuration in line with the name/value rows stored behind
 * SettingsProvider.CONTENT_URI. init first seeds the IMDN_ENABLED row if it is absent, then
 * registers this object as an observer of that URI and its descendants, then reads every row and
 * pushes each recognized name into the client config. Later change notifications repeat the same
 * full read. terminate unregisters the observer and should be paired with init.
 */
package com.meldevo.oblafen.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.config.SettingsProvider;
import oblafen.config.UserPreferencesHandler;

public class UserPreferencesController extends ContentObserver
{

	private final OblafenClientImpl                   oblafenClient;
	/**
	 * Stored as text in the provider and normalized again by getIntBoolean before it reaches the
	 * client config.
	 */
	private static final String                     PREFERENCE_IMDN_ENABLED_DEFAULT_VALUE = "1";

	public UserPreferencesController(OblafenClientImpl client)
	{
		// The Handler binds onChange to the main looper, so applyPreferences and setConfig run on
		// the main thread whichever thread wrote the setting.
		super(new Handler(Looper.getMainLooper()));
		oblafenClient = client;
	}

	public void init()
	{
		// Seeding runs before registration, so this insert does not trigger onChange; the
		// applyPreferences call below still picks the row up.
		createDefaults();
		// notifyForDescendants is true because the provider notifies on row URIs (CONTENT_URI plus
		// an id) after an insert, and those must reach this observer too.
		oblafenClient.getContext().getContentResolver().registerContentObserver(SettingsProvider.CONTENT_URI, true, this);
		applyPreferences();
	}

	public void terminate()
	{
		oblafenClient.getContext().getContentResolver().unregisterContentObserver(this);
	}

	private Cursor getCursor()
	{
		// applyPreferences reads columns by position, name at 0 and value at 1, so this order must
		// not change.
		String projection[] = { "name", "value" };

		return oblafenClient.getContext().getContentResolver().query(SettingsProvider.CONTENT_URI, projection, null, null, null);
	}

	private void createDefaults()
	{
		insertSettingIfNeeded(oblafenClient.getContext().getContentResolver(), "IMDN_ENABLED", PREFERENCE_IMDN_ENABLED_DEFAULT_VALUE);
	}

	public void applyPreferences()
	{
		Cursor cursor = getCursor();
		if (cursor != null)
		{
			try
			{
				// A null cursor or an empty table applies nothing and leaves the client config as
				// it was.
				if (cursor.moveToFirst())
				{
					do
					{
						String name = cursor.getString(0);
						String value = cursor.getString(1);
						Log.logToSinks("UserPreferencesController: ", name, "=", value);
						applyPreference(name, value);
					}
					while (cursor.moveToNext());
				}
			}
			finally
			{
				cursor.close();
			}
		}
	}

	private void applyPreference(String name, String value)
	{
		// Only this name is acted on; other rows are logged and then ignored.
		if ("IMDN_ENABLED".equals(name))
		{
			oblafenClient.setConfig("RCS.Chat.NotifyDisplayed", getIntBoolean(value));
		}
	}

	private void insertSettingIfNeeded(ContentResolver resolver, String name, String newValue)
	{
		// An existing row is left alone, so a value the user changed is never reset to the
		// default.
		if (!UserPreferencesHandler.settingExists(resolver, name))
		{
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("value", newValue);
			resolver.insert(SettingsProvider.CONTENT_URI, values);
		}
	}

	/**
	 * Only the exact string "1" maps to "1"; anything else, including null, "true" or " 1", maps
	 * to "0".
	 */
	private String getIntBoolean(String zeroOrOne)
	{
		if ("1".equals(zeroOrOne))
			return "1";
		return "0";
	}

	@Override
	public void onChange(boolean selfChange)
	{
		Log.logToSinks("UserPreferencesController: onChange");
		// The provider's notifyChange(uri, null) calls arrive with selfChange false, so inserts
		// and updates made through it lead to a full re-read here.
		if (!selfChange)
		{
			applyPreferences();
		}
	}

}
