/*
 * Negative-button handler for the leave prompt in GroupChatMembersFragment; a click only cancels
 * the dialog and leaves the group chat untouched.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelDialogClickListener2 implements DialogInterface.OnClickListener
{
   final GroupChatMembersFragment fragment;

   CancelDialogClickListener2(GroupChatMembersFragment groupChatMembersFragment) {
      this.fragment = groupChatMembersFragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
