/*
 * Holds a provisioning peer's address, alias and an extra string, and can be sent through an
 * Android Parcel. writeToParcel and readFromParcel must keep the same field order (address, alias,
 * extra) for a round trip to restore each value into the right field. getDisplayName falls back
 * from alias to address to a fixed placeholder.
 */
package oblafen.provisioning;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * This class represents a device being either discovered during
 * provisioning discovery or a provisioning request initiator
 */
public class ProvisioningDevice implements Parcelable {
    /**
     * Address of the device
     */
    public String address;
    
    /**
     * Alias of the device
     */
    public String alias;
    
    /**
     * Extra info
     */
    public String extra;
    
    /**
     * Contructs a provisioning device
     * 
     * @param address address of the device
     * @param name name of the device
     */
    public ProvisioningDevice(String address, String name) {
        // extra is not set here and stays null until assigned or read from a parcel.
        this.address = address;
        this.alias = name;
    };
    
    /**
     * Instantiates a provisioing device from a parcel
     */
    ProvisioningDevice() {
        
    }
    
    /**
     * Returns the name to display
     * 
     * @return the name to display
     */
    public String getDisplayName() {
        // Empty and null both count as missing. For example, alias "" with address "x" returns
        // "x", and if both are missing the result is "<unknown device>".
        if (!TextUtils.isEmpty(this.alias)) {
            return this.alias;
        }
        
        if (!TextUtils.isEmpty(this.address)) {
            return this.address;
        }
        
        return "<unknown device>";
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract readFromParcel depends on.
        dest.writeString(this.address);
        dest.writeString(this.alias);
        dest.writeString(this.extra);
    }
    
    public void readFromParcel(Parcel in) {
        // Reads in the write order; the no-arg constructor leaves all three fields null for this
        // to fill.
        this.address = in.readString();
        this.alias = in.readString();
        this.extra = in.readString();
    }
    
    /**
     * Android looks up a static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ProvisioningDevice> CREATOR = new ProvisioningDeviceCreator();
}
