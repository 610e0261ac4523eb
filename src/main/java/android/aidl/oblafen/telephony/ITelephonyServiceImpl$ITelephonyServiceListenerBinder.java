/*
 * Receives telephony events from the remote service through the generated stub and passes each one
 * on to the listeners held by the owning ITelephonyServiceImpl. Each callback takes a fresh
 * snapshot array from owner.getListeners() and calls every entry in order with the same arguments.
 */
package android.aidl.oblafen.telephony;

import oblafen.telephony.TelephonyServiceListener;

// Relays remote telephony callbacks to every registered listener; a failing listener does not stop the others.
class ITelephonyServiceImpl$ITelephonyServiceListenerBinder extends ITelephonyServiceListener$Stub {
   /**
    * Holds the listener list; the owner's constructor passes itself in here and registers this
    * binder with the remote service.
    */
   final ITelephonyServiceImpl owner;

   ITelephonyServiceImpl$ITelephonyServiceListenerBinder(ITelephonyServiceImpl iTelephonyServiceImpl) {
      this.owner = iTelephonyServiceImpl;
   }

   @Override
   public void onTelephonyStateChanged(int state) {
      // The loop runs over a copied array. A listener that adds or removes listeners during
      // dispatch therefore changes only later events, not this loop, and the owner's lock is not
      // held while listeners run.
      for (TelephonyServiceListener l : this.owner.getListeners()) {
         try {
            l.onTelephonyStateChanged(state);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void onCallDiverted(String reason, String targetDisplayname, String targetAor) {
      for (TelephonyServiceListener l : this.owner.getListeners()) {
         try {
            l.onCallDiverted(reason, targetDisplayname, targetAor);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void onRemoteCallStateChanged() {
      for (TelephonyServiceListener l : this.owner.getListeners()) {
         try {
            l.onRemoteCallStateChanged();
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void onCallReplaced() {
      for (TelephonyServiceListener l : this.owner.getListeners()) {
         try {
            l.onCallReplaced();
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void onSpeakerStateChanged(boolean test, boolean changed) {
      for (TelephonyServiceListener l : this.owner.getListeners()) {
         try {
            l.onSpeakerStateChanged(test, changed);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }
}
