/*
 * Asks the user whether to view a remote party's shared location. onCreate dims the window behind,
 * requires a HistoryEntry in the "EXTRA_HISTORY" extra, and fills the prompt with the matching
 * contact's display name. Every button tap finishes the popup, and only the accept button opens
 * the location view first.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.technologyservices.cme.R;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

/**
 * Popup for incoming "send location" request
 * 
 * 
 */
public class LocationSharePopupActivity extends OblafenActivity implements View.OnClickListener
{
    private HistoryEntry entry;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Darkens what lies behind the popup by 0.7, on a scale from 0 (none) to 1 (fully dark).
        params.dimAmount = 0.7f;
		getWindow().setAttributes(params);
		
		setContentView(R.layout.location_share_popup);

		entry = getIntent().getParcelableExtra("EXTRA_HISTORY");
		// A missing entry throws IllegalArgumentException from onCreate, so the popup cannot open
		// without one.
		if(entry == null){
			throw new IllegalArgumentException(getString(R.string.location_share_popup_no_entry));
		}

		showSharePrompt(entry);
	}

	/**
	 * Popup a notification asking if the user wants to view the remotes location
	 * @param entry
	 */
	private void showSharePrompt(HistoryEntry entry){
		// look up the contact from the database and refresh its row
        Contact contact  =ContactHelper.getContactByAndroidUri(getContentResolver(),new Uri(entry.remoteUri, entry.remoteDisplayName));
        // The contact is looked up from the entry's remote uri and display name, and its row is
        // refreshed with the buddy found for that contact.
        UiCommons.refreshContactRow(this, null, ContactHelper.getBuddyForContact(contact), contact,false);
		
 		// add the text
		String infoText1 = String.format(this.getString(R.string.location_share_popup_text1),contact.displayName);
		TextView infoText1View = (TextView)findViewById(R.id.ft_type_desc);
		infoText1View.setText(infoText1);
		
		// attach the button listeners
		findViewById(R.id.ft_decline_btn).setOnClickListener(this);
		findViewById(R.id.ft_accpt_btn).setOnClickListener(this);
        findViewById(R.id.ft_accpt_minimize_btn).setOnClickListener(this);
        
	}
	
	@Override
	public void onClick(View v)
	{
		
		// Only ft_accpt_btn opens MyLocationActivity with the entry; decline and accept-minimize
		// fall through to finish() and do nothing else.
		switch (v.getId())
		{
			case R.id.ft_accpt_btn:
				MyLocationActivity.showViewLocation(this, entry);
			break;
		}
		finish();
	}
	
    @Override
    public WindowType getWindowType()
    {
        return WindowType.DIALOG;
    }
}
