/*
 * Centres the example image row by padding it on both sides on the first global layout. It then
 * unregisters itself on a later pass, using the fragment's layoutCentered flag to tell the two
 * apart.
 */
package com.meldevo.beam;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class ProfilePicLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    //------------------------------------------------------------------------
    final OutTheBoxProfilePicFragment fragment;
    //------------------------------------------------------------------------
    final LinearLayout layout;

    //========================================================================
    ProfilePicLayoutListener(OutTheBoxProfilePicFragment fragment, LinearLayout layout)
    {
        //--------------------------------------------------------------------
        this.fragment = fragment;
        this.layout = layout;
    }

    //------------------------------------------------------------------------
    @Override
    public void onGlobalLayout()
    {
        if (fragment.layoutCentered)
        {
            fragment.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        else
        {
            // Padding is half the root width minus 70dp, which is half the 140dp an image takes
            // with its margins: a 1080 px root with 70dp as 210 px gives 330 px on each side.
            int pad = fragment.rootView.getWidth() / 2 - UiCommons.dpToPx(fragment.getActivity(), 70.0F);
            layout.setPadding(pad, 0, pad, 0);
            fragment.layoutCentered = true;
        }
    }
}
