package android.aidl.oblafen;

import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

/**
 * The binders' listener lists: each call across the binder brings a new proxy for the same remote
 * listener, so a listener is found by its binder, not by the proxy object.
 */
public final class BinderListeners {

    private BinderListeners() {
    }

    /** The index in the list of the listener with the given listener's binder, or -1. */
    public static int indexOf(List<? extends IInterface> list, IInterface listener) {
        IBinder binder = listener.asBinder();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).asBinder() == binder) {
                return i;
            }
        }
        return -1;
    }
}
