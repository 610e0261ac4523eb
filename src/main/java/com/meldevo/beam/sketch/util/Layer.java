/*
 * Holds a fixed pair of same-sized ARGB bitmaps, background at index 0 and foreground at index 1,
 * each wrapped by a Canvas so callers can draw into a frame by index. clone deep-copies the
 * pixels, setFrames swaps in outside bitmaps, and release recycles them and nulls both arrays,
 * after which every other instance method fails. Frames can also be written as PNG files into an
 * app-private cache folder, which clearTheCache empties.
 */
package com.meldevo.beam.sketch.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Layer {

	private static final String TAG = Layer.class.getSimpleName();

	private static final String CACHE_FOLDER = "sketch_cache";

	public static final int INDEX_BACKGROUND 	= 0;
	public static final int INDEX_FOREGROUND 	= 1;
	/**
	 * This is the frame count and sizes both arrays, so any new index must stay below it.
	 */
	public static final int INDEX_MAX			= INDEX_FOREGROUND+1;
	
	private int mBoundWidth = 0;
	private int mBoundHeigth = 0;
	
	private Canvas[] mCanvas;
	private Bitmap[] mBitmaps;

	/**
	 * Only clone uses this, and it sets every field itself.
	 */
	@SuppressWarnings("unused")
	private Layer() {
	}

	public Layer(int boundWidth, int boundHeigth) {
		mBoundWidth = boundWidth;
		mBoundHeigth = boundHeigth;
		mBitmaps = new Bitmap[INDEX_MAX];
		mCanvas = new Canvas[INDEX_MAX];
		
		for (int i = 0; i < mBitmaps.length; ++ i) {
			// Each frame costs width*height*4 bytes, so 1080x1920 is about 8.3 MB per frame and
			// twice that per layer.
			mBitmaps[i] =Bitmap.createBitmap(mBoundWidth, mBoundHeigth, Bitmap.Config.ARGB_8888);
			mCanvas[i] = new Canvas(mBitmaps[i]);
		}
	}

	public String toString() {
		return "[Layer : mBoundWidth = " + mBoundWidth + ", mBoundHeigth = " + mBoundHeigth + ", mBitmaps = " + ((mBitmaps == null) ? 0:mBitmaps.length) + ", mCanvas = " + ((mCanvas != null) ?  mCanvas.length:0) + "] ";
	}
	
	public Layer clone() {
		Layer layer = new Layer();
		layer.mBoundWidth = mBoundWidth;
		layer.mBoundHeigth = mBoundHeigth;		
		layer.mBitmaps = new Bitmap[mBitmaps.length];
		layer.mCanvas = new Canvas[mCanvas.length];
		for (int i = 0; i < mBitmaps.length; ++i ) {
			// The copy is mutable so the clone can draw, and each Canvas is rebuilt on the copy
			// because the original canvases still draw into the source bitmaps.
			layer.mBitmaps[i] = mBitmaps[i].copy(Bitmap.Config.ARGB_8888, true);
			layer.mCanvas[i] = new Canvas(layer.mBitmaps[i]);
		}
		return layer;
	}
	
	/**
	 * frame must be INDEX_BACKGROUND or INDEX_FOREGROUND, and any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Canvas getCanvas(int frame) {
		return mCanvas[frame];
	}
	
	public Bitmap getBitmap(int frame) {
		return mBitmaps[frame];
	}
	
	public void setFrames(Bitmap[] bitmaps) {
		Log.log(TAG, " setFrames: bitmaps = ", ((bitmaps == null)?0:bitmaps.length), ", mBitmaps = ", ((mBitmaps == null)?0: mBitmaps.length));
		// Only the first min(lengths) entries are used, and a null entry keeps the existing frame.
		// The layer takes over each bitmap passed in and recycles the one it replaces. Sizes are
		// not checked against the bounds.
		for (int i = 0; i < Math.min(mCanvas.length, bitmaps.length); ++ i) {
			if (bitmaps[i] != null) {
				if (mBitmaps[i] != null) {
					mBitmaps[i].recycle();
					mBitmaps[i] = null;
				}
				mBitmaps[i] = bitmaps[i];
				mCanvas[i] = new Canvas(mBitmaps[i]);
			}
		}
	}
	
	public void release() {
		for (int i = 0; i < mBitmaps.length; ++ i) {
			Bitmap bitmap = mBitmaps[i];
			// Skips bitmaps that were already recycled elsewhere, since a bitmap handed in through
			// setFrames may have been.
			if (!bitmap.isRecycled())
				bitmap.recycle();
			mBitmaps[i] = null;
		}
		mBitmaps = null;
		mCanvas = null;
	}
	
	private static File getFolder(Context context) {
		// getDir creates the folder under the app's private data if it does not exist yet.
		return context.getDir(CACHE_FOLDER, Context.MODE_PRIVATE);
	}
    
	public static void clearTheCache(Context context) {
    	try {
    		File cache = getFolder(context);
    		// listFiles returns null when the path is not a readable directory.
    		File[] list = cache.listFiles();
    		if (list!= null) {
	    		for (File file : list)
	    			if (file.exists())
	    				file.delete();
    		}
    	} catch (Throwable b) { b.printStackTrace(); }
	}

    /**
     * Writes each frame to a file named from folderName and the frame index and returns the paths
     * in frame order. For example, "a1" gives JPEG_a1_0.png and JPEG_a1_1.png, and calling again
     * with the same name overwrites them. A media-scanner broadcast follows each file.
     */
    public String[] storeFrame(String folderName, Context context) {
		String[] paths = new String[mBitmaps.length];
    	
    	Log.log(TAG, " storeFrame:");
		for (int i = 0; i < mBitmaps.length; ++ i) {
	    	String name = "JPEG_" +folderName+ "_" + i + ".png";
	    	
	    	Log.log(TAG, " storeFrame: imageFileName = ", name);
			File dir = getFolder(context);
			File file = new File(dir, name);
			storeBitmap(context, mBitmaps[i], file);
			paths[i] = file.getPath();
			
	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        mediaScanIntent.setData(Uri.fromFile(file));
	        context.sendBroadcast(mediaScanIntent);	
		}
		return paths;
    }
    
    /**
     * Any existing file is deleted first, and failures are only printed, so the returned file may
     * be empty or missing.
     */
    private File storeBitmap(Context context, Bitmap bitmap, File file) {

		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}  
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The bitmap is compressed into memory first, so the file stream stays open only for the
		// single write.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90 /*ignored for PNG*/, bos);
		byte[] data = bos.toByteArray();
		
		Log.log(TAG, " storeBitmap: file = ", file);
		FileOutputStream fos = null;
		try {
			Log.log(TAG, " storeBitmap: data = ", data.length);
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (fos != null)
			try {
				fos.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return file;
    }
}
