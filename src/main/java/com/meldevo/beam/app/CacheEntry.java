/*
 * Holds one cached contact list and the wall-clock millisecond time it was stored.
 */
package com.meldevo.beam.app;

import com.meldevo.portal.controllers.Contact;

import java.util.ArrayList;

class CacheEntry
{
  ArrayList<Contact> items;
  long timestamp;
}
