package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import oblafen.buddylist.Buddy;
import oblafen.vcard.VCard;

/**
 * A page of the contact card: a view inflated from a layout that shows one buddy and its vCard.
 * Subclasses inflate their layout in the constructor and fill it in bind.
 */
public abstract class ContactCard
{
  /**
   * The screen that hosts a card page.
   */
  public interface ContactCardListener
  {
  }

  protected final Activity activity;
  protected final Context context;
  protected final ContactCardListener listener;
  protected View rootView;
  protected Buddy buddy;
  protected VCard vcard;

  public ContactCard(Activity activity, Context context, ContactCardListener listener)
  {
    this.activity = activity;
    this.context = context;
    this.listener = listener;
  }

  protected void inflateLayout(int layoutId)
  {
    this.rootView = View.inflate(this.context, layoutId, null);
  }

  public View getView()
  {
    return this.rootView;
  }

  public void bind(Buddy buddy, VCard vcard)
  {
    this.buddy = buddy;
    this.vcard = vcard;
  }

  public VCard getVCard()
  {
    return this.vcard;
  }

  public Buddy getBuddy()
  {
    return this.buddy;
  }
}
