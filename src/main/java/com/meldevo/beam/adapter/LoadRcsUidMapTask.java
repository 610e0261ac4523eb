/*
 * Rebuilds the owner delegate's two lookup tables of buddy UIDs, one for buddies with the RCS
 * capability and one for cool-voice buddies. doRun empties both maps and calls loadMaps, which
 * refills them only when the service is ready. Each UID is stored as both key and value, so the
 * maps act as sets. Both maps belong to the owner and are written here directly.
 */
package com.meldevo.beam.adapter;

import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.RunnableTask;

import oblafen.buddylist.Buddy;

class LoadRcsUidMapTask extends RunnableTask {

  /**
   *
   * @param owner
   *          - ContactsAdapterDelegate
   */
  LoadRcsUidMapTask( ContactsAdapterDelegate owner ) {
    super();
    this.owner=owner;
  }

  /**
   * Gather a table with the network-ID (aka UID) for each buddy that has RCS enabled
   */
  private void loadMaps() {
    TraceLog.start( "GlobalContactsAdapterDelegate",
        "LoadRcsEnabledUIDMapTask.loadMapsNew" );
    owner.rcsContacts.clear();
    owner.coolVoiceContacts.clear();
    // When the service is not ready, both maps stay empty after this run.
    if ( BeamApp.isServiceReady() ) {
      String[] rcsUidList = null;
      // While not connecting or connected, rcsUidList stays null and the RCS map stays empty.
      if ( OblafenController.isConnectingOrConnected() ) {
        rcsUidList=OblafenController.getInstance().getBuddyList().getUidsWithCaps( Buddy.HAS_RCSE );
      }
      if ( rcsUidList != null ) {
        for ( String uid : rcsUidList ) {
          owner.rcsContacts.put( uid, uid );
        }
      }
      if ( UiCommons.isCoolVoiceEnabled() ) {
        // Unlike the HAS_RCSE query, this call is not guarded by isConnectingOrConnected, only by
        // the cool-voice setting.
        String[] coolVoiceList = OblafenController.getInstance().getBuddyList().getUidsWithCaps( Buddy.HAS_COOL_VOICE );
        if ( coolVoiceList != null ) {
          for ( String uid : coolVoiceList ) {
            owner.coolVoiceContacts.put( uid, uid );
          }
        }
      }

    }
    TraceLog.end( "GlobalContactsAdapterDelegate",
        "LoadRcsEnabledUIDMapTask.loadMapsNew" );
  }

  @Override
  public void doRun() {
    owner.rcsContacts.clear();
    owner.coolVoiceContacts.clear();
    loadMaps();

  }

  final ContactsAdapterDelegate owner;
}
