/*
 * Binds picker items to list rows with a view holder. A newly inflated row has its child views
 * cached in its tag, and a recycled row reuses that holder instead of searching its views again.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.technologyservices.cme.R;

import java.util.List;

class UriPickerAdapter extends ArrayAdapter<UriPickerItem> {
	private final Context context;
    private final int layoutResId;
    final UriPickerFragment owner;
    
    public UriPickerAdapter(UriPickerFragment owner,Context context, int layoutResourceId, List<UriPickerItem>data) {
        super(context, layoutResourceId, data);
        this.owner = owner;
        this.context = context;
        this.layoutResId = layoutResourceId;
    }
    
    public View getView(int position, View row, ViewGroup parent) {
        UriPickerRowHolder holder = null;
        
        if(row == null) { 	
            LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(layoutResId, null);	            
            holder = new UriPickerRowHolder();
            holder.numberView = (TextView)row.findViewById(R.id.number);	  
            holder.numberNameView = (TextView)row.findViewById(R.id.numberName);
            holder.blockedIconView = row.findViewById(R.id.blocked_icon);
            // Checked only when a row is first inflated: a new row for the last position gets its
            // divider hidden.
            if(position == this.owner.listView.getCount()-1){
            	row.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            row.setTag(holder);
        } else {
        	   holder = (UriPickerRowHolder)row.getTag();
        }
        UriPickerItem item = getItem(position);
        	       
        // The blocked icon shows only when the item is flagged blocked and the fragment's
        // blockedUris list is non-null and contains the item's Uri; otherwise it is gone.
        int blockVis = View.GONE;
        if(this.owner.blockedUris != null && item.blocked && this.owner.blockedUris.contains(item.uri)){
        	blockVis = View.VISIBLE;
        }
        // A null label shows as an empty string, and any other label is lowercased, so Mobile
        // shows as mobile.
        String label = "";
        if(item.label != null){
        	label = item.label.toLowerCase();
        }
        
        holder.numberNameView.setText(label); 
        holder.numberView.setText(item.displayName);
        holder.blockedIconView.setVisibility(blockVis);
        return row;
    }
}
