/*
 * Runnable posted by GroupChatMembersFragment.onComplete; it passes the fragment's activity and
 * the fragment to UiCommons.attachClickListener.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ShowMembersTask extends RunnableTask
{
   final GroupChatMembersFragment fragment;

   ShowMembersTask(GroupChatMembersFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void doRun() {
      UiCommons.attachClickListener(fragment.getActivity(), fragment);
   }
}
