/*
 * Plain holder that pairs a display label with its Uri.
 */
package com.meldevo.beam;

import oblafen.Uri;

class RemoteTarget {
	String	label;
	Uri	uri;
}
