/*
 * Builds a custom info window for each marker from the marker layout. The title and the snippet
 * are both shown with null or the text "null" replaced by empty text. The image comes from the
 * title-keyed markerIcons cache when no history entry with a remote URI is set; otherwise it is
 * the avatar of the contact and buddy resolved from that URI. The edit indicator appears only for
 * the activity's own marker while action is 0, the same test InfoWindowClickListener uses before
 * it allows an edit.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.Uri;
import oblafen.buddylist.BuddyList;

class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    final MyLocationActivity activity;

    MarkerInfoWindowAdapter(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Inflated without a parent, because the map renders the returned view itself.
        View popupView = this.activity.getLayoutInflater().inflate(R.layout.marker, null);
        String title = marker.getTitle();
        String description = marker.getSnippet();
        Log.log("MyLocationActivity: InfoWindowAdapter: marker: title=", title, ", snippet=", marker.getSnippet());
        if (title == null) {
            title = "";
        } else if (title.equals("null")) {
            title = "";
        }
        if (description == null) {
            description = "";
        } else if (description.equals("null")) {
            description = "";
        }
        ((TextView) popupView.findViewById(R.id.marker_title)).setText(title);
        ((TextView) popupView.findViewById(R.id.marker_snippet)).setText(description);
        // A history entry with a remote URI takes precedence over the title-keyed icon.
        if (this.activity.historyEntry == null || this.activity.historyEntry.remoteUri == null) {
            // An empty title always misses, because BitmapCache returns null for empty keys.
            Bitmap bitmap = this.activity.markerIcons.getBitmap(title);
            if (bitmap != null) {
                ((ImageView) popupView.findViewById(R.id.marker_image)).setImageBitmap(bitmap);
            }
        } else {
            // The remote URI is wrapped in the library's Uri type for the contact lookup, and the
            // raw string is used again to resolve the buddy in the current buddy list.
            Contact contact = ContactHelper.getContactByAndroidUri(this.activity.getContentResolver(), new Uri(this.activity.historyEntry.remoteUri));
            BuddyList buddyList = OblafenController.getInstance().getBuddyList().getBuddyList();
            AvatarWrapper avatarWrapper = ActivityTracker.getBuddyAvatarWrapper(contact, ContactHelper.resolveBuddy(contact, this.activity.historyEntry.remoteUri, buddyList), 0);
            boolean avatarExists;
            if (avatarWrapper != null && avatarWrapper.bitmap != null) {
                avatarExists = true;
            } else {
                avatarExists = false;
            }
            // Without a bitmap, the image from the layout stays.
            if (avatarExists) {
                ((ImageView) popupView.findViewById(R.id.marker_image)).setImageBitmap(avatarWrapper.bitmap);
            }
        }
        // Uses the marker's own title, not the blanked copy, and compares it ignoring case; a null
        // title never matches.
        boolean isMyMarkerClick = marker.getTitle() != null && marker.getTitle().equalsIgnoreCase(this.activity.myMarker.getTitle());
        if (isMyMarkerClick && this.activity.action == 0) {
            popupView.findViewById(R.id.marker_edit_flag).setVisibility(View.VISIBLE);
        }
        return popupView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map only calls this when getInfoWindow returns null, and here it always returns a
        // view.
        return null;
    }
}
