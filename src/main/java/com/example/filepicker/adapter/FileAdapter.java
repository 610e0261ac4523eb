/*
 * Supplies a RecyclerView with file items, keeping the full list in allItems and the visible list
 * in items. Folder filtering replaces items and sorting reorders it. Each item's view type picks
 * one of four layouts (image and extra-icon grid cells, or audio and document rows), and each new
 * view gets click, long-click and touch listeners tied to its holder. Selection is held twice: as
 * paths that drive the numbered badges, and as items returned by getSelectedItems; select and
 * deselect update both. Filtering by a non-zero position reads the folder list that buildFolders
 * stores, so buildFolders must run first.
 */
package com.example.filepicker.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.example.filepicker.DimenIds;
import com.example.filepicker.DrawableResIds;
import com.example.filepicker.LayoutResIds;
import com.example.filepicker.PickerConfig;
import com.example.filepicker.StringResIds;
import com.example.filepicker.ViewResIds;
import com.example.filepicker.adapter.items.FileItem;
import com.example.filepicker.adapter.items.FolderItem;
import com.example.filepicker.utils.FileTypeUtils;
import com.example.filepicker.preview.MediaPreviewDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so all adapters share it and each constructor overwrites it; document rows match
     * file extensions against its entries.
     */
    public static List<String> imagePaths;
    boolean showFolders;
    MediaPreviewDialog selectionTracker;
    /**
     * allItems is the full list and items the visible one; they start as the same list object, and
     * filterByFolder(0) makes them the same object again.
     */
    List<FileItem> allItems;
    List<FileItem> items;
    Context context;
    com.example.filepicker.listeners.ItemClickListener itemListener;
    PickerConfig config;
    /**
     * Filled by buildFolders; filtering with a non-zero position indexes into it, so buildFolders
     * must run first.
     */
    private List<FolderItem> folders;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Kept in selection order: an item's index plus one is the number drawn on its badge.
     */
    private List<String> selectedPaths;
    private List<FileItem> selectedItems;

    public FileAdapter(Context context, List<FileItem> items, com.example.filepicker.listeners.ItemClickListener itemClickListener,
                       PickerConfig config, RecyclerView.LayoutManager layoutManager) {


        this.context = context;
        this.allItems = items;
        this.items = items;
        this.selectionTracker = new MediaPreviewDialog();
        this.itemListener = itemClickListener;
        this.folders = new ArrayList<>();
        this.config = config;
        this.layoutManager = layoutManager;
        this.selectedPaths = new ArrayList<>();
        this.selectedItems = new ArrayList<>();
        setHasStableIds(true);

        imagePaths = FileTypeUtils.getSupportedTypes(context);

    }

    /**
     * The item's own type picks the case in onCreateViewHolder and onBindViewHolder: 1 is an image
     * cell, 3 an extra-icon cell, 2 an audio row and 0 a document row.
     */
    @Override
    public int getItemViewType(int position) {

        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Counts selected paths, so a path selected twice counts twice.
     */
    public int getSelectedCount() {
        return selectedPaths.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        Log.e("HOLDER", "onCreateViewHolder: " + viewType);
        // Types 0 to 3 each get a holder and listeners; any other type leaves viewHolder null.
        switch (viewType) {
            case 1:

                view = layoutInflater.inflate(LayoutResIds.itemImage, parent, false);
                // Only the grid cells (types 1 and 3) are resized; rows keep their layout size.
                resizeIfHorizontal(view);
                viewHolder = new IconViewHolder(this, view);
                setItemListeners(view, viewHolder);
                break;

            case 3:

                view = layoutInflater.inflate(LayoutResIds.itemExtra, parent, false);
                resizeIfHorizontal(view);
                viewHolder = new ExtraIconViewHolder(this, view);
                setItemListeners(view, viewHolder);

                break;

            case 2:
                Log.e("HOLDER", "MEDIA_TYPE_AUDIO: entered ");

                view = layoutInflater.inflate(LayoutResIds.itemRow, parent, false);
                viewHolder = new ThemedViewHolder(this, view);
                setAudioListeners(view, viewHolder);
                break;

            case 0:
                Log.e("HOLDER", "MEDIA_TYPE_DOCUMENT: entered ");

                view = layoutInflater.inflate(LayoutResIds.itemRow, parent, false);
                viewHolder = new ThemedFolderViewHolder(this, view);
                setDocumentListeners(view, viewHolder);
                break;


        }

        return viewHolder;
    }

    private void resizeIfHorizontal(View view) {

        View thumbnail = view.findViewById(ViewResIds.thumbnailId);
        Log.d("item_wrapper", "  resizeItemIfHorizontalVieW");

        // GridLayoutManager extends LinearLayoutManager, so both tests are needed: only a plain
        // LinearLayoutManager gets fixed square thumbnails.
        if (!(layoutManager instanceof LinearLayoutManager) || layoutManager instanceof GridLayoutManager)
            return;


        // The cast needs RecyclerView.LayoutParams, which only the inflated item root carries, so
        // the thumbnail id must mark that root view.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) thumbnail.getLayoutParams();
        // Width and height both come from dimenFirst, which makes the cell square.
        layoutParams.width = (int) context.getResources().getDimension(DimenIds.dimenFirst);


        layoutParams.height = (int) context.getResources().getDimension(DimenIds.dimenFirst);


        thumbnail.setLayoutParams(layoutParams);


    }


    private void setItemListeners(final View view, final RecyclerView.ViewHolder holder) {

        // MediaClickListener checks the failed flag that ImageLoadListener sets through
        // markLoadFailed.
        view.setOnClickListener(new MediaClickListener(this, holder));
        view.setOnLongClickListener(new ThumbnailLongClickListener(this, holder));
        view.setOnTouchListener(new ScaleTouchListener(this,view));
    }

    private void setAudioListeners(final View view, final RecyclerView.ViewHolder holder) {

        view.setOnClickListener(new ItemClickListener2(this, holder));
        view.setOnLongClickListener(new ShareLongClickListener(this, holder));
        view.setOnTouchListener(new ReleaseTouchListener(this));
    }

    private void setDocumentListeners(final View view, final RecyclerView.ViewHolder holder) {

        view.setOnClickListener(new FolderClickListener(this, holder));
        view.setOnLongClickListener(new PathLongClickListener(this, holder));
        view.setOnTouchListener(new CancelTouchListener(this));
    }

    /**
     * Flags an item whose image failed to load; clicking it afterwards shows a toast instead of
     * reaching itemListener.
     */
    final void markLoadFailed(FileItem item) {

        item.setFailed(true);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // getPath() is used for the lookup, matching the value that select() stores.
        final String path = items.get(position).getPath();


        switch (holder.getItemViewType()) {
            case 1:
                IconViewHolder iconViewHolder = (IconViewHolder) holder;

                // Selected cells show the 1-based selection order: if the paths are [a, b, c], c's
                // badge reads "3". indexOf scans the whole list on every bind.
                if (selectedPaths.contains(path)) {
                    iconViewHolder.secondaryIcon.setVisibility(View.VISIBLE);
                    iconViewHolder.titleView.setVisibility(View.VISIBLE);
                    iconViewHolder.titleView.setText(String.valueOf(selectedPaths.indexOf(path) + 1));
                    iconViewHolder.titleView.getBackground().setColorFilter(config.spanCount, PorterDuff.Mode.SRC_ATOP);

                } else {

                    // Holders are recycled, so the badge must be hidden explicitly or a previous
                    // item's badge would remain.
                    iconViewHolder.secondaryIcon.setVisibility(View.GONE);
                    iconViewHolder.titleView.setVisibility(View.GONE);
                }


                // Only type 1 gets a placeholder and a load listener; the listener keeps the
                // bind-time position so it can flag the item when loading fails.
                Glide.with(context)
                        .load(items.get(position).getPath())
                        .apply(new RequestOptions().placeholder(DrawableResIds.placeholderImage))
                        .listener(new ImageLoadListener(this, position))
                        .transition(DrawableTransitionOptions.withCrossFade())

                        .into(iconViewHolder.thumbnail);

                break;

            case 3:

                final ExtraIconViewHolder extraIconViewHolder = (ExtraIconViewHolder) holder;


                if (selectedPaths.contains(path)) {
                    extraIconViewHolder.secondaryIcon.setVisibility(View.VISIBLE);
                    extraIconViewHolder.titleView.setVisibility(View.VISIBLE);
                    extraIconViewHolder.titleView.setText(String.valueOf(selectedPaths.indexOf(path) + 1));
                    extraIconViewHolder.titleView.getBackground().setColorFilter(config.spanCount, PorterDuff.Mode.SRC_ATOP);

                } else {

                    extraIconViewHolder.secondaryIcon.setVisibility(View.GONE);
                    extraIconViewHolder.titleView.setVisibility(View.GONE);
                }


                // There is no failure listener here, so this load never marks extra-icon items as
                // failed.
                Glide.with(context).load(items.get(position).getPath())

                        .apply(new RequestOptions())

                        .transition(DrawableTransitionOptions.withCrossFade())

                        .into(extraIconViewHolder.thumbnail);

                break;

            case 2:
                ThemedViewHolder themedViewHolder = (ThemedViewHolder) holder;
                themedViewHolder.titleView.setText(items.get(position).getName());
                // formatDate reads the stored value as epoch seconds; the size goes to
                // formatFileSize as a decimal string.
                themedViewHolder.subtitleView.setText(formatDate(items.get(position).getDateModified()));
                themedViewHolder.dateView.setText(FileTypeUtils.formatFileSize(String.valueOf(items.get(position).getSize())));


                if (selectedPaths.contains(path)) {
                    themedViewHolder.extraView.setVisibility(View.VISIBLE);
                    themedViewHolder.extraView.setText(String.valueOf(selectedPaths.indexOf(path) + 1));
                    themedViewHolder.extraView.getBackground().setColorFilter(config.spanCount, PorterDuff.Mode.SRC_ATOP);
                } else
                    themedViewHolder.extraView.setVisibility(View.GONE);

                break;


            case 0:
                ThemedFolderViewHolder folderViewHolder = (ThemedFolderViewHolder) holder;
                folderViewHolder.titleView.setText(items.get(position).getName());
                folderViewHolder.subtitleView.setText(formatDate(items.get(position).getDateModified()));
                folderViewHolder.dateView.setText(FileTypeUtils.formatFileSize(String.valueOf(items.get(position).getSize())));
                String fileExtension = FileTypeUtils.getExtension(items.get(position).getPath());

                // A FileTypeUtils icon is used only when the extension is in imagePaths; otherwise
                // the default icon is shown.
                if (imagePaths.contains(fileExtension)) {


                    FileTypeUtils.setFileTypeIcon(context, items.get(position).getPath(), folderViewHolder.thumbnail, imagePaths);
                    folderViewHolder.thumbnail.clearColorFilter();
                } else
                    folderViewHolder.thumbnail.setImageResource(DrawableResIds.iconDefault);


                if (selectedPaths.contains(path)) {
                    folderViewHolder.extraView.setVisibility(View.VISIBLE);
                    folderViewHolder.extraView.setText(String.valueOf(selectedPaths.indexOf(path) + 1));
                    folderViewHolder.extraView.getBackground().setColorFilter(config.spanCount, PorterDuff.Mode.SRC_ATOP);
                } else
                    folderViewHolder.extraView.setVisibility(View.GONE);
                break;


        }
    }

    /**
     * Position 0 shows allItems as it is. Any other position keeps items whose folder name equals
     * that folder entry's name and whose size is above 0. With keepSelection false, the selection
     * is first reset to empty lists.
     */
    public void filterByFolder(int position) {

        if (!config.keepSelection) {
            selectedPaths = new ArrayList<>();
            selectedItems = new ArrayList<>();
        }
        // A new list, so the adds below never change allItems.
        items = new ArrayList<>();

        if (position == 0) {

            items = allItems;
        } else {

            for (FileItem singleItem : allItems) {

                if (singleItem.getFolderName().equals(folders.get(position).getName())) {

                    if (singleItem.getSize() > 0)
                        items.add(singleItem);
                }

            }
        }


        notifyDataSetChanged();
    }

    /**
     * Stores and returns the folders: a first entry titled from allFoldersTitle with the first
     * item's path and the total count, then one entry per distinct folder name. Each later item of
     * a known folder adds 1 to its count; a new folder's starting count comes from the
     * two-argument FolderItem constructor. With no items it returns an empty list and leaves the
     * stored folders as they were.
     */
    public ArrayList<FolderItem> buildFolders() {

        ArrayList<FolderItem> folders = new ArrayList<>();

        if (allItems.size() == 0)
            return folders;

        folders.add(new FolderItem(context.getResources().getString(StringResIds.allFoldersTitle), allItems.get(0).getPath(), allItems.size()));


        for (FileItem item : allItems) {

            boolean exists = false;
            for (FolderItem folder : folders) {
                if (folder.getName().equals(item.getFolderName())) {
                    folder.setCount(folder.getCount() + 1);
                    exists = true;
                }
            }
            if (!exists)
                folders.add(new FolderItem(item.getFolderName(), item.getPath()));

        }

        // Sorting uses FolderItem's own ordering, and filter positions index this sorted list.
        Collections.sort(folders);

        // for debugging
        for (FolderItem folder : folders) {
            Log.d("Folder=", folder.getName() + " : " + folder.getCount());
        }

        this.folders = folders;

        return folders;
    }


    @Override
    public long getItemId(int position) {


        return position;
    }


    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Keeps the caller's list itself, so later select and deselect calls change it.
     */
    public void setSelectedPaths(List<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public List<FileItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<FileItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public FileItem getItem(int position) {
        return items.get(position);
    }

    public String getItemPath(int position) {
        return items.get(position).getPath();
    }

    /**
     * No duplicate check is made: selecting the same item twice adds its path twice, and one
     * deselect removes only the first copy.
     */
    public void select(FileItem item) {
        getSelectedPaths().add(item.getPath());
        getSelectedItems().add(item);
    }

    /**
     * Later badges renumber: with [a, b, c] selected, deselecting a makes b show "1" and c show
     * "2".
     */
    public void deselect(FileItem item) {
        getSelectedPaths().remove(item.getPath());
        getSelectedItems().remove(item);
    }

    /**
     * Looks only at paths, so any item sharing a selected path counts as selected.
     */
    public boolean isSelected(FileItem item) {
        return getSelectedPaths().contains(item.getPath());
    }

    /**
     * The string is epoch seconds: "86400" becomes 86,400,000 ms, which is Jan 2, 1970 in UTC,
     * formatted in the default locale and time zone. A non-numeric string throws
     * NumberFormatException.
     */
    public String formatDate(String timestamp) {


        long dv = Long.parseLong(timestamp) * 1000;// seconds to milliseconds
        Date df = new java.util.Date(dv);
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(df);
    }


    /**
     * Applies the same folder filter as filterByFolder, but over the passed list; allItems and the
     * selection are left alone, and position 0 shows the passed list object itself.
     */
    public void setFilteredItems(ArrayList<FileItem> items, int position) {


        this.items = new ArrayList<>();

        if (position == 0)

            this.items = items;
        else {

            for (FileItem singleItem : items) {

                if (singleItem.getFolderName().equals(folders.get(position).getName())) {
                    if (singleItem.getSize() > 0)
                        this.items.add(singleItem);
                }

            }
        }

        notifyDataSetChanged();

    }

    /**
     * Sorts the visible list in place, ignoring case; when items is allItems, allItems is
     * reordered too.
     */
    public void sortByName() {

        Collections.sort(items, new NameComparator(this));
        notifyDataSetChanged();
    }

    /**
     * Sorts the visible list in place by modification date; like sortByName, this can reorder
     * allItems.
     */
    public void sortByDate() {

        Collections.sort(items, new DateComparator(this));
        notifyDataSetChanged();
    }
}
