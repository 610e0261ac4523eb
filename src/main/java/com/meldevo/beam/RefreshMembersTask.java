/*
 * Runnable posted on the fragment's handler when an Oblafen event matches its session; it reruns
 * refreshAll.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class RefreshMembersTask extends RunnableTask
{
   final GroupChatMembersFragment fragment;

   RefreshMembersTask(GroupChatMembersFragment groupChatMembersFragment)
   {
      this.fragment = groupChatMembersFragment;
   }

   @Override
   public void doRun() {

      fragment.refreshAll();
   }
}
