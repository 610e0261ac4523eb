/*
 * Runs XML-described probe tests on a background thread and exposes their status and results
 * through the probe service interface. Each parse first resets the shared TestCase, Results,
 * ParseErrorTracker, MessageLists and FileLists singletons. It then parses the XML, hands the
 * runner to TestCase and starts it on a fresh thread, interrupting any run still alive. Status
 * queries read TestCase or the thread itself. In test mode a LongPolling task is started and the
 * run state is reported to the CAP server through ProbesMode. The sign-in, sign-out, provisioning
 * and terminate callbacks do nothing.
 */
package com.meldevo.oblafen.test;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.test.probemode.LongPolling;
import com.meldevo.oblafen.test.probemode.ProbesMode;
import com.meldevo.oblafen.test.probeparser.ParseErrorTracker;
import com.meldevo.oblafen.test.probeparser.ProbeParser;
import com.meldevo.oblafen.test.proberesult.FileLists;
import com.meldevo.oblafen.test.proberesult.MessageLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.portal.controllers.CapUrlProvider;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.probe.ProbeService;

public class ProbeServiceImpl extends InternalService implements ProbeService {

    /**
     * Starts as an unstarted Thread rather than null, so isAlive returns false and interrupt is
     * harmless before the first test runs.
     */
    private Thread testThread = new Thread();
    private LongPolling probeModeExecution;

    public ProbeServiceImpl(OblafenClientImpl oblafenClient) {

        super(oblafenClient);

        // Registers this instance with the ProbesMode singleton so test-mode code can call back
        // into it, and hands that singleton the CAP base URL.
        ProbesMode.getInstance().setProbeService(this);
        ProbesMode.getInstance().setCapBaseUrl(CapUrlProvider.getCapBaseUrl(oblafenClient.getContext(), oblafenClient));

    }

    @Override
    public String[] getJsonTestResults() {
        // Any failure while building the results yields a two-element array of nulls instead of an
        // exception.
        try {
            return Results.getInstance().getJsonTestResults();
        } catch (Exception e) {
            return new String[2];
        }
    }

    @Override
    public String[] parseXMLtest(String filePath) {

        Log.log("ProbeServiceImpl: parseXMLtest: filePath: " + filePath);

        // Index 0 holds a user-facing error message and stays empty on success. Index 1 always
        // ends up holding the error-track string, set after the try block whatever happened.
        String ret[] = {"", ""};

        try {
            // State from any previous run is cleared before parsing so results and parse errors
            // don't mix across tests. The reset happens even if parsing then fails.
            TestCase.getInstance().resetTestCase();
            Results.getInstance().resetResults();
            ParseErrorTracker.getInstance().resetErrorTracker();
            MessageLists.getInstance().clearList();
            FileLists.getInstance().clearList();

            Log.log("ProbeServiceImpl: parseXMLtest: All singleton reseted");

            TestCase.getInstance().forceTestClose(false);
            TestCase.getInstance().setFilePath(filePath);
            TestCase.getInstance().setFileName(filePath);

            ProbeParser probeParser = new ProbeParser();
            // A null runner means the XML was rejected, and the error details are then read from
            // ParseErrorTracker.
            ProbeRunner probeRunner = probeParser.parse("file", filePath);

            if (probeRunner != null) {
                Log.log("ProbeServiceImpl: parseXMLtest: parsing completed");

                Results.getInstance().setTestName(TestCase.getInstance().getFileName());
                TestCase.getInstance().setContext(oblafenClient.getContext());
                TestCase.getInstance().initiateTestCase(probeRunner);

                // Interrupt only signals the previous runner; it does not wait for it to finish
                // before the new thread is started.
                if (testThread.isAlive()) {
                    Log.log("ProbeServiceImpl: parseXMLtest: testThread is still alive. Thread.interrupt");
                    testThread.interrupt();
                }

                testThread = new Thread(TestCase.getInstance().getProbeRunner());
                testThread.start();
                Log.log("ProbeServiceImpl: parseXMLtest: start new probe test");
            } else {
                Log.log("ProbeServiceImpl: parseXMLtest: error in parsing");
                ret[0] = oblafenClient.getContext().getResources().getString(R.string.beam_settings_probes_prog_msg_parse_error);
                ret[1] = ParseErrorTracker.getInstance().getErrorTrackString();
            }
        } catch (Exception e) {
            Log.log("ProbeServiceImpl: parseXMLtest: error");
            e.printStackTrace();
            // An exception reports the same parse-error message as a rejected file.
            ret[0] = oblafenClient.getContext().getResources().getString(R.string.beam_settings_probes_prog_msg_parse_error);
        }
        ret[1] = ParseErrorTracker.getInstance().getErrorTrackString();

        return ret;
    }

