/*
 * Wraps one VideoInSurfaceView child and sizes it from preview dimensions that callers set. The
 * group measures itself at the actual preview size, ignoring the parent's measure specs. It lays
 * the child out from its top-left corner at the size cropToScreenSize computed, falling back to
 * the actual preview size. Both actual sizes start at 0, so callers must set them before cropping
 * or layout.
 */
package oblafen.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.meldevo.utils.Log;

public class VideoInViewGroup extends ViewGroup {

	private VideoInSurfaceView cameraPreview;
	private SurfaceHolder mHolder;

	private int actualPreviewWidth;
	private int actualPreviewHeight;
	private int scaledWidth = 0;
	private int scaledHeight = 0;

	/**
	 * setSizeFromLayout makes the surface buffer follow the child's laid-out size, so the scaled
	 * size below also sets the buffer size.
	 */
	private void init(Context context) {
		cameraPreview = new VideoInSurfaceView(context);
		addView(cameraPreview);
		mHolder = cameraPreview.getHolder();
		mHolder.setSizeFromLayout();
	}

	public VideoInViewGroup(Context context) {
		super(context);
		init(context);
	}

	public VideoInViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoInViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Measure specs are ignored, and the child is never measured.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(actualPreviewWidth, actualPreviewHeight);
	}

	/**
	 * Each scaled dimension falls back separately when it is 0. A child laid out larger than the
	 * group extends past its bounds, which crops the video.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (cameraPreview != null) {
			cameraPreview.layout(0, 0, scaledWidth != 0 ? scaledWidth
					: actualPreviewWidth,
					scaledHeight != 0 ? scaledHeight : actualPreviewHeight);
		}
	}

	public VideoInSurfaceView getCameraPreview() {
		return cameraPreview;
	}

	public int getActualPreviewWidth() {
		return actualPreviewWidth;
	}

	public void setActualPreviewWidth(int actualPreviewWidth) {
		this.actualPreviewWidth = actualPreviewWidth;
	}

	public int getActualPreviewHeight() {
		return actualPreviewHeight;
	}

	public void setActualPreviewHeight(int actualPreviewHeight) {
		this.actualPreviewHeight = actualPreviewHeight;
	}

	/**
	 * Both preview dimensions must be non-zero before this runs, or the ratios are infinite or
	 * NaN. For a 1280x720 video, 720x1280 preview: ratio 1.78 > 0.56, so height stays 1280 and
	 * width becomes (int)(1280*1.78)=2275.
	 */
	public void cropToScreenSize(int videoResolutionWidth,
			int videoResolutionHeight) {
		// For a 640x480 video on a 1280x720 preview, 1.33 is less than 1.78, so the width stays
		// 1280 and the height becomes (int)(1280/1.333)=960. No new layout is requested here; the
		// size takes effect on the next layout pass.
		double videoRatio = (double) videoResolutionWidth
				/ (double) videoResolutionHeight;
		double screenRatio = (double) actualPreviewWidth
				/ (double) actualPreviewHeight;
		Log.log("VideoInViewGroup cropToScreenSize videoRatio=", videoRatio,
				", screenRatio=", screenRatio, ", videoResolutionWidth=",
				videoResolutionWidth, ", videoResolutionHeight=",
				videoResolutionHeight, ", actualPreviewWidth=",
				actualPreviewWidth, ", actualPreviewHeight=",
				actualPreviewHeight);
		if (videoRatio > screenRatio) {
			scaledHeight = actualPreviewHeight;
			scaledWidth = (int) (actualPreviewHeight * videoRatio);
		}
		else {
			scaledWidth = actualPreviewWidth;
			scaledHeight = (int) (actualPreviewWidth / videoRatio);
		}
	}
}
