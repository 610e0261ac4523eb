/*
 * Shows a cancelable alert, with title and message taken from the launching intent's extras, that
 * offers to open the system Wi-Fi settings. The activity has no layout of its own. Each way out of
 * the dialog dismisses it through DialogHelper and finishes the activity, whether by the settings
 * button, the cancel button, or a cancel such as the back key.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.meldevo.beam.dialog.DialogHelper;
import com.technologyservices.cme.R;

public class ReconnectingDialogActivity extends Activity {
    /**
     * Extra keys read in onCreate; a missing extra gives a null title or message.
     */
    private static String titleExtra = "EXTRA_TITLE";
    private static String messageExtra = "EXTRA_MESSAGE";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        final String title = intent.getStringExtra(titleExtra);
        final String message = intent.getStringExtra(messageExtra);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(DialogHelper.buildTitleSpannable( this , title , null ));
        builder.setMessage(message);
        builder.setPositiveButton( R.string.dialog_settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {                    
                    	DialogHelper.dismissDialog( dialog );
                        // Settings are started before finish, so the Wi-Fi screen opens as this
                        // activity closes.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        finish();
                    }
                });
        builder.setNegativeButton(
                R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	DialogHelper.dismissDialog( dialog );
                        finish();
                    }
                });

        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	DialogHelper.dismissDialog( dialog );
                finish();
            }});

        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
