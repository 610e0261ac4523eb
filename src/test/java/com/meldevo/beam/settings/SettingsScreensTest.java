package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.AboutActivity;
import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.SettingsChatActivity;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.SettingsCustomiseJoynAppActivity;
import com.meldevo.beam.SettingsDebugActivity;
import com.meldevo.beam.SubmitLogCatActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.ThemeWrapper;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

/**
 * Settings screens that need no service: what is set on a screen is what its user reads, and
 * what a screen shows comes from where the app keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** About shows the version of the installed package. */
    @Test
    public void aboutShowsPackageVersion() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        String shown = ((TextView) about.findViewById(R.id.signin_version)).getText().toString();
        assertTrue(shown, shown.contains(version));
    }

    /**
     * The chat settings screen: "Send read messages" starts ticked; the font size chosen there is
     * the size chat text is drawn in (ThemeWrapper).
     */
    @Test
    public void fontSizeChosenInChatSettingsSizesChatText() {
        SettingsChatActivity screen = Robolectric.buildActivity(SettingsChatActivity.class).setup().get();
        assertTrue("read receipts start on, as the service's default", ((android.preference.CheckBoxPreference)
                screen.findPreference(ChatSettingsHelper.SETTING_SEND_READ_MESSAGES_KEY)).isChecked());
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && ChatSettingsHelper.SETTING_FONT_SIZE_KEY.equals(((Preference) item).getKey())) {
                position = i;
            }
        }
        list.performItemClick(null, position, adapter.getItemId(position));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("the font sizes are offered", dialog);
        ListView sizes = dialog.getListView();
        sizes.performItemClick(null, 2, sizes.getAdapter().getItemId(2)); // Large
        ShadowLooper.idleMainLooper();

        assertEquals("large", ChatSettingsHelper.getFontSizeApp(screen));
        TextView bubble = new TextView(screen);
        ThemeWrapper.wrapFontSize(screen, bubble);
        assertEquals(screen.getResources().getDimension(R.dimen.chat_font_size_large), bubble.getTextSize(), 0.01f);

        // Customize offers the same sizes; Small chosen there is the size the chat reads.
        SettingsCustomiseJoynAppActivity customize = Robolectric.buildActivity(SettingsCustomiseJoynAppActivity.class).setup().get();
        ListView rows = customize.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (ChatSettingsHelper.SETTING_FONT_SIZE_KEY.equals(((Preference) rows.getAdapter().getItem(i)).getKey())) {
                rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
            }
        }
        ShadowLooper.idleMainLooper();
        ListView offered = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        offered.performItemClick(null, 1, offered.getAdapter().getItemId(1)); // Small
        ShadowLooper.idleMainLooper();
        assertEquals("small", ChatSettingsHelper.getFontSizeApp(customize));
    }

    /**
     * Chats and files > "Places on the map": the hours chosen are what the row says when the
     * screen is opened again (the location map reads them from the same place).
     */
    @Test
    public void mapHoursChosenAreShownWhenReopened() {
        SettingsChatFileShareActivity screen = Robolectric.buildActivity(SettingsChatFileShareActivity.class).setup().get();
        ListView rows = screen.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof Preference && SettingsChatFileShareActivity.showUsMapKey.equals(((Preference) item).getKey())) {
                rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
            }
        }
        ShadowLooper.idleMainLooper();
        ListView hours = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        hours.performItemClick(null, 2, hours.getAdapter().getItemId(2)); // 6 hours
        ShadowLooper.idleMainLooper();
        screen.finish();

        SettingsChatFileShareActivity again = Robolectric.buildActivity(SettingsChatFileShareActivity.class).setup().get();
        assertEquals("The map shows places shared in the last 6 hours",
                again.findPreference(SettingsChatFileShareActivity.showUsMapKey).getSummary().toString());
    }

    /**
     * Debug settings -> Send debug info -> a bug report with a title, submitted: the form that
     * reaches the bug tracker (played by the test's own https handler) holds the title and the
     * severity chosen (the spinner's default, Minor = 50), and the user is told it was sent.
     */
    @Test
    public void bugReportIsSubmittedWithItsSeverity() throws Exception {
        ByteArrayOutputStream posted = new ByteArrayOutputStream();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!"bugs.example".equals(url.getHost())) {
                    throw new IOException("no network");
                }
                return new HttpsURLConnection(url) {
                    public void connect() { }
                    public void disconnect() { }
                    public boolean usingProxy() { return false; }
                    public String getCipherSuite() { return null; }
                    public Certificate[] getLocalCertificates() { return null; }
                    public Certificate[] getServerCertificates() { return null; }
                    public OutputStream getOutputStream() { return posted; }
                    public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }
                    public int getResponseCode() { return 200; }
                };
            }
        });
        SettingsDebugActivity debug = Robolectric.buildActivity(SettingsDebugActivity.class).setup().get();
        ListView list = debug.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("SETTING_SEND_DEBUG_INFO_KEY".equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        SubmitLogCatActivity report = Robolectric.buildActivity(SubmitLogCatActivity.class,
                Shadows.shadowOf(debug).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.submit_title)).setText("Call drops after a minute");
        report.findViewById(R.id.submit_button).performClick();

        assertTrue("the user is told", DeviceHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "The report has been submitted successfully".equals(
                        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
        String form = posted.toString("ISO-8859-1");
        assertTrue(form, form.contains("name=\"summary\"\r\n\r\nCall drops after a minute\r\n"));
        assertTrue(form, form.contains("name=\"severity\"\r\n\r\n50\r\n"));
    }
}
