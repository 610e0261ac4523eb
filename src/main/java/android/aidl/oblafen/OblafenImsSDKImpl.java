/*
 * Client-side OblafenService2 over the IOblafenImsSDK binder. bindToService starts the service and
 * binds with a fresh OblafenImsSDKImplServiceConnection; onConnected and onDisconnected, called
 * from that connection, store or drop the binder, register sdkListener, and notify the app's
 * OblafenServiceListener. Service events come back through sdkListener and are forwarded to the
 * listener field. Most wrapped calls rethrow RemoteException as an unchecked RuntimeException, and
 * some getters return defaults when no service is bound.
 */
package android.aidl.oblafen;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.oblafen.service.OblafenService;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.OblafenClient;
import oblafen.OblafenService2;
import oblafen.OblafenServiceListener;
import oblafen.utils.ClientVersion;

/**
 * Client-side handle for the service. It starts and binds OblafenService, tracks the connection
 * state, and wraps each binder call.
 */
public class OblafenImsSDKImpl implements OblafenService2 {

	/**
	 * Internal state of the instance (disconnected or connected)
	 */
	private static final int INTERNAL_STATE_DISCONNECTED = 0;

	private static final int INTERNAL_STATE_CONNECTED = 1;

	/**
	 * Moves to CONNECTED only in onConnected, and back to DISCONNECTED in bindToService, unbind
	 * and onDisconnected; it decides whether a connect is accepted and whether a disconnect is
	 * reported.
	 */
	private int internalState = INTERNAL_STATE_DISCONNECTED;

	/***
	 * intent action used to start and bind to the service
	 */
	private static String IMS_SERVICE_NAME = "com.oblafen.service";

	/**
	 * Null whenever not connected; the getters that fall back to defaults test it.
	 */
	private IOblafenImsSDK oblafenService;

	/**
	 * Cleared on each disconnect or rebind so a wrapper around an old binder is not reused.
	 */
	private IOblafenClientImpl oblafenClient;

	/**
	 * One stub for the life of this instance, so removeListener on the service can match the same
	 * object addListener registered.
	 */
	private final OblafenImsSDKImpl.ImsSDKListenerInternalImpl sdkListener = new OblafenImsSDKImpl.ImsSDKListenerInternalImpl(
			this);

	private ServiceConnection serviceConnection;

	OblafenServiceListener listener;

	private static class ImsSDKListenerInternalImpl extends IOblafenImsSDKListenerStub {

		/**
		 * The weak reference lets this SDK instance be collected even while the service still
		 * holds the stub; callbacks arriving after that are dropped.
		 */
		private final WeakReference<OblafenImsSDKImpl> oblafenImsSDKImpl;

		ImsSDKListenerInternalImpl(OblafenImsSDKImpl oblafenImsSDKImpl) {
			super();
			this.oblafenImsSDKImpl = new WeakReference<OblafenImsSDKImpl>(oblafenImsSDKImpl);
		}

		@Override
		public void onOblafenServiceStateChanged(int newServiceState) {
			OblafenImsSDKImpl reference = oblafenImsSDKImpl.get();
			if (reference != null) {
				OblafenServiceListener listener = reference.listener;
				if (listener != null) {
					listener.onOblafenServiceStateChanged(newServiceState);
				}
			}
		}

		@Override
		public void onOblafenServiceFailure(int serviceState, int faultId, String faultInfo) {
			OblafenImsSDKImpl reference = oblafenImsSDKImpl.get();
			if (reference != null) {
				OblafenServiceListener listener = reference.listener;
				if (listener != null) {
					listener.onOblafenServiceFailure(serviceState, faultId, faultInfo);
				}
			}
		}

		@Override
		public void onServiceShutdown() {
			OblafenImsSDKImpl reference = oblafenImsSDKImpl.get();
			if (reference != null) {
				OblafenServiceListener listener = reference.listener;
				if (listener != null) {
					// The service's shutdown callback reaches the app as onOblafenShutdown.
					listener.onOblafenShutdown();
				}
			}
		}

	}

