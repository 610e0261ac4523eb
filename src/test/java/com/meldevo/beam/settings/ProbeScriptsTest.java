package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.ProbesActivity;
import com.meldevo.beam.ProbesModeActivity;
import com.meldevo.beam.ProbesProgressActivity;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.oblafen.test.probemode.ProbesMode;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import oblafen.config.StackConfig;

/**
 * Probe test scripts: a script in the probes folder is listed, edited and saved back, and Execute
 * opens the run screen on it; run from Settings, a script's messages are sent and the run screen
 * finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProbeScriptsTest {

    private static final Uri HISTORY = Uri.parse("content://com.meldevo.beam2.history.content/history");

    /** The probes folder: under /sdcard where the device has it, else on the external storage. */
    private static File probesDir() {
        File dir = new File(new File("/sdcard").exists() ? "/sdcard" : Environment.getExternalStorageDirectory().getPath(), "probes");
        dir.mkdirs();
        return dir;
    }

    @Test
    public void scriptIsListedEditedSavedAndRun() throws Exception {
        File dir = probesDir();
        String name = "register-" + System.nanoTime() + ".xml";
        File script = new File(dir, name);
        File notes = new File(dir, name.replace(".xml", ".txt")); // not a script
        try {
            try (FileWriter out = new FileWriter(script)) {
                out.write("<test title=\"register\"/>\n");
            }
            notes.createNewFile();
            listEditSaveRun(script);
        } finally {
            script.delete();
            notes.delete();
        }
    }

    /** Taps the script's row in the list; the other files of the folder are not listed. */
    private static void pickScript(ProbesActivity probes, File script) {
        ListView list = probes.findViewById(R.id.probes_listview);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(script.getName().replace(".xml", ".txt").equals(list.getAdapter().getItem(i)));
            if (script.getName().equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue("the script is listed", position >= 0);
        list.performItemClick(null, position, position);
    }

    /** The probes on (an operator option, off in the shipped config), signed in until the service is ready. */
    private static void probesOnAndServiceReady() throws Exception {
        DeviceContacts.install();
        StackConfig config = DeviceHarness.passLicenceCheck();
        config.probeEnabled = config.probesEnabled = true; // what <probe-enabled/> sets
        DeviceHarness.startServiceReady();
    }

    /** Settings' Probes row -> the script -> Execute: the run screen that opens. */
    private static ProbesProgressActivity executeFromSettings(PreferenceScreen root, File script) {
        SettingsHubTest.tapRow(root, "SETTING_PROBES");
        ProbesActivity probes = Robolectric.buildActivity(ProbesActivity.class,
                SettingsHubTest.opened(ProbesActivity.class)).setup().get();
        pickScript(probes, script);
        probes.findViewById(R.id.execute_probe_button).performClick();
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(ProbesProgressActivity.class,
                SettingsHubTest.opened(ProbesProgressActivity.class)).setup().get();
    }

    private void listEditSaveRun(File script) throws Exception {
        ProbesActivity probes = Robolectric.buildActivity(ProbesActivity.class).setup().get();
        pickScript(probes, script);
        EditText editor = probes.findViewById(R.id.probe_test_edittext);
        assertEquals("<test title=\"register\"/>\n", editor.getText().toString());

        probes.findViewById(R.id.edit_test_case_button).performClick();
        editor.setText("<test title=\"register twice\"/>");
        probes.findViewById(R.id.save_probe_button).performClick();
        assertEquals("<test title=\"register twice\"/>",
                new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8).trim());

        probes.findViewById(R.id.execute_probe_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent run = Shadows.shadowOf(probes).getNextStartedActivity();
        assertNotNull(run);
        assertEquals(ProbesProgressActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(script.getPath(), run.getStringExtra("fileNamePath"));
    }

    /**
     * Home menu -> Settings -> Probes (an operator option, off in the shipped config) -> a script
     * that sends two messages -> Execute: both are in the history, and the run screen shows the
     * test done.
     */
    @Test
    public void scriptRunFromSettingsSendsItsMessagesAndFinishes() throws Exception {
        probesOnAndServiceReady();
        File script = new File(probesDir(), "two-messages-" + System.nanoTime() + ".xml");
        try (FileWriter out = new FileWriter(script)) {
            out.write("<TestCase waitForCallBack=\"0\">\n"
                    + "<SendMessage content=\"probe ping\" recipients=\"+447700900456\" repeat=\"2\" interval=\"100\"/>\n"
                    + "</TestCase>\n");
        }
        try {
            PreferenceScreen root = SettingsHubTest.openHub();
            ProbesProgressActivity run = executeFromSettings(root, script);

            assertTrue("the run screen shows the test done", DeviceHarness.waitFor(() -> {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the screen polls every 0.5-1 s
                return run.findViewById(R.id.probe_progress_done).getVisibility() == View.VISIBLE;
            }, 20000));
            assertEquals(run.getString(R.string.beam_settings_probes_prog_msg_done),
                    ((TextView) run.findViewById(R.id.file_name_in_progress)).getText().toString());
            try (Cursor c = run.getContentResolver().query(HISTORY, null, "content = ?", new String[] {"probe ping"}, null)) {
                assertEquals("both messages are in the history", 2, c.getCount());
            }
        } finally {
            script.delete();
        }
    }

    /**
     * A script the probe parser rejects (no TestCase root), run from Settings: the run screen shows
     * the abort icon with the parse error, and its poll does not show the done icon as well.
     */
    @Test
    public void scriptThatFailsToParseShowsOnlyTheAbortIcon() throws Exception {
        probesOnAndServiceReady();
        File script = new File(probesDir(), "no-testcase-" + System.nanoTime() + ".xml");
        try (FileWriter out = new FileWriter(script)) {
            out.write("<test title=\"register\"/>\n");
        }
        try {
            PreferenceScreen root = SettingsHubTest.openHub();
            // a run left open in this process is closed first, as its Finish button does
            OblafenController.getInstance().getProbe().closeTestCase();
            ProbesProgressActivity run = executeFromSettings(root, script);

            assertEquals(run.getString(R.string.beam_settings_probes_prog_msg_parse_error),
                    ((TextView) run.findViewById(R.id.file_name_in_progress)).getText().toString());
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // past the screen's 0.5 s polls
            assertEquals("the abort icon shows", View.VISIBLE, run.findViewById(R.id.probe_progress_abort).getVisibility());
            assertTrue("the done icon stays hidden", run.findViewById(R.id.probe_progress_done).getVisibility() != View.VISIBLE);
        } finally {
            script.delete();
        }
    }

    /**
     * Settings -> Probes mode -> Enable: the mode polls its server in the background; the poll's
     * end leaves the main thread free, the next poll waiting on the looper's clock.
     */
    @Test
    public void probesModePollLeavesTheMainThreadFree() throws Exception {
        probesOnAndServiceReady();
        PreferenceScreen root = SettingsHubTest.openHub();
        SettingsHubTest.tapRow(root, "SETTING_PROBES_MODE");
        ProbesModeActivity mode = Robolectric.buildActivity(ProbesModeActivity.class,
                SettingsHubTest.opened(ProbesModeActivity.class)).setup().get();
        mode.findViewById(R.id.probes_mode_enable_btn).performClick();
        try {
            AsyncTask<?, ?, ?> poll = ReflectionHelpers.getField(ProbesMode.getInstance().getProbeService(), "probeModeExecution");
            // The main looper is run until the poll has ended; the longest single run is kept.
            long longest = 0;
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
            while (poll.getStatus() != AsyncTask.Status.FINISHED && System.nanoTime() < end) {
                long start = System.nanoTime();
                ShadowLooper.idleMainLooper();
                longest = Math.max(longest, System.nanoTime() - start);
                Thread.sleep(50);
            }
            assertEquals("the poll ends", AsyncTask.Status.FINISHED, poll.getStatus());
            assertTrue("the main thread is never held for seconds", longest < TimeUnit.SECONDS.toNanos(5));
        } finally {
            mode.findViewById(R.id.probes_mode_disable_btn).performClick();
        }
    }
}
