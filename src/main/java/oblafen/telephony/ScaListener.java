/*
 * Callback that receives the shared call appearance when it changes.
 */
package oblafen.telephony;

import android.aidl.oblafen.telephony.ISharedCallAppearance;

public interface ScaListener {
  void onScaChanged(ISharedCallAppearance appearances);
}
