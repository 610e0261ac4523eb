package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.EmoticonFragmentNew;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import oblafen.Uri;

/**
 * 1-1 chat behind the licence check: the bar's emoticon button opens the emoticon panel (its
 * fragment shown in the panel's container); an emoticon picked there goes into the input at the
 * cursor; the voice button swaps it for the voice note panel and back; the button closes it. The product ships no emoticon set (the emoticon
 * grids' lists are empty), so the pick is handed to the panel as its grid would.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonPanelTest {

    @Test
    public void emoticonPanelOpensFromTheBarAndItsPickGoesIntoTheInput() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri("tel:+447700900456"), -1)).setup().get();
        DeviceHarness.waitFor(() -> false, 1000);
        View emoticonButton = chat.bottomBarView.inputBar.getChildAt(0);
        View voiceButton = chat.bottomBarView.inputBar.getChildAt(2);
        View emoticons = chat.findViewById(R.id.emoticon_container);
        View voiceNote = chat.findViewById(R.id.voice_note_view);
        emoticonButton.performClick();
        EmoticonFragmentNew panel = (EmoticonFragmentNew) chat.getSupportFragmentManager().findFragmentById(R.id.emoticon_container);
        assertTrue("the panel shows in its container", DeviceHarness.waitFor(() -> chat.isEmoticonPanelOpen()
                && emoticons.getVisibility() == View.VISIBLE && voiceNote.getVisibility() == View.INVISIBLE
                && panel.getView() != null && panel.getView().isShown(), 3000));
        assertTrue(emoticonButton.isSelected());

        // The voice button swaps the open panel for the voice note, and the emoticon button back.
        voiceButton.performClick();
        assertTrue(chat.isVoicePanelOpen() && !chat.isEmoticonPanelOpen());
        assertEquals(View.VISIBLE, voiceNote.getVisibility());
        assertEquals(View.INVISIBLE, emoticons.getVisibility());
        emoticonButton.performClick();
        assertTrue(chat.isEmoticonPanelOpen() && !chat.isVoicePanelOpen());
        assertEquals(View.VISIBLE, emoticons.getVisibility());

        chat.bottomBarView.messageInput.setText("hi ");
        chat.bottomBarView.messageInput.setSelection(3);
        panel.onTextSelected(":)");
        assertEquals("hi :)", chat.bottomBarView.messageInput.getText().toString());

        emoticonButton.performClick();
        DeviceHarness.waitFor(() -> false, 1000);
        assertFalse("the button closes the panel", chat.isEmoticonPanelOpen());
        assertFalse(emoticonButton.isSelected());
        assertTrue(!chat.isFinishing());
    }
}
