package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.buddylist.Buddy;

/**
 * 
 * Activity for the VIP contacts list
 * 
 */
public class MyVIPContactsActivity extends OblafenFragmentActivity implements VipContactsListener
{
    // reference to the fragment used to show the vip contacts
    private VipContactsFragment contactsFragment; 
    
    /**
     * Display VIP contacts 
     */
    public static void start(Context context)
    {
        context.startActivity(new Intent(context, MyVIPContactsActivity.class));
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.panel);
        // A new fragment replaces the old one on every create, including recreation.
        contactsFragment = VipContactsFragment.newInstance(icicle); 
        launchFragment(contactsFragment, R.id.panel);
    }

    /**
     * attach this fragment to the layout of the activity
     * .
     * @param fragment to add
     * @param container id to place into
     */
    private void launchFragment(Fragment fragment, int container)
    {
        Log.log("MyVIPContactsActivity", ": launchFragment: START");
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(container, fragment);
        transaction.commit(); 
        
    }

    @Override
    public void onBuddiesUpdated(Buddy[] newBuddyList)
    {
        // The buddy array is not passed along. The fragment only gets a signal to refresh.
        contactsFragment.onBuddiesModified();
    }

    @Override
    public void onBackRequested()
    {
        finish();        
    }
    
    
}
