package com.meldevo.beam.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture to the square an avatar needs. The picture comes as the file in the extra
 * "image-path"; the screen shows the centered square that will be kept, and OK writes it (scaled
 * down to at most MAX_SIZE pixels) to a new file whose path is returned in the result's
 * "image-path". Cancel returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CropImageActivity";
    public static final String EXTRA_IMAGE_PATH = "image-path";
    private static final int MAX_SIZE = 512;

    private String imagePath;
    private Bitmap cropped;
    private Button okButton;
    private Button cancelButton;

    /**
     * Writes the bitmap as a JPEG file and returns its path, or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.logException(e, TAG);
            return null;
        }
        return file.getPath();
    }

    /**
     * The centered square of the bitmap, scaled down to maxSize when larger.
     */
    static Bitmap cropCenterSquare(Bitmap source, int maxSize) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, left, top, size, size);
        if (size > maxSize) {
            square = Bitmap.createScaledBitmap(square, maxSize, maxSize, true);
        }
        return square;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        Bitmap source = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
        Log.log(TAG, ": onCreate: imagePath=", imagePath, ", loaded=", source != null);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropped = cropCenterSquare(source, MAX_SIZE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(cropped);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(this);
        okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            String croppedPath = saveBitmap(cropped, getCacheDir() + File.separator + "avatarCropped.jpg");
            if (croppedPath != null) {
                Intent result = new Intent();
                result.putExtra(EXTRA_IMAGE_PATH, croppedPath);
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
