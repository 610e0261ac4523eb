package android.aidl.oblafen.test;

import android.os.IInterface;
import android.os.RemoteException;

public interface IProbeService extends IInterface {

    String[] getJsonTestResults() throws RemoteException;

    String[] parseXMLtest(String filePath) throws RemoteException;

    String getXMLFilePath() throws RemoteException;

    String getXMLFileName() throws RemoteException;

    boolean isTestDone() throws RemoteException;

    boolean isTestAborted() throws RemoteException;

    boolean isTestRunning() throws RemoteException;

    boolean isTestClosed() throws RemoteException;

    void stopTestCaseExecution() throws RemoteException;

    void closeTestCase() throws RemoteException;

    void enableTestMode() throws RemoteException;

    void disableTestMode() throws RemoteException;

    boolean isTestModeEnable() throws RemoteException;
}
