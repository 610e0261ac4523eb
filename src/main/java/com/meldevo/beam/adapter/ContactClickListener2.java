/*
 * Click handler for a conversation row that opens the contact action screen. It passes the
 * adapter's activity, the contact's name and URI, and the remote name, remote URI and session id
 * captured when the listener was built.
 */
package com.meldevo.beam.adapter;

import android.view.View;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;

class ContactClickListener2 implements View.OnClickListener {

  /**
   *
   * @param adapter
   *          - ConversationRowAdapter
   */
  ContactClickListener2( ConversationRowAdapter adapter,
      Contact contact, String remoteName, String remoteUri, String sessionId ) {
    this.adapter=adapter;
    this.contact=contact;
    this.uri=remoteUri;
    this.extra = sessionId;
    this.text=remoteName;
  }

  @Override
  public void onClick( View v ) {
    ActivityTracker.startContactAction( adapter.getActivity(), contact, null, contact.displayName,
        text, contact.getUriString(), uri, extra, false);
  }

  final ConversationRowAdapter adapter ;
  final Contact contact ;
  /**
   * The field names differ from the constructor's: uri holds remoteUri, text holds remoteName and
   * extra holds sessionId.
   */
  final String uri ;
  final String text;
  final String extra ;
}
