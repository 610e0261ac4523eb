package com.meldevo.beam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldevo.utils.Log;

/**
 * Opens the tapped address of the contact card in a maps application.
 */
class AddressClickListener implements View.OnClickListener {

    final ContactCardBuilderTask task;

    AddressClickListener(ContactCardBuilderTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        String address = ((TextView) view).getText().toString();
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:0,0?q=" + android.net.Uri.encode(address)));
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.log("AddressClickListener: onClick: no maps application for ", address);
        }
    }
}
