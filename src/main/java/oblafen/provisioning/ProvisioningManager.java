package oblafen.provisioning;

import java.util.List;

import oblafen.BuddyService;
import oblafen.OblafenException;

/**
 * This interface represents the provisioning discovery
 */
public interface ProvisioningManager extends BuddyService {
    /**
     * Adds a provisioning state event listener
     * 
     * @param listener listener to notify of events
     */
    public void addListener(ProvisioningListener listener);
    
    /**
     * Removes previously added provisioning state event listener
     * 
     * @param listener listener to notify of events
     */
    public void removeListener(ProvisioningListener listener);
    
    /**
     * Returns a list of countries for which provisioning via SMS is available
     * 
     * @return a list of available countries 
     */
    public String[] getCountyNames();

    /**
     * Returns the current index for the country. This is useful to keep the country selection
     * for subsequent reuse
     * 
     * @return the index for the selected servicing provider
     */
    public int getCountryIndex();

    /**
     * Returns the country codes for the countries with SMS provisioning support
     * 
     * @return the list of country codes
     */
    public String[] getCountryCodes();
    
    /**
     * Checks whether discovery mode is on
     * 
     * @return true if discovery mode is on
     */
    public boolean isDiscoveryOngoing();
    
    /**
     * Starts the device discovery
     * @throws OblafenException 
     */
    public void startDiscovery() throws OblafenException;
    
    /**
     * Stops the device discovery
     */
    public void stopDiscovery();
    
    /**
     * Returns the last provisioning request, if any
     * 
     * @return last provisioning request, if any
     */
    public ProvisioningDevice getProvisioningRequest();
    
    /**
     * Returns the list of devices that are discovered so far in range
     * 
     * @return list of devices in range
     */
    public List<ProvisioningDevice> getDevicesInRange();
    
    /**
     * Accepts a provisioning request from the given remote device
     * @param source remote device initiating the provisioning
     */
    public void acceptProvisioningRequest(ProvisioningDevice source);
    
    /**
     * Rejects provisioning request from the given remote device
     * @param source remote device initiating the provisioning
     */
    public void rejectProvisioningRequest(ProvisioningDevice source);
    
    /**
     * Starts the provisioning process initiation with the remote device
     * 
     * @param endpoint remote device to provide provisioning to
     */
    public void startProvisioning(ProvisioningDevice endpoint);
    
    /**
     * Starts listening for another phone to initiate provisioning
     */
    public void startListening();
    
    /**
     * Stops listening
     */
    public void stopListening();
    
    /**
     * Checks whether this device is in listening mode
     * 
     * @return true if device is in listening mode
     */
    public boolean isListening();
    
    /**
     * Sets the phone number to which provisionig message needs to be sent for the given country
     * 
     * @param countryCode county code for the country
     * @param phone phone number for sending provisioning messages
     */
    public void supplySMSProvisioningNumber(String countryCode, String phone);
    
    /**
     * Supplies the provisioning otp recieved via SMS
     * 
     * @param otp one time password
     */
    public void supplySMSProvisioningOTP(String otp);
    
    /**
     * Returns the current state of SMS based provisioning process
     * 
     * @return state of SMS based provisioning process
     */
    public int getSMSProvisioningStep();
}
