/*
 * A focusable popup window whose content is an inflated layout holding a ListView. Callers set the
 * adapter and item click listener, which are passed straight to that list.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.technologyservices.cme.R;

public class ListPopupWindow extends PopupWindow {
	
	private ListView listView;
	
	public ListPopupWindow(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		// Assign a new content view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.listpopup_window, null, false);
		setContentView(contentView);
		// The layout must hold a ListView with the platform id android.R.id.list, since the result
		// is cast and used at once.
		listView = (ListView) getContentView().findViewById(android.R.id.list); 
		listView.setSelector(R.drawable.gen_selector_gray_full);
		// Focusable so the popup takes input focus from the window beneath it while shown.
		setFocusable(true);
	}
	
	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
	
}
