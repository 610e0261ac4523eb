/*
 * Flips a contact's favorite flag: reads the stored state, updates the button's selected look,
 * writes the inverted state through ContactHelper and shows a toast matching the new state.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.technologyservices.cme.R;

final class FavoriteToggleClickListener implements View.OnClickListener {
    final Context context;
    final Contact contact;
    final ImageButton favoriteButton;

    FavoriteToggleClickListener(final Context context, final Contact contact, final ImageButton favoriteButton) {
        this.context = context;
        this.contact = contact;
        this.favoriteButton = favoriteButton;
    }

    @Override
    public void onClick(View v) {
        // The new state is derived from the stored value, not from the button, so a button out of
        // step is corrected on click: stored true gives false, and the button turns unselected.
        final boolean newFavoriteState = !ContactHelper.isFavorite(context.getContentResolver(), contact);
        favoriteButton.setSelected(newFavoriteState);
        ContactHelper.setFavorite(context.getContentResolver(), contact, newFavoriteState);
        final String toastMessage;
        if (newFavoriteState) {
            toastMessage = ActivityTracker.getString(R.string.contact_card_favorite_added);
        } else {
            toastMessage = ActivityTracker.getString(R.string.contact_card_favorite_removed);
        }
        ActivityTracker.showToast(context, toastMessage, true, true);
    }
}
