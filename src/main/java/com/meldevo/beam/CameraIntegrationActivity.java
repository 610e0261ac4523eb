package com.meldevo.beam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.tool.FileUtils;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;

/**
 * Takes a picture with the camera app, shows the snapshot (LoadSnapshotTask) and offers to use it
 * as the avatar (SetAvatarTask). The picture is also handed back to the caller as the result data.
 */
public class CameraIntegrationActivity extends OblafenActivity {

    private static final int REQUEST_TAKE_PICTURE = 9988;

    ProgressDialog progressDialog;
    private ImageCaptureData imageData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_integration);

        Button avatarButton = (Button) findViewById(R.id.cam_integration_avatar_button);
        avatarButton.setText(R.string.avatar_capture_use_as_avatar);
        avatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsAvatar();
            }
        });

        if (savedInstanceState == null) {
            takePicture();
        } else if (savedInstanceState.getString("imageDataPath") != null) {
            imageData = new ImageCaptureData();
            imageData.path = savedInstanceState.getString("imageDataPath");
            imageData.uri = savedInstanceState.getParcelable("imageDataUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageData != null) {
            outState.putString("imageDataPath", imageData.path);
            outState.putParcelable("imageDataUri", imageData.uri);
        }
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File file = UiCommons.createTakePhotoFile(this);
            imageData = new ImageCaptureData();
            imageData.path = file.getAbsolutePath();
            imageData.uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.fromFileToExternalWriting(this, file));
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        } catch (Exception e) {
            Log.logError(e, new String[] { "CameraIntegrationActivity: failed to start camera" });
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PICTURE) {
            return;
        }
        if (resultCode != RESULT_OK || imageData == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageData.timestamp = System.currentTimeMillis();
        setResult(RESULT_OK, new Intent().setData(imageData.uri));
        new Thread(new LoadSnapshotTask(this, imageData)).start();
    }

    /**
     * Called (through ApplySnapshotTask) when the snapshot could not be loaded: nothing to show,
     * so the capture is given up.
     */
    void applySnapshot(ImageCaptureData data) {
        if (data.bitmap == null) {
            ActivityTracker.showMessage(getString(R.string.dialog_error),
                    getString(R.string.camera_integration_failed_to_load_files));
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void setAsAvatar() {
        if (imageData == null || imageData.bitmap == null) {
            return;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_wait), true);
        new Thread(new SetAvatarTask(this, imageData)).start();
    }
}
