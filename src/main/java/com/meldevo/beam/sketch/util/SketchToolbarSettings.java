/*
 * Holds the sketch toolbar's draw size, draw colour, background colour and Base64 background
 * image. The values are loaded once from private SharedPreferences when the instance is built and
 * are kept in fields for the getters. Each setter commits the value under its Settings constant's
 * name, updates the field, then passes that constant to every live listener. init must run before
 * getIntance returns a non-null instance.
 */
package com.meldevo.beam.sketch.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class SketchToolbarSettings {
	
	private static final String TAG = SketchToolbarSettings.class.getSimpleName();

	private static SketchToolbarSettings instance;
	
	private static final String PREF_NAME = "com.meldevo.beam.sketch.SketchToolbarSettings";

	/**
	 * The loop runs backwards so that removing a cleared reference doesn't shift entries still to
	 * be visited. Listeners are called synchronously on the setter's thread.
	 */
	private void notify(Settings setting) {
		for(int i = mListeners.size()-1 ; i >= 0 ; i--) {
			Listener listener = mListeners.get(i).get();
			if (listener != null) {
				listener.onSettingChanged(setting);
			} else {
				mListeners.remove(i);
			}
		}
	}
	
	private final Context mContext;
	/**
	 * Weak references let a listener be collected without calling remove; Vector synchronizes each
	 * single call but not a whole iteration.
	 */
	private final Vector<WeakReference<Listener>> mListeners;
	private int mDrawSize;
	private String mDrawColor;
	private String mBackgroupColor;
	private String mBackgroupImage;
	
	public static void init(Context context) {
		if (instance == null) {
			instance = new SketchToolbarSettings(context);
		}
	}
	
	public static SketchToolbarSettings getIntance() {
		return instance;
	}
	
	/**
	 * These are the fallbacks the constructor uses for any key that has never been saved.
	 */
	private static interface Default {
		static final int DRAW_SIZE = 20;
		static final String DRAW_COLOR = "#FF00FF";
		static final String BACKGROUND_COLOR = "#DDDDDD";
		static final String BACKGROUND_IMAGE = "";
	}
	
	public static interface Listener {
		void onSettingChanged(Settings setting);
	}
	
	public static enum Settings {
		DRAW_SIZE,
		DRAW_COLOR,
		BACKGROUND_COLOR,
		BACKGROUND_IMAGE,
	}

	private SketchToolbarSettings(Context context) {
		Log.log(TAG, " <constructor>");
		
		mContext = context;

		mListeners = new Vector<WeakReference<SketchToolbarSettings.Listener>>();
		final SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		mDrawSize = prefs.getInt(Settings.DRAW_SIZE.name(),Default.DRAW_SIZE);
		mBackgroupColor = prefs.getString(Settings.BACKGROUND_COLOR.name() , Default.BACKGROUND_COLOR);
		mDrawColor = prefs.getString(Settings.DRAW_COLOR.name() , Default.DRAW_COLOR);
		mBackgroupImage = prefs.getString(Settings.BACKGROUND_IMAGE.name() , Default.BACKGROUND_IMAGE);
	}
		
	/**
	 * A listener already registered, compared by identity, is not added again, so it is notified
	 * once per change.
	 */
	public void addListener(Listener listener) {
		for (WeakReference<Listener> listenerRef : mListeners) {
			final Listener o = listenerRef.get();
			if (o != null) {
				if (o == listener) return;
			}
		}
		if (!mListeners.contains(listener)) {
			mListeners.add(new WeakReference<Listener>(listener));
		}
	}
	
	/**
	 * Removes only the first match found from the end, and drops any cleared references met before
	 * it.
	 */
	public void remove(Listener listener) {
		for(int i = mListeners.size()-1 ; i >= 0 ; i--) {
			Listener o = mListeners.get(i).get();
			if (o != null) {
				if (o == listener) {
					mListeners.remove(i);
					return;
				}
			} else {
				mListeners.remove(i);
			}
		}
	}
	
	public int getDrawSize() {
		return mDrawSize;
	}
	
	public void setDrawSize(int drawSize) {
		final SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME , Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(Settings.DRAW_SIZE.name(), drawSize);
		// commit writes synchronously, so the stored value is in place before the field changes
		// and listeners are told.
		edit.commit();
		mDrawSize = drawSize;
		notify(Settings.DRAW_SIZE);	
	}
	
	public String getDrawColor() {
		return mDrawColor;
	}
	
	public void setDrawColor(String drawColor) {
		final SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME , Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(Settings.DRAW_COLOR.name(), drawColor);
		edit.commit();
		mDrawColor = drawColor;
		notify(Settings.DRAW_COLOR);	
	}
	
	public String getBackgroundColor() {
		return mBackgroupColor;
	}
	
	public void setBackgroundColor(String backgroundColor) {
		final SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME , Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(Settings.BACKGROUND_COLOR.name(), backgroundColor);
		edit.commit();
		mBackgroupColor = backgroundColor;
		notify(Settings.BACKGROUND_COLOR);	
	}
	
	public String getBackgroundImage() {
		final String result = mBackgroupImage;
		// Only the length is logged, because the value can be a large Base64 string.
		Log.log(TAG, " getBackgroundImage: mBackgroupImage = " , mBackgroupImage!=null?mBackgroupImage.length():0);
		return result;
	}
	
	public void setBackgroundImage(String backgroundImageBase64) {
		Log.log(TAG, " setBackgroundImage: image = " , backgroundImageBase64==null?0:backgroundImageBase64.length());
		final SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME , Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(Settings.BACKGROUND_IMAGE.name(), backgroundImageBase64);
		edit.commit();
		mBackgroupImage = backgroundImageBase64;
		notify(Settings.BACKGROUND_IMAGE);			
	}
}
