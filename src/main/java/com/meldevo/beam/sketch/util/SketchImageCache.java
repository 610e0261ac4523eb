/*
 * Decodes Base64 image strings into bitmaps and keeps them in two small LRU caches: one for
 * decoded bitmaps, keyed by getKey, and one for resized copies, keyed by that key plus the
 * requested width and height. Each public loader derives the key and calls the private getBitmap,
 * which tries the resized cache, then the decoded cache, and only then decodes the string. init
 * must run before getInstance returns anything but null.
 */
package com.meldevo.beam.sketch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.support.v4.util.LruCache;

import com.meldevo.tool.ImageDiskLoader;
import com.meldevo.utils.Log;

public class SketchImageCache {
	
	private static final String TAG = SketchImageCache.class.getSimpleName();

	/**
	 * Both callbacks run on the worker thread started by the asynchronous getBitmap, not on the
	 * caller's thread.
	 */
	public static interface Listener {
		void onLoaded(String key,Bitmap bitmap);
		void onFailed(String key, Throwable e);
	}
	
	/**
	 * Only the first call creates the instance, so later calls keep the first context.
	 */
	public static void init(Context context) {
		if (mSketchImageCache == null) {
			mSketchImageCache = new SketchImageCache(context);
		}
	}
	
	public static SketchImageCache getInstance() {
		return mSketchImageCache;
	}
	private static SketchImageCache mSketchImageCache;
	
	private final Context mContext;
	private final Cache mCacheBitmap;
	private final Cache mCacheScaleBitmap;
	
	private SketchImageCache(Context context) {
		mContext = context;
		// LruCache's default sizeOf counts each entry as 1, so each cache holds at most three
		// bitmaps before it evicts the least recently used one.
		mCacheBitmap = new Cache(3);
		mCacheScaleBitmap = new Cache(3);
	}
	
	public Bitmap getBitmap(String imageBase64,int width,int height) {
		Log.log(TAG, " getBitmap: imageBase64 = " , TextUtils.isEmpty(imageBase64)? 0 : imageBase64.length());
		long timestamp = System.currentTimeMillis();
		final String key = getKey(imageBase64);
		Log.log(TAG, " getBitmap: timestamp = " , System.currentTimeMillis()-timestamp);
		return getBitmap(key, width, height, imageBase64);
	}
	
	/**
	 * The result is stretched to exactly width by height with filtering, and the source is
	 * recycled when a new bitmap was made. Returns null if nothing could be loaded.
	 */
	public Bitmap getBitmapSize(String imageBase64,int width,int height) {
		Log.log(TAG, " getBitmapSize: imageBase64 = " , TextUtils.isEmpty(imageBase64)? 0 : imageBase64.length());
		long timestamp = System.currentTimeMillis();
		final String key = getKey(imageBase64);
		Log.log(TAG, " getBitmapSize: timestamp = " , System.currentTimeMillis()-timestamp);
		Bitmap bitmap = getBitmap(key, width, height, imageBase64);
		if (bitmap != null && !bitmap.isRecycled()) {
			Bitmap bitmapSized = Bitmap.createScaledBitmap(bitmap, width, height, true);
			if (bitmapSized != bitmap) bitmap.recycle();
			return bitmapSized;
		}
		if (bitmap == null) Log.log(TAG, " getBitmapSize: bitmap=null");
		else Log.log(TAG, " getBitmapSize: bitmap.isRecycled=true");
		return null;
	}
	
	/**
	 * Each call starts its own thread. The private getBitmap catches its own errors, so a failed
	 * decode usually arrives as onLoaded with a null bitmap, while onFailed gets a null key if
	 * getKey itself threw.
	 */
	public void getBitmap(String imageBase64,final int width,final int height,final Listener listener) {
		new Thread(new Runnable() {
			private final String mImageBase64 = imageBase64;
			private final Listener mListener = listener;
			private final int mWidth = width;
			private final int mHeight = height;
			private String mKey;
			
			@Override
			public void run() {
				try {
					mKey = getKey(mImageBase64);
					Bitmap bitmap = getBitmap(mKey,mWidth,mHeight,mImageBase64);
					mListener.onLoaded(mKey,bitmap);
				} catch (Throwable e) {
					e.printStackTrace();
					mListener.onFailed(mKey,e);
				}
			}
		}).start();
	}
	
	public String getKey(String imageBase64) {
		return SHA1.build(imageBase64);
	}
	
	/**
	 * For example, key "abc" at 100 by 50 gives "abc_100_50", so each requested size of the same
	 * image has its own entry.
	 */
	public String getScaleKey(String key,int width,int height) {
		return key + "_"+width+"_"+height;
	}

	public Bitmap getScaleBitmap(String key) {
		return mCacheScaleBitmap.get(key);
	}
	
	public Bitmap getBitmap(String key) {
		return mCacheBitmap.get(key);
	}
	
	/**
	 * Returns null on an empty key or on any failure, since every Throwable is caught and logged
	 * here.
	 */
	private Bitmap getBitmap(String key,int width,int height,String imageBase64) {
		Bitmap bitmap = null;
		try {
			if (TextUtils.isEmpty(key)){
				throw new IllegalArgumentException("error key is null");
			}
			final String keyScaled = getScaleKey(key, width, height);
			bitmap = mCacheScaleBitmap.get(keyScaled);
			if (bitmap != null && !bitmap.isRecycled()){
				return bitmap;
			}
			if (bitmap == null) Log.log(TAG, " getBitmap: mCacheScaleBitmap: bitmap=null");
			else Log.log(TAG, " getBitmap: mCacheScaleBitmap: bitmap.isRecycled=true");
			
			bitmap = mCacheBitmap.get(key);
			if (bitmap != null && !bitmap.isRecycled()){
				// Fills the resized cache from the decoded bitmap, stretched to the exact
				// requested size without filtering.
				Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, width, height,false);
				mCacheScaleBitmap.put(keyScaled, bitmapScaled);
				bitmap = bitmapScaled;
			} else {
				if (bitmap == null) Log.log(TAG, " getBitmap: mCacheBitmap: bitmap=null");
				else Log.log(TAG, " getBitmap: mCacheBitmap: bitmap.isRecycled=true");
			}
			if (bitmap != null && !bitmap.isRecycled()) return bitmap;
			
			byte[] data = Base64.decode(imageBase64,Base64.DEFAULT);
			if (data != null && data.length>0) {
				Log.log(TAG, " getBitmap: deconding bitmap");
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions, so a sample size can be chosen before
				// any pixels are allocated.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length,options);
				options.inSampleSize=ImageDiskLoader.calculateInSampleSize(options,width,height);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,options);
				mCacheBitmap.put(key,bitmap);
				// Shrink so that the longest side fits within width
				if (bitmap.getWidth()>width || bitmap.getHeight()>width) {
					// For example, a 1000 by 500 decode with width 200 gives scale 0.2 and a 200
					// by 100 bitmap; height plays no part here.
					final float scale = ((float)width) / Math.max(bitmap.getWidth(), bitmap.getHeight());
					final Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*scale), (int)(bitmap.getHeight()*scale), true);
					bitmap.recycle();
					bitmap = bitmapScaled;
				}
				// The entry is stored under the width-and-height key even when the bitmap's real
				// size differs from that key.
				mCacheScaleBitmap.put(keyScaled,bitmap);
			} else {
				if (data == null) Log.log(TAG, " getBitmap: data=null");
				else Log.log(TAG, " getBitmap: data.length<=0");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	static class Cache extends LruCache<String, Bitmap> {
        public Cache(int maxSize) {
            super(maxSize);
        }
    }
    
}
