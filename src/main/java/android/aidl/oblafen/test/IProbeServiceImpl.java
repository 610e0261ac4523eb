package android.aidl.oblafen.test;

import android.os.RemoteException;

import oblafen.probe.ProbeService;

/**
 * Client-side ProbeService that calls the remote IProbeService; a RemoteException is rethrown unchecked.
 */
public class IProbeServiceImpl implements ProbeService {

    private final IProbeService iService;

    public IProbeServiceImpl(IProbeService iService) {
        this.iService = iService;
    }

    public String getName() {
        return "probe";
    }

    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {
    }

    @Override
    public String[] getJsonTestResults() {
        try {
            return this.iService.getJsonTestResults();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String[] parseXMLtest(String filePath) {
        try {
            return this.iService.parseXMLtest(filePath);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getXMLFilePath() {
        try {
            return this.iService.getXMLFilePath();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getXMLFileName() {
        try {
            return this.iService.getXMLFileName();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isTestDone() {
        try {
            return this.iService.isTestDone();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isTestAborted() {
        try {
            return this.iService.isTestAborted();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isTestRunning() {
        try {
            return this.iService.isTestRunning();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isTestClosed() {
        try {
            return this.iService.isTestClosed();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void stopTestCaseExecution() {
        try {
            this.iService.stopTestCaseExecution();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void closeTestCase() {
        try {
            this.iService.closeTestCase();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void enableTestMode() {
        try {
            this.iService.enableTestMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void disableTestMode() {
        try {
            this.iService.disableTestMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isTestModeEnable() {
        try {
            return this.iService.isTestModeEnable();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
