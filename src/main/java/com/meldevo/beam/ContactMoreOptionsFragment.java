/*
 * Slide-up options menu for a contact card, offering edit, delete, block or unblock, and add
 * shortcut. A tap stores the chosen action in pendingAction and starts the hide animation.
 * ContactOptionsAnimationListener then runs the action and removes this fragment. Delete is the
 * exception: it runs at once, and the card's delete flow hides the menu afterwards through
 * ContactOptionsDismissCallback. Tapping the background or pressing back only starts the hide.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.technologyservices.cme.R;

public class ContactMoreOptionsFragment extends Fragment implements View.OnClickListener, View.OnKeyListener
{
	private ContactCardFragment contactActions;
	private LinearLayout editContactArea;
	private LinearLayout deleteContactArea;
	private LinearLayout blockContactArea;
	private boolean canBlock;
	private LinearLayout addShortcutArea;
	/**
	 * Package-visible so that ContactOptionsAnimationListener can read it when the slide-out ends.
	 * It stays null until an option is tapped.
	 */
	ContactAction pendingAction;
	
	

	/**
	 * No-argument constructor that the fragment framework can call when it re-creates fragments.
	 * It leaves contactActions null and canBlock false.
	 */
	public ContactMoreOptionsFragment()
	{
	}

	/**
	 * contactActions receives every action, and canBlock decides whether the block row is shown at
	 * all.
	 */
	public ContactMoreOptionsFragment(ContactCardFragment contactActions, boolean canBlock)
	{
		this.contactActions = contactActions;
		this.canBlock = canBlock;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.contact_card_more_options_menu, container, false);
		
		editContactArea = (LinearLayout)view.findViewById(R.id.edit_contact_area);
		editContactArea.setOnClickListener(this);
		deleteContactArea = (LinearLayout)view.findViewById(R.id.delete_contact_area);
		deleteContactArea.setOnClickListener(this);
		blockContactArea = (LinearLayout)view.findViewById(R.id.block_contact_area);
		blockContactArea.setOnClickListener(this);
		addShortcutArea = (LinearLayout)view.findViewById(R.id.add_shortcut_area);
		addShortcutArea.setOnClickListener(this);
		// The shortcut row is hidden unless the handler flag is set in the app configuration.
		if(!BeamApp.getOblafenConfig().handler)
		{
			addShortcutArea.setVisibility(View.GONE);
		}
		if(!canBlock)
		{
			blockContactArea.setVisibility(View.GONE);
		}
		// The row label matches the current block state. onClick checks that state again to decide
		// between blocking and unblocking.
		if(contactActions.isContactBlocked())
		{
			((TextView) view.findViewById(R.id.block_contact_field)).setText(R.string.contacts_menu_item_unblock);
		}
		else
		{
			((TextView) view.findViewById(R.id.block_contact_field)).setText(R.string.contacts_menu_item_block);
		}
		
		// The root view takes focus so that the back key reaches onKey.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(this);
		
		Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_center);
		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
		// Fill-after keeps the panel at its end position instead of snapping back when the
		// animation finishes.
		slide.setFillAfter(true);
		view.findViewById(R.id.container).startAnimation(slide);
		view.findViewById(R.id.root_layout).startAnimation(fadeIn);
		
		// A tap on the dimmed root outside the option rows closes the menu.
		view.findViewById(R.id.root_layout).setOnClickListener(this);
		

		return view;
	}
	
	/**
	 * Plays the reverse of the entry animations. The listener on the slide animation performs the
	 * pending action and removes the fragment when it ends. getView must still be non-null here.
	 */
	final void hideWithAnimation()
	{
		Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_bottom);
		
		Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
		slide.setFillAfter(true);
		
		
		slide.setAnimationListener(new ContactOptionsAnimationListener(this));
		
		getView().findViewById(R.id.container).startAnimation(slide);
		getView().findViewById(R.id.root_layout).startAnimation(fadeOut);
	}
	
	/**
	 * A null pendingAction does nothing. Every other value forwards to the matching contact card
	 * method.
	 */
	final void performPendingAction()
	{
		if(pendingAction == null)
		{
			return;
		}
		
		switch(pendingAction)
		{
		case editContact:
			contactActions.editContact();
			break;
		case deleteContact:
			// Delete does not hide the menu itself. The callback hides it on success, failure or
			// cancel.
			contactActions.showContactActions(new ContactOptionsDismissCallback(this));
			break;
		case blockContact:
			contactActions.blockContact();
			break;
		case unblockContact:
			contactActions.unblockContact();
			break;
		case addShortcut:
			contactActions.addShortcut();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.edit_contact_area)
		{
			pendingAction = ContactAction.editContact;
			hideWithAnimation();
		}
		else if(v.getId() == R.id.delete_contact_area)
		{
			pendingAction = ContactAction.deleteContact;
			// Runs right away instead of after the hide, so the card's delete flow starts while
			// the menu is still on screen.
			performPendingAction();
		}
		else if(v.getId() == R.id.block_contact_area)
		{
			if(contactActions.isContactBlocked())
			{
				pendingAction = ContactAction.unblockContact;
			}
			else
			{
				pendingAction = ContactAction.blockContact;
			}
			hideWithAnimation();
		}
		else if(v.getId() == R.id.add_shortcut_area)
		{
			pendingAction = ContactAction.addShortcut;
			hideWithAnimation();
		}
		else if(v.getId() == R.id.root_layout)
		{
			hideWithAnimation();
		}
		
	}

	/**
	 * Back is handled on key release and consumed, so the host activity does not also handle it.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
		{
			hideWithAnimation();
			return true;
		}
		return false;
		
	}
	

}
