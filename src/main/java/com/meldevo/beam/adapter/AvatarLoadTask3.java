/*
 * Loads a contact's avatar off the UI thread and hands it to the adapter for display.
 * doInBackground first asks the shared AvatarCache by contact uid; on a miss it builds a wrapper,
 * tries ActivityTracker for the real avatar, falls back to a default drawable and stores the
 * result in the cache. onPostExecute then passes the wrapper, or null when there is no contact, to
 * bindAvatarImage on the UI thread.
 */
package com.meldevo.beam.adapter;

import android.os.AsyncTask;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.utils.Log;

import oblafen.buddylist.Buddy;

class AvatarLoadTask3 extends AsyncTask<Object, Void, AvatarWrapper> {

  /**
   *
   * @param adapter - ConversationRowAdapter
   * @param holder  - ConversationViewHolder
   * @param contact - Contact
   * @param buddy   - Buddy
   */
  public AvatarLoadTask3( ConversationRowAdapter adapter, ConversationViewHolder holder, Contact contact, Buddy buddy ) {
    super();
    this.adapter=adapter;
    this.contact=contact;
    this.holder=holder;
    this.buddy=buddy;
  }

  @Override
  protected AvatarWrapper doInBackground( Object... things ) {
    Log.log( "GlobalConversationAdapterDelegate", " ContactAvatarTask: doInBackGround" );
    if(contact==null) {
      return null;
    }
    AvatarCache avatarCache = BeamApp.getAvatarCache();
    // A cache hit is returned as it is, without setting order or storing it again.
    avatar=avatarCache.getAvatar( contact.uid );
    if ( avatar == null ) {
      avatar=new AvatarWrapper();
      avatar.uri=contact.uid;
      try {
        // This replaces the wrapper built above; if it throws or returns null, the earlier wrapper
        // with only uid set is kept.
        AvatarWrapper loaded = ActivityTracker.getBuddyAvatarWrapper( contact, buddy, 0 );
        if ( loaded != null )
          avatar = loaded;
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
      // Ranks the result: order 5 with a default drawable when no bitmap was loaded, order 4 when
      // a bitmap exists.
      if ( avatar.bitmap == null ) {
        avatar.defaultResId = ActivityTracker.getAvatarDrawable( 0 );
        avatar.order=5;
      }
      else
        avatar.order=4;
      avatarCache.storeAvatar( avatar );
    }
    return avatar;
  }

  @Override
  protected void onPostExecute( AvatarWrapper result ) {
    applyAvatar( result );
  }

  protected void applyAvatar( AvatarWrapper avatar ) {
    try {
      // Any exception from binding is printed and swallowed here rather than rethrown.
      adapter.bindAvatarImage( contact, holder, avatar, false );
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Set and read only in doInBackground, and returned from there as the task's result.
   */
  private AvatarWrapper avatar;

  final ConversationRowAdapter adapter ;
  private final Contact contact ;
  private final ConversationViewHolder holder ;
  private final Buddy buddy;
}
