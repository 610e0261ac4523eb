/*
 * Exposes a native emergency-call facility. `prepare` and `createEmergencyCall` forward straight
 * to native methods. Native code reports the outcome of preparation through the private
 * `onEmergencyServicePrepared` and `onEmergencyServiceError` callbacks. Each callback forwards to
 * a single listener held in an atomic reference.
 */
package com.meldevo.oblafen.emergency;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.concurrent.atomic.AtomicReference;

import oblafen.emergency.EmergencyCallProvider;
import oblafen.emergency.EmergencyListener;
import oblafen.mmtel.MMtelSession;

public class EmergencyServiceImpl extends InternalService implements EmergencyCallProvider {
	
	private long peer;
    /**
     * Holds at most one listener. `setListener` replaces the previous one, and setting null
     * disables callback delivery.
     */
    private final AtomicReference<EmergencyListener> m_listener = new AtomicReference<EmergencyListener>(null);

	public EmergencyServiceImpl(OblafenClientImpl client)
    {
        super(client);
	}

	@Override
	public String getName() {
        return "emergency";
	}

	@Override
	public void onSignIn() {
		
	}

	@Override
	public void onSignOut() {
		
	}

	@Override
	public void onProvisioned() {
		
	}

	@Override
	public void prepare(String needsnet, String hostport, String voicePath, String videoPath, String emergencyContact) {
		nativePrepare(needsnet, hostport, voicePath, videoPath, emergencyContact);
	}
	
	private void onEmergencyServicePrepared()
	{
		// The listener is read once into a local, so a concurrent `setListener(null)` between the
		// null check and the call cannot cause a null dereference.
		final EmergencyListener l = m_listener.get();
		if (null != l)
			l.onEmergencyService();
	}
	
	private void onEmergencyServiceError(String e)
	{
		// Uses the same single-read pattern as the prepared callback, and the error text is passed
		// through unchanged.
		final EmergencyListener l = m_listener.get();
		if (null != l)
			l.onError(e);
	}


	@Override
	public void setListener(EmergencyListener listener) {
		m_listener.set(listener);	
	}

	@Override
	public MMtelSession createEmergencyCall(String to) {
		Log.logToSinks("MMtelServiceImpl: createSession: create voice session to=", to);
		// The target is forwarded together with the fixed arguments 3 and 0. The session object
		// comes straight from native code.
		return nativeCreateEmergencyCall(to, 3, 0);

	}
	
	@Override
	public void terminate()
	{
		// Releases the native side; the listener reference is left as it is.
		free();
	}

	private native void free();
	
	private native void nativeInit();

	private native void nativePrepare(String needsnet, String hostport, String voicePath, String videoPath, String emergencyContact);

	private native MMtelSession nativeCreateEmergencyCall(String to, int mediaType, int peerListenerPtr);
	
}
