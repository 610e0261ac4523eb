/*
 * Shows a VideoOutCameraImpl's frames on this SurfaceView and keeps them fitted to the surface.
 * Surface callbacks attach and detach the video output. Registered as the output's listener, the
 * view receives onVideoSize, which triggers updateMatrix to build a rotate, scale and translate
 * Matrix. show and surfaceCreated may arrive in either order: if the surface comes first with no
 * output, attachOnShow defers the attach to show. suspend sets isSuspended so surfaceDestroyed
 * keeps its state, and resume sets resumeWhenReady so reattaching waits for surfaceChanged instead
 * of surfaceCreated.
 */
package oblafen.android;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.media.VideoOutListener;

import oblafen.media.VideoOut2;

public class VideoOutSurfaceView extends SurfaceView implements SurfaceHolder.Callback, VideoOutListener, VideoOutView
{
	private static final String TAG = "VideoOutV";
	
	/**
	 * Applied only in attach, so changing it affects the next attach only.
	 */
	private boolean forceBitmapFilter;
	private boolean isSurfaceReady;
	private boolean isSuspended;
	private boolean resumeWhenReady;

	private VideoOutCameraImpl videoOut;
	private VideoOutSurfaceListener listener;
	/**
	 * Last orientation seen, replayed to each newly attached video output.
	 */
	private int activitySensorOrientation;
	
	private int videoWidth;
	private int videoHeight;
	private int videoRotation; // applied as a rotation of the matrix
	/**
	 * Surface size from surfaceChanged; zero until then, which keeps updateMatrix from running.
	 */
	private int width, height;
	private boolean isOfferAccepted;
	/**
	 * Set when attach runs before any video output exists; show consumes it.
	 */
	private boolean attachOnShow;
	private SurfaceHolder holder;
	/**
	 * Keeps updateMatrix from recomputing until an input changes and clears it.
	 */
	private boolean isMatrixSet;
	/**
	 * Only Gravity.LEFT is checked, in updateMatrix.
	 */
	private int gravity;
	private boolean scaleToFill;
	private int displayRotation = 0;
	
