/*
 * Click handler for a row's name that opens the contact action screen for the captured contact. It
 * chooses which name and string to pass based on whether a uri was given.
 */
package com.meldevo.beam.adapter;

import android.text.TextUtils;
import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

class NameClickListener implements View.OnClickListener {

  /**
   *
   * @param adapter - ConversationRowAdapter
   */
  NameClickListener( ConversationRowAdapter adapter,
      String uri, Contact contact, final ConversationViewHolder holder, String displayName, String backString ) {
    this.adapter=adapter;
    this.name=uri;
    this.contact=contact;
    this.holder=holder;
    this.displayName=displayName;
    this.uid=backString;
  }

  @Override
  public void onClick( View v ) {
    try {
      // With a non-empty uri it passes the text now shown in nameText and an empty string;
      // otherwise it passes contact.displayName and null in those two places.
      if ( !TextUtils.isEmpty( name ) ) {
        ActivityTracker.startContactAction( adapter.getActivity(), contact, null,
            holder.nameText.getText().toString(), displayName, "", name, uid, false );
      } else {
        ActivityTracker.startContactAction( adapter.getActivity(), contact, null,
            contact.displayName, displayName, null, name, uid, false );
      }
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }

  final ConversationRowAdapter adapter ;
  /**
   * name holds the constructor's uri argument and uid holds backString.
   */
  final String name ;
  final Contact contact ;
  final ConversationViewHolder holder ;
  final String displayName ;
  final String uid;
}
