/*
 * A VideoOut2 implementation whose orientation callback does nothing.
 */
package com.meldevo.media;

import oblafen.media.VideoOut2;

public class VideoOutCameraHw implements VideoOut2 {
    @Override
    public void onPhoneOrientationChanged(int activityRotation) {
    }
}
