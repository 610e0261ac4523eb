/*
 * Binds FileEntry items to the rows of a local file list. Each row layout is inflated once and
 * reused through a RowViewHolder stored as the view's tag. The entry's type picks the icon and
 * whether the label shows the entry's name or a fixed back string.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.technologyservices.cme.R;

import java.util.List;

//Adapter for the local file list
public class FileListAdapter extends ArrayAdapter<FileEntry> {

    final FileBrowserActivity activity;

    public FileListAdapter(FileBrowserActivity aac, Context context, int resource, List objects) {
        super(context, resource, objects);
        activity = aac;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        RowViewHolder viewHolder;

        // Only freshly inflated rows get a holder attached here, so a recycled row must already
        // carry one from an earlier call, or the cast below fails.
        if (convertView == null){
            //inflate
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.file_broswer_row, null);

            viewHolder = new RowViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (RowViewHolder) rowView.getTag();
        }

        FileEntry entry = getItem(position);
        // type 3: back entry, 1: file, 2: directory
        if(entry.type == 3){
            viewHolder.icon.setImageResource(R.drawable.file_icon_back);
            viewHolder.label.setText(activity.getString(R.string.bottom_bar_back));
        }else if(entry.type == 1){
            viewHolder.icon.setImageResource(R.drawable.file_icon_file);
            viewHolder.label.setText(entry.name);
        }else if(entry.type == 2){
            viewHolder.icon.setImageResource(R.drawable.file_icon_folder);
            viewHolder.label.setText(entry.name);
        }
        return rowView;
    }
}
