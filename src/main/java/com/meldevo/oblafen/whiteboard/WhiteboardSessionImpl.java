/*
 * Java side of a single whiteboard session whose state is held by native code at the pointer given
 * to the constructor. Local actions such as drawing points, moving the cursor, updating the brush
 * and setting the background are forwarded to native methods. The private on* methods take remote
 * events, update the cached remote brush and cursor, and pass each event to the one listener,
 * catching anything the listener throws. When the state becomes 3, the session removes itself from
 * the service set through setWhiteboardService. Native resources are released in finalize.
 */
package com.meldevo.oblafen.whiteboard;

import com.meldevo.utils.Log;

import oblafen.whiteboard.WhiteboardBrush;
import oblafen.whiteboard.WhiteboardSession;
import oblafen.whiteboard.WhiteboardSessionListener;

public class WhiteboardSessionImpl implements WhiteboardSession {

	private final boolean isIncoming;
	private final long mNativePtr;
	private final WhiteboardBrush remoteBrush = new WhiteboardBrush();;
	private WhiteboardBrush localBrush = new WhiteboardBrush();
	/**
	 * Each array holds x at index 0 and y at index 1. getRemoteCursorPosition returns the array
	 * itself, so callers see later updates and can also write to it.
	 */
	private final float[] remoteCursorPosition = new float[]{0,0};
	private final float[] localCursorPosition = new float[] {0,0};
	private WhiteboardSessionListener listener;
	private WhiteboardServiceImpl wbService;
	
	public WhiteboardSessionImpl(boolean isIncoming, long nativePtr) {
		this.isIncoming = isIncoming;
		this.mNativePtr = nativePtr;
	}
	
	/**
	 * If this is never called, onSessionStateChanged skips the removal, and a terminated session
	 * stays in the service's list.
	 */
	void setWhiteboardService(WhiteboardServiceImpl wbService) {
		this.wbService = wbService;
	}
	
	/**
	 * The native cleanup runs when the object is garbage collected, not when terminate is called.
	 */
	@Override
	public void finalize() {
		nativeCleanup();
	}
	@Override
	public String getRemoteDisplayName() {
		return nativeGetRemoteDisplayName();
	}

	@Override
	public String getRemoteUri() {
		return nativeGetRemoteUri();
	}

	@Override
	public String getSessionId() {
		return nativeGetSessionId();
	}

	@Override
	public void accept() {
		Log.logToSinks("WhiteBoardSessionImpl: accept");
		nativeAccept();
	}

	@Override
	public void addPointToSegment(float x, float y, boolean pen) {
		nativeAddPointToSegment(x, y, pen);
	}

	@Override
	public void clear() {
		nativeClear();
	}

	@Override
	public void clearBackground() {
		nativeClearBackground();
	}
	
	

	@Override
	public WhiteboardBrush getLocalBrush() {
		return this.localBrush;
	}

	@Override
	public WhiteboardBrush getRemoteBrush() {
		return this.remoteBrush;
	}

	public float[] getRemoteCursorPosition() {
		return this.remoteCursorPosition;
	}
	
	@Override
	public int getState() {
		return nativeGetState();
	}

	@Override
	public boolean isIncoming() {
		return this.isIncoming;
	}

	@Override
	public void moveCursorTo(float x, float y) {
		this.localCursorPosition[0] = x;
		this.localCursorPosition[1] = y;
		nativeMoveCursorTo(x, y);
	}

	@Override
	public void setListener(WhiteboardSessionListener listener) {
		this.listener = listener;
	}

	@Override
	public void terminate() {
		nativeTerminate();
	}

	@Override
	public void updateBrush(WhiteboardBrush brush) {
		// The caller's brush object replaces the stored one, so getLocalBrush returns that same
		// object afterwards. Only its color and size are sent.
		localBrush = brush;
		nativeSendBrush(localBrush.color, localBrush.size);
	}

	@Override
	public void setBackground(String url) {
		Log.logToSinks("WhiteboardSessionImpl: setBackground: url=", url);
		nativeSetBackground(url);
	}

	private void onBackgroundSet(String url) {
		Log.logToSinks("WhiteboardSessionImpl: onBackgroundSet: url=", url);
		if (this.listener != null) {
			try {
				this.listener.onBackgroundChanged(url);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private void onSessionStateChanged(int newState) {
		Log.logToSinks("WhiteboardSessionImpl: onSessionStateChanged: newState=", newState);
		// The removal is in finally, so it still happens on state 3 if anything on the listener
		// path throws.
		try {
			if (this.listener != null) {
				try {
					this.listener.onSessionStateChanged(newState);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} finally {
			// state 3: the session has terminated
			if (newState == 3 && this.wbService != null) {
				this.wbService.onSessionTerminated(this);
			}
		}
	}
	
	private void onRemoteBrushChanged(float size, int color) {
		try {
			// The float size is truncated toward zero, so 2.9 becomes 2. The same remoteBrush
			// object is reused for every change and passed to the listener, so a listener that
			// keeps it will see later values.
			remoteBrush.size = (int)size;
			remoteBrush.color = color;
			if (this.listener != null) {
				try {
					this.listener.onRemoteBrushChanged(remoteBrush);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (Throwable t) {
			Log.logError(t, "WhiteboardSessionImpl: onRemoteBrushChanged: exception");
		}
	}
	
	private void onMoveCursorTo(float x, float y) {
		// The remote position is cached before the listener is called, so getRemoteCursorPosition
		// already holds the new values during the callback.
		this.remoteCursorPosition[0] = x;
		this.remoteCursorPosition[1] = y;
		if (this.listener != null) {
			try {
				this.listener.onMoveCursorTo(x, y);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Remote points are not stored; they go only to the listener, if one is set.
	 */
	private void onPointAddedToSegment(float x, float y, boolean pen) {
		if (this.listener != null) {
				try {
					this.listener.onPointAddedToSegment(x, y, pen);
				} catch (Throwable t) {
					t.printStackTrace();
				}
		}
	}
	
	private void onClear() {
		if (this.listener != null) {
			try {
				this.listener.onClear();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private void onClearBackground() {
		if (this.listener != null) {
			try {
				this.listener.onClearBackground();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private native void nativeCleanup();
	private native String nativeGetRemoteDisplayName();
	private native String nativeGetRemoteUri();
	private native String nativeGetSessionId();
	private native int nativeGetState();
	private native void nativeAccept();
	private native void nativeTerminate();
	private native void nativeSendBrush(int color, int size);
	private native void nativeMoveCursorTo(float x, float y);
	private native void nativeAddPointToSegment(float x, float y, boolean pen);
	private native void nativeClear();
	private native void nativeSetBackground(String url);
	private native void nativeClearBackground();
}
