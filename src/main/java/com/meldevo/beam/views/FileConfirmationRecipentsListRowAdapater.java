/*
 * Renders the recipients of a file transfer as rows, each with the contact's display name, an
 * avatar and an optional remove button. getView resolves each URI to a Contact through the content
 * resolver and caches the avatar per contact uid in wrappers. A tap on the remove button reaches
 * onClick, which deletes that URI from uris, refreshes the list and calls CallBack.onItemRemoved.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.List;

import oblafen.Uri;

/**
 * Lists recipient URIs by contact name and avatar, with an optional remove button. uris is
 * the adapter's backing list, so onClick edits it in place. The file list adapter uses this
 * CallBack too.
 */
public class FileConfirmationRecipentsListRowAdapater extends ArrayAdapter<Uri> implements View.OnClickListener {		
    private final Context context;	
	public final HashMap<String, AvatarWrapper> wrappers = new HashMap<String, AvatarWrapper>();	
	private final boolean removable;			
	private final CallBack callBack;
	public final List<Uri> uris;

	/**
	 * Called after each removal, once the backing list has already shrunk, so the listener sees
	 * the new count.
	 */
	public interface CallBack {
		void onItemRemoved();		
	}

    public FileConfirmationRecipentsListRowAdapater(Context context, int layoutRes, List<Uri> uris, boolean removable, CallBack callback) {
        super(context, layoutRes, uris);
		this.uris = uris;
        this.context = context;
		this.removable = removable;
		this.callBack = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder; // view lookup cache

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row layout is fixed here; the layoutRes argument only reaches the ArrayAdapter
            // constructor.
            convertView = vi.inflate(R.layout.file_transfer_confirmation_row, null);

            holder = new ViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.contact_row_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.contact_row_name);
            holder.removeButton = (ImageView)convertView.findViewById(R.id.chat_remove_participant_button);
			holder.separator =convertView.findViewById(R.id.ft_size_text_sep);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Get the data item for this position
        Uri uri = getItem(position);
		
		// The contact is looked up again on every bind, reused views included.
		Contact contact = ContactHelper.getContactByAndroidUri(getContext().getContentResolver(), uri);

		
		holder.name.setText(contact.displayName);

		if(removable)
		{
			holder.removeButton.setVisibility(View.VISIBLE);
			// The position goes into the tag for onClick and is rewritten on each bind since rows
			// are recycled.
			holder.removeButton.setTag(position);
			holder.removeButton.setOnClickListener(this);			
		}
		else
		{
			holder.removeButton.setTag(-1);
			holder.removeButton.setVisibility(View.GONE);				
		}
				
		// Keyed by contact uid rather than by URI, so two URIs of one contact share one entry;
		// order 4 means a bitmap was found, order 5 means the default avatar resource kept in
		// sizeBytes.
		AvatarWrapper wrapper = wrappers.get(contact.uid);

		if (wrapper == null) {
			wrapper = new AvatarWrapper();
			wrapper.bitmap = ActivityTracker.getContactAvatar(contact, 1, context);
				
			if(wrapper.bitmap == null) {																						
					wrapper. sizeBytes = ActivityTracker.getDefaultAvatarResource(1);
					wrapper.order = 5;
			}
			else {			
				wrapper.order = 4;			
			}
			wrappers.put(contact.uid, wrapper);
		}
		if(wrapper.order == 4) {				
			holder.avatar.setImageBitmap(wrapper.bitmap);
		}
		else {
			holder.avatar.setImageResource(wrapper.sizeBytes);		
		}
		
        // Return the completed view to render on screen
        return convertView;			
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.chat_remove_participant_button) {
			final int position = (Integer)v.getTag();
		  	if (position > -1) {
				// Index removal on the backing list; the rows are redrawn and callBack is told
				// afterwards.
				uris.remove(position);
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
		View separator;
	}										
}
