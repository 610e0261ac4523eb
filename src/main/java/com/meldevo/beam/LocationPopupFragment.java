/*
 * Popup fragment that shows the avatar and name of the contact behind a location entry, with close
 * and view buttons. onAttach requires the host activity to implement LocationPopupListener, which
 * receives close requests from both buttons and from onCancel. onCreateView reads the contact Uri
 * and the HistoryEntry from the host activity's intent extras, resolves the contact and fills the
 * views. The view button opens MyLocationActivity for the entry before closing, and onStop passes
 * the uri to UiCommons to update its latest read timestamp.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

public class LocationPopupFragment extends Fragment
        implements DialogInterface.OnCancelListener, View.OnClickListener {
    /**
     * Set in onCreateView and dereferenced in onStop, so the view must have been created before
     * the fragment stops.
     */
    private Uri uri;
    private ImageView avatarView;
    private TextView nameView;
    /**
     * Package-visible, and passed to MyLocationActivity when the view button is tapped.
     */
    HistoryEntry entry;
    private LocationPopupListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("LocationPopupFragment", ": onCreate: ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_popup_dialog, container, false);

        // get the uri and history entry from the activity's intent and update views accordingly
        Intent intent = getActivity().getIntent();
        // Both extras must be present, because getExtras() and the uri are dereferenced below
        // without null checks.
        uri = (Uri) intent.getSerializableExtra(LocationPopupActivity.URI_EXTRA);
        entry = (HistoryEntry) intent.getExtras().get(LocationPopupActivity.HISTORY_ENTRY_EXTRA);

        avatarView = (ImageView) view.findViewById(R.id.row_avatar);
        nameView = (TextView) view.findViewById(R.id.row_contact);

        View closeBtn = view.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(this);
        View viewBtn = view.findViewById(R.id.btn_view);
        viewBtn.setOnClickListener(this);

        Log.logToSinks("LocationPopupFragment: uri = ", uri.toString());
        // The returned Contact and its displayName are used without null checks.
        Contact contact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), uri);
        Log.logToSinks("LocationPopupFragment: contact.displayName = ", contact.displayName);
        Log.logToSinks("LocationPopupFragment: contact.displayName = ", contact.contactId);

        Bitmap bitmap = ActivityTracker.getContactAvatarDefault(contact, 1);
        if (bitmap == null) {
            avatarView.setBackgroundResource(R.drawable.contacts_icon_profile_black);
        } else {
            avatarView.setImageBitmap(bitmap);
        }
        // Trims whitespace and removes every plus sign, so " +15551234 " becomes "15551234".
        String displayName = contact.displayName.trim().replace("+", "");
        nameView.setText(displayName);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on each stop, even when no button was tapped.
        UiCommons.updateLatestReadTimestamp(uri.getUri());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closes through the host, the same way the close button does.
        this.listener.close();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement LocationPopupListener fails this cast, and the error
            // is rethrown as a ClassCastException that names the host.
            this.listener = (LocationPopupListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + " must implement LocationPopupFragmentListener");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                this.listener.close();
                break;
            case R.id.btn_view:
                // The location screen is requested before the host is asked to close.
                MyLocationActivity.showViewLocation(this.getActivity(), entry);
                this.listener.close();
                break;
            default:
                break;
        }
    }

    public static LocationPopupFragment newInstance(Bundle args) {
        LocationPopupFragment fragment = new LocationPopupFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