	public VideoOutSurfaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}


	public VideoOutSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public VideoOutSurfaceView(Context context)
	{
		super(context);
		init();
	}
	
	
	private void init()
	{
		holder = getHolder();
		holder.addCallback(this);
		holder.setKeepScreenOn(true);
		
		 // Read once at construction, so getDisplayRotation reports the rotation at that time.
		 displayRotation = ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    	  	Log.d(TAG, "VideoOutGL20Surface: init: displayRotation="+displayRotation);
		
	}
	
    @Override
	public void setVideoGravity(int videoGravity)
    {
    	gravity = videoGravity;
    }
    
	public boolean isSurfaceReady()
	{
		return isSurfaceReady;
	}

    @Override
	public boolean isVideoPlaybackReady()
    {
    	if(videoOut == null)
    		return false;
        return videoOut.isVideoReady();
    }
	
	public void release()
	{
		// Cleared first so detaching triggers no listener calls; removing the callback below stops
		// later surface events from attaching again.
		listener = null;
		detach();
		videoOut = null;
		
		if(holder != null)
		{
			holder.removeCallback(this);
			holder = null;
		}
	}

	public void setListener(VideoOutSurfaceListener listener)
	{
		this.listener = listener;
	}
	
	public void reset()
	{
		detach();
		// Clearing resumeWhenReady makes the next surfaceCreated attach directly.
		resumeWhenReady = false;
		isOfferAccepted = false;
		isMatrixSet = false;
	}

	@Override
	public VideoOut2 getVideoOut()
	{
		return videoOut;
	}
	
	public VideoOut2 suspend()
	{
		isSuspended = true;
		
		// Only the surface is removed from the output; the output is handed back so resume can
		// reuse it.
		if(videoOut != null)
			videoOut.attachSurface(null);
		VideoOutCameraImpl vo = videoOut;
		videoOut = null;
		return vo;
	}
	
	public void resume(VideoOut2 videoOut)
	{
		this.videoOut = (VideoOutCameraImpl) videoOut;
		isSuspended = false;
		isMatrixSet = false;
		// No attach here: surfaceCreated skips attach while this flag is set, and surfaceChanged
		// attaches instead.
		resumeWhenReady = true;
		
		setVisibility(VISIBLE);
	}
	
	public synchronized void show(VideoOut2 videoOut)
    {
		this.videoOut = (VideoOutCameraImpl) videoOut;
		setVisibility(VISIBLE);
		
		// Completes an attach that surfaceCreated deferred because no video output existed yet.
		if(attachOnShow)
		{
			attach();
			attachOnShow = false;
		}
	}
	
	private synchronized void attach()
	{
    	Log.d(TAG, "VideoOutSurfaceView: attach");
    	if(videoOut == null)
    	{
    		// Deferred until show supplies a video output.
    		attachOnShow = true;
    		return;
    	}
    	
    	// Cleared so the new surface gets a fresh matrix on the next size report.
    	isMatrixSet = false;
		if(forceBitmapFilter)
			videoOut.setBitmapFiltering(true);
		videoOut.attachSurface(holder);
		videoOut.setListener(this);
		videoOut.onPhoneOrientationChanged(activitySensorOrientation);
	}
	
	public void forceUsingBitmapFilter(boolean force)
	{
		forceBitmapFilter = force;
	}
	
	public void scaleToFill(boolean fill)
	{
		scaleToFill = fill;
		// If no matrix has been set yet, the new mode is simply used when updateMatrix next runs.
		if(isMatrixSet)
		{
			isMatrixSet = false;
			updateMatrix();
		}
	}

	private void detach()
	{
		if(videoOut != null)
		{
			videoOut.detachSurface();
			videoOut = null;
		}

		isOfferAccepted = false;
    	isMatrixSet = false;
	}
	
    @Override
	public void surfaceCreated(SurfaceHolder holder)
	{
    	Log.d(TAG, "VideoOutSurfaceView: surfaceCreated");
    	// While resuming, surfaceCreated skips attach and leaves it to surfaceChanged.
    	if(!resumeWhenReady)
    	{
    		attach();
    	}
	}

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
    	Log.d(TAG, "VideoOutSurfaceView: surfaceChanged: "+width+"x"+height);
    	
    	this.width = width;
    	this.height = height;
    	
    	if(resumeWhenReady)
    	{
    		// Resume path: the surface is marked ready but the listener is not notified.
    		resumeWhenReady = false;
    		if(videoOut != null)
    		{
	    		videoOut.setListener(this);
	    		videoOut.attachSurface(holder);
    		}
    		isSurfaceReady = true;
    	}
    	else if(!isOfferAccepted && videoOut != null)
    	{
    		// Not resuming, with an output attached: the listener hears about readiness on each
    		// such change.
    		isSurfaceReady = true;
    		if(listener != null)
    			listener.onVideoOutSurfaceReady(this);
    	}
    	
    	if(videoOut != null)
    		updateMatrix();
	}

    @Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
    	Log.d(TAG, "VideoOutSurfaceView: surfaceDestroyed");
    	isSurfaceReady = false;
    	// While suspended, the output and state are kept for resume.
    	if(!isSuspended)
    		detach();
	}



	@Override
	public synchronized void onVideoSize(int width, int height, int rotation)
	{
    	Log.d(TAG, "VideoOutSurfaceView: onVideoSize: "+width+"x"+height+", rotation="+rotation);
		videoHeight = height;
		videoWidth = width;
		videoRotation = rotation;
		
		if(videoOut != null)
		{
			// A new size or rotation makes the old matrix wrong, so it is recomputed.
			isMatrixSet = false;
    		updateMatrix();
		}
	}
	
	private synchronized void updateMatrix()
	{
		// Any zero dimension would give a zero or infinite aspect ratio below.
		if(videoOut == null || isMatrixSet || videoHeight == 0 || videoWidth == 0 || width == 0 || height == 0)
			return;
		Log.d(TAG, "VideoOutSurfaceView: updateMatrix: " +videoWidth+"x"+videoHeight+", r="+videoRotation+", scaleToFill="+scaleToFill);
		
		// video dimensions as displayed, swapped when rotated by a quarter turn
		int vw;
		int vh;
		if(videoRotation == 90 || videoRotation == 270)
		{
			vw = videoHeight;
			vh = videoWidth;
		}
		else
		{
			vw = videoWidth;
			vh = videoHeight;
		}
		float vidRatio = vw/(float)vh;
		float surfaceRatio = width/(float)height;

		float scale;
		float tx = 0;
		float ty = 0;
		float hToWidth;
		// Example at rotation 0 with 640x480 video on a 1080x1920 surface: 1.333 > 0.5625 picks
		// the wider branch. Fit: scale 1.6875, hToWidth 810, ty 555. Fill: scale 4, tx
		// (1080-2560)/2 = -740.
		if(Math.abs(vidRatio - surfaceRatio) < 0.001)
		{
        	Log.d(TAG, "VideoOutSurfaceView: updateMatrix: scale equal");
			hToWidth = 0;
			scale = width/(float)vw; // scale to fit the width
		}
		else if(vidRatio > surfaceRatio)
		{
        	Log.d(TAG, "VideoOutSurfaceView: updateMatrix: scale superior");
			// video wider than surface
			if(scaleToFill)
			{
				scale = height/(float)vh; 
				// center on x
				tx = (width-(scale*vw))/2f;
				hToWidth = height;
			}
			else
			{
				scale = width/(float)vw; 
				// center on y
				hToWidth = vh*scale;
				ty = (height-hToWidth)/2;
			}
		}
		else
		{
        	Log.d(TAG, "VideoOutSurfaceView: updateMatrix: scale inferior");
			// video less wider than surface
			if(scaleToFill)
			{
				scale = width/(float)vw; 
				hToWidth = vh*scale;
				ty = (height-hToWidth)/2;
			}
			else
			{
				// center on x
				scale = height/(float)vh; 
				tx = (width-(scale*vw))/2f;
				hToWidth = height;
			}
		}
		
		// Rotating about the origin moves the image off-screen (by its height at 270, by its width
		// at 90, by both at 180), so it is shifted back.
		if(videoRotation == 270)
			ty += vh*scale;
		else if(videoRotation == 90)
			tx += vw*scale;
		else if(videoRotation == 180)
		{
			tx += vw*scale;
			ty += vh*scale;
		}
		
		// Pins the image to the left edge by replacing any horizontal offset computed above.
		if(gravity == Gravity.LEFT)
			tx = 0;

		Matrix m = new Matrix();
		m.reset();
		// Each post call applies after the previous one, so the image is rotated about the origin,
		// then scaled, then shifted by tx and ty.
		if(videoRotation != 0)
			m.postRotate(videoRotation);
		
		m.postScale(scale, scale);

		m.postTranslate(tx, ty);
		Log.d(TAG, "scale="+scale+", t: "+tx+", "+ty);
		
		videoOut.setMatrix(m);
		isMatrixSet = true;
	}

	
	@Override
	public void onVideoReady()
	{
		// Forwards the output's playback readiness to the listener.
		if(listener != null)
			listener.onVideoPlaybackReady();
	}

	@Override
	public void onFrameReady()
	{
	}

	@Override
	public int[] getVideoResolution()
	{
		// Raw size from onVideoSize, before any rotation swap; it is {0, 0} until the first
		// report.
		int[] wh = new int[2];
		wh[0] = videoWidth;
		wh[1] = videoHeight;
		return wh;
	}


	@Override
	public void onPhoneOrientationChanged(int rotation)
	{
		// Stored so attach can replay it to an output attached later.
		activitySensorOrientation = rotation;
		if(videoOut != null)
			videoOut.onPhoneOrientationChanged(activitySensorOrientation);
	}


	@Override
	public int getDisplayRotation()
	{
		return displayRotation;
	}


	@Override
	public boolean isFullscreenToggleSupported()
	{
		return false;
	}


	@Override
	public void setFullScreen(boolean fullScreen)
	{
	}


	@Override
	public boolean isFullscreenOn()
	{
		return true;
	}


	@Override
	public void onResume()
	{
	}


	@Override
	public void onPause()
	{
	}


	@Override
	public void setVideoSize(int videoWidth, int videoHeight)
	{
	}


	@Override
	public void setVideoCenter()
	{
	}
}
