/*
 * Base class for the sign-in pages. It keeps a listener list that is created on first use and
 * passes each event to every listener in the order they were added. Subclasses set countryName,
 * which is sent along with a submitted phone number.
 */
package com.meldevo.beam.signin;

import android.support.v4.app.Fragment;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class SignInFragment extends Fragment {

    protected String countryName;

    private List<SignInListener> listeners;

    /**
     * Duplicates are kept, so a listener added twice receives each event twice.
     */
    public void addListener(SignInListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    protected void notifyLoadingStarted() {
        // With no listener ever added the list does not exist, and events are dropped.
        if (listeners == null) {
            return;
        }
        for (SignInListener listener : listeners) {
            listener.onLoadingStarted();
        }
    }

    protected void notifyResendRequested() {
        if (listeners == null) {
            return;
        }
        for (SignInListener listener : listeners) {
            listener.onResendRequested();
        }
    }

    protected void notifyPhoneNumberSubmitted(String number) {
        // The size is guarded against a null list so that logging still works when there are no
        // listeners.
        Log.log("SignInFragment iStep2 notifyOnSubmitProvPhoneNumber: phoneNumber=", number, ", countryName=", countryName, ", listeners.size()=", listeners != null ? listeners.size() : 0);
        if (listeners == null) {
            Log.log("SignInFragment notifyOnSubmitProvPhoneNumber no listeners");
            return;
        }
        for (SignInListener listener : listeners) {
            listener.onPhoneNumberSubmitted(number, countryName);
        }
    }

    protected void notifyOtpSubmitted(String otp) {
        if (listeners == null) {
            return;
        }
        for (SignInListener listener : listeners) {
            listener.onOtpSubmitted(otp);
        }
    }
}
