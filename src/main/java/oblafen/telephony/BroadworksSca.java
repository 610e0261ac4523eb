/*
 * Registers listeners, maps a line id to its index, barges into or retrieves calls, and reports
 * the current appearance.
 */
package oblafen.telephony;

import android.aidl.oblafen.telephony.ISharedCallAppearance;

import oblafen.mmtel.MMtelSession;

public interface BroadworksSca {
  void addScaListener(ScaListener listener);

  int getScaLineIndex(String lineId);

  MMtelSession bargeOrRetrieveCall(String lineId, int type);

  ISharedCallAppearance getCurrentAppearance();
}
