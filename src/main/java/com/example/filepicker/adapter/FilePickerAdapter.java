/*
 * RecyclerView adapter that shows one row per FolderItem, with a cover image or a media-type icon,
 * its name and its item count. Every row is inflated from adapter_item and wrapped in an
 * ItemViewHolder. Each row view gets an AdapterClickListener, which reports taps through the
 * package-visible listener field. The icon shown depends on config.mediaType.
 */
package com.example.filepicker.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.filepicker.PickerConfig;
import com.technologyservices.cme.R;
import com.example.filepicker.adapter.items.FolderItem;
import com.example.filepicker.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FilePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this list with the caller's list without copying it, so later
     * changes to that list need a matching notify call on this adapter.
     */
    private List<FolderItem> items = new ArrayList<>();

    private Context context;

    ItemClickListener listener;

    protected PickerConfig config;

    public FilePickerAdapter(Context context, PickerConfig config, List<FolderItem> items, ItemClickListener listener) {
        this.context = context;
        this.config = config;
        this.items = items;
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position reports view type 0, so onCreateViewHolder ignores viewType and
        // onBindViewHolder can always cast to ItemViewHolder.
        return 0;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item, parent, false);

        // The click listener keeps this holder so that the row's position is read at tap time, not
        // at creation.
        ItemViewHolder viewHolder = new ItemViewHolder(this, view);

        //onClick Listener
        view.setOnClickListener(new AdapterClickListener(this, viewHolder));

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;


        // Audio and document folders get a fixed drawable tinted with config.spanCount as the
        // color; any other media type loads the folder's cover path through Glide.
        switch (config.mediaType){
            case AUDIO:
                ((ItemViewHolder) holder).icon.setImageResource(R.drawable.ic_music_note_black_24dp);
                ((ItemViewHolder) holder).icon.setColorFilter(config.spanCount, PorterDuff.Mode.SRC_ATOP);
                break;
            case DOCUMENT:
                ((ItemViewHolder) holder).icon.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
                ((ItemViewHolder) holder).icon.setColorFilter(config.spanCount, PorterDuff.Mode.SRC_ATOP);
                break;
            default:
                Glide.with(context).load(items.get(position).getCoverPath()).apply(new RequestOptions()).into(((ItemViewHolder) holder).icon);
                break;
        }

        viewHolder.nameView.setText(items.get(position).getName());
        viewHolder.countView.setText(items.get(position).getCount()+"");

    }
}
