/*
 * Size lister for old platforms that reports no list, returning null.
 */
package com.meldevo.portal.android.camera;

import android.hardware.Camera;

import java.util.List;

public class LegacyCameraSizes implements CameraSizes {
	
	@Override
	public List<Camera.Size> listPictureSizes(Camera.Parameters params) {
		return null;
	}

}
