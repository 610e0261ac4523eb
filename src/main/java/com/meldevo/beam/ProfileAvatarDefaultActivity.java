/*
 * Lets the user pick one of the bundled default avatars. onCreate builds a RoundedImageView for
 * each resource id in OutTheBoxProfilePicFragment.imageResIds, with sequential view ids from 9001
 * up, and adds it to the examples container and to avatarViews. Clicking an avatar selects it and
 * enables confirm. Confirm hands the selected bitmap to SaveAvatarTask2 on a new thread and
 * finishes; cancel just finishes.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.meldevo.beam.views.RoundedImageView;
import com.meldevo.portal.android.OblafenActivity;
import com.technologyservices.cme.R;

import java.util.ArrayList;

public class ProfileAvatarDefaultActivity extends OblafenActivity implements View.OnClickListener
{
	/**
	 * ARGB: 0x33 alpha over white.
	 */
	private static final int  overlayColor  = Color.parseColor("#33FFFFFF");
	
	/**
	 * Seed for generated view ids: starting at 9000, the first avatar gets 9001.
	 */
	private int lastViewId;
	private ArrayList<RoundedImageView> avatarViews;
	/**
	 * Index into avatarViews of the selected avatar, or -1 (noSelection) when none is selected.
	 */
	private int selectedIndex = -1;
	private View confirmButton;
	private final int noSelection = -1;

	protected boolean isDirty = false;
    
    public static void launch(Activity fromActivity)
    {
           Intent intent = new Intent(fromActivity, ProfileAvatarDefaultActivity.class);
           // Kept out of the recent-apps list.
           intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
           fromActivity.startActivity(intent);
    }
    
    final Runnable pendingAction = new ShowPublishingToastTask(this);
    final Runnable secondaryAction = new ShowPublishFailedToastTask(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.profile_avatar_default);
        
        if(!getResources().getBoolean(R.bool.profile_default_avatar_selection_display_joyn_logo))
        	findViewById(R.id.avatar_selection_icon).setVisibility(View.INVISIBLE);
        
        this.lastViewId = 9000;
        this.avatarViews = new ArrayList<RoundedImageView>();
        
        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.otb_profile_pic_scroll);      
        scrollView.requestDisallowInterceptTouchEvent(true);
        
        // When enabled, a layout listener gets the main view and slider to adjust padding after
        // layout.
        if(getResources().getBoolean(R.bool.out_the_box_profile_pic_centered))
        {
        	final View mainView = findViewById(R.id.avatar_main_view);
        	final View slider = findViewById(R.id.examples_container);
        	mainView.getViewTreeObserver().addOnGlobalLayoutListener(new PaddingLayoutListener(this, mainView, slider));  
        }
        
        for (int nextImageResId : OutTheBoxProfilePicFragment.imageResIds)
        {
        	RoundedImageView nextView = createAvatarView(nextImageResId);
        	
        	// Null means creating the view failed; that image is skipped.
        	if (nextView != null)
        	{
            	((LinearLayout) findViewById(R.id.examples_container)).addView(nextView);
            	
            	this.avatarViews.add(nextView);
        	}
        }
        
        this.confirmButton = findViewById(R.id.confirm_select_btn);
        this.confirmButton.setOnClickListener(this);
        findViewById(R.id.cancel_select_btn).setOnClickListener(this);
    }
    
    public RoundedImageView createAvatarView(final int imageResId)
    {
    	try
    	{
	        RoundedImageView avatarView = new RoundedImageView(this);
	
	        // Pre-increment, so each view gets the next id after lastViewId.
	        avatarView.setId(++this.lastViewId);
	        
	        // A 120 dp square with 5 dp side margins and 18 dp padding.
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiCommons.dpToPx(this, 120.0F), UiCommons.dpToPx(this, 120.0F));
	        
	        params.setMargins(UiCommons.dpToPx(this, 5.0F), 0, UiCommons.dpToPx(this, 5.0F), 0);
	        
	        avatarView.setLayoutParams(params);
	        int padding = UiCommons.dpToPx(this, 18.0F);
	        avatarView.setPadding(padding, padding, padding, padding);
	        avatarView.setBackgroundResource(R.drawable.otb_profile_container_sel);
	        avatarView.setImageResource(imageResId);
	        avatarView.setOnClickListener(this);
	      
	        return avatarView;
    	}
    	catch(Throwable t)
    	{
    		// Any Throwable, out-of-memory included, is logged, followed by two gc requests and a
    		// null return.
    		t.printStackTrace();
    		System.gc();
        	System.gc();
    		return null;
    	}
    }
    
    /**
     * Clears the index, then marks only the view whose id matches and deselects all others.
     * Confirm is enabled on a match and is never disabled here.
     */
    public void selectAvatar(int id)
    {
    	this.selectedIndex = noSelection;
    	
    	try
    	{
	    	for(RoundedImageView view : this.avatarViews)
	    	{
	    		if (view.getId() == id)
	    		{
	    			view.setSelected(true);
	    			this.selectedIndex = this.avatarViews.indexOf(view);
	    			
	    			this.confirmButton.setAlpha(1F);
	    			this.confirmButton.setEnabled(true);
	    		}
	    		else
	    			view.setSelected(false);
	    	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

	@Override
	public void onClick(View clickedButton)
	{
		int id = clickedButton.getId();
		
		if (id == R.id.confirm_select_btn)
		{
			// Sends the bitmap of the selected view; selectAvatar keeps at most one view selected.
			for(RoundedImageView view : this.avatarViews)
			{
				if(view.isSelected())
				{
					setProfilePicture(((BitmapDrawable)view.getDrawable()).getBitmap());
					finish();
				}
			}
		}
		else if(id == R.id.cancel_select_btn)
			finish();

		// Avatar ids are generated, so avatar clicks are matched by membership in avatarViews
		// rather than by id.
		if(this.avatarViews.contains(clickedButton))
			selectAvatar(clickedButton.getId());
	}
	
    public void setProfilePicture(final Bitmap bm)
    {
    	// The save runs on its own named thread, off the UI thread.
    	new Thread(new SaveAvatarTask2(this, bm), "ProfileAvatarDefaultActivity.setProfilePic()").start();
    }
}
