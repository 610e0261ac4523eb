/*
 * Positive-button handler for the leave prompt. It asks OblafenController's group chat object to
 * leave the session held in the fragment's groupChatEntry, and any exception is printed and
 * swallowed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

class LeaveGroupChatClickListener implements DialogInterface.OnClickListener
{
   final GroupChatMembersFragment fragment;

   LeaveGroupChatClickListener(GroupChatMembersFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {

      try {
         OblafenController.getInstance().getGroupChat().leaveGroupChat(fragment.groupChatEntry.sessionId);

      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
