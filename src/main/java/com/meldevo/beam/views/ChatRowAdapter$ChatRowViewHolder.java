/*
 * Holds the views of one chat row so getView looks them up only once, at inflation. The holder
 * rides on the row as its tag, and bindEntry resets and refills these fields on every bind.
 */
package com.meldevo.beam.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChatRowAdapter$ChatRowViewHolder {
    View normalMode;
    RelativeLayout containerLayout;
    RelativeLayout biggestContainer;
    FiletransferView fileTransfer;
    PhotoVideoProgressTransferView photoVideoTransfer;
    View singleMode;
    TextView senderName;
    TextView dateArea;
    TextView dateFtArea;
    View chatArea;
    FiletransferView filePreview;
    FiletransferView fileIcon;
    TextView statusMessage;
    AudioFiletransferView audioPreview;
    StickerFiletransferView stickerPreview;
    View loadMore;
    View mapView;
    View statusArea;
    TextView msgSender;
    TextView welcomeTitle;
    TextView welcomeSubtitle;
    View welcomeView;
    View senderDivider;
    /**
     * There is one checkbox per direction. While any entry is selected, bindEntry shows only the
     * one that matches the entry's direction.
     */
    CheckBox selectedCheckboxIncoming;
    CheckBox selectedCheckboxOutgoing;
    FrameLayout fileTransferArea;
    RelativeLayout normalModeContent;
    FrameLayout selectableLayout;
    ImageView avatarImage;
    ImageView avatarCircle;
    TextView initialsText;
    RelativeLayout initialsArea;
    View avatarArea;
    /**
     * These are the delivery status icons. updateReadStatus chooses the chat one or the
     * file-transfer one depending on the kind of message.
     */
    ImageView imdnChatIcon;
    ImageView imdnFtIcon;
    View dotLine1;
    View dotLine2;
}
