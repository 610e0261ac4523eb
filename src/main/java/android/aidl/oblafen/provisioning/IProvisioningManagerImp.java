/*
 * Adapts the remote IProvisioningManager binder interface to the local ProvisioningManager API.
 * The constructor registers one ProvisioningListenerImp with the service, which relays service
 * events to the listener list kept here; addListener and removeListener change only that local
 * list and never call the service. Most operations forward straight to iservice and turn a
 * RemoteException into a RuntimeException. terminate drops the service reference and all
 * listeners, so it must be the last call made.
 */
package android.aidl.oblafen.provisioning;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningManager;

public class IProvisioningManagerImp implements ProvisioningManager
{
	/**
	 * Set once in the constructor and set to null by terminate, which is why it is not final.
	 */
	private IProvisioningManager iservice;
	private final List<ProvisioningListener> listeners = new ArrayList<ProvisioningListener>(2);
	
	public IProvisioningManagerImp(IProvisioningManager iservice)
	{
		this.iservice = iservice;
		try
		{
			// Field initializers run before the constructor body, so the listener list already
			// exists if the service delivers an event during or right after this registration.
			iservice.addListener(new IProvisioningManagerImp$ProvisioningListenerImp(this));
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			// A failed registration aborts construction, so every instance that exists has its
			// relay attached to the service.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void addListener(ProvisioningListener listener)
	{
		// contains compares with equals, so adding the same listener twice keeps one entry and it
		// receives each event only once.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void removeListener(ProvisioningListener listener)
	{
		// Removing a listener that was never added leaves the list unchanged.
		listeners.remove(listener);
	}

	@Override
	public void startDiscovery() throws OblafenException
	{
		try
		{
			iservice.startDiscovery();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			// Only this call surfaces a remote failure as a checked OblafenException; the other
			// remote calls wrap it in an unchecked RuntimeException.
			throw new OblafenException(-1);
		}
	}

	@Override
	public void stopDiscovery()
	{
		try
		{
			iservice.stopDiscovery();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isDiscoveryOngoing()
	{
		try
		{
			return iservice.isDiscoveryOngoing();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<ProvisioningDevice> getDevicesInRange()
	{
		try
		{
			return iservice.getDevicesInRange();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void startProvisioning(ProvisioningDevice remoteDevice)
	{
		try
		{
			iservice.startProvisioning(remoteDevice);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void startListening()
	{
		try
		{
			iservice.startListening();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void stopListening()
	{
		try
		{
			iservice.stopListening();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public ProvisioningDevice getProvisioningRequest()
	{
		try
		{
			return iservice.getProvisioningRequest();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void acceptProvisioningRequest(ProvisioningDevice remoteDevice)
	{
		try
		{
			iservice.acceptProvisioningRequest(remoteDevice);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void rejectProvisioningRequest(ProvisioningDevice remoteDevice)
	{
		try
		{
			iservice.rejectProvisioningRequest(remoteDevice);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns a copy sized to the current count, for example a length-2 array for two listeners,
	 * so the relay iterates a snapshot rather than the live list.
	 */
	final ProvisioningListener[] getListeners()
	{
		ProvisioningListener[] array = new ProvisioningListener[listeners.size()];
		return listeners.toArray(array);
	}

	@Override
	public void terminate()
	{
		// After this, every forwarding method dereferences a null iservice and throws
		// NullPointerException, and the relay finds no listeners to notify.
		iservice = null;
		listeners.clear();
	}

	public int getState()
	{
		return 4;
	}

	public String getName()
	{
		return "ProvisioningManager";
	}

	@Override
	public boolean isListening()
	{
		try
		{
			return iservice.isListening();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getSMSProvisioningStep()
	{
		try
		{
			return iservice.getSMSProvisioningStep();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String[] getCountyNames()
	{
		try
		{
			return iservice.getCountyNames();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String[] getCountryCodes()
	{
		try
		{
			return iservice.getCountryCodes();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public int getCountryIndex()
	{
		try
		{
			return iservice.getCountryIndex();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void supplySMSProvisioningNumber(String country, String number)
	{
		try
		{
			// Both strings are handed to the service as given; this class does no checking of
			// their format.
			iservice.supplySMSProvisioningNumber(country, number);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void supplySMSProvisioningOTP(String otp)
	{
		try
		{
			iservice.supplySMSProvisioningOTP(otp);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

}
