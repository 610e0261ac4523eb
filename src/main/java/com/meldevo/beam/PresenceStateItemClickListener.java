/*
 * Applies a presence state picked in the dialog. It reads the Integer at the clicked position from
 * the adapter, updates the screen's state, schedules a publish and then cancels the dialog.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.meldevo.utils.Log;

class PresenceStateItemClickListener implements AdapterView.OnItemClickListener {
  
  private final PresenceStateAdapter adapter;
  private final Dialog dialog;
  private final ProfileListFragment screen;

  PresenceStateItemClickListener(ProfileListFragment screen, PresenceStateAdapter adapter, Dialog dialog) {
    this.screen = screen;
    this.adapter = adapter;
    this.dialog = dialog;
  }

  public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
    Log.log("ProfileVcardSocialScreen", " showPresenceStateDialog: onItemClick");
    // The position indexes the adapter's state array directly; the id argument is always 0 and is
    // not read.
    Integer state = (Integer) adapter.getItem(i);
    screen.updatePresenceState(state);
    screen.schedulePublish();
    dialog.cancel();
  }
}
