/*
 * Forwards each change reported by the local BroadworksSca to every remote IBroadworksScaListener
 * registered with the owning IBroadworksScaBinder. It iterates over the array returned by
 * getListeners, so removing a dead listener inside the loop does not disturb the iteration.
 */
package android.aidl.oblafen.telephony;

import android.os.DeadObjectException;

import oblafen.telephony.ScaListener;

class IBroadworksScaBinder$BroadworksScaListenerImpl implements ScaListener {
     final IBroadworksScaBinder owner;

     IBroadworksScaBinder$BroadworksScaListenerImpl(IBroadworksScaBinder binder) {
         this.owner = binder;
     }

     public void onScaChanged(ISharedCallAppearance appearance) {
         IBroadworksScaListener[] listeners = this.owner.getListeners();
         int i = listeners.length;
         int j = 0;
         for (;;) {
             if (j >= i)
                 return;
             IBroadworksScaListener listener = listeners[j];
             try {
                 listener.onScaChanged(appearance);
             } catch (DeadObjectException e) {
                 // the remote side is gone, stop notifying it
                 e.printStackTrace();
                 this.owner.removeListener(listener);
             } catch (Exception e) {
                 // Any other failure is only logged, and the loop goes on to the next listener.
                 e.printStackTrace();
             }
             j++;
         }
     }
 }
