/*
 * Lists the picture sizes a camera supports, given its parameters.
 */
package com.meldevo.portal.android.camera;

import android.hardware.Camera;

import java.util.List;

public interface CameraSizes {
	List<Camera.Size> listPictureSizes(Camera.Parameters params);
}
