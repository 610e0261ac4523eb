/*
 * A VideoShareActivity whose surface-size callback does nothing.
 */
package com.meldevo.beam;

public class VideoShareLandActivity extends VideoShareActivity {
	@Override
	protected void onSurfaceSizeChanged(int width, int height) {
		
	}
}
