/*
 * Lists the BeamFile entries in items, one row each, showing name, path, date, size text and a
 * thumbnail. The info area opens a preview on click, and a remove button unselects the file. Each
 * bind attaches fresh listeners carrying the current BeamFile and position. Type 11 thumbnails are
 * deferred to a SelectedThumbLoader posted on a Handler, which uses bitmapCache. Other types set
 * an icon or decode inline.
 */
package com.meldevo.beam;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectedFilesAdapter extends BaseAdapter {
	final Context context;
	final FileBrowser2Activity activity;
	public ArrayList<BeamFile> items;
	public int thumbSize = 48;
	/**
	 * Filled only by SelectedThumbLoader and keyed by path hash code; the inline decode in getView
	 * does not use it.
	 */
	HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
	/**
	 * Holds the most recently bound row; each getView call replaces it.
	 */
	View currentView;

	public SelectedFilesAdapter(FileBrowser2Activity act, Context c,
								ArrayList<BeamFile> beamFiles) {
		context = c;
		activity = act;
		items = beamFiles;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the BeamFile; getItemId returns the same
		// number.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.currentView = new View(context);
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = inflater.inflate(
					R.layout.file_browser_2_selected_list_view, null);
		} else {
			currentView = convertView;
		}

		TextView name = (TextView) currentView
				.findViewById(R.id.file_browser_2_selected_item_name);
		TextView description = (TextView) currentView
				.findViewById(R.id.file_browser_2_selected_item_desc);
		TextView date = (TextView) currentView
				.findViewById(R.id.file_browser_2_selected_item_date);
		TextView size = (TextView) currentView
				.findViewById(R.id.file_browser_2_selected_item_size);

		ImageView pictureView = (ImageView) currentView
				.findViewById(R.id.file_browser_2_selected_item_picture);
		ProgressBar pictureProgress = (ProgressBar) currentView
				.findViewById(R.id.file_browser_2_thumb_view_picture_progress);

		LinearLayout removeZone = (LinearLayout) currentView
				.findViewById(R.id.file_browser_2_selected_item_remove_zone);
		ImageView removeView = (ImageView) currentView
				.findViewById(R.id.file_browser_2_selected_item_remove);

		RelativeLayout informationZone = (RelativeLayout) currentView
				.findViewById(R.id.file_browser_2_selected_item_info);
		Bitmap dialogThumbnail;
		BeamFile beamFile = items.get(position);
		// Listeners are rebuilt on every bind, so a recycled row's clicks refer to this position
		// and item.
		informationZone.setOnClickListener(new SelectedItemClickListener(this, beamFile));
		removeView.setOnClickListener(new SelectedRemoveClickListener(this, position));

		pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (beamFile.getType() == 1000) {

			pictureView.setImageResource(R.drawable.file_icon_folder);
		} else {
			switch (beamFile.getType()) {
				case 11:
					// A Handler created without arguments uses the current thread's Looper. The
					// loader therefore runs on this thread after getView returns, and the progress
					// bar stays visible until then.
					Handler myHandler = new Handler();
					myHandler.post(new SelectedThumbLoader(this,beamFile,pictureView,pictureProgress));
					break;


				case 13:
					pictureView.setImageResource(R.drawable.share_sendvideo);
					pictureProgress.setVisibility(View.GONE);
					break;

				case 12:
					pictureView.setImageResource(R.drawable.share_music);
					pictureProgress.setVisibility(View.GONE);
					break;


				default:
					// Decoded synchronously at thumbSize on every bind, with no caching.
					dialogThumbnail = ActivityTracker.decodeThumbnail(beamFile.getFilePath(), thumbSize, 0L, false);
					if (dialogThumbnail == null) {
						pictureView.setImageResource(R.drawable.share_other);
					}else {
						pictureView.setImageBitmap(dialogThumbnail);
					}
					pictureProgress.setVisibility(View.GONE);
					break;
			}
		}
		name.setText(beamFile.getName());
		// The description view shows the file path, and the size view shows the description
		// string. The path is ellipsized in the middle so both of its ends stay visible.
		description.setText(beamFile.getFilePath());
		date.setText(beamFile.getDate());
		size.setText(beamFile.getDescription());

		name.setSingleLine();

		name.setEllipsize(TextUtils.TruncateAt.END);
		description.setSingleLine();
		description.setEllipsize(TextUtils.TruncateAt.MIDDLE);

		return currentView;
	}
}
