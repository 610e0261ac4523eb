package android.aidl.oblafen.mmtel;

import android.aidl.oblafen.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.mmtel.TasCDIVRule;

public interface ITasXdms extends IInterface {

    boolean fetchDoc() throws RemoteException;

    TasCDIVRule[] getCDIVRules() throws RemoteException;

    TasCDIVRule getCDIVRuleByType(int type) throws RemoteException;

    IOblafenException addCDIVRule(int type, String destination) throws RemoteException;

    IOblafenException removeCDIVRule(int atIndex) throws RemoteException;

    void removeCDIVRuleId(String id) throws RemoteException;

    void removeCDIVUnknowns() throws RemoteException;

    void configureBAIC(int state) throws RemoteException;

    void configureBOIC(int state) throws RemoteException;

    void configureBAOC(int state) throws RemoteException;

    void configureTIR(int state) throws RemoteException;

    void configureOIP(int state) throws RemoteException;

    void configureTIP(int state) throws RemoteException;

    void configureOIR(int state) throws RemoteException;

    int getBAIC() throws RemoteException;

    int getBOIC() throws RemoteException;

    int getBAOC() throws RemoteException;

    int getTIR() throws RemoteException;

    int getOIP() throws RemoteException;

    int getTIP() throws RemoteException;

    int getOIR() throws RemoteException;
}
