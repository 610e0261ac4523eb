package android.aidl.oblafen.test;

import oblafen.probe.ProbeService;

/**
 * Service-side binder that forwards each call to the local ProbeService.
 */
public class IProbeServiceBinder extends IProbeService$Stub {

    private final ProbeService service;

    public IProbeServiceBinder(ProbeService service) {
        this.service = service;
    }

    @Override
    public String[] getJsonTestResults() {
        return this.service.getJsonTestResults();
    }

    @Override
    public String[] parseXMLtest(String filePath) {
        return this.service.parseXMLtest(filePath);
    }

    @Override
    public String getXMLFilePath() {
        return this.service.getXMLFilePath();
    }

    @Override
    public String getXMLFileName() {
        return this.service.getXMLFileName();
    }

    @Override
    public boolean isTestDone() {
        return this.service.isTestDone();
    }

    @Override
    public boolean isTestAborted() {
        return this.service.isTestAborted();
    }

    @Override
    public boolean isTestRunning() {
        return this.service.isTestRunning();
    }

    @Override
    public boolean isTestClosed() {
        return this.service.isTestClosed();
    }

    @Override
    public void stopTestCaseExecution() {
        this.service.stopTestCaseExecution();
    }

    @Override
    public void closeTestCase() {
        this.service.closeTestCase();
    }

    @Override
    public void enableTestMode() {
        this.service.enableTestMode();
    }

    @Override
    public void disableTestMode() {
        this.service.disableTestMode();
    }

    @Override
    public boolean isTestModeEnable() {
        return this.service.isTestModeEnable();
    }
}
