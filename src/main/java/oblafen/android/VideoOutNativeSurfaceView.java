/*
 * Passes this view's native Surface to the client's "media" service as soon as the surface is
 * created, then marks itself ready and tells the registered listener. The surface callbacks
 * registered in init drive everything: surfaceCreated is the only path that hands the surface
 * over, sets isSurfaceReady and notifies. A listener must be set before the surface is created to
 * hear about it, since readiness is not reported again later.
 */
package oblafen.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.oblafen.media.MediaServiceImpl;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.media.VideoOut2;

public class VideoOutNativeSurfaceView extends SurfaceView implements SurfaceHolder.Callback, VideoOutView
{
	/**
	 * Called only from surfaceCreated, so a listener set after the surface exists gets no ready
	 * call for that surface.
	 */
	private VideoOutSurfaceListener listener;
	private boolean isSurfaceReady;
	
	public VideoOutNativeSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public VideoOutNativeSurfaceView(Context context)
	{
		super(context);
		init();
	}
	
	private void init()
	{
		// Without this registration surfaceCreated never runs, and the media service never
		// receives a surface.
		getHolder().addCallback(this);
	}
	
	private void setSurfaceInStack()
	{
        try
        {
            // The holder's Surface is usable here because this runs from surfaceCreated.
            Surface surface = getHolder().getSurface();
            // With no client the surface is not passed on, and nothing tries again later.
            OblafenClient client = ServiceLocator.getClient();
            if(client != null)
                ((MediaServiceImpl)client.getService("media")).setVideoOutSurface(surface);
        }
        catch(Exception e)
        {
            // Any failure is caught, for example a "media" service that is null or not a
            // MediaServiceImpl, so surfaceCreated still goes on to notify the listener.
            e.printStackTrace();
        }
	}

    @Override
	public void surfaceCreated(SurfaceHolder holder)
	{
        Log.logToSinks("VideoOutNativeSurface: surfaceCreated");
		// Set before the handover, so isSurfaceReady reports true even when passing the surface
		// fails.
		isSurfaceReady = true;
		setSurfaceInStack();
		if (listener != null)
			listener.onVideoOutSurfaceReady(this);
	}

    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

    @Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
    
    @Override
	public void reset()
    {
    }
    
    @Override
    public void show(VideoOut2 videoOut)
    {
    }
    
    @Override
    public boolean isSurfaceReady()
    {
        return isSurfaceReady;
    }
    
    @Override
    public void setListener(VideoOutSurfaceListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void setVideoGravity(int gravity)
    {
    }

	@Override
	public boolean isVideoPlaybackReady()
	{
		return false;
	}

	@Override
	public VideoOut2 getVideoOut()
	{
		return null;
	}

	@Override
	public void release()
    {
    }
    
    @Override
    public void resume(VideoOut2 videoOut)
    {
    }
    
    @Override
    public VideoOut2 suspend()
    {
        return null;
    }

	@Override
	public int[] getVideoResolution()
	{
		return null;
	}

	@Override
    public void onPhoneOrientationChanged(int rotation)
    {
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
