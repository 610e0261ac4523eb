/*
 * Landscape variant of the capture screen that CameraCaptureActivity.start picks on flagged
 * devices; it inherits all capture behavior and adds only a launcher with the same flags and
 * extra.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;

public class CameraCaptureLandscapeActivity extends CameraCaptureActivity {

    public static void startLandscape(Activity parent, boolean isImageShare, int reqCode) {
        final Intent takePicture = new Intent(parent, CameraCaptureLandscapeActivity.class);
        takePicture.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        takePicture.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        takePicture.putExtra(EXTRA_IS_IMAGE_SHARE, isImageShare);
        parent.startActivityForResult(takePicture, reqCode);
    }
}
