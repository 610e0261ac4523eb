package oblafen.events;

import oblafen.Uri;
import oblafen.videoshare.VideoShareListener;

/**
 * Told about the capabilities of a contact and about the video share of the call it is in.
 */
public interface OblafenEventListener extends VideoShareListener {

	void onServiceCapsUpdated(boolean successful, Uri uri, int serviceCaps);
}
