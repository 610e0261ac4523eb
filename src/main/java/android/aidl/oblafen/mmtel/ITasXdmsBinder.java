package android.aidl.oblafen.mmtel;

import android.aidl.oblafen.IOblafenException;

import oblafen.OblafenException;
import oblafen.mmtel.TasCDIVRule;
import oblafen.mmtel.TasXdms;

/**
 * Service-side binder over the local TasXdms; an OblafenException is returned as an IOblafenException
 * instead of thrown.
 */
public class ITasXdmsBinder extends ITasXdms$Stub {

    private final TasXdms tasXdms;

    public ITasXdmsBinder(TasXdms tasXdms) {
        this.tasXdms = tasXdms;
    }

    @Override
    public boolean fetchDoc() {
        return tasXdms.fetchDoc();
    }

    @Override
    public TasCDIVRule[] getCDIVRules() {
        return tasXdms.getCDIVRules();
    }

    @Override
    public TasCDIVRule getCDIVRuleByType(int type) {
        return tasXdms.getCDIVRuleByType(type);
    }

    @Override
    public IOblafenException addCDIVRule(int type, String destination) {
        try {
            tasXdms.addCDIVRule(type, destination);
            return null;
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenException(e);
        }
    }

    @Override
    public IOblafenException removeCDIVRule(int atIndex) {
        try {
            tasXdms.removeCDIVRule(atIndex);
            return null;
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenException(e);
        }
    }

    @Override
    public void removeCDIVRuleId(String id) {
        tasXdms.removeCDIVRule(id);
    }

    @Override
    public void removeCDIVUnknowns() {
        tasXdms.removeCDIVUnknowns();
    }

    @Override
    public void configureBAIC(int state) {
        tasXdms.configureBAIC(state);
    }

    @Override
    public void configureBOIC(int state) {
        tasXdms.configureBOIC(state);
    }

    @Override
    public void configureBAOC(int state) {
        tasXdms.configureBAOC(state);
    }

    @Override
    public void configureTIR(int state) {
        tasXdms.configureTIR(state);
    }

    @Override
    public void configureOIP(int state) {
        tasXdms.configureOIP(state);
    }

    @Override
    public void configureTIP(int state) {
        tasXdms.configureTIP(state);
    }

    @Override
    public void configureOIR(int state) {
        tasXdms.configureOIR(state);
    }

    @Override
    public int getBAIC() {
        return tasXdms.getBAIC();
    }

    @Override
    public int getBOIC() {
        return tasXdms.getBOIC();
    }

    @Override
    public int getBAOC() {
        return tasXdms.getBAOC();
    }

    @Override
    public int getTIR() {
        return tasXdms.getTIR();
    }

    @Override
    public int getOIP() {
        return tasXdms.getOIP();
    }

    @Override
    public int getTIP() {
        return tasXdms.getTIP();
    }

    @Override
    public int getOIR() {
        return tasXdms.getOIR();
    }
}
