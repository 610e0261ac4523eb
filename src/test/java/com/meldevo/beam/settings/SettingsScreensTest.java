package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.AboutActivity;
import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.SettingsChatActivity;
import com.meldevo.beam.views.ThemeWrapper;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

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

    /** The font size chosen on the chat settings screen is the size chat text is drawn in (ThemeWrapper). */
    @Test
    public void fontSizeChosenInChatSettingsSizesChatText() {
        SettingsChatActivity screen = Robolectric.buildActivity(SettingsChatActivity.class).setup().get();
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
    }
}
