/*
 * Fills a map view with a thumbnail for a latitude and longitude. It tries the in-memory
 * AvatarCache first, then the history store, and then a download. A history hit is copied into the
 * memory cache. On a miss, download shows a placeholder and starts BitmapDownloaderTask with a
 * static-map URL. onImageDownloaded takes the fetched bitmap, displays it and stores it in both
 * caches. The target is either a plain ImageView or a container with map, placeholder and address
 * children.
 */
package com.meldevo.beam.views;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.lang.ref.WeakReference;

import oblafen.history.HistoryHandler;
import oblafen.history.ThumbnailsEntry;

public class ImageDownloader {

	private final double latitude;
	private final double longitude;
	private final int width;
	private final int height;
	/**
	 * Held weakly so a pending download does not keep a discarded view alive; each use checks for
	 * null.
	 */
	private final WeakReference<View> viewRef;
	/**
	 * Used only for writing thumbnails to history; the history read in download uses the view
	 * context's resolver.
	 */
	private final ContentResolver resolver;
	private final boolean whiteIcon;

	public ImageDownloader(View view, double latitude, double longitude, int width, int height, ContentResolver resolver, boolean whiteIcon) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.width = width;
		this.height = height;
		this.whiteIcon = whiteIcon;
		this.viewRef = new WeakReference<View>(view);
		this.resolver = resolver;
	}
	
	public void download() {
		try {
			Log.log("ImageDownloader: download:");
			View view = viewRef.get();
			if (view != null) {
				Context context = view.getContext();
				// One key derived from the coordinates serves both the memory cache lookup and the
				// history lookup.
				String locationId = AvatarCache.LocationCache.keyOf(latitude, longitude);

				AvatarCache.LocationCache locationCache = BeamApp.getAvatarCache().getLocation(locationId);
				Log.log("ImageDownloader: download: 1 locationCache =", locationCache);
				if (locationCache == null) {
					ThumbnailsEntry entry = HistoryHandler.getThumbnail(context.getContentResolver(), locationId);
					if (entry != null) {
						locationCache = new AvatarCache.LocationCache(entry);
						BeamApp.getAvatarCache().storeLocation(locationCache);
					}
				}
				Log.log("ImageDownloader: download: 2 locationCache =", locationCache);
				if (locationCache != null) {
					displayBitmap(locationCache.thumbnail);
				} else {
					// An ImageView target stays hidden until a bitmap arrives. A container instead
					// shows the default icon, white or normal according to whiteIcon, and hides
					// the map and any address text.
					if (view instanceof ImageView) {
						view.setVisibility(View.GONE);
					} else {
						view.findViewById(R.id.map_default).setVisibility(View.VISIBLE);
						ImageView defaultIcon = (ImageView) view.findViewById(R.id.map_default_icon);
						defaultIcon.setVisibility(View.VISIBLE);
						if (whiteIcon) {
							defaultIcon.setImageResource(R.drawable.icon_location_share_in_chat_white); 
						} else {
							defaultIcon.setImageResource(R.drawable.icon_location_share_in_chat); 
						}
						view.findViewById(R.id.map).setVisibility(View.GONE);
						TextView addressTextView = (TextView) view.findViewById(R.id.map_address);
						// Only the address child is null-checked; the map and placeholder children
						// are used directly.
						if (addressTextView != null) {
							addressTextView.setVisibility(View.GONE);
						}
					}
					// The placeholder is set before the download starts, so the view has content
					// during the fetch.
					new BitmapDownloaderTask(this).execute(buildMapUrl());
				}
			} else {
				Log.log("ImageDownloader: download: error mapView = null");
			}
		} catch (Exception e) {
			Log.log("ImageDownloader: download: error =", e.toString());
		}
	}

	public void onImageDownloaded(Bitmap bitmap) {
		try {
			Log.log("ImageDownloader: onImageDownloaded: bitmap =", bitmap);
			// displayBitmap ignores null, so a failed download leaves the placeholder. Only a
			// non-null bitmap is cached, in both memory and history.
			displayBitmap(bitmap);
			if (bitmap != null) {
				AvatarCache.LocationCache locationCache = new AvatarCache.LocationCache(latitude, longitude, bitmap);
				BeamApp.getAvatarCache().storeLocation(locationCache);
				HistoryHandler.addThumbnail(resolver, locationCache.toEntry());
			}
		} catch (Exception e) {
			Log.log("ImageDownloader: onImageDownloaded: error =", e.toString());
		}
    }

	private void displayBitmap(Bitmap bitmap) {
		Log.log("ImageDownloader: displayBitmap: bitmap =", bitmap);
		if (viewRef != null && bitmap != null) {
			View mapView = viewRef.get();
			Log.log("ImageDownloader: displayBitmap: mapView =", mapView);
			if (mapView != null) {
				if (mapView instanceof ImageView) {
					mapView.setVisibility(View.VISIBLE);  
					((ImageView)mapView).setImageBitmap(bitmap);
					mapView.invalidate();
				} else {
					mapView.findViewById(R.id.map_default).setVisibility(View.GONE);
					mapView.findViewById(R.id.map_default_icon).setVisibility(View.GONE);
					mapView.findViewById(R.id.map).setVisibility(View.VISIBLE);
					((ImageView)mapView.findViewById(R.id.map)).setImageBitmap(bitmap);
					TextView addressTextView = (TextView) mapView.findViewById(R.id.map_address);
					if (addressTextView != null) {
						addressTextView.setVisibility(View.VISIBLE);
						if(viewRef != null && viewRef.get() != null) {
							// The address text gets the theme typeface and font size again when it
							// is made visible.
							ThemeWrapper.applyTypeface(viewRef.get().getContext(), addressTextView);
							ThemeWrapper.wrapFontSize(viewRef.get().getContext(), addressTextView);
						}
					}
					mapView.invalidate();
				}
			}
		}
	}

	private String buildMapUrl() {
		// Centres the map on the coordinates at zoom 15 with a marker at the same point, and takes
		// the pixel size from width and height; for example, 300 and 200 give size=300x200.
		// Coordinates use Java's default double formatting.
		return "http://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=15&size=" + width + "x" + height
				+ "&sensor=false&markers=color:red%7Clabel:%7C" + latitude + "," + longitude;
	}
	
}
