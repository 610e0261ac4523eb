package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldevo.beam.CallSessionInfo;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatController;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;

/**
 * The chat input bar at the bottom of ChatActivity: the message field, the send button, the
 * buttons that open the emoticon and voice note panels and the attach button. It sends the typed text itself (to the
 * remote party of a 1-1 chat, or to the group chat session), sends the is-composing state while
 * typing, and hands recorded voice notes on as file transfers.
 *
 * View types given to setup: 0 single chat, 2 new group chat (not started yet), 3 active group
 * chat, 5 inactive group chat (read only: nothing can be sent).
 */
public class ChatBottomBarView extends LinearLayout implements View.OnClickListener, TextWatcher,
        VoiceNoteView.VoiceNoteViewListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "ChatBottomBarView";

    public static final int TYPE_SINGLE_CHAT = 0;
    public static final int TYPE_NEW_GROUP_CHAT = 2;
    public static final int TYPE_GROUP_CHAT = 3;
    public static final int TYPE_GROUP_CHAT_INACTIVE = 5;

    /** The interface for sending commands from this view to the chat screen */
    public interface ChatBottomCommands {
        /** The text was handed to the stack */
        void onMessageSent(String message);

        /** The emoticon or voice note panel was opened from the bar */
        void onPanelOpened();

        /** The open panel was closed from the bar */
        void onPanelClosed();

        /** A pending attachment (voice note) was dropped */
        void onAttachmentCanceled();

        void toggleEmoticonPanel(boolean isEmoticon);

        void toggleVoicePanel(boolean isVoice);

        /** The attach button: the options to send a file, a location or a contact card */
        void showAttachOptions();

        /** The soft keyboard was shown (true) or hidden (false) under the bar */
        void onKeyboardVisibilityChanged(boolean isShow);
    }

    /** Thrown by startGroupChat when there is nobody to invite */
    public static class NoParticipantsInGroupChatExecption extends Exception {
        public NoParticipantsInGroupChatExecption(String message) {
            super(message);
        }
    }

    /** The row holding the message field and the buttons */
    public class InputBar extends LinearLayout {
        public InputBar(Context context) {
            super(context);
        }

        /** Closes the emoticon or voice note panel that is open over the bar */
        public void closePanels() {
            if (cmds == null) {
                return;
            }
            if (emoticonOpen) {
                cmds.toggleEmoticonPanel(true);
                cmds.onPanelClosed();
            } else if (voiceOpen) {
                cmds.toggleVoicePanel(true);
                cmds.onPanelClosed();
            }
        }
    }

    public InputBar inputBar;
    public EditText messageInput;
    private Button sendButton;
    private Button emoticonButton;
    private Button voiceButton;
    private Button attachButton;

    private int viewType = -1;
    private CallSessionInfo chatBundle;
    private ChatController groupChatBundle;
    private ChatBottomCommands cmds;

    private boolean active = true;
    private boolean emoticonOpen;
    private boolean voiceOpen;
    private boolean composing;
    private boolean keyboardShown;
    /** Text kept by saveState while the screen is paused, put back by refresh */
    private String savedText;

    public ChatBottomBarView(Context context) {
        super(context);
        initDefaults();
    }

    public ChatBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public ChatBottomBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    private void initDefaults() {
        setOrientation(VERTICAL);
        Context context = getContext();
        inputBar = new InputBar(context);
        inputBar.setOrientation(HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);

        emoticonButton = addButton(R.string.chat_bar_emoticons);

        messageInput = new EditText(context);
        messageInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        messageInput.addTextChangedListener(this);
        inputBar.addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        voiceButton = addButton(R.string.chat_bar_voice);
        attachButton = addButton(R.string.chat_bar_attach);
        sendButton = addButton(R.string.dialog_send);

        addView(inputBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /** A button of the input row: its word on a solid shape, 48dp high (ChatBarButton). */
    private Button addButton(int text) {
        Button button = new Button(getContext(), null, 0, R.style.ChatBarButton);
        button.setText(text);
        button.setOnClickListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, UiCommons.dpToPx(getContext(), 48.0F));
        params.leftMargin = UiCommons.dpToPx(getContext(), 2.0F);
        inputBar.addView(button, params);
        return button;
    }

    /**
     * The keyboard counts as shown when the visible part of the window is smaller than the
     * window by more than a quarter of it.
     */
    @Override
    public void onGlobalLayout() {
        View root = getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        boolean shown = height > 0 && height - visible.height() > height / 4;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (cmds != null) {
                cmds.onKeyboardVisibilityChanged(shown);
            }
        }
    }

    /**
     * Sets the bar up for a chat.
     *
     * @param viewType        0 single chat, 2 new group chat, 3 active group chat, 5 inactive group chat
     * @param chatBundle      the 1-1 chat
     * @param groupChatBundle the group chat
     * @param cmds            The interface for receiving updates from this view
     */
    public void setup(int viewType, CallSessionInfo chatBundle, ChatController groupChatBundle, ChatBottomCommands cmds) {
        Log.log(TAG, ": setup: viewType=", viewType);
        this.viewType = viewType;
        this.chatBundle = chatBundle;
        this.groupChatBundle = groupChatBundle;
        this.cmds = cmds;
        active = viewType != TYPE_GROUP_CHAT_INACTIVE;
        refreshState();
    }

    public int getViewType() {
        return viewType;
    }

    private boolean isGroupType() {
        return viewType == TYPE_NEW_GROUP_CHAT || viewType == TYPE_GROUP_CHAT || viewType == TYPE_GROUP_CHAT_INACTIVE;
    }

    /**
     * Turns sending on or off (off while the chat is stopped or the group chat is left).
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            sendComposing(false);
        }
        refreshState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        messageInput.setEnabled(enabled && active);
    }

    public void setEmoticonOpen(boolean open) {
        emoticonOpen = open;
        refreshButtons();
    }

    public void setVoiceOpen(boolean open) {
        voiceOpen = open;
        refreshButtons();
    }

    /**
     * Called when the chat session is up: the bar can send.
     */
    public void onChatStarted() {
        active = true;
        refreshState();
        // The texts the chat was opened with (ChatActivity.handleIntent): a prefill goes to the
        // input, a message to send is sent; each once.
        if (chatBundle != null && chatBundle.preFillMessage != null) {
            messageInput.setText(chatBundle.preFillMessage);
            chatBundle.preFillMessage = null;
        }
        if (chatBundle != null && chatBundle.messageToSend != null) {
            messageInput.setText(chatBundle.messageToSend);
            chatBundle.messageToSend = null;
            sendMessage();
        }
    }

    /**
     * Reads the group chat's state again: an ended group chat cannot be written to.
     */
    public void refreshGroupState() {
        if (groupChatBundle != null && isGroupType()) {
            active = groupChatBundle.isGroupActive() || groupChatBundle.isPendingNewSession();
        }
        refreshState();
    }

    public void refreshState() {
        messageInput.setEnabled(active && isEnabled());
        refreshButtons();
        refreshAttachments();
    }

    public void refreshButtons() {
        boolean hasText = !TextUtils.isEmpty(messageInput.getText().toString().trim());
        sendButton.setEnabled(active && hasText);
        emoticonButton.setEnabled(active);
        voiceButton.setEnabled(active);
        attachButton.setEnabled(active);
        emoticonButton.setSelected(emoticonOpen);
        voiceButton.setSelected(voiceOpen);
        sendButton.setVisibility(hasText || !voiceButton.isEnabled() ? View.VISIBLE : View.GONE);
        voiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
    }

    /**
     * The voice note is the bar's only attachment: it can be sent only while the bar is active.
     */
    public void refreshAttachments() {
        View parent = (View) getParent();
        VoiceNoteView voiceNote = parent != null ? (VoiceNoteView) parent.getRootView().findViewById(R.id.voice_note_view) : null;
        if (voiceNote != null) {
            voiceNote.removeListener(this);
            if (active) {
                voiceNote.addListener(this);
            }
        }
    }

    /**
     * Same as refresh of the whole bar; puts back the text kept by saveState.
     */
    public void refresh() {
        if (savedText != null && messageInput.getText().length() == 0) {
            messageInput.setText(savedText);
            messageInput.setSelection(savedText.length());
        }
        savedText = null;
        refreshState();
    }

    /**
     * Keeps the typed text while the screen is paused and stops the is-composing state; the text
     * is dropped when the screen is finishing.
     */
    public void saveState(boolean isFinishing) {
        sendComposing(false);
        savedText = isFinishing ? null : messageInput.getText().toString();
    }

    /**
     * Empties the bar and closes its panels' state.
     */
    public void reset() {
        sendComposing(false);
        messageInput.setText("");
        savedText = null;
        emoticonOpen = false;
        voiceOpen = false;
        refreshState();
    }

    public void hideVoiceNote() {
        if (voiceOpen && cmds != null) {
            cmds.toggleVoicePanel(false);
        }
        voiceOpen = false;
        refreshButtons();
    }

    /**
     * Starts the group chat with the participants of the group chat bundle.
     *
     * @param subject         the group chat's subject
     * @param fromSingleChat  true when a 1-1 chat is extended
     * @param remoteUri       the remote party of that 1-1 chat, or null
     */
    public void startGroupChat(String subject, boolean fromSingleChat, String remoteUri) throws NoParticipantsInGroupChatExecption {
        List<Uri> participants = groupChatBundle != null ? groupChatBundle.getParticipantUris() : null;
        ArrayList<String> uris = new ArrayList<String>();
        if (participants != null) {
            for (Uri uri : participants) {
                uris.add(uri.getUri());
            }
        }
        if (fromSingleChat && remoteUri != null && !uris.contains(remoteUri)) {
            uris.add(remoteUri);
        }
        if (uris.isEmpty()) {
            throw new NoParticipantsInGroupChatExecption("no participants for " + subject);
        }
        RcsGroupChatService groupChat = OblafenController.getInstance().getGroupChatService();
        if (groupChat == null) {
            Log.log(TAG, ": startGroupChat: no group chat service");
            return;
        }
        String chatId = groupChat.createGroupChat(uris.toArray(new String[uris.size()]), subject,
                groupChatBundle != null ? groupChatBundle.getSessionId() : null);
        Log.log(TAG, ": startGroupChat: subject=", subject, ", chatId=", chatId, ", fromSingleChat=", fromSingleChat);
        if (chatId != null && groupChatBundle != null) {
            groupChatBundle.initWithSessionIdAndFlag(chatId, true);
        }
        viewType = TYPE_GROUP_CHAT;
        onChatStarted();
    }

    /**
     * Sends the typed text: to the group chat session for the group types, else to the remote
     * party. An empty or blank text is not sent.
     */
    void sendMessage() {
        String text = messageInput.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || !active) {
            return;
        }
        try {
            if (isGroupType()) {
                // A new group chat starts with its first message.
                if (viewType == TYPE_NEW_GROUP_CHAT && groupChatBundle.getSessionId() == null) {
                    startGroupChat(groupChatBundle.getSubject(), false, null);
                }
                String chatId = groupChatBundle.getSessionId();
                RcsGroupChatService groupChat = OblafenController.getInstance().getGroupChatService();
                if (chatId == null || groupChat == null) {
                    Log.log(TAG, ": sendMessage: no group chat session");
                    return;
                }
                groupChatBundle.lastMessageId = groupChat.sendMessage(chatId, "text/plain;charset=UTF-8", text);
            } else {
                RcsMessagingService chat = OblafenController.getInstance().getMessagingService();
                if (chat == null || chatBundle == null || chatBundle.remoteUri == null) {
                    Log.log(TAG, ": sendMessage: no chat service or remote party");
                    return;
                }
                chatBundle.lastMessageId = chat.sendMessage(chatBundle.remoteUri.getUri(), text);
            }
        } catch (Exception e) {
            Log.logException(e, TAG);
            return;
        }
        sendComposing(false);
        messageInput.setText("");
        if (cmds != null) {
            cmds.onMessageSent(text);
        }
    }

    private void sendComposing(boolean isComposing) {
        if (composing == isComposing || viewType < 0) {
            return;
        }
        composing = isComposing;
        try {
            if (isGroupType()) {
                RcsGroupChatService groupChat = OblafenController.getInstance().getGroupChatService();
                if (groupChat != null && groupChatBundle != null && groupChatBundle.getSessionId() != null) {
                    groupChat.sendComposingNotification(groupChatBundle.getSessionId(), isComposing);
                }
            } else {
                RcsMessagingService chat = OblafenController.getInstance().getMessagingService();
                if (chat != null && chatBundle != null && chatBundle.remoteUri != null) {
                    chat.notifyIsComposing(chatBundle.remoteUri.getUri(), isComposing);
                }
            }
        } catch (Exception e) {
            Log.logException(e, TAG);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendMessage();
        } else if (v == emoticonButton && cmds != null) {
            cmds.toggleEmoticonPanel(true);
            if (emoticonOpen) {
                cmds.onPanelOpened();
            } else {
                cmds.onPanelClosed();
            }
        } else if (v == attachButton && cmds != null) {
            cmds.showAttachOptions();
        } else if (v == voiceButton && cmds != null) {
            cmds.toggleVoicePanel(true);
            if (voiceOpen) {
                cmds.onPanelOpened();
            } else {
                cmds.onPanelClosed();
            }
        }
    }

    /**
     * A sticker picked in the emoticon panel (StickerFragment hands its picks on here; emoticons
     * come as text to onTextSelected) is sent to the chat as a file: its picture is copied to the
     * sent folder under its resource name and goes out as a recorded note does.
     */
    public void onEmoticonSelected(EmoticonPickerDialog.EmoticonElement emoItem) {
        if (emoItem == null || emoItem.isPlaceholder) {
            return;
        }
        File sticker = new File(BeamApp.getInstance().getSentFolder(), getResources().getResourceEntryName(emoItem.resourceId) + ".png");
        sticker.getParentFile().mkdirs();
        try (InputStream in = getResources().openRawResource(emoItem.resourceId);
             FileOutputStream out = new FileOutputStream(sticker)) {
            out.write(UiCommons.readFully(in));
        } catch (Exception e) {
            Log.logException(e, TAG);
            return;
        }
        onVoiceNoteRecorded(sticker.getPath());
    }

    public void onTextSelected(String text) {
        if (text != null) {
            insertAtCursor(text);
        }
    }

    /**
     * Event 0 closes the open panel (the recorder's close button); event -1 sends the note
     * recorded (AudioRecorderDialog's send, its path under "recordAudioPath").
     */
    public void onCustomEvent(int id, Bundle bundle) {
        Log.log(TAG, ": onCustomEvent: id=", id);
        if (id == 0) {
            inputBar.closePanels();
        } else if (id == -1 && bundle != null) {
            // The recorder's send: the note at its output path goes to the chat.
            onVoiceNoteRecorded(bundle.getString("recordAudioPath"));
        }
    }

    private void insertAtCursor(CharSequence text) {
        Editable editable = messageInput.getText();
        int start = Math.max(messageInput.getSelectionStart(), 0);
        int end = Math.max(messageInput.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    /**
     * A recorded voice note is sent as a file to the chat.
     */
    @Override
    public void onVoiceNoteRecorded(String path) {
        if (!active || path == null) {
            if (cmds != null) {
                cmds.onAttachmentCanceled();
            }
            return;
        }
        if (isGroupType() && groupChatBundle != null && groupChatBundle.getSessionId() != null) {
            Log.log(TAG, ": onVoiceNoteRecorded: group=", groupChatBundle.getSessionId(), ", path=", path);
            ChatActivity.sendFilesToChat(getContext(), groupChatBundle.getSessionId(), new String[] { path }, 0);
            return;
        }
        String to = chatBundle != null && chatBundle.remoteUri != null ? chatBundle.remoteUri.getUri() : null;
        if (to == null) {
            if (cmds != null) {
                cmds.onAttachmentCanceled();
            }
            return;
        }
        Log.log(TAG, ": onVoiceNoteRecorded: to=", to, ", path=", path);
        OblafenController.getInstance().sendFile(to, path);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshButtons();
        sendComposing(active && s.length() > 0);
    }
}
