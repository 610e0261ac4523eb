package com.meldevo.beam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

/**
 * Shows a received or sent picture full screen; a file that can't be decoded gives a dialog
 * whose button closes the viewer.
 */
public class PhotoViewActivity extends OblafenActivity {
    static final String EXTRA_PATH = "EXTRA_PATH";
    static final String EXTRA_IS_UPLOAD = "EXTRA_IS_UPLOAD";

    public static void open(Context context, String localPath, boolean isUpload) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(EXTRA_PATH, localPath);
        intent.putExtra(EXTRA_IS_UPLOAD, isUpload);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        Log.log("PhotoViewActivity: onCreate: path=", path, ", decoded=", bitmap != null);
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.photo_view_image)).setImageBitmap(bitmap);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.chat_txtview_cant_open))
                    .setPositiveButton(getString(R.string.dialog_ok), new PhotoViewDialogClickListener(this))
                    .setCancelable(false)
                    .show();
        }
    }
}
