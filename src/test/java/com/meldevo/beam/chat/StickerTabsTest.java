package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.meldevo.avatar.NotificationsHelper;
import com.meldevo.beam.views.EmoticonFragmentNew;
import com.meldevo.beam.views.EmoticonPickerDialog;
import com.meldevo.beam.views.StickerFragment;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The emoticon panel's sticker tabs: each tab shows its own sticker set in the sticker grid (the
 * third tab the penguins) and is the one marked selected.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTabsTest {

    @Test
    public void eachTabShowsItsOwnStickerSet() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmoticonFragmentNew panel = EmoticonFragmentNew.newInstance(true, true, false, true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        ShadowLooper.idleMainLooper();
        GridView grid = host.getSupportFragmentManager().findFragmentById(R.id.sticker_frag_container).getView().findViewById(R.id.grid);
        assertEquals("the first tab shows the foxes", NotificationsHelper.loadFoxStickers(host).size(), grid.getAdapter().getCount());

        panel.getView().findViewById(R.id.sticker_tab3).performClick();
        int penguin = NotificationsHelper.loadPenguinStickers(host).get(0).count;
        assertEquals(NotificationsHelper.loadPenguinStickers(host).size(), grid.getAdapter().getCount());
        assertEquals(penguin, ((EmoticonPickerDialog.EmoticonElement) grid.getAdapter().getItem(0)).resourceId);
        assertTrue(panel.getView().findViewById(R.id.sticker_tab3).isSelected());
        assertTrue(!panel.getView().findViewById(R.id.sticker_tab1).isSelected());
    }

    /**
     * The panel made again with its screen, as when the device turns: it keeps one sticker page,
     * and its tabs switch the set of the page it shows.
     */
    @Test
    public void panelMadeAgainWithItsScreenKeepsOneStickerPage() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, EmoticonFragmentNew.newInstance(true, true, false, true)).commitNow();
        ShadowLooper.idleMainLooper();

        screen.recreate();
        ShadowLooper.idleMainLooper();
        FragmentActivity host = screen.get();
        int pages = 0;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            pages += f instanceof StickerFragment ? 1 : 0;
        }
        assertEquals("one sticker page", 1, pages);
        Fragment panel = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        GridView grid = host.getSupportFragmentManager().findFragmentById(R.id.sticker_frag_container).getView().findViewById(R.id.grid);
        panel.getView().findViewById(R.id.sticker_tab3).performClick();
        assertEquals(NotificationsHelper.loadPenguinStickers(host).size(), grid.getAdapter().getCount());
    }
}
