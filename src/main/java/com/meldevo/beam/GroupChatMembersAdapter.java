/*
 * Supplies one row view per group-chat member contact. getView reuses or inflates a row and lets
 * UiCommons fill the shared contact fields. It then tints the avatar circle with a colour worked
 * out from the member's display name. Position 0 is the local user, shown with a "me" label and
 * the profile avatar. Every other member gets its buddy avatar, and when no bitmap exists the row
 * shows the display name text or a default image. getDialogTitleSpannable builds the styled name
 * and suffix used for the local user's row.
 */
package com.meldevo.beam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.buddylist.Buddy;
import oblafen.chat.RcsGroupChatParticipant;

class GroupChatMembersAdapter extends ArrayAdapter<Contact> {
/**
 * One span instance, reused by getDialogTitleSpannable for every row it styles.
 */
final StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
final GroupChatMembersFragment fragment;
private final boolean showCommonArea;

    public GroupChatMembersAdapter(GroupChatMembersFragment p_Fragment, Context context, int resource,
                            ArrayList<Contact> members, boolean p_f_ShowCommonArea
	    	    ) {
		super(context, resource, members);
		fragment = p_Fragment;
		// the participant state area is never shown
		showCommonArea = false;
	}
/*
 * (non-Javadoc)
 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
 */

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is, so every branch below must set all the views it
		// touches, or a row keeps values from an earlier member.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.group_chat_members_row, null);
		}
		
		Contact d = getItem(position);
		Buddy b = ContactHelper.getBuddy(d);
		// Fills the standard contact fields first; the avatar, initials and name set below
		// overwrite what this call put there.
		UiCommons.refreshContactRow(null, view, b, d, false);
		
		ImageView  avatar = (ImageView)view.findViewById(R.id.contact_row_avatar);
		TextView   initials = (TextView)view.findViewById(R.id.contact_row_initials);
		ImageView  avatarCircle = (ImageView)view.findViewById(R.id.contact_row_avatar_circle);
		TextView   status = (TextView)view.findViewById(R.id.contact_row_tagline);
		
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.avatar_circle);
		// SRC_ATOP keeps the circle's shape and replaces its colour, so each member gets the
		// colour UiCommons picks for that display name.
		drawable.setColorFilter(UiCommons.getContactCircleColor(d.displayName, getContext()), PorterDuff.Mode.SRC_ATOP);
        avatarCircle.setImageDrawable(drawable);
        initials.setTextColor(UiCommons.getAvatarTextColor(getContext()));
		
        if (showCommonArea)
        {
	        RcsGroupChatParticipant p=(RcsGroupChatParticipant)d.participant;
	        String statusText = UiCommons.getParticipantStatusText(getContext(), p);
	        if (statusText == null)
	        {
	        	AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
	            alpha.setDuration(0); 
	            alpha.setFillAfter(true); 
	            view.findViewById(R.id.contacts_row_common_area).startAnimation(alpha);
	        }
	        else
	        {
	        	AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
		        alpha.setDuration(0); 
		        alpha.setFillAfter(true); 
		        view.findViewById(R.id.contacts_row_common_area).startAnimation(alpha);
		        view.findViewById(R.id.contact_status).setVisibility(View.VISIBLE);
		        ((ImageView)view.findViewById(R.id.contact_status)).setImageResource(R.drawable.newgroup_check);
	        }
        }
		Bitmap avatarBitmap = null;
		// Position 0 always stands for the local user, not for the contact stored at that index.
		if (position ==  0)

		{
			String myName = UiCommons.getUserDisplayName(fragment.getActivity());
			Log.log("GroupChatMembersFragment", ": GeneralContactListAdapter: getView: name=", myName);
			// With no display name the row shows only the "me" string, with no parentheses.
			if (TextUtils.isEmpty(myName))
			{
				((TextView)view.findViewById(R.id
		        .contact_row_name)).setText(fragment.getString(R
		        .string.mylocation_me));
			}
			else
			{
				// For a name such as "Ann" the title becomes "Ann", then " (", then the "me"
				// string and ")".
				String mySuffix = " (" +
				    fragment
		        .getString(R.string.mylocation_me) + ")";
				// in RTL layouts the plus sign is moved behind a right-to-left mark
				if (myName.contains("+") &&
				    fragment.getResources()
		        .getConfiguration().getLayoutDirection()
		            == View.LAYOUT_DIRECTION_RTL)
				{
					// Every plus sign is removed, not only the first, and one is added at the end
					// after the mark, so "+49 123" becomes "49 123" followed by the mark and "+".
					myName = myName.replace("+", "") +
				        "\u200f+";
				}
				((TextView)view.findViewById(R.id
		        .contact_row_name)).setText(
				    getDialogTitleSpannable(fragment.getActivity(), myName, mySuffix));
			}
			// When the profile has no avatar, avatarBitmap stays null and the row falls back to
			// the name text below.
			Bitmap ownAvatar = BeamApp.getInstance().getMyProfile().getProfile().getAvatar()
		        ;
			if (ownAvatar != null)
			{
				avatarBitmap = ActivityTracker.makeRoundedBitmap(ownAvatar, 0, 0F);
			}
		}
		else
		{
			// The wrapper's bitmap can be null, which leads to the same fallback as above.
			avatarBitmap = ActivityTracker.getBuddyAvatarWrapper(d, b, 0).bitmap;
		}
		if (avatarBitmap == null)
		{
		    // An empty display name gets the default avatar image; otherwise the whole name is set
		    // as the initials text.
		    String displayName = UiCommons.getContactDisplayName(d);
		    if (displayName.length() > 0)
		    {
		        initials.setText(displayName);
		    		// Clears any image left in a recycled row; INVISIBLE rather than GONE keeps
		    		// the avatar's space in the layout.
		    		avatar.setImageResource(0);
		        initials.setVisibility(View.VISIBLE);
		        avatar.setVisibility(View.INVISIBLE);
		    }
		    else
		    {
		    		avatar.setImageResource(R.drawable.avatar_b_default);
		    		avatar.setVisibility(View.VISIBLE);
		        initials.setVisibility(View.INVISIBLE);
		    }
		} 
		else
		{
			// Both visibilities are set each time because a recycled row may have shown the
			// initials before.
			avatar.setImageBitmap(avatarBitmap);
			avatar.setVisibility(View.VISIBLE);
			initials.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	/**
	 * Create span for the title with the subtitle appended in the chat text
	 * color.
	 * @return Spannable
	 */
	public Spannable getDialogTitleSpannable(Context context, String menuTitle,
	    String menuTitleSub)
	{
		Log.log("GroupChatMembersFragment", ": getDialogTitleSpannable: menuTitle=", menuTitle,
	        ", menuTitleSub=", menuTitleSub);
		// Null title or subtitle is treated as empty text, so the concatenation and lengths below
		// never see null.
		if (menuTitle == null)
		{
	menuTitle = "";
}
		if (menuTitleSub == null)
		{
	menuTitleSub = "";
}
		int mainFont = menuTitle.length();
		int subFont = menuTitleSub.length();
		// subFont becomes the end index of the subtitle: for "Ann" and " (me)" the title covers 0
		// to 3 and the subtitle 3 to 8.
		subFont = mainFont + subFont;
		Spannable s = new SpannableString(menuTitle + menuTitleSub);
		// A span is set only over a non-empty part, which keeps zero-length ranges off the text.
		if (!TextUtils.isEmpty(menuTitle))
		{
			s.setSpan(boldSpan, 0, mainFont, Spannable
		        .SPAN_INCLUSIVE_INCLUSIVE);
		}
		if (!TextUtils.isEmpty(menuTitleSub))
		{
			s.setSpan(boldSpan, mainFont,subFont,
				    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			// context is used here before the null check below, so a null context fails at this line
			// when a subtitle is present.
			int color = context.getResources().getColor(R.color.chat_text_color);
			// EXCLUSIVE_EXCLUSIVE stops text inserted at either edge of the subtitle from taking
			// the colour.
			s.setSpan(new ForegroundColorSpan(color), mainFont,
			    subFont,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		if (context == null)
		{
			return s;
		}
		return s;

	}

}
