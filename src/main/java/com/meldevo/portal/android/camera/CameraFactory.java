/*
 * Chooses the picture-size lister once, by SDK level, and returns that same instance afterwards:
 * below 5 a null-returning lister, otherwise a parameter-reading one.
 */
package com.meldevo.portal.android.camera;

import android.os.Build;

import com.meldevo.utils.Log;

public class CameraFactory {

	private static CameraSizes sizeLister;

	public static CameraSizes getSizeLister() {
		if (sizeLister == null) {
			Log.log("DeviceController: SDK version: ", Build.VERSION.SDK);
			int sdk = Integer.parseInt(Build.VERSION.SDK);
			if (sdk < 5) {
				sizeLister = new LegacyCameraSizes();
			} else {
				sizeLister = new PictureCameraSizes();
			}
		}
		return sizeLister;
	}

}
