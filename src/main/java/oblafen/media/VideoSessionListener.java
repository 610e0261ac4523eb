/*
 * Video lifecycle callbacks keyed by token: started, stopped, paused and closed. Started and
 * stopped each also have a variant that carries an error code.
 */
package oblafen.media;

public interface VideoSessionListener {

	
	public void onVideoStarted(VideoToken token);
	public void onVideoStartedWithCode(VideoToken token, int errorCode);
	public void onVideoStopped(VideoToken token);
	public void onVideoStoppedWithCode(VideoToken token, int errorCode);
	public void onVideoPaused(VideoToken token);
	public void onVideoClosed(VideoToken token);

}
