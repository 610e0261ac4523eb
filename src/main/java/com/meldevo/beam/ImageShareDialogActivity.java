/*
 * Offers camera or gallery as the source of an image to share with the remote party whose Uri
 * arrives in the intent. Either choice passes a one-item list holding that Uri to
 * FileTransferActivity.showInNewTask, with 4 for camera and 1 for gallery, then closes. While the
 * screen is resumed it sets the shared PhoneStateListenerImpl.forceOverlay flag. onPause clears
 * the flag again unless the camera was picked, so it stays set while the camera flow runs.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.PhoneStateListenerImpl;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;

public class ImageShareDialogActivity extends Activity implements View.OnClickListener {

	String TAG = ImageShareDialogActivity.class.getSimpleName();
	ArrayList<Uri> uris;
	View cameraButton;
	View galleryButton;
	boolean pickedCamera;
	Uri remoteUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_share_dialog_activity);
		uris = new ArrayList<Uri>();
		remoteUri = getIntent().getParcelableExtra(
				"com.meldevo.beam.REMOTE_URI");
		// If the extra is missing, getParcelableExtra returns null and the list still holds one
		// null element.
		uris.add(remoteUri);

		cameraButton = findViewById(R.id.image_share_from_camera_button);
		cameraButton.setOnClickListener(this);
		((ImageView) cameraButton.findViewById(R.id.icon))
				.setImageResource(R.drawable.share_sendphoto);
		((TextView) cameraButton.findViewById(R.id.name)).setText(getString(R.string.file_transfer_popup_option_take_photo));

		galleryButton = findViewById(R.id.image_share_from_gallery_button);
		galleryButton.setOnClickListener(this);
		((ImageView) galleryButton.findViewById(R.id.icon))
				.setImageResource(R.drawable.share_photo_select);
		((TextView) galleryButton.findViewById(R.id.name)).setText(getString(R.string.settings_customise_joyn_set_background_opt_select));
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.image_share_from_camera_button) {
			// Set before finish so that the onPause which follows leaves forceOverlay true.
			pickedCamera = true;
			FileTransferActivity.showInNewTask(this, uris, 4, true);
			finish();
		} else if (id == R.id.image_share_from_gallery_button) {
			FileTransferActivity.showInNewTask(this, uris, 1, true);
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.log(TAG, " : registered:   ");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PhoneStateListenerImpl.forceOverlay = true;
	}
	
	/**
	 * Gallery or leaving without a choice resets forceOverlay to false.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(!pickedCamera){
			PhoneStateListenerImpl.forceOverlay = false;
		}
	}
}
