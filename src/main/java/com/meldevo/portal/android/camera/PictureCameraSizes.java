/*
 * Size lister that returns the supported picture sizes straight from the camera parameters.
 */
package com.meldevo.portal.android.camera;

import android.hardware.Camera;

import java.util.List;

public class PictureCameraSizes implements CameraSizes {
	
	@Override
	public List<Camera.Size> listPictureSizes(Camera.Parameters params) {
		return params.getSupportedPictureSizes();
	}

}
