/*
 * Shows an about screen with the client version line and two ways to open the license: an
 * options-menu item and a license view on the screen. onCreate wires the close, back and license
 * views to the one onClick handler, hides an empty second bottom line and then fills in the
 * version text. Both license paths go through openLicense, which reads the
 * "license.external.browser" config to choose between a browser and the in-app LicenseActivity.
 * openLicenseUrl also falls back to LicenseActivity when UiCommons yields no URL.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyledStringBuilder;
import com.technologyservices.cme.R;

/**
 * Shows the application version and gives access to the license.
 */
public class AboutActivity extends OblafenActivity implements View.OnClickListener {

    /**
     * Adds no FLAG_ACTIVITY_NEW_TASK, so the passed context should be one that can start
     * activities without it, such as an activity.
     */
    public static void launch(Context fromActivity) {
        Intent intent = new Intent(fromActivity, AboutActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        // The close and back buttons are null-checked because the layout may lack them; the
        // license view at the next step is not checked, so R.layout.about must contain it.
        View closeButton = findViewById(R.id.bottom_bar_close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        View backButton = findViewById(R.id.btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        findViewById(R.id.license).setOnClickListener(this);

        TextView bottomBar2 = (TextView) findViewById(R.id.bottom_text2);
        // A second bottom line with no text from the layout is set to GONE so it takes no space.
        if (bottomBar2.getText().length() < 1) {
            bottomBar2.setVisibility(View.GONE);
        }

        updateVersionText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST serves as the item id, and onOptionsItemSelected matches on that id.
        menu.add(Menu.NONE, Menu.FIRST, 0, getString(R.string.about_license_menu));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            openLicense();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openLicense() {
        // Only the value 1 opens a browser; the default 0 and any other value open
        // LicenseActivity.
        int option = OblafenController.getInstance().getIntegerConfig("license.external.browser", 0);
        boolean isOpenInExternalFolder = option == 1;
        Log.log("AboutActivity: isOpenInExternalFolder=", isOpenInExternalFolder);
        if (isOpenInExternalFolder) {
            openLicenseUrl();
        } else {
            LicenseActivity.start(AboutActivity.this);
        }
    }

    public void openLicenseUrl() {
        String licenseUrl = UiCommons.getLicenseUrl(this);
        Log.logToSinks("LicenseActivity: licenseUrl=", licenseUrl);
        if (!TextUtils.isEmpty(licenseUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(licenseUrl));
            startActivity(intent);
        } else {
            LicenseActivity.start(AboutActivity.this);
        }
    }

    private void updateVersionText() {
        // Catching Throwable means a failure reading the version or resources leaves the layout's
        // text in place instead of closing the screen.
        try {
            String clientVersions = ClientLicensing.getVersionName(this);
            String revisionNum = BeamApp.getInstance().revision;
            TextView versionText = (TextView) findViewById(R.id.signin_version);
            String formatString = getString(R.string.service_control_version_number);
            // For example, version "3.1" with revision "452" becomes "3.1 (r452)" before it is put
            // into the format string; a null revision adds nothing.
            if (revisionNum != null) {
                clientVersions = clientVersions + " (r" + revisionNum + ")";
            }
            boolean isBetaMode = getResources().getBoolean(R.bool.is_beta_mode);
            String appPhase = getString(R.string.app_phase);
            // The bold phase prefix appears only when is_beta_mode is true and app_phase is not
            // empty; a phase "Beta" gives a bold "Beta " before the formatted version.
            if (TextUtils.isEmpty(appPhase) || !isBetaMode) {
                versionText.setText(String.format(formatString, clientVersions));
            } else {
                StyledStringBuilder ssb = new StyledStringBuilder();
                ssb.appendStyled(this, appPhase + " ", Typeface.BOLD);
                ssb.append(String.format(formatString, clientVersions));
                versionText.setText(ssb);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bottom_bar_close_button) {
            finish();
        } else if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.license) {
            openLicense();
        }
    }

}
