/*
 * Keeps string settings in an in-memory map that is filled once from a private SharedPreferences
 * file when the object is created. Changes made with set stay in memory until save writes every
 * key back in one synchronous commit. Lookups read only the map, and getInteger falls back to a
 * default for missing or non-numeric values.
 */
package com.meldevo.oblafen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;

public class InternalSettings  {
	private final static String PREFERENCE_NAME="oblafen_internal_settings2";
	
	public static final String SETTING_PRESENCE_STATE = "PRESENCE_STATE";
	
	private final HashMap<String, String> settings=new HashMap<String, String>();	
	private final Context context;
	
	
	public InternalSettings(Context context) {
		this.context=context;
		load();
	}
	
	private synchronized void load() {
		SharedPreferences pref=this.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		Iterator<String> keys=pref.getAll().keySet().iterator();
		
		while(keys.hasNext()) {
			String key=keys.next();
			String value=pref.getString(key, "");
			settings.put(key, value);
		}
	}
	
	public synchronized void save() {
		SharedPreferences pref2 = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=pref2.edit();
		
		Iterator<String> keys=settings.keySet().iterator();
		
		while(keys.hasNext()) {
			String key=keys.next();
			String strValue=settings.get(key);
			edit.putString(key, strValue);
		}
		
		// commit writes to disk before returning. Save only adds or overwrites keys, so keys
		// already in the file are never removed.
		edit.commit();
	}
	
	public synchronized void set(String key,String value) {
		settings.put(key,value);
	}
	
	public synchronized String get(String key) {
		return settings.get(key);
	}
	
	/**
	 * Returns defVal when the key is absent or its value does not parse: for example, "12" gives
	 * 12 and "abc" gives defVal.
	 */
	public synchronized int getInteger(String key,int defVal) {
		String s=get(key);
		if (s==null) {
			return defVal;
		}
		else {
			try {
				return Integer.parseInt(s);
			} catch (Exception e) {
				e.printStackTrace();
				return defVal;
			}
		}
	}

}
