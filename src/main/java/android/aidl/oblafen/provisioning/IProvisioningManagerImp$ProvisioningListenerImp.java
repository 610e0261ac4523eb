/*
 * Receives callbacks from the remote provisioning service through the generated stub and passes
 * each one on to every listener registered on the owning IProvisioningManagerImp. Each callback
 * loops over a fresh array from manager.getListeners(), so listeners added or removed during
 * delivery do not disturb the loop. A listener that throws is logged and skipped, so the remaining
 * listeners still get the event.
 */
package android.aidl.oblafen.provisioning;

import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;

class IProvisioningManagerImp$ProvisioningListenerImp extends IProvisioningListener$Stub
{
	/**
	 * The owning manager, fixed at construction; it is queried on every callback so delivery
	 * always uses its current listener list.
	 */
	final IProvisioningManagerImp manager;
	IProvisioningManagerImp$ProvisioningListenerImp(IProvisioningManagerImp manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void onDeviceFound()
	{
		// With no listeners registered, the array is empty and the event is dropped without error;
		// with two, each is called in the order it was added.
		for(ProvisioningListener listener : manager.getListeners())
		{
			try
			{
				listener.onDeviceFound();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onProvisioningComplete()
	{
		for(ProvisioningListener listener : manager.getListeners())
		{
			try
			{
				listener.onProvisioningComplete();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onProvisioningFailed(int error)
	{
		for(ProvisioningListener listener : manager.getListeners())
		{
			try
			{
				listener.onProvisioningFailed(error);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onProvisioningRequestReceived(ProvisioningDevice device)
	{
		for(ProvisioningListener listener : manager.getListeners())
		{
			try
			{
				listener.onProvisioningRequestReceived(device);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onProvisioningRequestCanceled(ProvisioningDevice device)
	{
		for(ProvisioningListener listener : manager.getListeners())
		{
			try
			{
				listener.onProvisioningRequestCanceled(device);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onSMSProvisioningStepChanged(int step)
	{
		for(ProvisioningListener listener : manager.getListeners())
		{
			try
			{
				listener.onSMSProvisioningStepChanged(step);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
}
