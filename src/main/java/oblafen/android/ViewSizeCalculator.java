package oblafen.android;

/**
 * Fits a view to the aspect ratio of its video: the largest size of the video's shape that
 * still fits inside the current view.
 */
class ViewSizeCalculator {

	private final int viewHeight;
	private final int viewWidth;
	private final int videoHeight;
	private final int videoWidth;

	ViewSizeCalculator(int viewHeight, int viewWidth, int videoHeight, int videoWidth) {
		this.viewHeight = viewHeight;
		this.viewWidth = viewWidth;
		this.videoHeight = videoHeight;
		this.videoWidth = videoWidth;
	}

	/**
	 * Only sizes that are all known can be scaled.
	 */
	boolean isValid() {
		return viewHeight > 0 && viewWidth > 0 && videoHeight > 0 && videoWidth > 0;
	}

	/**
	 * The view is too wide for the video when its width/height ratio is larger than the video's.
	 */
	private boolean isViewWider() {
		return (long) viewWidth * videoHeight > (long) videoWidth * viewHeight;
	}

	int getScaledViewWidth() {
		if (isViewWider()) {
			return (int) ((long) viewHeight * videoWidth / videoHeight);
		}
		return viewWidth;
	}

	int getScaledViewHeight() {
		if (isViewWider()) {
			return viewHeight;
		}
		return (int) ((long) viewWidth * videoHeight / videoWidth);
	}
}
