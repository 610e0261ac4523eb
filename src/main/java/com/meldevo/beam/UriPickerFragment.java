/*
 * Shows a list of Uris as an animated picker panel over the screen. newInstance stores the Uris,
 * request code, title, icon, tint and blocked list. onCreateView builds one item per Uri with its
 * type label and blocked flag, sets up the header and slides the panel in. Tapping a row reports
 * that Uri and the request code to the listener, then hides the picker; tapping outside the panel
 * or pressing back only hides it. Hiding plays the slide-out, and its end pops the back stack.
 */
package com.meldevo.beam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;

public class UriPickerFragment extends ListFragment implements View.OnClickListener {
	private UriPickerListener listener;
	private ArrayList<Uri> selectedUris;
	List<Uri> blockedUris;
	/**
	 * Starts at -1 and is set to the tapped position before the listener is called.
	 */
	private int selectedPosition;
	private int requestCode;
	private int iconRes;
	private int iconTintRes;
	private int titleRes;
	public static UriPickerFragment newInstance(ArrayList<Uri> data,int requestCode,int icon,int titleRes,int iconTint,UriPickerListener listener){
		// Delegates with a tint of -1, so the icon is not tinted, and a null blocked list, so no
		// row shows the blocked icon.
		return newInstance(data, requestCode, icon, titleRes, -1, null, listener);
	}
	public static UriPickerFragment newInstance(ArrayList<Uri> data,int requestCode,int icon,int titleRes,int iconTint,List<Uri> blockedUris,UriPickerListener listener){
		UriPickerFragment fragment = new UriPickerFragment();
		fragment.selectedUris = data;		
		fragment.requestCode = requestCode;
		fragment.listener = listener;	
		fragment.selectedPosition = -1;
		fragment.iconRes = icon;
		fragment.titleRes = titleRes;
		fragment.iconTintRes = iconTint;
		fragment.blockedUris = blockedUris;
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {  
		Log.log("UriPickerFragment"," onCreateView");
		final View view = inflater.inflate(R.layout.uri_picker,container,false);  		
		// listView is read by the adapter to find the last row, so it has to be set before the
		// adapter is attached.
		this.listView = (ListView) view.findViewById(android.R.id.list);
		
		ArrayList<UriPickerItem> items = buildItems(this.selectedUris);
		
		UriPickerAdapter adapter = new UriPickerAdapter(this,getActivity(),R.layout.uri_picker_row,items);
        this.listView.setAdapter(adapter);
		// A resource value of -1 or below means absent: no title hides the whole title area, and
		// no icon hides the icon view.
		if(titleRes > -1){
			TextView titleLabel = (TextView) view.findViewById(R.id.title);		
			titleLabel.setText(titleRes);
		} else {
			view.findViewById(R.id.title_area).setVisibility(View.GONE);
		}
        if(iconRes > -1){		    
        	ImageView image = (ImageView)view.findViewById(R.id.icon);		  	   
        	image.setImageResource(iconRes);
        	if(iconTintRes > -1){
        		// The tint is resolved from a color resource and applied to the icon as a color
        		// filter.
        		int iconColor = getResources().getColor(iconTintRes);
        		((ImageView) view.findViewById(R.id.icon)).setColorFilter(iconColor);
        	}
        } else {
        	view.findViewById(R.id.icon).setVisibility(View.GONE);
        }
     // Key Listeners
        view.setFocusableInTouchMode(true);
        // The root view takes focus so that its key listener receives the back key and hides the
        // picker.
        view.requestFocus();
        view.setOnKeyListener(new UriPickerKeyListener(this));
        
        Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_center);
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
	    // Fill-after keeps the panel at the slide-in end position once the animation completes.
	    slideIn.setFillAfter(true);
         
        view.findViewById(R.id.container).startAnimation(slideIn);
        view.findViewById(R.id.root_layout).startAnimation(fadeIn); 
        view.findViewById(R.id.root_layout).setOnClickListener(this);
		
		return view;  
	} 	

	final void hidePicker(){
		// Any exception while loading or starting the animations is printed, for example getView
		// returning null when the fragment has no view, and the picker stays shown.
		try {
			Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_bottom);
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
			slideOut.setFillAfter(true);
			// Only the slide-out carries the listener, so the back stack is popped once the panel
			// has finished sliding away.
			slideOut.setAnimationListener(new UriPickerAnimationListener(this));
			
			getView().findViewById(R.id.container).startAnimation(slideOut);
			getView().findViewById(R.id.root_layout).startAnimation(fadeOut);
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private ArrayList<UriPickerItem> buildItems(ArrayList<Uri> selUris){
		ArrayList<UriPickerItem> uriItems = new ArrayList<UriPickerItem>();		
		for(Uri uri : selUris){
			String label = UiCommons.getPhoneTypeLabel((Context) getActivity(), uri);
			// Each Uri's blocked state is read once here, when the view is created.
			boolean blocked = OblafenController.isBlocked(uri.getUri());
			uriItems.add(new UriPickerItem(this,label, uri.displayName, blocked, uri));
		}		
		return uriItems;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		this.selectedPosition = position;
		// The listener is called before hiding starts, so the selection is reported even if the
		// hide animations fail.
		if(listener != null && this.selectedPosition > -1){
			listener.onUriSelected(this.selectedUris.get(this.selectedPosition), this.requestCode);
		}
		
		hidePicker();
	}
	
	//onClick Listener for the area outside of the dialog
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.root_layout){
			hidePicker();
		}
		
	}

	ListView listView;
	
}