	@Override
	public synchronized void bindToService(Context context, OblafenServiceListener listener) {
		// Set before binding so that onConnected, which runs later, can report to it.
		this.listener = listener;

		final Intent serviceIntent = new Intent(context, OblafenService.class);
		serviceIntent.setAction(IMS_SERVICE_NAME);
		// Starting as well as binding keeps the service running after unbind until stopService is
		// called.
		context.startService(serviceIntent);

		// A repeat call tears down the old binding first and resets the state to DISCONNECTED, so
		// the new connection's onConnected passes checkState.
		if (serviceConnection != null) {
			Log.logToSinks("OblafenImsSDKImpl: bindToService: connection already existing");
			if (oblafenService != null) {
				try {
					oblafenService.removeListener(sdkListener);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			context.unbindService(serviceConnection);
			serviceConnection = null;
			oblafenClient = null;
			oblafenService = null;
			internalState = INTERNAL_STATE_DISCONNECTED;
		}
		serviceConnection = new OblafenImsSDKImplServiceConnection(this);
		// BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
		// onServiceConnected.
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public synchronized void unbind(Context context) {
		Log.logToSinks("OblafenImsSDKImpl: unbind");
		if (oblafenService != null) {
			try {
				oblafenService.removeListener(sdkListener);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Fields are reset here because Android does not call onServiceDisconnected after an
		// explicit unbindService.
		oblafenClient = null;
		oblafenService = null;
		internalState = INTERNAL_STATE_DISCONNECTED;

		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
	}

	@Override
	public void stopService(Context context) {
		final Intent serviceIntent = new Intent(context, OblafenService.class);
		serviceIntent.setAction(IMS_SERVICE_NAME);
		context.stopService(serviceIntent);
	}

	@Override
	public synchronized OblafenClient getOblafenClient() throws RemoteException {
		checkOblafenService();
		// -1 means no binder (see getServiceState) and 0 is what the service reports without its
		// controller; these and 1 are refused. Any other state, such as 2, yields the client.
		int serviceState = getServiceState();
		if ((serviceState == -1)
				|| (serviceState == 0)
				|| (serviceState == 1)) {
			throw new IllegalStateException("Invalid service state: " + serviceState);
		} else {
			if (oblafenClient == null) {
				// May be null while the service has no client yet; then null is returned and the
				// next call asks again.
				IOblafenClient iOblafenClient = oblafenService.getOblafenClient();
				if (iOblafenClient != null) {
					this.oblafenClient = new IOblafenClientImpl(iOblafenClient);
				}
			}
			return this.oblafenClient;
		}
	}

	private void checkOblafenService() {
		if (oblafenService == null) {
			throw new IllegalStateException("Not connected to oblafen service");
		}
	}

	@Override
	public int getServiceState() throws RemoteException {
		int serviceState;
		if (oblafenService != null) {
			serviceState = oblafenService.getServiceState();
		} else {
			// With no binder the state is -1, with no remote call and a value getOblafenClient
			// rejects.
			serviceState = -1;
		}
		Log.logToSinks("OblafenImsSDKImpl: getServiceState: serviceState=", serviceState);
		return serviceState;
	}

	public synchronized boolean isServiceConnected() {
		return oblafenService != null;
	}

	/**
	 * Requires a bound service, since oblafenService is not null-checked here.
	 */
	public synchronized boolean isStubMode() throws RemoteException {
		return oblafenService.isStubMode();
	}

	private boolean checkState(int expectedState) {
		return expectedState == this.internalState;
	}

	/**
	 * Accepted only from DISCONNECTED; a repeat while connected is logged and ignored. The binder
	 * is stored before the listener is told, so the listener may call getters from its callback,
	 * and sdkListener is registered after that.
	 */
	final synchronized void onConnected(IOblafenImsSDK testService) {
		try {
			if (checkState(INTERNAL_STATE_DISCONNECTED)) {
				internalState = INTERNAL_STATE_CONNECTED;

				this.oblafenService = testService;

				if (listener != null) {
					try {
						listener.onOblafenImsSDKConnected(this);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}

				try {
					Log.logToSinks("OblafenImsSDKImpl: onConnected: addListener");
					oblafenService.addListener(sdkListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.logToSinks("OblafenImsSDKImpl: onConnected: invalid state!");
			}

		} catch (Throwable t) {
			// Catches everything so a failure never escapes into the ServiceConnection callback.
			t.printStackTrace();
		}
	}

	/**
	 * Runs when the service process goes away. serviceConnection is cleared too, so the next
	 * bindToService binds afresh instead of unbinding the old connection.
	 */
	final synchronized void onDisconnected() {
		Log.logToSinks("OblafenImsSDKImpl: onServiceDisconnected");

		this.oblafenClient = null;
		this.oblafenService = null;
		this.serviceConnection = null;

		if (this.listener != null) {
			// Only a connected instance reports onOblafenImsSDKDisconnected; a loss before
			// onConnected stays silent.
			if (checkState(INTERNAL_STATE_DISCONNECTED)) {
			} else {
				this.listener.onOblafenImsSDKDisconnected();
			}
		}
		this.internalState = INTERNAL_STATE_DISCONNECTED;
	}

	@Override
	public int getProvisioningFaultId() {
		try {
			// Without a binder this returns 0; a failing remote call becomes a RuntimeException
			// because these methods declare no checked exception.
			return oblafenService == null ? 0 : oblafenService.getProvisioningFaultId();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	@Override
	public String getProvisioningFaultInfo() {
		try {
			return oblafenService == null ? null : oblafenService.getProvisioningFaultInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getRegistrationFaultId() {
		try {
			return oblafenService == null ? 0 : oblafenService.getRegistrationFaultId();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	@Override
	public String getRegistrationFaultInfo() {
		try {
			return oblafenService == null ? null : oblafenService.getRegistrationFaultInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getStartupFaultId() {
		try {
			return oblafenService == null ? 0 : oblafenService.getStartupFaultId();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getStartupFaultInfo() {
		try {
			return oblafenService == null ? null : oblafenService.getStartupFaultInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isProvisioned() {
		try {
			return oblafenService == null ? false : oblafenService.isProvisioned();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public boolean isRegistered() {
		try {
			return oblafenService == null ? false : oblafenService.isRegistered();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public boolean isStartupComplete() {
		try {
			return oblafenService == null ? false : oblafenService.isStartupComplete();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getProvisioningErrorMessage() {
		try {
			if (oblafenService == null) {
				return null;
			}
			return oblafenService.getProvisioningErrorMessage();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getProvisioningErrorTitle() {
		try {
			if (oblafenService == null) {
				return null;
			}
			return oblafenService.getProvisioningErrorTitle();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isServiceReady() {
		try {
			// Like the commands below, this calls the binder directly and so requires a connected
			// service.
			return oblafenService.isServiceReady();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public ClientVersion getClientVersion() {
		try {
			ClientVersion clientVersion;
			if (oblafenService != null) {
				clientVersion = oblafenService.getClientVersion();
				return clientVersion;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// Reached only when no service is bound.
		return null;
	}

	@Override
	public void retryProvisioning() {
		try {
			oblafenService.retryProvisioning();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void retryRegistration() {
		try {
			oblafenService.retryRegistration();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getProvisioningDebugErrorCode() {
		try {
			return oblafenService.getProvisioningDebugErrorCode();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getRegistrationDebugErrorCode() {
		try {
			return oblafenService.getRegistrationDebugErrorCode();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean triggerRegistration() {
		try {
			return oblafenService.triggerRegistration();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public boolean triggerUnregistration() {
		try {
			return oblafenService.triggerUnregistration();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void restartProvisioningWithUrl(String configUrl) {
		try {
			oblafenService.restartProvisioningWithUrl(configUrl);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void retryStartup() {
		try {
			oblafenService.retryStartup();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deprovision() {
		try {
			oblafenService.deprovision();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void startAppForeground(Notification notification) {
		try {
			// The Notification is parcelled across to the service process.
			oblafenService.startAppForeground(notification);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void stopAppForeground() {
		try {
			oblafenService.stopAppForeground();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
