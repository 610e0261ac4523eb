/*
 * Builds the rows of a share-options popup, one per FileTransferItem in the given list, each with
 * an icon and a label chosen by item. getView records which item each row view shows in viewItems,
 * so one click listener shared by all rows can call getItemForView to learn which option was
 * tapped.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.List;

public class FileTransferPopupItemsAdapter extends ArrayAdapter<FileTransferPopupItemsAdapter.FileTransferItem> {
    /**
     * Keyed by row view; a recycled view is overwritten with its new item on each bind, so every
     * view maps to the item it shows now.
     */
    private final HashMap<View, FileTransferItem> viewItems;
    private final int layoutRes;
    /**
     * When true, getView applies tintColor as a color filter to each icon; the constructor leaves
     * it false.
     */
    private boolean tinted;
    private int tintColor;
    private View.OnClickListener itemClickListener;

    public enum FileTransferItem {
        photo,
        video,
        vcard,
        location_push,
        location_pull,
        other,
        audio,
        music,
        video_share,
        take_photo,
        take_video,
        draw,
        whiteboard,
        capture,
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder() {
        }
    }

    public FileTransferPopupItemsAdapter(Context context, int layoutRes, List<FileTransferItem> options) {
        super(context, layoutRes, options);
        this.layoutRes = layoutRes;
        this.viewItems = new HashMap();
        this.tinted = false;
    }

    /**
     * Returns null for a view this adapter has not bound.
     */
    public FileTransferItem getItemForView(View v) {
        return this.viewItems.get(v);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // The literal equals Context.LAYOUT_INFLATER_SERVICE; the inflater is fetched on every
        // call but used only when a view must be inflated.
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService("layout_inflater");
        if (v == null) {
            v = vi.inflate(this.layoutRes, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.name = (TextView) v.findViewById(R.id.name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        FileTransferItem item = getItem(position);
        // Default icon; take_photo and capture have no drawable of their own and keep it.
        int descriptionId = R.drawable.share_sendphoto;
        int nameId = 0;
        if (item == FileTransferItem.photo) {
            descriptionId = R.drawable.share_photo_select;
            nameId = R.string.file_transfer_popup_option_photo_text;
        } else if (item == FileTransferItem.video) {
            descriptionId = R.drawable.share_sendvideo;
            nameId = R.string.file_transfer_popup_option_video_text;
        } else if (item == FileTransferItem.vcard) {
            descriptionId = R.drawable.share_contact;
            nameId = R.string.file_transfer_popup_option_share_vcard_text;
        } else if (item == FileTransferItem.location_push) {
            descriptionId = R.drawable.share_location_push;
            nameId = R.string.file_transfer_popup_option_share_location_text;
        } else if (item == FileTransferItem.location_pull) {
            descriptionId = R.drawable.share_location_pull;
            nameId = R.string.file_transfer_popup_option_location_pull_text;
        } else if (item == FileTransferItem.other) {
            descriptionId = R.drawable.share_other;
            nameId = R.string.file_transfer_popup_option_choose_file_text;
        } else if (item == FileTransferItem.audio) {
            descriptionId = R.drawable.share_audio;
            nameId = R.string.file_transfer_popup_option_take_audio_text;
        } else if (item == FileTransferItem.music) {
            descriptionId = R.drawable.share_music;
            nameId = R.string.file_transfer_popup_option_music_text;
        } else if (item == FileTransferItem.video_share) {
            descriptionId = R.drawable.share_recordvideo;
            nameId = R.string.file_transfer_popup_option_video_share_text;
        }
        else if (item == FileTransferItem.take_photo) {
            nameId = R.string.file_transfer_popup_option_take_photo;
        } else if (item == FileTransferItem.take_video) {
            descriptionId = R.drawable.share_recordvideo;
            nameId = R.string.file_transfer_popup_option_take_video_text;
        } else if (item == FileTransferItem.capture) {
            nameId = R.string.file_transfer_popup_option_capture_text;
        } else {
            throw new IllegalAccessError();
        }
        if (this.tinted) {
            holder.icon.setColorFilter(this.tintColor);
        }
        holder.icon.setImageResource(descriptionId);
        holder.name.setText(getContext().getString(nameId));
        if (this.itemClickListener != null) {
            // The same listener goes on every row; it tells rows apart through getItemForView.
            v.setOnClickListener(this.itemClickListener);
        }
        // Recorded after binding so the mapping matches the row just drawn.
        this.viewItems.put(v, item);
        return v;
    }
}
