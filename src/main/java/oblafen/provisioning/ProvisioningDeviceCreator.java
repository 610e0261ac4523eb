package oblafen.provisioning;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a ProvisioningDevice in the order ProvisioningDevice.writeToParcel writes it: address,
 * alias, extra.
 */
final class ProvisioningDeviceCreator implements Parcelable.Creator<ProvisioningDevice> {
    @Override
    public ProvisioningDevice createFromParcel(Parcel in) {
        ProvisioningDevice device = new ProvisioningDevice();
        device.address = in.readString();
        device.alias = in.readString();
        device.extra = in.readString();
        return device;
    }

    @Override
    public ProvisioningDevice[] newArray(int size) {
        return new ProvisioningDevice[size];
    }
}
