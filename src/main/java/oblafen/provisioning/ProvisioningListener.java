package oblafen.provisioning;

/**
 * Listener for the state events in provisioning discovery process
 */
public interface ProvisioningListener {
    /**
     * Called when a device is being found
     */
    public void onDeviceFound();
    
    /**
     * Called when a provisioning request is received from another
     * phone promoting itself to become the provisioning server
     * 
     * @param request
     */
    public void onProvisioningRequestReceived(ProvisioningDevice request);

    
    /**
     * Called when a provisioning is complete
     */
    public void onProvisioningComplete();
    
    /**
     * Called when a provisioning request via SMS has changed its state
     */
    public void onSMSProvisioningStepChanged(int reason);
    
    /**
     * Called when provisioning has failed for some reason
     * 
     * @param failureReason reason code
     */
    public void onProvisioningFailed(int failureReason);
    
    /**
     * Called when a current provisioning request has been canceled either by the local
     * end or by the remote endpoint
     * 
     * @param source request source where cancelation has happened
     */
    public void onProvisioningRequestCanceled(ProvisioningDevice source);
}
