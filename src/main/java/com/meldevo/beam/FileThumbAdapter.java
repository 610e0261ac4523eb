/*
 * Binds BeamFile entries to list rows or grid cells, choosing the layout and thumbnail size from
 * listMode. Each row shows a thumbnail, name, date, description, an optional path, and either a
 * check mark or a subfile count. Row data is read by position from the activity's loadedItemList,
 * while getCount reports the size of items. Thumbnails live in thumbCache, keyed by the hash code
 * of the file path. For type 11, a pending entry is stored and an ImageThumbLoader or
 * ThumbBitmapLoader is scheduled; the loader later replaces the entry and asks the UI thread to
 * redraw, so getView runs again and finds the bitmap. Other non-folder types use a fixed icon or
 * get their thumbnail inline.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FileThumbAdapter
        extends BaseAdapter {
    final Context context;
    final FileBrowser2Activity activity;
    public ArrayList<BeamFile> items;
    /**
     * Thumbnail size in dp, converted by dpToPx before use. getView overwrites both fields
     * whenever it inflates a new view, so every row shares the values.
     */
    public int thumbHeight = 48;
    public int thumbWidth = 48;
    /**
     * Set once at construction; it picks the list or thumbnail layout and the sizing rule in
     * getView.
     */
    private boolean listMode = true;

    /**
     * Keys are path hash codes, so two paths with equal hash codes share one entry. A kind-0 entry
     * with a null bitmap means a background load is pending. A kind-1 entry holds a finished
     * result, which may itself be null.
     */
    HashMap<Integer, ThumbCacheEntry> thumbCache = new HashMap<>();

    public FileThumbAdapter(FileBrowser2Activity act,
                            ArrayList<BeamFile> newItems, boolean listview)
    {
        this.context = act;
        activity = act;
        this.items = newItems;
        listMode = listview;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for every position, and getItemId returns 0; row data here comes from the
        // activity's loadedItemList instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Returned as is if inflation throws, because the catch below still returns gridView.
        View gridView = new View(this.context);
        try
        {
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");

                // Sizes change only when a new view is inflated. A recycled view is bound with
                // whatever values the last inflation left.
                if (this.listMode)
                {
                    this.thumbWidth = this.thumbHeight = 48;
                    gridView = inflater.inflate(R.layout.file_browser_2_list_view, null);
                } else {
                    // Grid cells are wider than they are tall: with a cellWidth of 100, the
                    // thumbnail is 100 dp high and 132 dp wide.
                    this.thumbHeight = this.activity.cellWidth;
                    this.thumbWidth = (this.thumbHeight + 32);
                    gridView = inflater.inflate(R.layout.file_browser_2_thumb_view, null);
                }
            }
            else{
                gridView = convertView;
            }
            RelativeLayout pictureCell = (RelativeLayout) gridView.findViewById(R.id.file_browser_2_thumb_view_picture_cell);
            RelativeLayout nbSubfileArea = (RelativeLayout) gridView.findViewById(R.id.file_browser_2_nb_subfile_area);
            TextView nbSubfileDesc = (TextView) gridView.findViewById(R.id.file_browser_2_nb_subfile_desc);

            TextView view = (TextView) gridView.findViewById(R.id.file_browser_2_thumb_view_name);
            ImageView imageView = (ImageView) gridView.findViewById(R.id.file_browser_2_thumb_view_picture);
            ProgressBar progressView = (ProgressBar) gridView.findViewById(R.id.file_browser_2_thumb_view_picture_progress);
            ImageView checkedView = (ImageView) gridView.findViewById(R.id.file_browser_2_checked);
            ImageView typeView = (ImageView) gridView.findViewById(R.id.file_browser_2_thumb_view_type);

            // Sizes are reapplied on every bind, so a recycled cell picks up the current
            // thumbWidth and thumbHeight.
            imageView.getLayoutParams().width = dpToPx(this.activity.getResources(), this.thumbWidth);
            imageView.getLayoutParams().height = dpToPx(this.activity.getResources(), this.thumbHeight);
            // getCount uses items.size(), so loadedItemList needs at least that many entries for
            // every position to bind.
            BeamFile beamFile = this.activity.loadedItemList.get(position);

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (this.listMode)
            {
                TextView pathTview = (TextView) gridView.findViewById(R.id.file_browser_2_thumb_view_path);
                pathTview.setText(beamFile.getPath());
            }

            // Type 1000 entries show the folder icon and skip all thumbnail work. The type badge
            // is hidden only on the other branch.
            if (beamFile.getType() == 1000) {

                imageView.setImageResource(R.drawable.file_icon_folder);
            } else {
                typeView.setVisibility(View.GONE);

                Bitmap dialogThumbnail = null;
                Log.log("FileBrowser2MainViewAdapter :"
                        ," beamFile = "+beamFile);
                Log.log("FileBrowser2MainViewAdapter :"
                        ," beamFile.getFilePath() = "+beamFile.getFilePath());

                Log.log("FileBrowser2MainViewAdapter :"
                        ," act = "+activity);
                Log.log("FileBrowser2MainViewAdapter :"
                        ," act.fileID = "+activity.mediaIds);
                switch (beamFile.getType()) {
                    case 11:
                        progressView.setVisibility(View.VISIBLE);
                        // an empty entry marks the thumbnail as being loaded in the background
                        if ((activity.mediaIds != null) && (!TextUtils.isEmpty(beamFile.getFilePath())) && (activity.mediaIds.containsKey(beamFile.getFilePath())) && (!this.thumbCache.containsKey(beamFile.getFilePath().hashCode()))) {
                            try {
                                this.thumbCache.put(beamFile.getFilePath().hashCode(), new ThumbCacheEntry(this, 0, null));
                                TaskScheduler.schedule(new ImageThumbLoader(this, beamFile), 0);
                            } catch (Exception localException1) {
                                localException1.printStackTrace();
                            }
                        } else if (this.thumbCache.containsKey(beamFile.getFilePath().hashCode())) {
                            dialogThumbnail = this.thumbCache.get(beamFile.getFilePath().hashCode()).bitmap;
                        } else {
                            // With no media id for the path, ThumbBitmapLoader decodes the file in
                            // the background, guarded by the same pending entry.
                            this.thumbCache.put(beamFile.getFilePath().hashCode(), new ThumbCacheEntry(this, 0, null));
                            TaskScheduler.schedule(new ThumbBitmapLoader(this, beamFile), 0);
                        }
                        // The progress bar is hidden in both cases, so a pending load shows the
                        // placeholder icon rather than a spinner.
                        if (dialogThumbnail == null) {
                            imageView.setImageResource(R.drawable.share_photo_select);
                            progressView.setVisibility(View.GONE);
                        }else {
                            imageView.setImageBitmap(dialogThumbnail);
                            progressView.setVisibility(View.GONE);
                        }
                        break;

                    case 13:
                        progressView.setVisibility(View.VISIBLE);
                        // Video thumbnails are fetched synchronously during the bind and are not
                        // written to thumbCache. This branch therefore runs again on every bind of
                        // a path that is in mediaIds.
                        if ((activity.mediaIds != null) && (activity.mediaIds.containsKey(beamFile.getFilePath())) && (!this.thumbCache.containsKey(beamFile.getFilePath().hashCode())))
                        {
                            try
                            {
                                long videoThumbID = beamFile.videoId;
                                // The item's own videoId takes priority; the id is read from
                                // mediaIds only while it is still -1.
                                if ((videoThumbID == -1L) && (activity.mediaIds.containsKey(beamFile.getFilePath())))
                                {
                                    videoThumbID = activity.mediaIds.get(beamFile.getFilePath()).longValue();
                                }
                                Log.log("FileBrowser2MainViewAdapter :"
                                        ," videoThumbID = "+videoThumbID);
                                // An id of -1 skips the fetch, which leaves dialogThumbnail null
                                // so the video icon is shown.
                                if (videoThumbID > -1L) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 1;
                                    dialogThumbnail = MediaStore.Video.Thumbnails.getThumbnail(this.context.getContentResolver(), videoThumbID, 1, null);
                                }
                            } catch (Exception localException2) {
                                localException2.printStackTrace();
                            }
                        } else if (this.thumbCache.containsKey(beamFile.getFilePath().hashCode())) {
                            dialogThumbnail = this.thumbCache.get(beamFile.getFilePath().hashCode()).bitmap;
                        }
                            if (dialogThumbnail == null) {
                                imageView.setImageResource(R.drawable.share_sendvideo);
                                progressView.setVisibility(View.GONE);
                            } else {
                                imageView.setImageBitmap(dialogThumbnail);
                                progressView.setVisibility(View.GONE);
                            }
                        break;

                        case 12:
                            imageView.setImageResource(R.drawable.share_music);
                            progressView.setVisibility(View.GONE);
                            break;




                    default:
                        // Other types are decoded from the file on the calling thread at
                        // thumbHeight. The result is cached even when null, so a failed decode is
                        // not retried for that path.
                        if (this.thumbCache.containsKey(beamFile.getFilePath().hashCode())) {
                            dialogThumbnail = this.thumbCache.get(beamFile.getFilePath().hashCode()).bitmap;
                        } else {
                            dialogThumbnail = ActivityTracker.decodeThumbnail(beamFile.getFilePath(), this.thumbHeight, 0L, false);
                            this.thumbCache.put(beamFile.getFilePath().hashCode(), new ThumbCacheEntry(this, 1, dialogThumbnail));
                        }
                        if (dialogThumbnail == null) {
                            // The extension check ignores case, so a path ending in .VCF also gets
                            // the contact icon.
                            if (beamFile.getFilePath().toLowerCase().endsWith(".vcf")) {
                                imageView.setImageResource(R.drawable.share_contact);
                            } else {
                                imageView.setImageResource(R.drawable.share_other);
                            }
                        } else {
                            imageView.setImageBitmap(dialogThumbnail);
                        }
                        progressView.setVisibility(View.GONE);
                        break;
                }
            }
            // The date and description views exist only in the list layout, so they are looked up
            // only in list mode.
            if ((this.listMode))
            {
                TextView dateView = (TextView)gridView.findViewById(R.id.file_browser_2_thumb_view_date);
                TextView descriptionView = (TextView)gridView.findViewById(R.id.file_browser_2_thumb_view_desc);


                dateView.setText(beamFile.getDate());

                if (beamFile.getType() == 1000) {
                    descriptionView.setVisibility(View.GONE);
                } else {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(beamFile.getDescription());
                }
            }

            view.setText(beamFile.getName());
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            // A subfile count replaces the check mark. Example: with subfileCount 3 and
            // byFolderMode on, the badge reads 3 and the check mark is hidden.
            if((beamFile.subfileCount > -1) && (activity.byFolderMode)){
                checkedView.setVisibility(View.GONE);
                nbSubfileArea.setVisibility(View.VISIBLE);
                nbSubfileDesc.setText(String.valueOf(beamFile.subfileCount));
            }else{
                nbSubfileArea.setVisibility(View.GONE);
                checkedView.setImageResource(R.drawable.newgroup_check_small);

                // The check mark follows the activity's selectedItems map, keyed by the path
                // field, and does not read the item's checked flag.
                if (this.activity.selectedItems.containsKey(beamFile.path)) {
                    checkedView.setVisibility(View.VISIBLE);
                }else{
                    checkedView.setVisibility(View.GONE);
                }
            }

        }catch(Exception e){
            e.printStackTrace();

        }
            return gridView;
    }

    /**
     * Adds 0.5 before truncating, so the result rounds to the nearest pixel: 48 dp at density 2.0
     * gives 96.5, truncated to 96; at density 1.5 it gives 72.5, truncated to 72.
     */
    public static int dpToPx(Resources res, int dp) {
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

}
