/*
 * Service-side implementation of IOblafenImsSDK. Most queries and commands look up the
 * OblafenApiController singleton on every call, so they follow its current state and answer 0,
 * null or false, or do nothing, while it is absent. Remote listeners sit in a list guarded by this
 * object's monitor; state, failure and shutdown events go to a snapshot of that list, and a
 * listener whose process has died is dropped on the way. The client binder is built lazily from
 * ServiceLocator and then reused.
 */
package android.aidl.oblafen;

import android.app.Notification;
import android.content.Context;
import android.os.DeadObjectException;

import com.oblafen.service.OblafenApiController;
import com.oblafen.service.ServiceStateListener;
import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.OblafenService2;
import oblafen.OblafenServiceListener;
import oblafen.utils.ClientVersion;

/**
 * Service-side IOblafenImsSDK. It forwards queries to the OblafenApiController singleton and fans
 * service events out to the registered remote listeners.
 */
public class IOblafenServiceBinder extends IOblafenImsSDK$Stub implements ServiceStateListener,
		OblafenServiceListener {

	/**
	 * Guarded by this object's monitor: addListener, removeListener and getListeners are
	 * synchronized, so concurrent callers can register while events are delivered.
	 */
	private final ArrayList<IOblafenImsSDKListener> listeners = new ArrayList<IOblafenImsSDKListener>(
			3);

	private final Context context;

	/**
	 * Cached from ServiceLocator by getOblafenClient and kept once found, so later calls skip the
	 * lookup.
	 */
	private OblafenClient oblafenClient;

	/**
	 * Built once and reused, so every remote caller of getOblafenClient gets the same binder
	 * object.
	 */
	private IOblafenClientBinder oblafenBinder;

	public IOblafenServiceBinder(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 0 is also the value that OblafenImsSDKImpl.getOblafenClient refuses as a service state.
	 */
	public int getServiceState() {
		if (OblafenApiController.getInstance() == null) {
			return 0;
		}
		return OblafenApiController.getInstance().getServiceState();
	}

	public String getStartupFaultInfo() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().getStartupFaultInfo();
		}
		return null;
	}

	/**
	 * Returns false while the controller singleton does not exist yet. The getters below return
	 * 0, null or false then, as getServiceState and getStartupFaultInfo do.
	 */
	@Override
	public boolean isStubMode() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().isNetworkSettingEnabled();
		}
		return false;
	}

	/**
	 * Lazily builds one IOblafenClientBinder. While ServiceLocator has no client it returns null,
	 * and the next call tries again.
	 */
	public IOblafenClient getOblafenClient() {
		if (oblafenBinder == null) {
			if (oblafenClient == null) {
				oblafenClient = ServiceLocator.getOblafenClient();
			}
			if (oblafenClient != null) {
				oblafenBinder = new IOblafenClientBinder(oblafenClient, context);
			}
		}
		return oblafenBinder;
	}

	public synchronized void addListener(IOblafenImsSDKListener listener) {
		// A listener that BinderListeners.indexOf already finds is not added a second time.
		if (BinderListeners.indexOf(listeners, listener) < 0) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(IOblafenImsSDKListener listener) {
		// A negative index means the listener is not registered, and the list is left as it is.
		int index = BinderListeners.indexOf(listeners, listener);
		if (index >= 0) {
			listeners.remove(index);
		}
	}

	private synchronized IOblafenImsSDKListener[] getListeners() {
		// Copies the list under the lock, so notification loops iterate a snapshot, run without
		// holding the lock, and may call removeListener mid-loop without disturbing the iteration.
		return listeners.toArray(new IOblafenImsSDKListener[listeners.size()]);
	}

	public void notifyServiceKilled() {
		for (IOblafenImsSDKListener listener : getListeners()) {
			try {
				// Each listener is called in turn; one slow remote listener delays the ones after
				// it.
				listener.onServiceShutdown();
			} catch (DeadObjectException e) {
				e.printStackTrace();
				removeListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getProvisioningFaultId() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().getProvisioningFaultId();
		}
		return 0;
	}

	@Override
	public String getProvisioningFaultInfo() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().getProvisioningFaultInfo();
		}
		return null;
	}

	@Override
	public int getRegistrationFaultId() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().getRegistrationFaultId();
		}
		return 0;
	}

	@Override
	public String getRegistrationFaultInfo() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().getRegistrationFaultInfo();
		}
		return null;
	}

	@Override
	public int getStartupFaultId() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().getStartupFaultId();
		}
		return 0;
	}

	@Override
	public boolean isProvisioned() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().isProvisioned();
		}
		return false;
	}

	@Override
	public boolean isRegistered() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().isRegistered();
		}
		return false;
	}

	@Override
	public boolean isStartupComplete() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().isStartupSucceeded();
		}
		return false;
	}

	@Override
	public void onOblafenServiceStateChanged(int state) {
		// Same delivery as notifyServiceKilled: a snapshot, removal on DeadObjectException,
		// printing for anything else.
		for (IOblafenImsSDKListener listener : getListeners()) {
			try {
				listener.onOblafenServiceStateChanged(state);
			} catch (DeadObjectException e) {
				e.printStackTrace();
				removeListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onOblafenServiceFailure(int serviceState, int faultId, String faultInfo) {
		// Only the fault id is logged here; the full info goes to the listeners.
		Log.logToSinks("IOblafenServiceBinder: onOblafenServiceFailure: faultId=", faultId);
		for (IOblafenImsSDKListener listener : getListeners()) {
			try {
				listener.onOblafenServiceFailure(serviceState, faultId, faultInfo);
			} catch (DeadObjectException e) {
				e.printStackTrace();
				removeListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onOblafenImsSDKConnected(OblafenService2 service) {
	}

	@Override
	public void onOblafenImsSDKDisconnected() {
	}

	@Override
	public void onOblafenShutdown() {
	}

	@Override
	public String getProvisioningErrorMessage() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().getProvisioningErrorMessage();
		}
		return null;
	}

	@Override
	public String getProvisioningErrorTitle() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().getProvisioningErrorTitle();
		}
		return null;
	}

	@Override
	public boolean isServiceReady() {
		if (OblafenApiController.getInstance() != null) {
			return OblafenApiController.getInstance().isServiceReady();
		}
		return false;
	}

	@Override
	public ClientVersion getClientVersion() {
		// Reads ServiceLocator on each call rather than the cached oblafenClient field, so it
		// returns null until a client exists.
		OblafenClient oblafenClient = ServiceLocator.getOblafenClient();
		if (oblafenClient != null) {
			ClientVersion clientVersion = oblafenClient.getClientVersion();
			return (clientVersion);
		}
		return null;
	}

	@Override
	public void retryProvisioning() {
		// The singleton is fetched once into a local, so the null check and the call use the same
		// instance.
		OblafenApiController oblafenApiController = OblafenApiController.getInstance();
		if (oblafenApiController != null) {
			oblafenApiController.retryProvisioning();
		}
	}

	@Override
	public void retryRegistration() {
		OblafenApiController oblafenApiController = OblafenApiController.getInstance();
		if (oblafenApiController != null) {
			oblafenApiController.retryRegistration();
		}
	}

	@Override
	public int getProvisioningDebugErrorCode() {
		OblafenApiController oblafenApiController = OblafenApiController.getInstance();
		if (oblafenApiController != null) {
			return oblafenApiController.getProvisioningDebugErrorCode();
		}
		return 0;
	}

	@Override
	public int getRegistrationDebugErrorCode() {
		OblafenApiController oblafenApiController = OblafenApiController.getInstance();
		if (oblafenApiController != null) {
			return oblafenApiController.getRegistrationDebugErrorCode();
		}
		return 0;
	}

	@Override
	public boolean triggerRegistration() {
		OblafenApiController oblafenApiController = OblafenApiController.getInstance();
		if (oblafenApiController != null) {
			return oblafenApiController.triggerRegistration();
		}
		return false;
	}

	@Override
	public boolean triggerUnregistration() {
		return false;
	}

	@Override
	public void restartProvisioningWithUrl(String configUrl) {
		OblafenApiController oblafenApiController = OblafenApiController.getInstance();
		if (oblafenApiController != null) {
			// With no controller the request is dropped and the caller gets no error.
			oblafenApiController.restartProvisioningWithUrl(configUrl);
		}
	}

	@Override
	public void retryStartup() {
		OblafenApiController oblafenApiController = OblafenApiController.getInstance();
		if (oblafenApiController != null) {
			oblafenApiController.retryStartup();
		}
	}

	@Override
	public void deprovision() {
		OblafenApiController oblafenApiController = OblafenApiController.getInstance();
		if (oblafenApiController != null) {
			oblafenApiController.deprovision();
		}
	}

	@Override
	public void startAppForeground(Notification notification) {
		OblafenApiController oblafenApiController = OblafenApiController.getInstance();
		if (oblafenApiController != null) {
			oblafenApiController.startAppForeground(notification);
		}
	}

	@Override
	public void stopAppForeground() {
		OblafenApiController oblafenApiController = OblafenApiController.getInstance();
		if (oblafenApiController != null) {
			oblafenApiController.stopAppForeground();
		}
	}

}
