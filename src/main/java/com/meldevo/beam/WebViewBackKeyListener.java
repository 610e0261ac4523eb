/*
 * Key listener for GenericWebViewFragment's root view: pressing Back pops the back stack, and the
 * event is consumed.
 */
package com.meldevo.beam;

import android.view.KeyEvent;
import android.view.View;

class WebViewBackKeyListener implements View.OnKeyListener
{
   final GenericWebViewFragment fragment;

   WebViewBackKeyListener(GenericWebViewFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event)
   {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
         if (keyCode == KeyEvent.KEYCODE_BACK ) {
            fragment.getActivity().getSupportFragmentManager().popBackStack();
            return true;
         }
      }
      // Other keys and key-up events are not consumed, so default handling continues.
      return false;
   }
}