    /**
     * Test-mode counterpart of parseXMLtest. The XML is passed as a string, nothing is returned,
     * and the outcome is reported to the CAP server as testRunning or idle.
     */
    public void parseXMLtestMode(String xmlstring, String xmlfilename) {

        Log.log("ProbeServiceImpl: parseXMLtestMode: start");
        try {
            TestCase instanceTestcase = TestCase.getInstance();
            instanceTestcase.resetTestCase();

            Results.getInstance().resetResults();
            ParseErrorTracker.getInstance().resetErrorTracker();
            MessageLists.getInstance().clearList();
            FileLists.getInstance().clearList();

            Log.log("ProbeServiceImpl: parseXMLtestMode: All singleton reseted");

            TestCase.getInstance().forceTestClose(true);
            // There is no file here, so the path is blank and the supplied name labels the
            // results.
            TestCase.getInstance().setFilePath("");
            TestCase.getInstance().setFileName(xmlfilename);

            ProbeParser probeParser = new ProbeParser();
            ProbeRunner probeRunner = probeParser.parse("string", xmlstring);

            if (probeRunner != null) {
                Log.log("ProbeServiceImpl: parseXMLtest: parsing completed");

                Results.getInstance().setTestName(TestCase.getInstance().getFileName());
                TestCase.getInstance().setContext(oblafenClient.getContext());
                TestCase.getInstance().initiateTestCase(probeRunner);

                if (testThread.isAlive()) {
                    Log.log("ProbeServiceImpl: parseXMLtest: testThread is still alive. Thread.interrupt");
                    testThread.interrupt();
                }

                testThread = new Thread(TestCase.getInstance().getProbeRunner());
                testThread.start();

                ProbesMode.postCmdCapServer("testRunning");
                Log.log("ProbeServiceImpl: parseXMLtest: start new probe test");
            } else {
                Log.log("ProbeServiceImpl: parseXMLtest: error in parsing");
                // On a parse failure or exception, the case is stopped and closed, which also
                // clears the path and name, before idle is reported.
                stopTestCaseExecution();
                closeTestCase();
                ProbesMode.postCmdCapServer("idle");
            }
        } catch (Exception e) {
            Log.log("ProbeServiceImpl: parseXMLtest: error");
            stopTestCaseExecution();
            closeTestCase();
            ProbesMode.postCmdCapServer("idle");
        }
    }

    @Override
    public String getXMLFilePath() {
        return TestCase.getInstance().getFilePath();
    }

    @Override
    public boolean isTestDone() {
        return TestCase.getInstance().isTestDone();
    }


    @Override
    public boolean isTestAborted() {
        return TestCase.getInstance().isTestAborted();
    }

    /**
     * Reflects the thread's liveness, not the TestCase flags, so it turns false as soon as the
     * runner returns or dies.
     */
    @Override
    public boolean isTestRunning() {
        if (testThread == null)
            return false;
        return testThread.isAlive();
    }

    @Override
    public boolean isTestClosed() {
        return TestCase.getInstance().isTestClosed();
    }

    @Override
    public void stopTestCaseExecution() {
        Log.log("ProbeServiceImpl: stopTestCaseExecution: isTestAborted: " + TestCase.getInstance().isTestAborted() + " isTestDone: " + TestCase.getInstance().isTestDone() + " isTestClosed: " + TestCase.getInstance().isTestClosed());
        TestCase.getInstance().stopTestCaseExecution();
        // Clearing the path and name makes getXMLFilePath and getXMLFileName return empty strings
        // after a stop.
        TestCase.getInstance().setFilePath("");
        TestCase.getInstance().setFileName("");
        try {
            testThread.interrupt();
            Log.log("ProbeServiceImpl: stopTestCaseExecution: testThread: interrupt");
        } catch (Exception e) {
            Log.log("ProbeServiceImpl: stopTestCaseExecution: testThread: interrupt ERROR");
            e.printStackTrace();
        }
    }

    @Override
    public void closeTestCase() {
        TestCase.getInstance().closeTestCase();
    }

    @Override
    public String getXMLFileName() {
        return TestCase.getInstance().getFileName();
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public void enableTestMode() {
        try {
            Log.log("ProbeServiceImpl: enableTestMode");
            ProbesMode.getInstance().setTestModeEnable(true);
            // Each enable creates and starts a new polling task and stores it for disableTestMode
            // to cancel.
            probeModeExecution = new LongPolling();
            probeModeExecution.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void disableTestMode() {
        try {
            Log.log("ProbeServiceImpl: disableTestMode");
            ProbesMode.getInstance().setTestModeEnable(false);
            // If no polling task was ever set, probeModeExecution is null, and the resulting
            // exception is caught and printed.
            probeModeExecution.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isTestModeEnable() {
        return ProbesMode.getInstance().isTestModeEnable();
    }

    public void setProbeModeExecution(LongPolling probeModeExecution) {
        this.probeModeExecution = probeModeExecution;
    }


    @Override
    public void terminate() {}

    @Override
    public void onSignIn() {}

    @Override
    public void onSignOut() {}

    @Override
    public int getState() { return 0; }

    @Override
    public String getName() {
        return "probe";
    }


}
