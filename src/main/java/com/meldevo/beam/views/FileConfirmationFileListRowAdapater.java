/*
 * Renders the files chosen for sending as list rows, each with the file's size, its name, a
 * thumbnail or type icon, and a remove button. getView reads each path from the adapter's backing
 * list, which is the same ArrayList as filePaths, and caches the chosen image per path in wrappers
 * so each path's bitmap is decoded once. A tap on the remove button reaches onClick, which deletes
 * that path from filePaths, refreshes the list and reports the removal through the CallBack.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.UiCommons;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one row per file path in filePaths with its formatted size, file name, a thumbnail or type
 * icon, and a remove button. ArrayAdapter keeps filePaths as its backing list, so removing from filePaths
 * changes what the adapter shows.
 */
public class FileConfirmationFileListRowAdapater extends ArrayAdapter<String> implements View.OnClickListener {
    final Context context;
    public final ArrayList<String> filePaths;
    /**
     * Image cache keyed by file path; getView only adds to it, so a path removed and later added
     * again reuses its earlier entry.
     */
    public final HashMap<String, AvatarWrapper> wrappers = new HashMap<String, AvatarWrapper>();
	private final int layoutRes;
	private final boolean removable;			
	private final FileConfirmationRecipentsListRowAdapater.CallBack callBack;

    public FileConfirmationFileListRowAdapater(Context context, int layoutRes, ArrayList<String> filePaths, FileConfirmationRecipentsListRowAdapater.CallBack callBack) {
        super(context, layoutRes, filePaths);
        this.filePaths = filePaths;
        this.context = context;
		this.layoutRes=layoutRes;
		// removable is fixed to true here; the remove button is still hidden at the end of getView
		// when callBack is null.
		removable = true;
		this.callBack = callBack;					
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
        // Assign the view we are converting to a local variable
        View v = convertView;

        ViewHolder holder; // view lookup cache
        // Check if an existing view is being reused, otherwise inflate the view
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(this.layoutRes, null);

            holder = new ViewHolder();

            holder.avatar = (ImageView) v.findViewById(R.id.contact_row_avatar);
            holder.name = (TextView) v.findViewById(R.id.contact_row_name);
            holder.removeButton = (ImageView)v.findViewById(R.id.chat_remove_participant_button);
			holder.sizeSeparator = v.findViewById(R.id.ft_size_text_sep);
			holder.tagline = (TextView)v.findViewById(R.id.contact_row_tagline);

            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Get the data item for this position
        String item = getItem(position);                

		Log.log("FileConfirmationFileListRowAdapater", ": getView: filePath=", item);
		long fileSize  = 0;
		// A missing file shows a size of 0 rather than failing, since length is read only when the
		// file exists.
		final File file = new File(item);
		if (file.exists())
			fileSize  = file.length();
		
		// The name view holds the formatted size, while the tagline holds the file name.
		holder.name.setText(UiCommons.formatFileSize(fileSize));
		holder.tagline.setText(ActivityTracker.getFileName(item));	
		holder.name.setVisibility(View.VISIBLE);
		holder.tagline.setVisibility(View.VISIBLE);
										
		if(removable)
		{
			holder.removeButton.setVisibility(View.VISIBLE);
			// The row position travels in the button's tag so onClick knows which path to remove;
			// it is rewritten on every bind because a reused view may now show another position.
			holder.removeButton.setTag(position);
			holder.removeButton.setOnClickListener(this);						
		}
		else
		{
			holder.removeButton.setTag(-1);
			holder.removeButton.setVisibility(View.GONE);				
			holder.removeButton.setOnClickListener(null);		
		}

		AvatarWrapper wrapper = wrappers.get(item);

		// First sight of a path: order 4 marks a loaded bitmap, order 5 marks a fallback icon
		// whose drawable id is kept in sizeBytes.
		if (wrapper == null) {
			wrapper = new AvatarWrapper();
			// The bitmap is requested at the medium avatar width and height, in pixels, from the
			// dimension resources.
			wrapper.bitmap = ActivityTracker.loadBitmapForMime(item, getContext().getResources().getDimensionPixelSize(R.dimen.avatar_medium_w), getContext().getResources().getDimensionPixelSize(R.dimen.avatar_medium_h));
			if(wrapper.bitmap == null) {					
					wrapper.sizeBytes = getFileTransferIcon(item);				
					wrapper.order = 5;
			} else {
				wrapper.order = 4;
			} 
			wrappers.put(item, wrapper);
		}
		if(wrapper.order == 4) {				
			holder.avatar.setImageBitmap(wrapper.bitmap);

			// Tapping a thumbnail opens the picture preview for this row's path, passing the
			// tagline text along.
			holder.avatar.setOnClickListener(new View.OnClickListener() {	              
				@Override
				public void onClick(View v) {	                  
					ActivityTracker.showPicturePreviewDialog(context, item, getFileTransferIcon(item), holder.tagline.getText().toString(), false);
				}
			});	                      	                  
		}
		else {
			holder.avatar.setImageResource(wrapper.sizeBytes);		
			// Clears any preview listener left on a reused view by an earlier thumbnail row.
			holder.avatar.setOnClickListener(null);
		}
		
		// Runs after the removable branch, so onClick, which calls callBack, is reachable only
		// when a callBack was given.
		if(callBack == null)			
			holder.removeButton.setVisibility(View.GONE);
        
        return v;			
    }
  							
	/**
	 * Maps the MIME type prefix to a drawable, e.g. video/mp4 yields chat_recordvideo; a null or
	 * unmatched type keeps chat_other.
	 */
	protected int getFileTransferIcon(String filePath) {
		int fileTypeResId = R.drawable.chat_other;				
		String mimeType = ActivityTracker.getMimeType(filePath);
		Log.log("FileConfirmationFileListRowAdapater: getFileTransferIcon: mimeType: ", mimeType);
		if (mimeType != null) {
			if (mimeType.startsWith("image/")) {
				fileTypeResId = R.drawable.chat_photo_select;
			}
			else if (mimeType.startsWith("video/")) {
				fileTypeResId = R.drawable.chat_recordvideo;
			}
			else if (mimeType.startsWith("audio/")) {
				fileTypeResId = R.drawable.icon_voice_clip_play;
			}
		}		

		return fileTypeResId;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.chat_remove_participant_button) {
			// The tag holds the bound position; -1 marks a row with removal disabled.
			final int position = (Integer)v.getTag();
		  	if (position > -1) {
				// Removing by index from the shared backing list shrinks the adapter's count at
				// once; the path's wrappers entry stays.
				filePaths.remove(position);
				this.notifyDataSetChanged();
				this.notifyDataSetInvalidated();
				callBack.onItemRemoved();
			}
		}
	}
												
	private static class ViewHolder
	{
	    ImageView avatar;
	    TextView name;
	    ImageView removeButton;
		View sizeSeparator;
		TextView tagline;
	}										
}
