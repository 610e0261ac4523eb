/*
 * Adapts a remote ITasXdms binder proxy to the local TasXdms interface so callers never handle
 * RemoteException. Each method passes its arguments unchanged to the matching call on the wrapped
 * proxy and returns its result. The string-id removal is the one exception: it maps to
 * removeCDIVRuleId. A RemoteException is printed and rethrown inside an unchecked
 * RuntimeException, so a transport failure surfaces as a runtime error rather than as a default
 * value. The two CDIV methods that can fail on the service side get that failure back as a
 * returned IOblafenException and raise it again as a checked OblafenException.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.oblafen.IOblafenException;
import android.os.RemoteException;

import oblafen.OblafenException;
import oblafen.mmtel.TasCDIVRule;
import oblafen.mmtel.TasXdms;

public class ITasXdmsImpl implements TasXdms {

    /**
     * Proxy that every call is delegated to. It is set once in the constructor and never replaced,
     * so the adapter keeps no state of its own.
     */
    private final ITasXdms iTas;

    /**
     * No null check is made, so a null proxy only shows up as a NullPointerException on the first
     * call.
     */
    public ITasXdmsImpl(ITasXdms iTas) {
        this.iTas = iTas;
    }

    @Override
    public void configureOIP(int state) {
        try {
            iTas.configureOIP(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Wrapping keeps RemoteException out of the TasXdms signatures while keeping the
            // original exception as the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getOIP() {
        try {
            return iTas.getOIP();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureBAOC(int state) {
        try {
            iTas.configureBAOC(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getBAOC() {
        try {
            return iTas.getBAOC();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureBAIC(int state) {
        try {
            iTas.configureBAIC(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getBAIC() {
        try {
            return iTas.getBAIC();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureBOIC(int state) {
        try {
            iTas.configureBOIC(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getBOIC() {
        try {
            return iTas.getBOIC();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureOIR(int state) {
        try {
            iTas.configureOIR(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getOIR() {
        try {
            return iTas.getOIR();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureTIP(int state) {
        try {
            iTas.configureTIP(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getTIP() {
        try {
            return iTas.getTIP();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureTIR(int state) {
        try {
            iTas.configureTIR(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getTIR() {
        try {
            return iTas.getTIR();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addCDIVRule(int type, String destination) throws OblafenException {
        try {
            // Failures cross the binder as a returned IOblafenException rather than a thrown one; a
            // null return means success, and a non-null one is turned back into a checked
            // OblafenException here.
            IOblafenException ine = iTas.addCDIVRule(type, destination);
            if(ine != null)
                ine.throwOblafenException();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void removeCDIVRule(int atIndex) throws OblafenException {
        try {
            // Same result convention as addCDIVRule: null means the rule at that index was
            // removed, anything else is rethrown as OblafenException.
            IOblafenException ine = iTas.removeCDIVRule(atIndex);
            if(ine != null)
                ine.throwOblafenException();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the index overload, this path forwards to removeCDIVRuleId and returns nothing, so it
     * cannot report a OblafenException to the caller.
     */
    @Override
    public void removeCDIVRule(String id) {
        try {
            iTas.removeCDIVRuleId(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void removeCDIVUnknowns() {
        try {
            // Nothing is returned, so the caller cannot tell how many rules, if any, were removed.
            iTas.removeCDIVUnknowns();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public TasCDIVRule[] getCDIVRules() {
        try {
            // The array from the binder call is returned directly, with no null check, so an empty
            // or null result reaches the caller unchanged.
            return iTas.getCDIVRules();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public TasCDIVRule getCDIVRuleByType(int type) {
        try {
            // Whatever the remote lookup yields for this type is returned, including null; no
            // fallback is applied here.
            return iTas.getCDIVRuleByType(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean fetchDoc() {
        try {
            // The boolean passes through untouched; only a transport failure becomes an exception.
            return iTas.fetchDoc();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
