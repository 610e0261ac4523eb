package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.Uri;

/**
 * Hosts a PreviewFragment for a file about to be sent. The fragment's result (the image path,
 * possibly edited, and the compression choice) is returned to the caller as this activity's
 * result, under the request code the caller passed to show.
 */
public class PreviewActivity extends OblafenFragmentActivity implements PreviewResultListener {
    static final String EXTRA_ARGS = "com.meldevo.beam.PreviewActivity.args";

    public static void show(Activity activity, int requestCode, String imagePath, boolean isSendToMultiple, ArrayList<Uri> remoteUris) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra(EXTRA_ARGS, PreviewFragment.newInstance(imagePath, isSendToMultiple, remoteUris));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.log("PreviewActivity: onCreate: saved=", savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PreviewFragment.getBundle(getIntent().getBundleExtra(EXTRA_ARGS)))
                    .commit();
        }
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        Log.log("PreviewActivity: onResult: resultCode=", resultCode);
        setResult(resultCode, data);
        finish();
    }
}
