package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.meldevo.beam.ProbesActivity;
import com.meldevo.beam.ProbesProgressActivity;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Probe test scripts: a script in the probes folder is listed, edited and saved back, and Execute opens the run screen on it. */
@RunWith(RobolectricTestRunner.class)
public class ProbeScriptsTest {

    @Test
    public void scriptIsListedEditedSavedAndRun() throws Exception {
        // the probes folder: under /sdcard where the device has it, else on the external storage
        File dir = new File(new File("/sdcard").exists() ? "/sdcard" : Environment.getExternalStorageDirectory().getPath(), "probes");
        dir.mkdirs();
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

    private void listEditSaveRun(File script) throws Exception {
        ProbesActivity probes = Robolectric.buildActivity(ProbesActivity.class).setup().get();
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
}
