/*
 * Inflates one of four video output layouts into this frame as its child, chosen once when the
 * view is built. Both constructors skip this work in the layout editor's edit mode. The choice
 * comes from CameraSwitcher.isUseOpenGLVideOut, which is told to enforce full screen when the
 * hosting context is a VideoShareActivity. The OpenGL ES 2.0 check only feeds a log line and does
 * not affect the choice.
 */
package com.meldevo.beam.views;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.meldevo.beam.VideoShareActivity;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class VideoOutContainerView extends FrameLayout {
	public VideoOutContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			initVideOutView();
		}
	}

	public VideoOutContainerView(Context context) {
		super(context);

		if (!isInEditMode()) {
			initVideOutView();
		}
	}

	private void initVideOutView() {
		Log.log("VideOutContainerView: initVideOutView isOpenGL20Supported: ", detectOpenGLES20());
		LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.log("VideOutContainerView: initVideOutView: context=", getContext());
		int layoutResId = 0;
		boolean enforceFullScreenVideoOut = getContext() instanceof VideoShareActivity;
		// An unknown type code reaches the final else and throws IllegalArgumentException, which
		// escapes the constructor and fails the view's creation.
		int videoOutType = CameraSwitcher.isUseOpenGLVideOut(enforceFullScreenVideoOut);
		Log.logToSinks("VideoOutContainerView: videoOutType=", videoOutType);
		String videoOutName = null;
		// 1 = OpenGL ES 1.0, 0 = canvas, 2 = OpenGL ES 2.0, 3 = hardware surface
		if (videoOutType == 1) {
			videoOutName = "opengl10";
			layoutResId = R.layout.video_out_opengl_view;
		} else if (videoOutType == 0) {
			videoOutName = null;
			layoutResId = R.layout.video_out_canvas_view;
		} else if (videoOutType == 2) {
			videoOutName = "opengl20";
			layoutResId = R.layout.video_out_opengl20_view;
		} else if (videoOutType == 3) {
			videoOutName = "hw_surface";
			layoutResId = R.layout.video_out_hwsurface_view;
		} else {
			throw new IllegalArgumentException("unexpected video out type : " + videoOutType);
		}

		// Passing true for attach makes the inflated layout a child of this container rather than
		// a separate view.
		inflator.inflate(layoutResId, this, true);
		Log.log("VideOutContainerView: ", videoOutName);
	}

	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		Log.log("VideOutContainerView: opengl version: ", info.reqGlEsVersion);
		// reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
		// so 0x20000 is 2.0 and 0x30000 (3.0) also passes.
		return (info.reqGlEsVersion >= 0x20000);
	}
}
