/*
 * Relays the ServiceConnection callbacks of one bindToService call to its OblafenImsSDKImpl: the
 * connected binder is wrapped by IOblafenImsSDK$Stub.asInterface and passed to onConnected, and a
 * lost connection triggers onDisconnected.
 */
package android.aidl.oblafen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meldevo.utils.Log;

class OblafenImsSDKImplServiceConnection implements ServiceConnection {

	/**
	 * Fixed per connection, since bindToService creates a new one on every call.
	 */
	final OblafenImsSDKImpl owner;

	OblafenImsSDKImplServiceConnection(OblafenImsSDKImpl owner) {
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.logToSinks("OblafenImsSDKImpl: onServiceConnected");
		owner.onConnected(IOblafenImsSDK$Stub.asInterface(service));
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	public void onServiceDisconnected(ComponentName name) {
		Log.logToSinks("OblafenImsSDKImpl: onServiceDisconnected");
		owner.onDisconnected();
	}

}
