/*
 * Callback for a picked Uri, with the request code given at creation.
 */
package com.meldevo.beam;

import oblafen.Uri;

public interface UriPickerListener {
	public void onUriSelected(Uri uri,int requestCode);
}
